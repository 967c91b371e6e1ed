/*
 * Drives the push path end to end. A test sends a push-framework broadcast and lets the receiver
 * start CustomGCMIntentService, then runs that service's intent by hand. It then checks where the
 * result went: AdFresca's fields, VSPlugin.RID, the Unity log, a posted notification or a written
 * file. The last two tests cover how an adfresca URI reaches Unity through PushProxyActivity or
 * through MainActivity's extra.
 */
package com.evriren.vs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.adfresca.sdk.AdFresca;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

public class PushTest extends PluginTestBase {
	/**
	 * This is the application whose shadow records every service start and broadcast the code
	 * under test makes.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads the file from the external files directory. The second SetNativeData test shows the
	 * file goes to getFilesDir() when external storage is not usable.
	 */
	private String deviceData() throws Exception {
		return new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "deviceData.txt").toPath()));
	}

	/** Sends a broadcast as the push framework would and runs the service that the receiver starts. */
	private void push(String action, Bundle extras) {
		// Robolectric delivers the broadcast on the main looper, so idle() is what runs the
		// receiver. The receiver only records a service start, because Robolectric does not run
		// started services, so the test builds the service from the recorded intent.
		app.sendBroadcast(new Intent(action).addCategory("com.evriren.moonphase").putExtras(extras));
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Fails early if the receiver routed the broadcast to any service other than
		// CustomGCMIntentService.
		assertEquals(CustomGCMIntentService.class.getName(), started.getComponent().getClassName());
		// handleIntent calls onHandleIntent on the test thread, so the callbacks have finished
		// when push returns.
		Robolectric.buildIntentService(CustomGCMIntentService.class, started).create().handleIntent();
	}

	/**
	 * Takes keys and values in turn: extras("a", "1", "b", "2") gives {a=1, b=2}. An odd count
	 * throws at pairs[i + 1].
	 */
	private static Bundle extras(String... pairs) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < pairs.length; i += 2) {
			bundle.putString(pairs[i], pairs[i + 1]);
		}
		return bundle;
	}

	/**
	 * With the framework package installed, SetNativeData starts a REGISTER request carrying the
	 * sender ID. Since no registration has arrived yet, the SDK gets an empty ID and the pushID
	 * line is empty.
	 */
	@Test
	public void setNativeDataRegistersAndWritesDeviceData() throws Exception {
		PackageInfo framework = new PackageInfo();
		framework.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(framework);
		VSPlugin.SetNativeData("sender-1");
		idle();
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("sender-1", register.getStringExtra("sender"));
		assertEquals("", AdFresca.instance.pushRegistrationIdentifier);
		assertEquals("size:small\nlang:en\npushID:\n", deviceData());
	}

	@Test
	public void setNativeDataWithoutThePushFrameworkStillWritesSizeAndLang() throws Exception {
		// Without the framework package, the failure is logged under the Unity tag and no SDK
		// instance is made, but the size and lang lines are still written.
		VSPlugin.SetNativeData("sender-1");
		idle();
		assertTrue(log("Unity").contains("setGCMSenderId failed: Device does not have package com.google.android.gsf"));
		assertNull(AdFresca.instance);
		assertEquals("size:small\nlang:en\npushID:\n", deviceData());
		// With MEDIA_UNKNOWN, external storage counts as unavailable, so the same content is
		// written to the internal files directory instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		VSPlugin.SetNativeData("sender-1");
		idle();
		assertEquals("size:small\nlang:en\npushID:\n",
				new String(Files.readAllBytes(new File(app.getFilesDir(), "deviceData.txt").toPath())));
	}

	@Test
	public void registrationBroadcastsReachTheSdk() {
		// A registration_id extra is stored and passed on. The SDK records it and RID becomes the
		// prefix plus the ID: "pushID:" + "reg-7".
		push("com.google.android.c2dm.intent.REGISTRATION", extras("registration_id", "reg-7"));
		assertEquals("reg-7", AdFresca.handledPushRegistrationId);
		assertEquals("pushID:reg-7", VSPlugin.RID);
		// The unregistered extra clears the stored ID, and the SDK's handled registration ends up
		// null.
		push("com.google.android.c2dm.intent.REGISTRATION", extras("unregistered", "com.evriren.moonphase"));
		assertNull(AdFresca.handledPushRegistrationId);
		// The sender is set directly so the test can check that the re-registration after
		// SERVICE_NOT_AVAILABLE uses the current sender ID.
		VSPlugin.gcmSenderId = "sender-2";
		push("com.google.android.c2dm.intent.REGISTRATION", extras("error", "SERVICE_NOT_AVAILABLE"));
		// The error ID appears at the end of the last Unity log line, after " / ".
		assertTrue(log("Unity").get(log("Unity").size() - 1).endsWith(" / SERVICE_NOT_AVAILABLE"));
		assertEquals("sender-2", shadowOf(app).getNextStartedService().getStringExtra("sender"));
	}

	/**
	 * Sends a message push and checks its two visible effects: a "gcm message" broadcast, and
	 * notification 111 titled with the app label and showing the msg extra. The notification is
	 * returned so callers can inspect its tap target.
	 */
	private Notification message(String redirectUrl, String url) {
		push("com.google.android.c2dm.intent.RECEIVE", extras("body", "b", "msg", "Full moon tonight",
				"redirectUrl", redirectUrl, "url", url, "temp1", "t1", "temp2", "t2"));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("gcm message", sent.get(sent.size() - 1).getAction());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(111);
		assertEquals("Moon Phase", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Full moon tonight", notification.extras.getString(Notification.EXTRA_TEXT));
		return notification;
	}

	/**
	 * This is the intent that a tap on the notification would send.
	 */
	private static Intent tapTarget(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	/**
	 * "0" marks an absent value. A redirectUrl alone gives the launch intent and saves the
	 * redirectUrl to notidata.txt. A url alone gives ACTION_VIEW on that url. When both are set,
	 * the tap opens MainActivity explicitly.
	 */
	@Test
	public void pushMessagesBecomeNotificationsThatOpenTheirTarget() throws Exception {
		Intent launch = tapTarget(message("game://moon", "0"));
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertEquals("game://moon", new String(Files.readAllBytes(new File(app.getFilesDir(), "notidata.txt").toPath())));
		Intent view = tapTarget(message("0", "https://example.com/moon"));
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/moon"), view.getData());
		Intent main = tapTarget(message("game://moon", "https://example.com/moon"));
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void pushProxyPassesItsUriToARunningUnityOrStartsMainActivity() {
		// The proxy finishes in both cases. The case depends on whether Unity's activity is set:
		// the base setup made MainActivity current, so the first proxy sends the URI straight to
		// Unity.
		Intent data = new Intent(Intent.ACTION_VIEW, Uri.parse("adfresca://event/1"));
		ActivityController<PushProxyActivity> proxy = Robolectric.buildActivity(PushProxyActivity.class, data).create();
		assertTrue(proxy.get().isFinishing());
		assertEquals(Collections.singletonList("Fresca OnCustomURL adfresca://event/1"), unityMessages());
		// With no current activity, the proxy starts MainActivity instead and passes the URI in
		// the FRESCA_URI_KEY extra.
		UnityPlayer.currentActivity = null;
		proxy = Robolectric.buildActivity(PushProxyActivity.class, data).create();
		assertTrue(proxy.get().isFinishing());
		Intent main = shadowOf(proxy.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("adfresca://event/1", main.getStringExtra(MainActivity.FRESCA_URI_KEY));
	}

	/**
	 * MainActivity forwards this extra to Unity as soon as it is created.
	 */
	@Test
	public void mainActivityPassesTheFrescaUriExtraToUnity() {
		Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra(MainActivity.FRESCA_URI_KEY, "adfresca://shop")).create();
		assertEquals(Collections.singletonList("Fresca OnCustomURL adfresca://shop"), unityMessages());
	}
}
