/*
 * Copies a file or a directory tree, sorts File arrays and checks whether paths exist. copy joins
 * names to destPath by plain concatenation, so destPath must end in "/". It recurses into
 * subdirectories with "/"-terminated paths and copies each file in 1024-byte chunks.
 */
package com.dalnovan.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();
	/**
	 * Shared by every call and every recursion level; copy stores its overall result here before
	 * returning it.
	 */
	static boolean isSuccess = false;

	/**
	 * Arrays.asList is backed by the given array, so sorting also reorders the caller's array; the
	 * result is a copy.
	 */
	public static File[] sort(File[] file) {
		List<File> list = Arrays.asList(file);
		Collections.sort(list, new FileComparator());
		File[] newFile = new File[list.size()];
		list.toArray(newFile);
		return newFile;
	}

	public static boolean copy(String srcPath, String destPath)
			throws IOException {
		// 源文件或文件夹
		File src = new File(srcPath);
		// 源文件或文件夹不存在
		boolean isExists = src.exists();
		// A missing source is neither a file nor a directory, so neither branch runs and false is
		// returned.
		if (!isExists) {
			isSuccess = false;
		}
		// 目标文件或文件夹不存在，会自动创建
		File dest = new File(destPath);
		// dest不存在会创建，存在使用原来的文件夹
		boolean isDestExists = dest.exists();
		// mkdir creates only the last path level; copy("/a/x.txt", "/b/") creates /b/ and writes
		// /b/x.txt.
		if (!isDestExists)
			dest.mkdir();

		if (src.isFile()) {
			isSuccess = copyFile(src.getAbsolutePath(),
					destPath + src.getName());
		} else if (src.isDirectory()) {
			File[] files = src.listFiles();
			boolean dirSuccess = true;
			for (File f : files) {
				if (f.isDirectory()) {
					// The non-short-circuit &= still copies the remaining entries after one fails;
					// the directory reports false.
					dirSuccess &= copy(f.getAbsolutePath() + "/", destPath + f.getName()
							+ "/");
				} else {
					dirSuccess &= copyFile(f.getAbsolutePath(), destPath
							+ f.getName());
				}
			}
			isSuccess = dirSuccess;
		}
		if(!isSuccess){
			//复制失败
			Log.d(TAG, "fail");
		}
		return isSuccess;

	}

	public static boolean copyFile(String src, String dest) {
		// This local shadows the static field, so copyFile never changes copy's shared result.
		boolean isSuccess = true;
		// 源文件路径
		File srcFile = new File(src);
		// 目标路径
		File destFile = new File(dest);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcFile);
			// FileOutputStream creates the file, or truncates an existing one, before any bytes
			// are written.
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[1024];
			int length = -1;
			// 将内容写到新文件中
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (FileNotFoundException e) {
			isSuccess = false;
			Log.e(TAG, "copyFile", e);
		} catch (IOException e) {
			isSuccess = false;
			Log.e(TAG, "copyFile", e);
		} finally {
			// A failure while closing also marks the copy as failed.
			try {
				in.close();
				out.close();
			} catch (IOException e) {
				isSuccess = false;
				Log.e(TAG, "copyFile", e);
			} catch (Exception e) {
				isSuccess = false;
				Log.e(TAG, "copyFile", e);
			}
		}
		return isSuccess;
	}

	/**
	 * 判断文件或文件夹是否存在
	 */
	public static boolean fileIsExists(String strFile) {
		// Returns false both when the path is missing and when the check throws.
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
			
		} catch (Exception e) {
			return false;
		}
		return true;
	}

}
