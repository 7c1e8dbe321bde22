package com.evlera.cameraview.utils;

import android.app.Application;

import lib.vendor.services.mobile.analytics.ScreenTracker;

public class MyApplication extends Application {

    private static MyApplication instance;
    private static final AdManager adManager = new AdManager();
    private ScreenTracker tracker;
    private boolean adDismissed;

    /** Whether the app may show ads now; screens turn it off while they show content of their own. */
    public static class AdManager {
        private boolean adsEnabled = true;

        public void setAdsEnabled(boolean adsEnabled) {
            this.adsEnabled = adsEnabled;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static AdManager getAdManager() {
        return adManager;
    }

    public synchronized ScreenTracker getTracker() {
        if (tracker == null) {
            tracker = new ScreenTracker();
        }
        return tracker;
    }

    /** Set once a full-screen ad was dismissed. */
    public void setAdDismissed(boolean adDismissed) {
        this.adDismissed = adDismissed;
    }
}
