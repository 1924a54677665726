package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads rewarded-ad callback (no ad network here).
 */
public abstract class RewardedAdCallback {

    public abstract void onUserEarnedReward(RewardItem reward);
}
