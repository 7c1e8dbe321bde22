package com.facebook.ads;

import java.util.EnumSet;

/** Stand-in for Meta Audience Network's cache flags. */
public enum CacheFlag {
    ;

    public static final EnumSet<CacheFlag> ALL = EnumSet.allOf(CacheFlag.class);
}
