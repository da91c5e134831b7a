/*
 * Thin wrappers over one SharedPreferences file named by PREFS_NAME, opened fresh on each call
 * from a context captured once when the class loads. Every put and remove commits synchronously
 * and returns the commit result, and each get returns the caller's default when the key is absent.
 */
package com.melnodex.base.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.melnodex.base.log.AppLog;
import framework.app.context.AppContext;

public class PreferenceUtils {
	private static final String PREFS_NAME = "_preferences";
	/**
	 * Taken from AppContext in the static initializer, so AppContext must already supply a context
	 * when this class is first touched.
	 */
	private static Context context;

	static {
		context = AppContext.getContext();
	}

	@TargetApi(11)
	private static SharedPreferences prefs() {
		SharedPreferences prefs;
		// From API 11 the file is opened with MODE_MULTI_PROCESS so that writes from other
		// processes are reloaded; older releases use mode 0.
		if (Build.VERSION.SDK_INT >= 11) {
			prefs = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_MULTI_PROCESS);
		} else {
			prefs = context.getSharedPreferences(PREFS_NAME, 0);
		}

		return prefs;
	}

	public static String getString2(String key) {
		return getString3(key, null);
	}

	public static boolean putString(String key, String value) {
		Editor edit = prefs().edit();
		edit.putString(key, value);
		return edit.commit();
	}
	public static String getString3(String key, String defaultValue) {
		SharedPreferences prefs = prefs();
		return prefs.getString(key, defaultValue);
	}

	public static boolean putInt(String key, int value) {
		Editor edit = prefs().edit();
		edit.putInt(key, value);
		return edit.commit();
	}

	public static int getInt2(String key, int defaultValue) {
		SharedPreferences prefs = prefs();
		return prefs.getInt(key, defaultValue);
	}

	public static int getInt(String key, int defaultValue) {
		return getInt2(key, defaultValue);
	}
	public static long getLong2(String key, long defaultValue) {
		SharedPreferences prefs = prefs();
		return prefs.getLong(key, defaultValue);
	}

	public static boolean putLong(String key, long value) {
		Editor edit = prefs().edit();
		edit.putLong(key, value);
		return edit.commit();
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences prefs = prefs();
		// Logs the preferences object at warn level on every read, under the literal category TAG.
		AppLog.warn("TAG", "loadPrefBoolean " + prefs);
		return prefs.getBoolean(key, defaultValue);
	}

	public static boolean putBoolean(String key, boolean value) {
		Editor edit = prefs().edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}
	public static boolean remove(String key) {
		Editor edit = prefs().edit();
		edit.remove(key);
		return edit.commit();
	}
}
