/*
 * Test helper that puts the app back into a just-installed state and gives tests access to its
 * database and export folder. freshInstall runs before each test. It closes and forgets the
 * LoginOpenHelper singleton, deletes and recreates BASE_DIR, resets ShadowMMKV, and clears
 * MMKVUtil's static fields and log's statics. db and count then get a database through
 * LoginOpenHelper.getInstance. exportedFile runs an export and drives the main looper until its
 * dialogs appear.
 */
package com.example.jxc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.shadows.ShadowMMKV;
import com.example.jxc.ui.log;
import com.example.jxc.utils.MMKVUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Robolectric keeps the app's statics between tests of one run: each test starts from a fresh install
 * (a new database, empty folders and MMKV, nothing registered).
 */
public final class AppTestSupport {
	private AppTestSupport() {}

	public static void freshInstall() {
		LoginOpenHelper old = ReflectionHelpers.getStaticField(LoginOpenHelper.class, "instance");
		// The old helper is closed before it is dropped, so its connection to the database does
		// not outlive the files deleted below.
		if (old != null) old.close();
		ReflectionHelpers.setStaticField(LoginOpenHelper.class, "instance", null);
		// Deleted recursively and recreated empty, so no file from an earlier test is seen.
		delete(new File(Constants.BASE_DIR));
		new File(Constants.BASE_DIR).mkdirs();
		ShadowMMKV.reset();
		// Both static fields of MMKVUtil are cleared, so nothing cached by an earlier test is
		// reused against the reset shadow.
		ReflectionHelpers.setStaticField(MMKVUtil.class, "mv", null);
		ReflectionHelpers.setStaticField(MMKVUtil.class, "mInstance", null);
		log.isRes = false;
		log.androidID = "";
	}

	public static SQLiteDatabase db() {
		return LoginOpenHelper.getInstance(RuntimeEnvironment.getApplication(), Constants.DB_NAME).getWritableDatabase();
	}

	public static int count(String sql, String... args) {
		try (Cursor c = db().rawQuery(sql, args)) {
			// -1 means the query returned no row, which is different from a count of 0.
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	/** Starts an export, waits for its worker thread and result dialog and returns the one file written. */
	public static File exportedFile(Runnable start) throws InterruptedException {
		// The export folder is emptied first, so the single file left afterwards is the one this
		// export wrote.
		for (File f : new File(Constants.EXPORT_DIR).listFiles()) f.delete();
		int dialogs = ShadowDialog.getShownDialogs().size();
		start.run();
		// Waits until two more dialogs are shown than before. It polls every 20 ms, up to 200
		// times (about 4 seconds), and idles the main looper so posted UI work runs. On a timeout,
		// the file assertion below still decides the test.
		for (int i = 0; i < 200 && ShadowDialog.getShownDialogs().size() < dialogs + 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		File[] files = new File(Constants.EXPORT_DIR).listFiles();
		assertEquals(1, files.length);
		return files[0];
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		// Children are deleted first because File.delete only removes folders that are empty.
		f.delete();
	}
}
