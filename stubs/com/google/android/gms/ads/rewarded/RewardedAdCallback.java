package com.google.android.gms.ads.rewarded;

/** Stand-in for Google Mobile Ads' rewarded show callback (API before version 20). */
public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem rewardItem);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
