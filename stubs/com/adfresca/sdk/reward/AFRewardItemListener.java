// Stand-in for the ad SDK's AFRewardItemListener (the SDK is not rebuilt).
package com.adfresca.sdk.reward;

public interface AFRewardItemListener {
	void onReward(AFRewardItem rewardItem);
}
