/*
 * Base class for the plug-in tests, so each test starts from a fresh running MainActivity rather
 * than from what an earlier test left in the static fields. The helpers read results back in two
 * ways: idle() runs the work the plug-in queued on the main looper, and log() returns the messages
 * logged under a tag. Tests usually call idle() before asserting, because queued work has not run
 * until then.
 */
package com.evriren.vs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adfresca.sdk.AdFresca;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Resets the static state of the plug-in, Unity and the SDK, then starts MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
	protected MainActivity activity;

	@Before
	public void resetAndStart() {
		VSPlugin.gcmSenderId = null;
		// RID is reset to the bare prefix because the device data file writes RID as its pushID
		// line, and a registration appends the ID to it.
		VSPlugin.RID = "pushID:";
		VSPlugin.isInit = false;
		UnityPlayer.currentActivity = null;
		// Clearing the instance makes the next AdFresca.getInstance call build a new object, so
		// SDK fields start empty in each test.
		AdFresca.instance = null;
		AdFresca.apiKey = null;
		AdFresca.exceptionListener = null;
		AdFresca.rewardItemListener = null;
		AdFresca.promotionListener = null;
		AdFresca.timeoutInterval = 0;
		AdFresca.handledPushRegistrationId = null;
		// setup() runs create, start, resume and makes the activity visible, so
		// UnityPlayer.currentActivity and anything else set up in those steps exist before the
		// test body runs.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns only the message text, in logging order, which is what the tests compare with equals
	 * and contains.
	 */
	protected static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	protected static List<String> unityMessages() {
		return log("UnitySendMessage");
	}
}
