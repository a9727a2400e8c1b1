/*
 * Streams the file at path through an MD5 digest in 8 KB chunks and writes the 16-byte result as
 * lowercase hex. An open or read failure prints the stack trace and gives null, and the stream is
 * closed in every case.
 */
package com.example.jxc.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件的 MD5
 */
public class MD5Util {

	/**
	 * 文件 path 内容的 MD5（32 位小写十六进制）。文件读不出时返回 null。
	 */
	public static String calculateMD5(String path) {
		InputStream is = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			is = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				// Only the first n bytes are fed, since a short read leaves old bytes in the rest
				// of the buffer.
				md.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// b & 0xFF makes the byte an int from 0 to 255, so byte -1 becomes 255 and is
				// written "ff".
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
