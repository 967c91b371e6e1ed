/*
 * Tells the GCM library's receiver which service handles its intents, by returning
 * CustomGCMIntentService's fully qualified name.
 */
package com.evriren.vs;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class CustomGCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		Log.e("TAG", "setting customgcmreceiver");
		return "com.evriren.vs.CustomGCMIntentService";
	}
}
