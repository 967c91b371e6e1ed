// Stand-in for the ad SDK's AFException (the SDK is not rebuilt): an error the SDK reports.
package com.adfresca.sdk;

public class AFException extends Exception {
	public AFException(String message) {
		super(message);
	}
}
