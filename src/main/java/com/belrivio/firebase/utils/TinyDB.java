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
    private static final String KEY_SINGLE_MODE = "is_single_mode";
    private static final String KEY_FROM_SUB_FOLDER = "is_from_sub_folder";
    private static final String KEY_SUB_FOLDER_PATH = "sub_folder_path";
    private static final String KEY_SUB_FOLDER_NAME = "sub_folder_name";
    private static final String KEY_SUB_FOLDER_COUNT = "sub_folder_count";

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

    /** True while the camera takes one page at a time, false in batch mode. */
    public boolean getIsSingleMode() {
        return getBoolean(KEY_SINGLE_MODE);
    }

    public void setIsSingleMode(boolean singleMode) {
        putBoolean(KEY_SINGLE_MODE, singleMode);
    }

    /** True while new pages go into the open folder rather than a new one. */
    public boolean getIsFromSubFolder() {
        return getBoolean(KEY_FROM_SUB_FOLDER);
    }

    public void setIsFromSubFolder(boolean fromSubFolder) {
        putBoolean(KEY_FROM_SUB_FOLDER, fromSubFolder);
    }

    /** The folder the folder screen shows. */
    public String getSubFolderPath() {
        return getString(KEY_SUB_FOLDER_PATH);
    }

    public void setSubFolderPath(String path) {
        putString(KEY_SUB_FOLDER_PATH, path);
    }

    public String getSubFolderName() {
        return getString(KEY_SUB_FOLDER_NAME);
    }

    public void setSubFolderName(String name) {
        putString(KEY_SUB_FOLDER_NAME, name);
    }

    /** How many pages the open folder holds. */
    public int getSubFolderCount() {
        return preferences.getInt(KEY_SUB_FOLDER_COUNT, 0);
    }

    public void setSubFolderCount(int count) {
        preferences.edit().putInt(KEY_SUB_FOLDER_COUNT, count).apply();
    }
}
