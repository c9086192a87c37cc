/*
 * Process-wide key-value store over the SharedPreferences file named calendarSet. getInstance
 * builds the single instance from the first context it receives, keeping its application context,
 * and every put method writes through one shared Editor and commits straight away, so the write
 * has finished when the call returns.
 */
package com.dalneno.screenlockcommonlib.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ConfigHelper {

	private static String             PREF_NAME = "calendarSet";

	private static ConfigHelper       instance  = null;

	protected SharedPreferences       prefs;
	protected SharedPreferences.Editor editor;

	private          Context          appContext;

	public static    ConfigHelper     getInstance(Context actx) {
		if (instance == null) {
			instance = new ConfigHelper(actx);
		}
		return instance;
	}

	/**
	 * Synchronized on this instance; returns whether the write succeeded.
	 */
	public synchronized boolean commit() {
		return editor.commit();
	}

	public String getString(String name) {
		// Missing keys read as the empty string.
		return prefs.getString(name, "");
	}

	public String getString(String name, String default_) {
		return prefs.getString(name, default_);
	}

	public void putString(String name, String val) {
		editor.putString(name, val);
		commit();
	}

	public boolean getBoolean(String key, boolean default_) {
		return prefs.getBoolean(key, default_);
	}

	public void putBoolean(String key, boolean val) {
		editor.putBoolean(key, val);
		commit();
	}

	public int getInt(String key, int default_) {
		return prefs.getInt(key, default_);
	}

	public void putInt(String key, int val) {
		editor.putInt(key, val);
		commit();
	}

	public long getLong(String key, long default_) {
		return prefs.getLong(key, default_);
	}

	public void putLong(String key, long val) {
		editor.putLong(key, val);
		commit();
	}

	private ConfigHelper(Context actx) {
		if (actx == null) {
			Log.e("ConfigHelper", "the context point is null");
		}

		appContext = getAppContext(actx);
		prefs = openPrefs(appContext);
		editor = prefs.edit();
	}

	public static Context getAppContext(Context actx) {
		// Falls back to the passed context when it has no application context.
		Context appCtx = actx.getApplicationContext();
		if (appCtx != null) {
			return appCtx;
		}

		return actx;
	}

	public static SharedPreferences openPrefs(Context actx) {
		// MODE_MULTI_PROCESS makes the system reload the file when another process has changed it.
		return actx.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
	}
}
