/*
 * Exposes the default MMKV store through static typed read and write methods, so callers never
 * hold an instance. Every method first calls getInstance, whose first call runs the private
 * constructor that fills the shared static mv; MMKV itself must already be initialized by then.
 * Writes go through encode and its variants, and reads through decode variants that return a
 * fallback when the key is absent.
 */
package com.example.jxc.utils;

import android.os.Parcelable;

import com.tencent.mmkv.MMKV;

import java.util.Collections;
import java.util.Set;

/**
 * MMKV封装
 */
public class MMKVUtil {
    /**
     * Shared store handle, set once by the private constructor and used by every static method
     * below.
     */
    private static MMKV mv;
    private static MMKVUtil mInstance;

    private MMKVUtil() {
        MMKVUtil.mv = MMKV.defaultMMKV();
    }

    /**
     * Double-checked locking: the outer check skips the lock after creation, and the inner check
     * stops two threads that both saw null from building two instances.
     */
    public static MMKVUtil getInstance() {
        if (mInstance == null) {
            synchronized (MMKVUtil.class) {
                if (mInstance == null) {
                    mInstance = new MMKVUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Picks the typed MMKV overload from the runtime class of object, so an Integer is stored as
     * an int and must be read back with decodeInt.
     */
    public static void encode(String key, Object object) {
        if (object instanceof String) {
            getInstance();
            MMKVUtil.mv.encode(key, (String) object);
        } else if (object instanceof Integer) {
            getInstance();
            MMKVUtil.mv.encode(key, (Integer) object);
        } else if (object instanceof Boolean) {
            getInstance();
            MMKVUtil.mv.encode(key, (Boolean) object);
        } else if (object instanceof Float) {
            getInstance();
            MMKVUtil.mv.encode(key, (Float) object);
        } else if (object instanceof Long) {
            getInstance();
            MMKVUtil.mv.encode(key, (Long) object);
        } else if (object instanceof Double) {
            getInstance();
            MMKVUtil.mv.encode(key, (Double) object);
        } else if (object instanceof byte[]) {
            getInstance();
            MMKVUtil.mv.encode(key, (byte[]) object);
        } else {
            // Any other type is stored as its toString text and can only be read with
            // decodeString; a null object lands here and throws NullPointerException.
            getInstance();
            MMKVUtil.mv.encode(key, object.toString());
        }
    }

    public static void encodeSet(String key, Set<String> sets) {
        getInstance();
        MMKVUtil.mv.encode(key, sets);
    }

    public static void encodeParcelable(String key, Parcelable obj) {
        getInstance();
        MMKVUtil.mv.encode(key, obj);
    }

    /**
     * The single-argument number, boolean and string readers return 0, 0L, false or "" for an
     * absent key, so a stored zero and a missing key look the same.
     */
    public static Integer decodeInt(String key) {
        getInstance();
        return MMKVUtil.mv.decodeInt(key, 0);
    }

    public static Integer decodeInt(String key, int defaultValue) {
        getInstance();
        return MMKVUtil.mv.decodeInt(key, defaultValue);
    }

    public static Double decodeDouble(String key) {
        getInstance();
        return MMKVUtil.mv.decodeDouble(key, 0);
    }

    public static Double decodeDouble(String key, double defaultValue) {
        getInstance();
        return MMKVUtil.mv.decodeDouble(key, defaultValue);
    }

    public static Long decodeLong(String key) {
        getInstance();
        return MMKVUtil.mv.decodeLong(key, 0L);
    }

    public static Boolean decodeBool(String key) {
        getInstance();
        return MMKVUtil.mv.decodeBool(key, false);
    }

    public static Boolean decodeBool(String key, boolean defaultValue) {
        getInstance();
        return MMKVUtil.mv.decodeBool(key, defaultValue);
    }

    public static Float decodeFloat(String key) {
        getInstance();
        return MMKVUtil.mv.decodeFloat(key, 0);
    }

    public static byte[] decodeBytes(String key) {
        getInstance();
        return MMKVUtil.mv.decodeBytes(key);
    }

    public static String decodeString(String key) {
        getInstance();
        return MMKVUtil.mv.decodeString(key, "");
    }

    public static String decodeString(String key, String defaultValue) {
        getInstance();
        return MMKVUtil.mv.decodeString(key, defaultValue);
    }

    /**
     * An absent key yields an immutable empty set, so callers must copy it before adding to it.
     */
    public static Set<String> decodeStringSet(String key) {
        getInstance();
        return MMKVUtil.mv.decodeStringSet(key, Collections.emptySet());
    }

    public static Parcelable decodeParcelable(String key) {
        getInstance();
        return MMKVUtil.mv.decodeParcelable(key, null);
    }

    public static void removeKey(String key) {
        getInstance();
        MMKVUtil.mv.removeValueForKey(key);
    }

    /**
     * Empties the whole default store, including keys not written through this class.
     */
    public static void clearAll() {
        getInstance();
        MMKVUtil.mv.clearAll();
    }
}
