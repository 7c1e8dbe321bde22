package com.facebook.ads;

/** Stand-in for Meta Audience Network's ad. */
public interface Ad {
    void destroy();
}
