/*
 * Calls VSPlugin's static bridge methods as Unity's C# would, checking that each call reaches the
 * SDK and that callbacks come back to Unity. Most tests first call init through initialised(); an
 * empty key makes SDK calls fail, which is how the error paths are exercised. The tests run the
 * looper, then read AdFresca's public fields, lines logged under the AdFresca tag, or
 * UnitySendMessage lines. The last tests cover MainActivity's back-key handling and how its
 * startActivity treats adfresca URIs.
 */
package com.evriren.vs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;

import com.adfresca.sdk.AdFresca;
import com.adfresca.sdk.iap.AFPurchase;
import com.adfresca.sdk.reward.AFRewardItem;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class VSPluginTest extends PluginTestBase {
	/**
	 * The keys follow AFPurchase's field declaration order, so Gson writes this exact string back
	 * and the logPurchase test can compare the text directly. PurchaseType 1 is GAME_MONEY.
	 */
	private static final String PURCHASE = "{\"PurchaseType\":1,\"ItemId\":\"gem10\",\"ItemName\":\"Gems\",\"CurrencyCode\":\"USD\","
			+ "\"Price\":0.99,\"PurchaseDate\":\"03/15/2014 18:30:00\",\"OrderId\":\"o1\",\"ReceiptData\":\"r\",\"Signature\":\"s\"}";

	/**
	 * Runs the looper so that init's queued work has made the instance; the return value is null
	 * if it did not.
	 */
	private AdFresca initialised(String apiKey) {
		VSPlugin.init(apiKey);
		idle();
		return AdFresca.instance;
	}

	@Test
	public void initHandsTheKeyToTheSdkAndMakesItsInstance() {
		// Before init there is no SDK instance, and the view counts as not visible rather than
		// failing.
		assertFalse(VSPlugin.isDefaultViewVisible());
		assertNotNull(initialised("key"));
		assertEquals("key", AdFresca.apiKey);
		assertTrue(VSPlugin.isInit);
	}

	@Test
	public void sdkErrorsAreLoggedByTheListenerThatInitSets() {
		// The empty key makes every server call fail. The exception listener installed by init
		// logs the failure message under the AdFresca tag.
		initialised("");
		VSPlugin.load();
		idle();
		assertTrue(log("AdFresca").contains("load() failed: no API key is set"));
	}

	@Test
	public void sessionLoadAndShowReachTheSdk() {
		AdFresca sdk = initialised("key");
		// The ID is set before startSession, and the test asserts the SDK still holds it
		// afterwards.
		VSPlugin.setGCMPushRegistrationIdentifier("reg-1");
		VSPlugin.startSession();
		VSPlugin.load();
		VSPlugin.load(2);
		VSPlugin.show(3);
		idle();
		assertEquals("reg-1", sdk.pushRegistrationIdentifier);
		assertTrue(log("AdFresca").containsAll(Arrays.asList("startSession()", "load()", "load(2)", "show(3)")));
		// A successful show sets the default view to VISIBLE, and isDefaultViewVisible reports
		// that.
		assertTrue(VSPlugin.isDefaultViewVisible());
		VSPlugin.closeDefaultView();
		idle();
		assertFalse(VSPlugin.isDefaultViewVisible());
		VSPlugin.show();
		// show() made the view visible, so this call closes it.
		VSPlugin.closeDefaultViewWhenVisible();
		idle();
		assertTrue(log("AdFresca").contains("show()"));
		assertFalse(VSPlugin.isDefaultViewVisible());
	}

	@Test
	public void settingsReachTheSdk() {
		AdFresca sdk = initialised("key");
		VSPlugin.setInAppPurchaseCount(4);
		VSPlugin.setCustomParameter("vip", true);
		VSPlugin.setCustomParameter("level", 7L);
		// The increment adds to the stored Long: 7 + 3 gives 10.
		VSPlugin.incrCustomParameter("level", 3L);
		// Index keys are stored as Integer keys, apart from the name keys, so get(1) and get(2)
		// below find them.
		VSPlugin.setCustomParameter(1, false);
		VSPlugin.setCustomParameter(2, 20L);
		VSPlugin.setTimeoutInterval(15);
		VSPlugin.setPrintTestDeviceId(true);
		idle();
		assertEquals(4, sdk.numberOfInAppPurchases);
		assertEquals(true, sdk.customParameters.get("vip"));
		assertEquals(10L, sdk.customParameters.get("level"));
		assertEquals(false, sdk.customParameters.get(1));
		assertEquals(20L, sdk.customParameters.get(2));
		assertEquals(15, AdFresca.timeoutInterval);
		assertTrue(sdk.printTestDeviceId);
	}

	@Test
	public void testDeviceIdAndReferrerAreReadBackAndLogged() {
		// ANDROID_ID is set before init, and the SDK reads it back as the test device ID.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		initialised("key");
		assertEquals("device-42", VSPlugin.getTestDeviceId());
		VSPlugin.printTestDeviceIdByLog();
		VSPlugin.setReferrer("utm_source=mail");
		VSPlugin.printReferrerByLog();
		idle();
		assertTrue(log("AdFresca").containsAll(Arrays.asList(
				"AdFresca.getTestDeviceId() = device-42", "AdFresca.getReferrer() = utm_source=mail")));
	}

	@Test
	public void appNameIsTheLabelStringOrAFallback() {
		// The label resolves to "Moon Phase". With labelRes 0 there is no label resource, so the
		// fallback text is returned instead.
		assertEquals("Moon Phase", VSPlugin.getAppName(activity));
		activity.getApplicationInfo().labelRes = 0;
		assertEquals("app_name is not set", VSPlugin.getAppName(activity));
	}

	@Test
	public void rewardItemsReachUnityUntilTheListenerIsCleared() {
		AdFresca sdk = initialised("key");
		AFRewardItem gems = new AFRewardItem("gems", 5);
		// The item is added directly to the list the SDK reports as available.
		sdk.availableRewardItems.add(gems);
		VSPlugin.setRewardItemListener("Fresca", "OnReward");
		VSPlugin.checkRewardItems(true);
		idle();
		// Each available item is sent once, as its name and quantity in JSON.
		assertEquals(Collections.singletonList("Fresca OnReward {\"name\":\"gems\",\"quantity\":5}"), unityMessages());
		assertEquals(Collections.singletonList(gems), VSPlugin.getAvailableRewardItems());
		// A null game object stops delivery, so the count of Unity messages stays at 1.
		VSPlugin.setRewardItemListener(null, "OnReward");
		VSPlugin.checkRewardItems(false);
		idle();
		assertEquals(1, unityMessages().size());
	}

	@Test
	public void promotionsReachUnityAsPluginJsonUntilTheListenerIsCleared() throws Exception {
		initialised("key");
		VSPlugin.setPromotionListener("Fresca", "OnPromotion");
		idle();
		// Type 0 is REAL_MONEY, so PurchaseType is 0. Fields that are not set stay null, and Gson
		// leaves them out, which is why the expected JSON has four keys.
		AFPurchase purchase = new AFPurchase.Builder(AFPurchase.Type.fromInteger(0)).setItemId("gem10").setPrice(0.99)
				.setPurchaseDate(new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse("03/15/2014 18:30:00")).build();
		// The listener is called directly, as the SDK would call it when a promotion arrives.
		AdFresca.promotionListener.onPromotion(purchase);
		assertEquals(Collections.singletonList("Fresca OnPromotion "
				+ "{\"PurchaseType\":0,\"ItemId\":\"gem10\",\"Price\":0.99,\"PurchaseDate\":\"03/15/2014 18:30:00\"}"), unityMessages());
		VSPlugin.cancelPromotionPurchase();
		VSPlugin.cancel();
		// Passing null for both removes the SDK's promotion listener, as asserted below.
		VSPlugin.setPromotionListener(null, null);
		idle();
		assertTrue(log("AdFresca").containsAll(Arrays.asList("cancelPromotionPurchase()", "cancel()")));
		assertEquals(null, AdFresca.promotionListener);
	}

	@Test
	public void logPurchaseSendsTheParsedPurchaseToTheSdk() {
		initialised("key");
		// The JSON is parsed into an AFPurchase and sent to the SDK. The logged text equals
		// PURCHASE only if every field, including the MM/dd/yyyy HH:mm:ss date, comes through
		// unchanged.
		VSPlugin.logPurchase(PURCHASE);
		idle();
		assertTrue(log("AdFresca").contains("logPurchase(" + PURCHASE + ")"));
	}

	@Test
	public void logPurchaseErrorsAreLoggedAndBadJsonSendsNothing() {
		// With no key, the first purchase fails and the error reaches Unity's log through the
		// purchase exception listener. The empty string and the unparseable date never reach the
		// SDK, so exactly one logPurchase( line is logged.
		initialised("");
		VSPlugin.logPurchase(PURCHASE);
		VSPlugin.logPurchase("");
		VSPlugin.logPurchase(PURCHASE.replace("03/15/2014 18:30:00", "yesterday"));
		idle();
		assertEquals(1, log("AdFresca").stream().filter(m -> m.startsWith("logPurchase(")).count());
		assertTrue(log("AdFresca").contains(
				"AFPurchaseExceptionListener.onException = logPurchase(" + PURCHASE + ") failed: no API key is set"));
	}

	@Test
	public void cacheDirectoryFilesAreLogged() throws Exception {
		// Before the cache subfolder exists only "false" is logged. Once it exists, "true" is
		// logged, then one "File : " line for each file in it.
		VSPlugin.AccessCacheDirectory();
		idle();
		assertEquals(Collections.singletonList("false"), log("Unity"));
		File cache = new File(activity.getCacheDir(), "cache");
		assertTrue(cache.mkdir() && new File(cache, "a.bin").createNewFile());
		VSPlugin.AccessCacheDirectory();
		idle();
		assertEquals(Arrays.asList("false", "true", "File : a.bin"), log("Unity"));
	}

	@Test
	public void backClosesAVisibleDefaultViewOtherwiseFinishes() {
		initialised("key");
		VSPlugin.show();
		idle();
		// The first press closes the visible default view and leaves the activity running. The
		// second press, with no view showing, finishes the activity.
		pressBack();
		assertFalse(VSPlugin.isDefaultViewVisible());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sends a full press, key down then key up, as the device would.
	 */
	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void adfrescaIntentsGoToUnityOthersStart() {
		// An adfresca URI is sent to Unity instead of starting an activity. Any other intent is
		// passed through as the same object, as assertSame shows.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("adfresca://shop")));
		assertEquals(Collections.singletonList("Fresca OnCustomURL adfresca://shop"), unityMessages());
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com"));
		activity.startActivity(web);
		assertSame(web, shadowOf(activity).getNextStartedActivity());
	}
}
