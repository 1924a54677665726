package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads reward (no ad network here).
 */
public interface RewardItem {
}
