/*
 * Keeps the push-binding flag as a boolean under KEY_BIND in the default shared preferences;
 * commit writes it synchronously before setBind returns.
 */
package com.quaralia.ztb.service;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 推送绑定状态，存于 SharedPreferences
 */
public class Utils {
	public static final String KEY_BIND = "bind_flag";

	public static void setBind(Context context, boolean flag) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_BIND, flag).commit();
	}
}
