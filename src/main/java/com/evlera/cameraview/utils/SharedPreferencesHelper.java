/*
 * Keeps app settings in the "remote_config_preferences" shared preferences file: two reward point
 * counts, a failure flag, and string values under caller-chosen keys. It also decides which of two
 * interstitial ads to show. A lazily created single instance is used. Each getter opens the file
 * and returns a fixed default when the key is absent, and each setter writes through apply().
 * Because every key shares one file, a key of one type must not be reused for another.
 */
package com.evlera.cameraview.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.facebook.ads.InterstitialAd;

import java.util.List;

public class SharedPreferencesHelper {

    /**
     * Instance fields that are never reassigned, so they act as constants naming the stored keys.
     */
    private String KEY_IS_FAILED = "GET_IS_FAILED";
    private String KEY_OCR_REWARDED_POINTS = "KEY_OCR_REWARDED_POINTS";
    private String KEY_BATCH_MODE_REWARDED_POINTS = "KEY_BATCH_MODE_REWARDED_POINTS";
    private static SharedPreferencesHelper instance;

    public static synchronized SharedPreferencesHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesHelper();
        }
        return instance;
    }

    private SharedPreferencesHelper() {
    }

    public int GET_OCR_REWARDED_POINTS(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("remote_config_preferences", Context.MODE_PRIVATE);
        // Yields 5 until SET_OCR_REWARDED_POINTS has stored a value.
        return prefs.getInt(KEY_OCR_REWARDED_POINTS, 5);
    }

    public void SET_OCR_REWARDED_POINTS(@NonNull Context context, int count) {
        SharedPreferences prefs = context.getSharedPreferences("remote_config_preferences", Context.MODE_PRIVATE);
        // apply() persists asynchronously, and a following getter call in the same process already
        // returns the new count.
        prefs.edit().putInt(KEY_OCR_REWARDED_POINTS, count).apply();
    }


    public int GET_BATCH_MODE_REWARDED_POINTS(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("remote_config_preferences", Context.MODE_PRIVATE);
        // Yields 10 until SET_BATCH_MODE_REWARDED_POINTS has stored a value.
        return prefs.getInt(KEY_BATCH_MODE_REWARDED_POINTS, 10);
    }

    public void SET_BATCH_MODE_REWARDED_POINTS(@NonNull Context context, int count) {
        SharedPreferences prefs = context.getSharedPreferences("remote_config_preferences", Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_BATCH_MODE_REWARDED_POINTS, count).apply();
    }



    public boolean GET_IS_FAILED(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("remote_config_preferences", Context.MODE_PRIVATE);
        // Yields false until SET_IS_FAILED stores a value.
        return prefs.getBoolean(KEY_IS_FAILED, false);
    }

    public void SET_IS_FAILED(@NonNull Context context, boolean isFailed) {
        SharedPreferences prefs = context.getSharedPreferences("remote_config_preferences", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_IS_FAILED, isFailed).apply();
    }


    public boolean indexExists(List list, int index) {
        // Example: with size 3, indexes 0 to 2 give true, while 3 and -1 give false. A negative
        // index short-circuits before list.size(), so a null list returns false there and throws
        // for any non-negative index.
        return 0 <= index && index < list.size();
    }

    public String getRemoteConfigValue(@NonNull Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("remote_config_preferences", Context.MODE_PRIVATE);

        // SharedPreferences throws ClassCastException if the key holds a non-string value, such as
        // the int stored under KEY_OCR_REWARDED_POINTS.
        return prefs.getString(key, defaultValue);
    }


    public void setRemoteConfigValue(@NonNull Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("remote_config_preferences", Context.MODE_PRIVATE);
        // A key equal to one of the fixed keys replaces that typed value with a string, after
        // which its typed getter throws ClassCastException.
        prefs.edit().putString(key, value).apply();
    }





    /**
     * "facebook" (case ignored) tries the com.facebook.ads ad first, and any other value tries the
     * Google ad first. Each falls back to the other when it is not loaded. Returns false if
     * neither ad was shown. A null priority throws.
     */
    public boolean showInterstitial(String priority, InterstitialAd mFanInterstial, com.google.android.gms.ads.InterstitialAd mInterstitialAd) {


        // Case is ignored, so "Facebook" and "FACEBOOK" both take this branch.
        if (priority.equalsIgnoreCase("facebook")) {
            if (mFanInterstial != null && mFanInterstial.isAdLoaded()) {
                mFanInterstial.show();
                return true;
            } else if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
               return true;
            }

        } else {
            // Example: with priority "google" and only the Facebook ad loaded, this check fails
            // and the Facebook ad is shown, returning true.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                return true;
            } else if (mFanInterstial != null && mFanInterstial.isAdLoaded()) {
                mFanInterstial.show();
                return true;
            }
        }

        // Reached when each ad is either null or not loaded.
        return false;
    }
}
