/*
 * Maps a stored language code to a Locale and builds a Context whose resources resolve in that
 * locale. Any code other than the traditional Chinese or English constants, null included, falls
 * back to simplified Chinese.
 */
package com.example.jxc.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.example.jxc.constant.ConstantLanguages;

import java.util.Locale;

/**
 * 应用语言：简体中文（zh）、繁体中文（tw）、英文（en）
 */
public class AppLanguageUtils {

	/**
	 * 返回使用语言 language 的 Context，在 Activity.attachBaseContext 中使用
	 */
	public static Context attachBaseContext(Context context, String language) {
		// Copying the configuration leaves the original context's configuration unchanged.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(getLocaleByLanguage(language));
		return context.createConfigurationContext(configuration);
	}

	/**
	 * 未知的语言代码按简体中文
	 */
	private static Locale getLocaleByLanguage(String language) {
		if (ConstantLanguages.TRADITIONAL_CHINESE.equals(language)) {
			return Locale.TRADITIONAL_CHINESE;
		} else if (ConstantLanguages.ENGLISH.equals(language)) {
			return Locale.ENGLISH;
		}
		return Locale.SIMPLIFIED_CHINESE;
	}
}
