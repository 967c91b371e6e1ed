package com.evriren.vs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * The start (not a test; it asserts nothing): Android starts MainActivity from the manifest, then
 * this does the game's part and calls VSPlugin as its C# would, printing what comes back. The
 * log's UnitySendMessage lines are what reached Unity.
 * Run: mvn test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// The device's push framework, which a phone with Google's services has.
		PackageInfo framework = new PackageInfo();
		framework.packageName = "com.google.android.gsf";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(framework);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(MainActivity.class, launch).setup();
		Activity activity = UnityPlayer.currentActivity;

		VSPlugin.init("example-api-key");
		VSPlugin.SetNativeData("example-sender-id");
		VSPlugin.startSession();
		VSPlugin.show();
		VSPlugin.setCustomParameter("level", 12L);
		VSPlugin.logPurchase("{\"PurchaseType\":0,\"ItemId\":\"gem10\",\"ItemName\":\"10 gems\",\"CurrencyCode\":\"USD\","
				+ "\"Price\":0.99,\"PurchaseDate\":\"03/15/2014 18:30:00\",\"OrderId\":\"o-1\",\"ReceiptData\":\"r\",\"Signature\":\"s\"}");
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("getAppName: " + VSPlugin.getAppName(activity));
		System.out.println("isDefaultViewVisible: " + VSPlugin.isDefaultViewVisible());
		System.out.println("deviceData.txt:\n" + new String(Files.readAllBytes(
				new File(activity.getExternalFilesDir(null), "deviceData.txt").toPath())));
	}
}
