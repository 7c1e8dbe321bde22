package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

/**
 * Stand-in for Meta Audience Network's load configuration and its builder. No ad fills here: a
 * load reports NO_FILL to the listener later on the main looper.
 */
public class LoadConfig {
    private final AdListener listener;

    private LoadConfig(AdListener listener) {
        this.listener = listener;
    }

    void reportNoFill(Ad ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(ad, AdError.NO_FILL);
            }
        });
    }

    public static class Builder {
        private AdListener listener;

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withCacheFlags(EnumSet<CacheFlag> flags) {
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
