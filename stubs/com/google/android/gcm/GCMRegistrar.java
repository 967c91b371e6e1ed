// Replacement for the push client's GCMRegistrar (the client library is not served), written
// from its callers. The registration ID is kept in the app's shared preferences.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class GCMRegistrar {
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String FRAMEWORK_PACKAGE = "com.google.android.gsf";
	static final String SEND_PERMISSION = "com.google.android.c2dm.permission.SEND";

	private GCMRegistrar() {
	}

	/**
	 * The client library's checkDevice also rejects devices below API level 8; this replacement
	 * checks only for the package.
	 */
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(FRAMEWORK_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + FRAMEWORK_PACKAGE);
		}
	}

	public static void checkManifest(Context context) throws PackageManager.NameNotFoundException {
		ActivityInfo[] receivers = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
		if (receivers != null) {
			for (ActivityInfo receiver : receivers) {
				if (SEND_PERMISSION.equals(receiver.permission)) {
					return;
				}
			}
		}
		throw new IllegalStateException("No receiver allowed to receive " + SEND_PERMISSION);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	/**
	 * The client library also clears the ID and returns an empty string when the app's version has
	 * changed; this replacement always returns the stored value.
	 */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString("regId", registrationId).apply();
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(FRAMEWORK_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}
}
