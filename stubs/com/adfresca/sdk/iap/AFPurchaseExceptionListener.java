// Stand-in for the ad SDK's AFPurchaseExceptionListener (the SDK is not rebuilt).
package com.adfresca.sdk.iap;

import com.adfresca.sdk.AFException;

public interface AFPurchaseExceptionListener {
	void onException(AFPurchase purchase, AFException exception);
}
