/*
 * Unlike Audience Network, every load posts onError with NO_FILL, and the ad text getters give
 * only null.
 */
package com.facebook.ads;

import android.content.Context;

/** Stand-in for Meta Audience Network's native ad base: no ad fills here. */
public abstract class NativeAdBase implements Ad {
    protected NativeAdBase(Context context, String placementId) {
    }

    public LoadConfig.Builder buildLoadAdConfig() {
        return new LoadConfig.Builder();
    }

    public void loadAd(LoadConfig config) {
        config.reportNoFill(this);
    }

    public void unregisterView() {
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    @Override
    public void destroy() {
    }
}
