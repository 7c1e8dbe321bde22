package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Google Mobile Ads' ad request. No ad ever fills here: see {@link #reportNoFill}. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Runs a load's failure callback later on the main looper, as the SDK reports a load that found no ad. */
    public static void reportNoFill(Runnable failureCallback) {
        new Handler(Looper.getMainLooper()).post(failureCallback);
    }

    public static LoadAdError noFillError() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.");
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
