package com.example.jxc.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Base64 of protocol fields (CODE_MODE_BASE64). The text is taken as GBK bytes, the charset of
 * the whole server protocol, and the output has no line breaks, because the replies are read line
 * by line. The server must encode and decode the same way.
 */
public class Base64Util {

    private static final String CHARSET = "GBK";

    public static String encode(String str) throws UnsupportedEncodingException {
        return Base64.encodeToString(str.getBytes(CHARSET), Base64.NO_WRAP);
    }

    /**
     * Text that is not Base64 throws IllegalArgumentException; the import screens rely on that to
     * drop a record with a bad id.
     */
    public static String decode(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT), Charset.forName(CHARSET));
    }
}
