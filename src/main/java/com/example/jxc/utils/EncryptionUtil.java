package com.example.jxc.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * MD5 和 UUID
 */
public class EncryptionUtil {

	/**
	 * 32 位的 UUID（去掉 "-"）
	 */
	public static String getUUID32() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 12 位的 UUID（32 位 UUID 的前 12 位）
	 */
	public static String getUUID12() {
		return getUUID32().substring(0, 12);
	}

	/**
	 * 文字（UTF-8）的 MD5，32 位十六进制
	 *
	 * @param isUpperCase true 大写，false 小写
	 */
	public static String getMD5(String str, boolean isUpperCase) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return isUpperCase ? sb.toString().toUpperCase() : sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 16 位 MD5：32 位 MD5 的第 9 到 24 位
	 */
	public static String getMD5_16bit(String str, boolean isUpperCase) {
		return getMD5(str, isUpperCase).substring(8, 24);
	}
}
