package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads: the callbacks an ad reports through.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
