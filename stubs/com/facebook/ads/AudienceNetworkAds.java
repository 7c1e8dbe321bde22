package com.facebook.ads;

import android.content.Context;

/** Stand-in for Meta Audience Network: there is no ad server here, so initialising does nothing. */
public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
