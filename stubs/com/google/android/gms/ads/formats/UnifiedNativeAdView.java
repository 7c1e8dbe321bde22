package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Stand-in for Google Mobile Ads' native ad view (API before version 20): a frame that holds the
 * ad's views. It is a NativeAdView too, so one layout serves the screens of both APIs.
 */
public class UnifiedNativeAdView extends NativeAdView {
    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
