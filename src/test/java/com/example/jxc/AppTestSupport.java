package com.example.jxc;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.shadows.ShadowMMKV;
import com.example.jxc.ui.log;
import com.example.jxc.utils.MMKVUtil;

import org.robolectric.RuntimeEnvironment;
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
		if (old != null) old.close();
		ReflectionHelpers.setStaticField(LoginOpenHelper.class, "instance", null);
		delete(new File(Constants.BASE_DIR));
		new File(Constants.BASE_DIR).mkdirs();
		ShadowMMKV.reset();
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
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}
}
