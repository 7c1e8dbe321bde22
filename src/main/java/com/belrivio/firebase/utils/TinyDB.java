package com.belrivio.firebase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's small SharedPreferences store (the default preferences file): the REMOVE_ADS flag a
 * subscription records, the privacy answer and the screens' shared state.
 */
public class TinyDB {
    private static final String KEY_PRIVACY_ACCEPTED = "is_privacy_accepted";

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static TinyDB getInstance(Context context) {
        return new TinyDB(context);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** True once the privacy notice was accepted. */
    public boolean getIsPrivacyFirstTime(Context context) {
        return getBoolean(KEY_PRIVACY_ACCEPTED);
    }

    public void setIsPrivacyFirstTime(boolean accepted) {
        putBoolean(KEY_PRIVACY_ACCEPTED, accepted);
    }
}
