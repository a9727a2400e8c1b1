/*
 * Builds the text frames sent to the server and provides small string helpers. Both SenData
 * variants join the header fields with "□" and pass the body to addCheck. addCheck appends the
 * checksum computed by crc_r over the body's GBK bytes. The split helpers differ in how they treat
 * trailing empty fields and any text after the last separator.
 */
package com.example.jxc;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 与服务器通讯的帧、校验和字符串工具。
 * <p>
 * 帧：正文 + "■" + 校验 + "■"，校验 = crc_r(正文的 GBK 字节) % 99，两位数字。字段分隔符为 "□"。
 * SenData 组成的帧：
 * <pre>
 *   talkandroid-&lt;服务器名&gt;□&lt;设备ID&gt;□&lt;内容&gt;■cc■          （查询、测试、打印）
 *   talkandroid-&lt;服务器名&gt;□&lt;设备ID&gt;□&lt;NN&gt;□&lt;内容&gt;■cc■    （上传记录）
 * </pre>
 * NN 是上传记录的序号（01 … 20 循环）：服务器应答 talk□&lt;设备ID&gt;□&lt;NN&gt;□■cc■ 时原样带回。
 */
public class SYS {

	private static final String bm = "GBK";

	/**
	 * 校验：CRC-16（多项式 0xA001 反向，初值 0xFFFF）计算 buff 的前 len 个字节，结果 0 … 65535。
	 */
	public static int crc_r(byte[] buff, int len) {
		int crc = 0xFFFF;
		// len must not exceed buff.length, or the loop reads past the array.
		for (int i = 0; i < len; i++) {
			// & 0xFF keeps negative bytes from sign-extending into the upper bits of crc.
			crc ^= (buff[i] & 0xFF);
			for (int j = 0; j < 8; j++) {
				if ((crc & 0x0001) != 0) {
					crc = (crc >> 1) ^ 0xA001;
				} else {
					crc = crc >> 1;
				}
			}
		}
		return crc & 0xFFFF;
	}

	/**
	 * 按分隔符拆分，保留所有空字段（包括末尾的空字段）："a,,b," 拆成 "a","","b",""。
	 */
	public static String[] splitString(String str, String sep) {
		// Pattern.quote makes sep a literal, so characters that are special in regex split as
		// themselves. An empty str gives one empty field.
		return str.split(Pattern.quote(sep), -1);
	}

	/**
	 * 同 splitString，返回可以继续添加的列表。
	 */
	public static List<String> NewsplitString(String str, String sep) {
		return new ArrayList<String>(Arrays.asList(splitString(str, sep)));
	}

	/**
	 * 取以分隔符结尾的字段，最多 max 个："a\tb\t\t" 得到 "a","b",""。最后一个分隔符之后的文字不算字段，
	 * 所以调用者在行尾先补一个分隔符。
	 */
	public static List<String> NewsplitString1(String str, String sep, int max) {
		List<String> list = new ArrayList<String>();
		int start = 0;
		int index;
		// The loop stops at max fields even if more separators follow. With max 2, "a\tb\t\t"
		// gives only "a" and "b".
		while (list.size() < max && (index = str.indexOf(sep, start)) != -1) {
			list.add(str.substring(start, index));
			start = index + sep.length();
		}
		return list;
	}

	/**
	 * str 中是否含有 sub
	 */
	public static boolean indexofString(String str, String sub) {
		return str.indexOf(sub) != -1;
	}

	/**
	 * 组成查询、测试、打印的帧：talkandroid-&lt;fwq&gt;□&lt;androidID&gt;□&lt;data&gt;■cc■
	 */
	public static String SenData(String data, String fwq, String androidID) {
		return addCheck("talkandroid-" + fwq + "□" + androidID + "□" + data);
	}

	/**
	 * 组成上传记录的帧：talkandroid-&lt;fwq&gt;□&lt;androidID&gt;□&lt;NN&gt;□&lt;data&gt;■cc■。
	 * NN 是这一条期望的应答序号：Running 为 20 及以上时 "01"，否则 Running + 1（两位）。
	 */
	public static String SenData(String data, String fwq, String androidID, int Running) {
		// For example, Running 5 gives "06", 19 gives "20", and 20 or more wraps to "01".
		String num = Running >= 20 ? "01" : String.format("%02d", Running + 1);
		return addCheck("talkandroid-" + fwq + "□" + androidID + "□" + num + "□" + data);
	}

	/**
	 * 把收到的字符缓冲前 len 个字符转成字符串
	 */
	public static String getInfoBuff(char[] buff, int len) {
		return new String(buff, 0, len);
	}

	/**
	 * 数量转文字：整数不带小数部分（12.0 → "12"，12.5 → "12.5"）
	 */
	public static String doubleTranStr(double d) {
		if (Math.round(d) - d == 0) {
			// Casting to long drops the ".0" that String.valueOf(double) would print.
			return String.valueOf((long) d);
		}
		return String.valueOf(d);
	}

	private static String addCheck(String str) {
		int len = 0;
		try {
			byte[] bytes = str.getBytes(bm);
			// The remainder is between 0 and 98. For example, a CRC of 500 gives 500 % 99 = 5,
			// which is written as "05".
			len = crc_r(bytes, bytes.length) % 99;
		} catch (UnsupportedEncodingException e) {
			// If GBK is unavailable, len stays 0 and the frame still goes out, ending in "■00■".
			e.printStackTrace();
		}
		return str + "■" + String.format("%02d", len) + "■";
	}
}
