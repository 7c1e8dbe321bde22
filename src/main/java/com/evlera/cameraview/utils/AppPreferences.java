/*
 * A lazily created singleton whose only state is scanResult. Every preference call opens the
 * "remote_config_preferences" file from the context it is given, so any context works, and a
 * missing key returns the caller's default.
 */
package com.evlera.cameraview.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.zxing.Result;

/**
 * Reads and writes the "remote_config_preferences" file that SharedPreferencesHelper fills, and
 * holds the last QR code the scanner decoded.
 */
public class AppPreferences {

    private static AppPreferences instance;
    /**
     * Held only in memory, so it is null until the scanner sets it and is not kept across a
     * process restart.
     */
    private Result scanResult;

    public static synchronized AppPreferences getInstance() {
        // Synchronized so that two threads cannot create two instances.
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    private AppPreferences() {
    }

    public Result getScanResult() {
        return scanResult;
    }

    public void setScanResult(Result scanResult) {
        this.scanResult = scanResult;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("remote_config_preferences", Context.MODE_PRIVATE);
    }

    public String getString(@NonNull Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public boolean getBoolean(@NonNull Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    /** Shows the interstitial when one is loaded. */
    public void showInterstitial(String priority, InterstitialAd interstitialAd, Activity activity) {
        // Without a loaded ad, nothing is shown and nothing else happens.
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }

    public void putBoolean(@NonNull Context context, String key, boolean value) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
