/*
 * Bridges static calls from Unity to the AdFresca SDK and to GCM push registration. Most methods
 * copy their arguments into finals and post a Runnable to the UI thread of
 * UnityPlayer.currentActivity, where AdFresca.getInstance(activity) is fetched and the matching
 * SDK call is made, so the work runs later, in the order it was posted. init is meant to come
 * first: it sets the API key on the calling thread and then flips the shared isInit flag from the
 * UI thread. SetNativeData fills the shared RID line and writes a three-line device data file.
 * Reward and promotion events go back to Unity as JSON through UnitySendMessage.
 */
package com.evriren.vs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.adfresca.sdk.AFException;
import com.adfresca.sdk.AFExceptionListener;
import com.adfresca.sdk.AdFresca;
import com.adfresca.sdk.iap.AFPromotionListener;
import com.adfresca.sdk.iap.AFPurchase;
import com.adfresca.sdk.iap.AFPurchaseExceptionListener;
import com.adfresca.sdk.reward.AFRewardItem;
import com.adfresca.sdk.reward.AFRewardItemListener;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VSPlugin {
	/** logging tag **/
	static final String TAG = "Unity";

	/**
	 * Within this class it is only written, by SetNativeData, which stores its argument even when
	 * it is null.
	 */
	public static String gcmSenderId = null;

	/**
	 * Push registration ID line written to the device data file
	 */
	public static String RID = "pushID:";

	/**
	 * whether AdFresca has been initialized
	 */
	public static boolean isInit = false;

   /**
	 * init
	 * 
	 * @param apiKey
	 *            AdFresca API key
	 */
	public static void init(String apiKey) {
		// Runs on the calling thread, so the key is in place before the posted Runnable builds the
		// instance.
		AdFresca.setApiKey(apiKey);
		// Until the Runnable below finishes, isDefaultViewVisible returns false without asking the
		// SDK; calling init again reopens that window.
		isInit = false;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The returned instance is not kept; later methods fetch it again by the same
				// call.
				AdFresca.getInstance(UnityPlayer.currentActivity);
				AdFresca.setExceptionListener(new AFExceptionListener() {
					
					@Override
					public void onExceptionCaught(AFException e) {
						Log.e("AdFresca", e.getLocalizedMessage());
						
					}
				});
				// Set only after the instance and the exception listener have been set up on the
				// UI thread.
				isInit = true;
			}
		});
	}

	/**
	 * Log データ確認用
	 * Cache内の"cache"ディレクトリのファイル名をLogに出力
	 * 
	 */
	public static void AccessCacheDirectory(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				String dirPath = "cache";
				
				// Points at a "cache" subdirectory inside the app cache directory, so the path
				// ends in .../cache/cache.
				File cacheFile = new File(UnityPlayer.currentActivity.getCacheDir().getAbsolutePath(),dirPath);
				
				if(cacheFile.exists()){
					// Existence is logged at error level as "true" or "false", and each file name
					// at debug level.
					Log.e(TAG,"true");
					
					File[] f = cacheFile.listFiles();
					for(int i = 0; i < f.length; i++){
						Log.d(TAG,"File : " + f[i].getName());
					}
				}else{
					Log.e(TAG,"false");
				}
				
			}
		 });
	}

	/**
	 * APP Token(push_id)、Screen size、
	 * language情報　sdcardに保存 */
	public static void SetNativeData(String GCMSenderID) {
		// -- set id
		gcmSenderId = GCMSenderID;
		// With a null sender ID nothing is posted: no GCM registration and no device data file,
		// only the field is cleared.
		if (GCMSenderID != null) {
			final String _gcmSenderId = GCMSenderID;
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String name = UnityPlayer.currentActivity.getPackageName();
					// Without external storage the file goes to the app's internal files directory.
					File externalFilesDir = UnityPlayer.currentActivity.getExternalFilesDir(null);
					String dirPath =  (externalFilesDir != null ? externalFilesDir : UnityPlayer.currentActivity.getFilesDir()).getPath();
					// When this fixed path exists, it replaces the directory chosen above with
					// Android/data/<package>/files beneath it, e.g.
					// /storage/sdcard0/Android/data/com.example.game/files.
					File extraFile = new File("/storage/sdcard0/");
					Log.v(TAG,"name : "+ name);
					if(extraFile.exists()){
						dirPath = extraFile.getPath()+"/Android/data/"+name+"/files";
					}
					
					File file = new File(dirPath);
					// mkdir creates only the last element of the path.
					if (!file.exists()) {
						file.mkdir();
					}

					File savefile = new File(dirPath+"/" + "deviceData.txt");
					try {
					
						// These checks throw when the device or manifest lacks GCM support;
						// control then skips to the catch with RID unchanged (initially just
						// "pushID:"), while the size, language and file steps below still run.
						GCMRegistrar.checkDevice(UnityPlayer.currentActivity);
						GCMRegistrar.checkManifest(UnityPlayer.currentActivity);
					
						String pushRegistrationId = GCMRegistrar
								.getRegistrationId(UnityPlayer.currentActivity);
						// Each run sets RID to the "pushID:" prefix and this ID. An empty ID leaves
						// the line as just the prefix.
						RID = "pushID:" + pushRegistrationId;
						
						// An empty ID means no registration is stored yet. register does not
						// return the new ID, so this run still writes the prefix-only line and
						// passes the empty string to AdFresca.
						if (pushRegistrationId.equals("")) {
							Log.e(TAG, "register 1 : " + _gcmSenderId);

							GCMRegistrar.register(UnityPlayer.currentActivity,
									_gcmSenderId);

						}
						// The ID is forwarded even when empty.
						AdFresca.getInstance(UnityPlayer.currentActivity)
								.setPushRegistrationIdentifier(pushRegistrationId);
					} catch (Exception exception) {
						// Both Exception and Error are caught, so a GCM failure is only logged and
						// the device data file is still written.
						Log.e(TAG, "setGCMSenderId failed: "
								+ exception.getMessage());
					} catch (Error error) {
						Log.e(TAG, "setGCMSenderId failed: "
								+ error.getMessage());
					}
					
					// Only the size bits of screenLayout are compared. XLARGE writes "large",
					// LARGE writes "middle", and every other value (normal, small, undefined)
					// writes "small", e.g. a typical phone gives "size:small".
					boolean isLarge = ((UnityPlayer.currentActivity.getResources()
								.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
						boolean isMiddle = ((UnityPlayer.currentActivity.getResources()
								.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
						String size = "size:";
						if (isLarge) {
							size += "large";
						} else if (isMiddle) {
							size += "middle";
						} else {
							size += "small";
						}

						String Language = "lang:";

						// The language code comes from the configuration locale, e.g. "ja" for a
						// Japanese device; "en" is the fallback.
						Locale locale = UnityPlayer.currentActivity.getResources().getConfiguration().locale;
						if (locale.getLanguage() != null) {
							Language += locale.getLanguage();
						} else {
							Language += "en";
						}

						// This overwrites the file with three newline-terminated lines, for
						// example "size:middle", "lang:ja" and "pushID:" followed by the ID. An
						// IOException is logged.
						try {
							// Opened without append, so each run replaces the previous file
							// contents.
							FileOutputStream fos = new FileOutputStream(savefile);

							String enter = "\n";
							fos.write(size.getBytes());
							fos.write(enter.getBytes());
							fos.write(Language.getBytes());
							fos.write(enter.getBytes());
							fos.write(RID.getBytes());
							fos.write(enter.getBytes());
							fos.close();
						} catch (IOException e) {
							Log.e(TAG, "deviceData write failed: " + e.getMessage());
						}

				}
			});
		}
	}
	/**
	 * @param push_id
	 */
	public static void setGCMPushRegistrationIdentifier(String push_id) {
		// Only forwards the ID to AdFresca; RID and the device data file are not updated.
		final String _pushRegistrationId = push_id;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdFresca
						.getInstance(UnityPlayer.currentActivity)
						.setPushRegistrationIdentifier(_pushRegistrationId);
			}
		});
	}

	/**
	 * use startSession
	 */
	public static void startSession() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Like the other wrappers, the SDK call runs on the UI thread after this method
				// has returned.
				AdFresca.getInstance(UnityPlayer.currentActivity).startSession();
			}
		});
	}

	/**
	 * use load
	 * 
	 */
	public static void load() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdFresca.getInstance(UnityPlayer.currentActivity).load();
			}
		});
	}

	/**
	 * use load with eventIndex
	 * 
	 * @param eventIndex
	 */
	public static void load(int eventIndex) {
		// Captured as a final so the anonymous Runnable can read it.
		final int _eventIndex = eventIndex;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdFresca.getInstance(UnityPlayer.currentActivity).load(
						_eventIndex);
			}
		});
	}

	/**
	 * use show
	 */
	public static void show() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdFresca.getInstance(UnityPlayer.currentActivity).show();
			}
		});
	}

	/**
	 * use show with eventIndex
	 * 
	 * @param eventIndex
	 */
	public static void show(int eventIndex) {
		final int _eventIndex = eventIndex;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdFresca.getInstance(UnityPlayer.currentActivity).show(
						_eventIndex);
			}
		});
	}

	/**
	 * use closeDefaultViewWhenVisible
	 */
	public static void closeDefaultViewWhenVisible() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The visibility test makes this a no-op when the default view is not visible.
				if (AdFresca.getInstance(UnityPlayer.currentActivity)
						.getDefaultViewVisibility() == View.VISIBLE) {
					AdFresca.getInstance(UnityPlayer.currentActivity)
							.closeDefaultView();
				}
			}
		});
	}

	/**
	 * use isDefaultViewVisible
	 * 
	 * @return isDefaultViewVisible
	 */
	public static boolean isDefaultViewVisible() {
		
		// Unlike most methods here, this one queries the SDK on the calling thread and returns its
		// answer directly.
		boolean isDefaultViewVisible = false;
		// Before init has completed, it only posts a getInstance call and answers false at once.
		if(!isInit){
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdFresca.getInstance(UnityPlayer.currentActivity);
				}
			});
			return false;
		}
		// Any Error or Exception from the SDK is swallowed, leaving the result false.
		try {
			if (AdFresca.getInstance(UnityPlayer.currentActivity)
				.getDefaultViewVisibility() == View.VISIBLE) {
			isDefaultViewVisible = true;
			} else {
			
				isDefaultViewVisible = false;
			}
		} catch (Error error) {
		} catch (Exception exception) {
		}

		return isDefaultViewVisible;
	}

	/**
	 * use closeDefaultView
	 */
	public static void closeDefaultView() {
		// Closes without checking visibility, unlike closeDefaultViewWhenVisible.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdFresca.getInstance(UnityPlayer.currentActivity)
						.closeDefaultView();
			}
		});
	}

	/**
	 * use setInAppPurchaseCount
	 * 
	 * @param count
	 */
	public static void setInAppPurchaseCount(int count) {
		final int _count = count;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Forwarded as the SDK's number of in-app purchases.
				AdFresca.getInstance(UnityPlayer.currentActivity)
						.setNumberOfInAppPurchases(_count);
			}
		});
	}

	/**
	 * use setCustomParameter with bool
	 * 
	 * @param key
	 * @param value
	 */
	public static void setCustomParameter(String key, boolean value) {
		// The four setCustomParameter overloads pair a string key or an int index with a boolean
		// or long value, and each forwards to the SDK overload with the same argument types.
		final String _key = key;
		final boolean _value = value;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdFresca.getInstance(UnityPlayer.currentActivity)
						.setCustomParameterValue(_key, _value);
			}
		});
	}

	/**
	 * use setCustomParameter with long
	 * 
	 * @param key
	 * @param value
	 */
	public static void setCustomParameter(String key, long value) {
		final String _key = key;
		final long _value = value;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdFresca.getInstance(UnityPlayer.currentActivity)
						.setCustomParameterValue(_key, _value);
			}
		});
	}

	/**
	 * use incrCustomParameter
	 * 
	 * @param key
	 * @param amount
	 */
	public static void incrCustomParameter(String key, long amount) {
		final String _key = key;
		final long _amount = amount;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The string key and the long amount are forwarded unchanged to
				// incrCustomParameterValue.
				AdFresca.getInstance(UnityPlayer.currentActivity)
						.incrCustomParameterValue(_key, _amount);
			}
		});
	}

	/**
	 * use setCustomParameter
	 * 
	 * @param index
	 * @param value
	 */
	public static void setCustomParameter(int index, boolean value) {
		final int _index = index;
		final boolean _value = value;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdFresca.getInstance(UnityPlayer.currentActivity)
						.setCustomParameterValue(_index, _value);
			}
		});
	}

	/**
	 * use setCustomParameter
	 * 
	 * @param index
	 * @param value
	 */
	public static void setCustomParameter(int index, long value) {
		final int _index = index;
		final long _value = value;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdFresca.getInstance(UnityPlayer.currentActivity)
						.setCustomParameterValue(_index, _value);
			}
		});
	}

	/**
	 * use setTimeoutInterval
	 * 
	 * @param timeoutInterval
	 */
	public static void setTimeoutInterval(int timeoutInterval) {
		// A static SDK setting applied on the calling thread, with no instance or UI thread
		// needed, so it can be called before init.
		AdFresca.setTimeoutInterval(timeoutInterval);
	}

	/**
	 * use setPrintTestDeviceID
	 * 
	 * @param isPrinting
	 */
	public static void setPrintTestDeviceId(boolean isPrinting) {
		final boolean _isPrinting = isPrinting;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdFresca.getInstance(UnityPlayer.currentActivity)
						.setPrintTestDeviceId(_isPrinting);
			}
		});
	}

	/**
	 * use get TestDeviceId
	 * 
	 * @return TestDeviceID
	 */
	public static String getTestDeviceId() {
		// Synchronous, on the caller's thread, unlike printTestDeviceIdByLog, which reads the same
		// value on the UI thread.
		return AdFresca.getInstance(UnityPlayer.currentActivity)
				.getTestDeviceId();
	}

	/**
	 * use printTestDeviceIdByLog
	 */
	public static void printTestDeviceIdByLog() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Logged at info level under the "AdFresca" tag.
				final String testDeviceId = AdFresca.getInstance(
						UnityPlayer.currentActivity).getTestDeviceId();
				Log.i("AdFresca", "AdFresca.getTestDeviceId() = "
						+ testDeviceId);
			}
		});
	}

	/**
	 * ファラルトラッキング
	 * Print referrer to log
	 */
	public static void printReferrerByLog() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String referrer = AdFresca.getInstance(
						UnityPlayer.currentActivity).getReferrer();
				Log.i("AdFresca", "AdFresca.getReferrer() = "
						+ referrer);
			}
		});
	}

	/**
	 * ファラルトラッキング
	 * Set referrer
	 */
	public static void setReferrer(String referrer) {
		final String _referrer = referrer;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stores the string passed in from Unity on the SDK instance.
				AdFresca.getInstance(UnityPlayer.currentActivity)
						.setReferrer(_referrer);
			}
		});
	}

	/**
	 * @param context
	 * @return App name string
	 */
	@SuppressLint("NewApi")
	public static String getAppName(Context context) {
		String appName = null;
		try {
			// labelRes is 0 when the manifest label is a literal rather than a resource, and
			// getString then throws, so the catch supplies the fallback.
			int stringId = context.getApplicationInfo().labelRes;
			appName = context.getApplicationContext().getString(stringId);
			if(appName==null){
				appName="app_name is not set";
			}
			
		} catch (Exception e) {
			// appName can only be null here if the throw came before the assignment, so the method
			// never returns null.
			if(appName==null){
				appName="app_name is not set";
			}
			
		}
		return appName;
	}

	/**
	 * ポイントトラッキング
	 * 
	 * @param synchronize
	 */
	public static void checkRewardItems(boolean synchronize) {
		final boolean _synchronize = synchronize;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is passed through to the SDK unchanged.
				AdFresca.getInstance(UnityPlayer.currentActivity).checkRewardItems(_synchronize);
				
			}
		});
	}

	/**
	 * ポイントトラッキング
	 * 
	 * @return available reward items
	 */
	public static List<AFRewardItem> getAvailableRewardItems()
	{
		// Runs on the calling thread and returns the SDK's list as is.
		return AdFresca.getInstance(UnityPlayer.currentActivity).getAvailableRewardItems();
	}

	
	/**
	 * Sends rewards to the given Unity object and method; null clears the listener.
	 * 
	 * @param gameObjectName
	 * @param methodName
	 */
	public static void setRewardItemListener(final String gameObjectName, final String methodName) {
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// getInstance is called before the static listener is set, so the instance exists
				// first.
				AdFresca.getInstance(UnityPlayer.currentActivity);
				// If either name is null, the listener is cleared instead of set.
				if (gameObjectName != null && methodName != null) {
					AdFresca.setRewardItemListener(new AFRewardItemListener() {
						public void onReward(AFRewardItem rewardItem) {
							// Each reward reaches the named Unity object's method as a single JSON
							// string.
							UnityPlayer.UnitySendMessage(gameObjectName, methodName, rewardItem.toJson());
						}
					});	
				} else {
					 AdFresca.setRewardItemListener(null);
				}	
			}
		});
	    }

	
	
	/**
	 * Sends promotions to the given Unity object and method; null clears the listener.
	 * 
	 * @param gameObjectName
	 * @param methodName
	 */
	public static void setPromotionListener(final String gameObjectName, final String methodName) {
										
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdFresca.getInstance(UnityPlayer.currentActivity);
				if (gameObjectName != null && methodName != null) {
					AdFresca.setPromotionListener(new AFPromotionListener() {
						public void onPromotion(AFPurchase purchase) {
							// The purchase is serialized with toPluginJson before being sent to
							// Unity.
							UnityPlayer.UnitySendMessage(gameObjectName, methodName, purchase.toPluginJson()); 
						}
					});
				} else {
					AdFresca.setPromotionListener(null);
				}
					
			}
		});	
	}

		
	
	
	/**
	 * use cancel
	 */
	public static void cancel() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdFresca.getInstance(UnityPlayer.currentActivity).cancel();
			}
		});
	}
	
	/**
	 * use cancelPromotionPurchase
	 */
	public static void cancelPromotionPurchase() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdFresca.getInstance(UnityPlayer.currentActivity).cancelPromotionPurchase();
			}
		});
	}
	
	
	/**
	 * Purchase data parsed from the JSON passed by Unity
	 */
	 
	class AFPurchaseJson
	{	  
		/**
		 * Field names must match the JSON keys exactly, because Gson maps them by name, e.g.
		 * {"PurchaseType":1,"ItemId":"gem_100","Price":0.99}.
		 */
		public int PurchaseType;
		public String ItemId;
		public String ItemName;
		public String CurrencyCode;
		public double Price;
		/**
		 * Parsed with the pattern "MM/dd/yyyy HH:mm:ss" that logPurchase sets on its Gson builder.
		 */
		public Date PurchaseDate;
		public String OrderId;
		public String ReceiptData;
		public String Signature;

		private AFPurchaseJson() {}
	}

	/**
	 * Takes a purchase as JSON from Unity, builds an AFPurchase from it on the UI thread and logs
	 * it with AdFresca.
	 */
	public static void logPurchase(String purchaseJson) {
		final String jsonStr = purchaseJson;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A date string that does not match this pattern makes fromJson throw, and the
					// catch below handles it.
					Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss").create();
					AFPurchaseJson json = gson.fromJson(jsonStr, AFPurchaseJson.class);
					// fromJson returns null for empty input, and throwing sends that case to the
					// same catch.
					if (json == null) throw new Exception("Invalid purchaseJson");
	
					
					// fromInteger turns the integer PurchaseType into the SDK's purchase type; the
					// other fields are copied one to one.
					AFPurchase purchase = new AFPurchase.Builder(AFPurchase.Type.fromInteger(json.PurchaseType))
					                            		.setItemId(json.ItemId)
					                            		.setItemName(json.ItemName)	
					                            		.setCurrencyCode(json.CurrencyCode)
					                            		.setPrice(json.Price)			
					                            		.setPurchaseDate(json.PurchaseDate)						
					                            		.setReceipt(json.OrderId, json.ReceiptData, json.Signature)
					                            		.build(); 

					// Errors the SDK reports later arrive in this listener and are only logged.
					AdFresca.getInstance(UnityPlayer.currentActivity).logPurchase(purchase,
							new AFPurchaseExceptionListener() {
								@Override
								public void onException(AFPurchase purchase, AFException exception) {
									Log.e("AdFresca", "AFPurchaseExceptionListener.onException = " + exception.getMessage());
								}
							});
				} catch (Exception e) {
					// Parse and build failures are only printed, and nothing is sent back to
					// Unity.
					e.printStackTrace();
				}
			}
		});
		
		
	}
}
