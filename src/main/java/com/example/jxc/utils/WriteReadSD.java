/*
 * Reads and writes whole text files on storage. writex overwrites a setting file in UTF-8, and the
 * two-argument read gets it back as UTF-8. write appends text to a file. The one-argument read
 * takes files from outside: it tries strict UTF-8 and falls back to GBK. Both reads load the whole
 * file through readBytes. Failures are printed and become "" or nothing.
 */
package com.example.jxc.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * 存储上的文本文件：设置文件（文件名 = 设置名，内容 = 值）、导出文件、日志。
 * 本类写的文件都是 UTF-8。
 */
public class WriteReadSD {

	private static final String UTF8 = "UTF-8";

	/**
	 * 读文件 path 的全部内容（导入文件）。UTF-8 读不通时按 GBK 读；开头的 BOM 去掉。
	 * 文件不存在或读不出时返回 ""。
	 */
	public static String read(String path) {
		File file = new File(path);
		// A missing path or a directory gives "" before any stream is opened.
		if (!file.isFile()) {
			return "";
		}
		try {
			byte[] bytes = readBytes(file);
			String text;
			try {
				// REPORT makes bad UTF-8 throw instead of being silently replaced with U+FFFD;
				// that exception is what lets the GBK fallback run.
				text = Charset.forName(UTF8).newDecoder()
						.onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPORT)
						.decode(ByteBuffer.wrap(bytes)).toString();
			} catch (CharacterCodingException e) {
				text = new String(bytes, "GBK");
			}
			// The BOM is checked after decoding because a UTF-8 BOM decodes to U+FEFF. If it were
			// kept, the first field of the text would start with it.
			if (text.startsWith("\uFEFF")) {
				text = text.substring(1);
			}
			return text;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 读目录 dir 下文件 name 的内容（设置值）。文件不存在或读不出时返回 ""。
	 */
	public static String read(String name, String dir) {
		File file = new File(dir, name);
		if (!file.isFile()) {
			return "";
		}
		try {
			return new String(readBytes(file), UTF8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 把值 value 写成目录 dir 下的文件 name（覆盖原内容），目录不存在时先建立
	 */
	public static void writex(String value, String name, String dir) {
		writeFile(value, name, dir, false);
	}

	/**
	 * 把 text 追加到目录 dir 下的文件 fileName 末尾，目录不存在时先建立
	 */
	public static void write(String text, String fileName, String dir) {
		writeFile(text, fileName, dir, true);
	}

	private static void writeFile(String text, String name, String dir, boolean append) {
		File folder = new File(dir);
		if (!folder.exists()) {
			// If the folder cannot be created, opening the stream below throws, and the error is
			// only printed.
			folder.mkdirs();
		}
		OutputStream os = null;
		try {
			// With append true, text goes to the end of an existing file; with false, the file is
			// emptied first. Both create the file when it is missing.
			os = new FileOutputStream(new File(folder, name), append);
			os.write(text.getBytes(UTF8));
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static byte[] readBytes(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}
}
