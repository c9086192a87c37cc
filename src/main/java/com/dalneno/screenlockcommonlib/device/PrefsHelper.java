/*
 * Static helpers over named SharedPreferences files, mostly the fixed group SETTING_NORMAL_GROUP,
 * with each write committed synchronously. init must run before any other method, because each one
 * opens its file through the stored context and would throw a NullPointerException without it.
 */
package com.dalneno.screenlockcommonlib.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 配置工具类 <br>
 */
public class PrefsHelper {
	private static Context appContext;

	/**
	 * Initial SharedPreferences helper with context
	 */
	public static void init(Context context) {
		// The context is kept as passed, not converted to the application context.
		appContext = context;
	}

	/**
	 * 读取"应用设置"组里boolean类型属性
	 */
	public static Boolean getBoolean2(String key, boolean defaultValue) {
		// Each call reopens the file by name; getSharedPreferences hands back the same cached
		// instance for a name within a process, so this stays cheap.
		SharedPreferences prefs = appContext.getSharedPreferences(
				"SETTING_NORMAL_GROUP", Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * 写入boolean类型属性到"应用设置"组里
	 */
	public static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences(
				"SETTING_NORMAL_GROUP", Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 写入int类型属性到"应用设置"组里
	 */
	public static void putInt(String key, int value) {
		// Delegates to the group writer with the default group name, while the boolean and string
		// writers repeat the same steps inline.
		putIntToGroup("SETTING_NORMAL_GROUP", key, value);
	}

	/**
	 * 读取"应用设置"组里String类型属性
	 */
	public static String getString2(String key, String defaultValue) {
		SharedPreferences prefs = appContext.getSharedPreferences(
				"SETTING_NORMAL_GROUP", Context.MODE_PRIVATE);
		return prefs.getString(key, defaultValue);
	}

	/**
	 * 写入String类型属性到"应用设置"组里
	 */
	public static void putString(String key, String value) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences(
				"SETTING_NORMAL_GROUP", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 写入int类型属性到SharedPreferences组里
	 */
	public static void putIntToGroup(String groupName, String key, int value) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences(
				groupName, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static String getStringFromGroup(String groupName, String key) {
		SharedPreferences prefs = appContext.getSharedPreferences(groupName,
				Context.MODE_PRIVATE);
		// Missing keys read as the empty string, not null.
		return prefs.getString(key, "");
	}

	public static void putStringToGroup(String groupName, String key,
			String value) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences(
				groupName, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
}
