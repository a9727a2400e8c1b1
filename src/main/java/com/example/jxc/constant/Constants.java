/*
 * Defines the app's directories, database name, timeouts and server-version thresholds. The
 * directory paths are computed once, in the static block, when the class is first loaded.
 */
package com.example.jxc.constant;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.example.jxc.SysApplication;

import java.io.File;

/**
 * 目录、数据库名、超时和服务器版本常量。
 * 所有目录都是同一个基础目录（应用在外部存储上的文件目录 getExternalFilesDir(null)）下的一级子目录，
 * 基础目录在类第一次使用时从 SysApplication 取得，所以 SysApplication.onCreate 之后才能使用本类。
 */
public class Constants {
	/** 基础目录 */
	public static final String BASE_DIR;
	/** 商品、单据图片 */
	public static final String PICTURE_DIR;
	/** 拍照临时文件，启动时清空 */
	public static final String CACHE_DIR;
	/** 导出文件、导入模板（FileProvider 由此分享，见 res/xml/file_paths.xml） */
	public static final String EXPORT_DIR;
	/** 设置文件 */
	public static final String SYSTEM_DIR;
	/**
	 * Another subdirectory of BASE_DIR, built like the others.
	 */
	public static final String APLICATION_DIR;
	/** 日志 */
	public static final String LOG_DIR;
	/** 注册标记文件 */
	public static final String BACKUP;
	/** MMKV 根目录 */
	public static final String MMKV_NAME;

	static {
		// This needs SysApplication.getInstance() to be set and getExternalFilesDir to return a
		// directory. A null from either throws during class initialization, so every later use of
		// the class fails.
		BASE_DIR = SysApplication.getInstance().getExternalFilesDir(null).getAbsolutePath();
		PICTURE_DIR = BASE_DIR + "/picture";
		CACHE_DIR = BASE_DIR + "/cache";
		EXPORT_DIR = BASE_DIR + "/export";
		SYSTEM_DIR = BASE_DIR + "/system";
		APLICATION_DIR = BASE_DIR + "/application";
		LOG_DIR = BASE_DIR + "/log";
		BACKUP = BASE_DIR + "/backup";
		MMKV_NAME = BASE_DIR + "/mmkv";
	}

	/** 数据库名 */
	public static final String DB_NAME = "jxc.db";

	/** 默认的图片字段序号：0 为条码（INF1），图片文件以条码命名 */
	public static final int DefaultPicIndex = 0;

	/** 服务器版本 8.6.6.5：支持新的下载格式 */
	public static final int SERVER_8665 = 8665;
	/** 服务器版本 8.8.3.4：支持按仓库下载库存 */
	public static final int SERVER_8834 = 8834;

	/** 在线查询等待应答的时间（毫秒），超时后用本地数据 */
	public static final long WAIT_TIME = 3000;
	/** 只在线查询时等待应答的时间（毫秒） */
	public static final long WAIT_TIME_ONLINE = 6000;

	/**
	 * 取存储的根目录
	 *
	 * @param is_removable true 取可移除的存储（SD 卡），false 取内置存储
	 * @return 存储上应用文件目录的路径，没有这样的存储时为 null
	 */
	public static String getStoragePath(Context context, boolean is_removable) {
		// Entries can be null for storage that is not currently available. The loop skips those
		// entries.
		File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
		for (File dir : dirs) {
			// The first directory whose removability matches is returned. The order follows
			// getExternalFilesDirs, which puts the primary storage first.
			if (dir != null && Environment.isExternalStorageRemovable(dir) == is_removable) {
				return dir.getAbsolutePath();
			}
		}
		return null;
	}
}
