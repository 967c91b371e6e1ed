// Stand-in for the Unity engine's UnityPlayer: the engine is not rebuilt. A message sent to the
// engine is logged under the tag UnitySendMessage, which is how a run or a test sees it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnitySendMessage", gameObject + " " + method + " " + message);
	}
}
