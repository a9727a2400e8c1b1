/*
 * Checks the file chooser that the imports open. setUp fills the export folder with a .txt, an
 * .xls, a .jpg, a subfolder "zeta" holding one text file, and an empty folder "Alpha". The test
 * works the chooser only through list clicks and the back key. It reads the listing through rows
 * at each step and ends on the result a picked file sends back.
 */
package com.example.jxc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovan.Explorer_TestActivity;
import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.WriteReadSD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 66: the file chooser the imports open (com.dalnovan.Explorer_TestActivity). */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
		// Each call writes the content "x" under the given name in the given folder, creating the
		// folder when needed, as "zeta" shows.
		WriteReadSD.writex("x", "b.txt", Constants.EXPORT_DIR);
		WriteReadSD.writex("x", "A.xls", Constants.EXPORT_DIR);
		WriteReadSD.writex("x", "photo.jpg", Constants.EXPORT_DIR);
		WriteReadSD.writex("x", "stock.txt", Constants.EXPORT_DIR + "/zeta");
		// Created empty, so "Alpha/" can only appear as a folder with nothing inside.
		new File(Constants.EXPORT_DIR, "Alpha").mkdirs();
	}

	/**
	 * Adapter items are plain strings: ".." for the parent, names ending in "/" for folders, bare
	 * names for files.
	 */
	private static List<String> rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) names.add((String) a.getItem(i));
		return names;
	}

	@Test
	public void listsTheExportFolderEntersASubfolderGoesBackAndReturnsThePickedFile() {
		Explorer_TestActivity chooser = Robolectric.buildActivity(Explorer_TestActivity.class, new Intent()).setup().get();
		ListView lv = chooser.findViewById(R.id.lv_file);
		TextView path = chooser.findViewById(R.id.tv_path);
		// 文件夹在前，按名称（不分大小写）；只列 .txt / .xls
		assertEquals(Arrays.asList("..", "Alpha/", "zeta/", "A.xls", "b.txt"), rows(lv));
		// The path label starts at the absolute export folder.
		assertEquals(new File(Constants.EXPORT_DIR).getAbsolutePath(), path.getText().toString());

		// Position 2 is "zeta/" in the listing just checked; clicking it enters that folder.
		shadowOf(lv).performItemClick(2);
		assertEquals(Arrays.asList("..", "stock.txt"), rows(lv));
		assertTrue(path.getText().toString().endsWith("/zeta"));
		// Position 0 is always "..", which goes up one level.
		shadowOf(lv).performItemClick(0);
		assertEquals(Arrays.asList("..", "Alpha/", "zeta/", "A.xls", "b.txt"), rows(lv));

		// 返回键在子文件夹里回到上一级
		shadowOf(lv).performItemClick(2);
		chooser.onBackPressed();
		// The chooser is still open, so back moved up a level instead of closing.
		assertFalse(chooser.isFinishing());
		// Five rows means the export folder listing is shown again.
		assertEquals(5, rows(lv).size());

		shadowOf(lv).performItemClick(2);
		// Inside "zeta", position 1 is stock.txt; picking a file ends the chooser.
		shadowOf(lv).performItemClick(1);
		assertTrue(chooser.isFinishing());
		// The chooser finishes with result code 2 and the file's absolute path in "filepath",
		// which is what ImportTest.choose hands back to the import screens.
		assertEquals(2, shadowOf(chooser).getResultCode());
		assertEquals(new File(Constants.EXPORT_DIR + "/zeta/stock.txt").getAbsolutePath(),
				shadowOf(chooser).getResultIntent().getStringExtra("filepath"));
	}
}
