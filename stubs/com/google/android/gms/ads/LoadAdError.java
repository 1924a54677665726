package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads load error (no ad network here).
 */
public class LoadAdError {
}
