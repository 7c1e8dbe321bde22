package com.facebook.ads;

/** Stand-in for Meta Audience Network's rewarded video: never created or loaded here. */
public class RewardedVideoAd implements Ad {
    @Override
    public void destroy() {
    }
}
