/*
 * Produces a device identifier string that prefers the system ANDROID_ID and otherwise uses a
 * number built from Build field lengths. GetOnlyID_NEW always starts with that Build number and
 * appends the ANDROID_ID when one is returned.
 */
package com.example.jxc.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 设备ID
 */
public class DeviceUtils {

	/**
	 * 设备ID：系统的 ANDROID_ID；取不到时用由 Build 各字段组成的 15 位数字
	 */
	public static String GetOnlyID(Context context) {
		String androidId = getAndroidId(context);
		if (!TextUtils.isEmpty(androidId)) {
			return androidId;
		}
		return getBuildID();
	}

	/**
	 * 新的设备ID：由 Build 各字段组成的 15 位数字，后接 ANDROID_ID
	 */
	public static String GetOnlyID_NEW(Context context) {
		String androidId = getAndroidId(context);
		return getBuildID() + (androidId == null ? "" : androidId);
	}

	private static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * "35" 加上 13 个 Build 字段各自长度的个位数
	 */
	private static String getBuildID() {
		// Each field adds one digit, its length mod 10, so a BOARD of 12 characters adds "2" and
		// one of 7 adds "7". Devices whose field lengths match get the same result.
		return "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
				+ Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
				+ Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
				+ Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
				+ Build.USER.length() % 10;
	}
}
