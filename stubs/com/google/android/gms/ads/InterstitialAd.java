package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' interstitial of the API before version 20. No ad fills here:
 * each load reports its failure to the listener later on the main looper; it is never loaded,
 * and show does nothing.
 */
public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.noFillError());
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
