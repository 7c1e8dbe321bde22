package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** Stand-in for Meta Audience Network's ad choices view. */
public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }
}
