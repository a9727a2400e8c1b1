/*
 * Wraps the private SharedPreferences file FILE_NAME. Both methods choose the typed put or get
 * from the runtime class of the value passed in. A value saved with putAndApply should therefore
 * be read back with a default of the same class, because get picks its getter from the default
 * alone.
 */
package com.example.jxc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装：值的类型由传入的值（默认值）决定
 */
public class SPUtil {
	/** 保存的文件名 */
	public static final String FILE_NAME = "share_data";

	/**
	 * 保存值，按 value 的类型（String、Integer、Boolean、Float、Long）保存，其他类型保存 toString()
	 */
	public static void putAndApply(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other type is stored as its text, so Double 1.5 becomes the String "1.5" and
			// must be read back with a String default.
			editor.putString(key, value.toString());
		}
		// apply returns at once and writes to disk in the background; a following get on the same
		// file already sees the new value.
		editor.apply();
	}

	/**
	 * 读取值，按默认值的类型读取；没有保存过时返回默认值
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null default, or a default of another class such as Double, returns null without
		// reading anything.
		return null;
	}
}
