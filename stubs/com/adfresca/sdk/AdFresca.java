// Stand-in for the ad SDK's AdFresca (an ad and marketing service, not rebuilt). It reaches no
// server: each call is logged under the tag AdFresca and what is read back is kept here, in
// public fields, where a run or a test stands in for the server (reward items, promotions).
package com.adfresca.sdk;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.adfresca.sdk.iap.AFPromotionListener;
import com.adfresca.sdk.iap.AFPurchase;
import com.adfresca.sdk.iap.AFPurchaseExceptionListener;
import com.adfresca.sdk.reward.AFRewardItem;
import com.adfresca.sdk.reward.AFRewardItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdFresca {
	static final String TAG = "AdFresca";

	public static String apiKey;
	public static AdFresca instance;
	public static AFExceptionListener exceptionListener;
	public static AFRewardItemListener rewardItemListener;
	public static AFPromotionListener promotionListener;
	public static int timeoutInterval;
	public static String handledPushRegistrationId;

	private final Activity activity;
	private int defaultViewVisibility = View.GONE;
	private String referrer;
	public String pushRegistrationIdentifier;
	public int numberOfInAppPurchases;
	public boolean printTestDeviceId;
	/** Custom parameter values by name or by index. */
	public final Map<Object, Object> customParameters = new HashMap<Object, Object>();
	/** Reward items the server would hold: empty until a run or a test adds to it. */
	public final List<AFRewardItem> availableRewardItems = new ArrayList<AFRewardItem>();

	private AdFresca(Activity activity) {
		this.activity = activity;
	}

	public static void setApiKey(String key) {
		Log.i(TAG, "setApiKey(" + key + ")");
		apiKey = key;
	}

	public static AdFresca getInstance(Activity activity) {
		if (instance == null) {
			Log.i(TAG, "getInstance: instance made");
			instance = new AdFresca(activity);
		}
		return instance;
	}

	public static void setExceptionListener(AFExceptionListener listener) {
		exceptionListener = listener;
	}

	public static void setRewardItemListener(AFRewardItemListener listener) {
		rewardItemListener = listener;
	}

	public static void setPromotionListener(AFPromotionListener listener) {
		promotionListener = listener;
	}

	public static void setTimeoutInterval(int interval) {
		Log.i(TAG, "setTimeoutInterval(" + interval + ")");
		timeoutInterval = interval;
	}

	public static void handlePushRegistration(String registrationId) {
		Log.i(TAG, "handlePushRegistration(" + registrationId + ")");
		handledPushRegistrationId = registrationId;
	}

	/** A call that would reach the server is logged; without a key it fails with the error returned. */
	private static AFException serverError(String call) {
		Log.i(TAG, call);
		return apiKey == null || apiKey.isEmpty() ? new AFException(call + " failed: no API key is set") : null;
	}

	/** Hands an error to the exception listener; true when there is none. */
	private static boolean reachesServer(String call) {
		AFException e = serverError(call);
		if (e != null && exceptionListener != null) {
			exceptionListener.onExceptionCaught(e);
		}
		return e == null;
	}

	public void startSession() {
		reachesServer("startSession()");
	}

	public void load() {
		reachesServer("load()");
	}

	public void load(int eventIndex) {
		reachesServer("load(" + eventIndex + ")");
	}

	public void show() {
		if (reachesServer("show()")) {
			defaultViewVisibility = View.VISIBLE;
		}
	}

	public void show(int eventIndex) {
		if (reachesServer("show(" + eventIndex + ")")) {
			defaultViewVisibility = View.VISIBLE;
		}
	}

	public int getDefaultViewVisibility() {
		return defaultViewVisibility;
	}

	public void closeDefaultView() {
		Log.i(TAG, "closeDefaultView()");
		defaultViewVisibility = View.GONE;
	}

	public void cancel() {
		Log.i(TAG, "cancel()");
		defaultViewVisibility = View.GONE;
	}

	public void cancelPromotionPurchase() {
		Log.i(TAG, "cancelPromotionPurchase()");
	}

	public void setPushRegistrationIdentifier(String registrationId) {
		Log.i(TAG, "setPushRegistrationIdentifier(" + registrationId + ")");
		pushRegistrationIdentifier = registrationId;
	}

	public void setNumberOfInAppPurchases(int count) {
		Log.i(TAG, "setNumberOfInAppPurchases(" + count + ")");
		numberOfInAppPurchases = count;
	}

	private void setCustomParameter(Object key, Object value) {
		Log.i(TAG, "setCustomParameterValue(" + key + ", " + value + ")");
		customParameters.put(key, value);
	}

	public void setCustomParameterValue(String name, boolean value) {
		setCustomParameter(name, value);
	}

	public void setCustomParameterValue(String name, long value) {
		setCustomParameter(name, value);
	}

	public void setCustomParameterValue(int index, boolean value) {
		setCustomParameter(index, value);
	}

	public void setCustomParameterValue(int index, long value) {
		setCustomParameter(index, value);
	}

	public void incrCustomParameterValue(String name, long amount) {
		Object value = customParameters.get(name);
		setCustomParameter(name, (value instanceof Long ? (Long) value : 0L) + amount);
	}

	public void setPrintTestDeviceId(boolean isPrinting) {
		Log.i(TAG, "setPrintTestDeviceId(" + isPrinting + ")");
		printTestDeviceId = isPrinting;
	}

	public String getTestDeviceId() {
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void setReferrer(String referrer) {
		Log.i(TAG, "setReferrer(" + referrer + ")");
		this.referrer = referrer;
	}

	public String getReferrer() {
		return referrer;
	}

	public List<AFRewardItem> getAvailableRewardItems() {
		return availableRewardItems;
	}

	public void checkRewardItems(boolean synchronize) {
		Log.i(TAG, "checkRewardItems(" + synchronize + ")");
		if (rewardItemListener != null) {
			for (AFRewardItem item : availableRewardItems) {
				rewardItemListener.onReward(item);
			}
		}
	}

	public void logPurchase(AFPurchase purchase, AFPurchaseExceptionListener listener) {
		AFException e = serverError("logPurchase(" + purchase.toPluginJson() + ")");
		if (e != null) {
			listener.onException(purchase, e);
		}
	}
}
