package com.dalnovan.utils;

import java.io.File;
import java.util.Comparator;

/**
 * Order of a file list: folders first, then files, each group by name (case ignored).
 */
public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File f1, File f2) {
		if (f1.isDirectory() && !f2.isDirectory()) {
			return -1;
		}
		if (!f1.isDirectory() && f2.isDirectory()) {
			return 1;
		}
		return f1.getName().compareToIgnoreCase(f2.getName());
	}
}
