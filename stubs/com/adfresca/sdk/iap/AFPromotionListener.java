// Stand-in for the ad SDK's AFPromotionListener (the SDK is not rebuilt).
package com.adfresca.sdk.iap;

public interface AFPromotionListener {
	void onPromotion(AFPurchase purchase);
}
