/*
 * Reads details of the app and device from Android system services: the package name, the version
 * name, and a device id that prefers the telephony id and falls back to the ANDROID_ID setting.
 */
package com.quaralia.androidmobile.core.phoneutil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Stands in for the framework's phone information helper.
 */
public class PhoneHelp {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** versionName of this app; "" when it has none. */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The phone's IMEI, or its ANDROID_ID where that is not allowed; never null. */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			// Also covers a device without a telephony service, where getSystemService gives null
			// and the call throws; id then stays null.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// needs READ_PHONE_STATE; newer systems refuse it
		}
		// An empty telephony id is treated like a missing one.
		if (id == null || id.length() == 0)
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null too, so the result falls back to "".
		return id == null ? "" : id;
	}
}
