// Stand-in for the ad SDK's AFExceptionListener (the SDK is not rebuilt).
package com.adfresca.sdk;

public interface AFExceptionListener {
	void onExceptionCaught(AFException e);
}
