// Stand-in for the ad SDK's AFRewardItem (the SDK is not rebuilt): a reward's name and quantity.
package com.adfresca.sdk.reward;

import com.google.gson.Gson;

public class AFRewardItem {
	private final String name;
	private final int quantity;

	public AFRewardItem(String name, int quantity) {
		this.name = name;
		this.quantity = quantity;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
