package com.facebook.ads;

/** Stand-in for Meta Audience Network's native ad listener. */
public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
