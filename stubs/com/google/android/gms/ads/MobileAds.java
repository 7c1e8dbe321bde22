package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads: there is no ad server here, so initialising does nothing. */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
