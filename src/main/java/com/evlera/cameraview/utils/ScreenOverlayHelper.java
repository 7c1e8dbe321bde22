/*
 * Builds tutorial bubbles that point at views and chains them into a sequence, using the
 * BubbleShowCase library. It also records in shared preferences whether a showcase has already
 * been shown, one flag per caller key. The single instance holds no state, so the builder,
 * sequence and flag methods can be called in any order.
 */
package com.evlera.cameraview.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseSequence;

import java.util.List;

public class ScreenOverlayHelper {


    private static ScreenOverlayHelper instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ScreenOverlayHelper getInstance() {
        if (instance == null) {
            instance = new ScreenOverlayHelper();
        }
        return instance;
    }

    private ScreenOverlayHelper() {
    }

    public BubbleShowCaseSequence getSequence(List<BubbleShowCaseBuilder> bubbleShowCaseBuilders) {

        // Each call returns a new sequence, so nothing is shared between calls.
        return new BubbleShowCaseSequence().addShowCases(bubbleShowCaseBuilders);
    }

    public BubbleShowCaseBuilder getShowCaseBuilder(String title, String description, AppCompatActivity activity, int shadowColor, View target) {
        Log.e("BubbleShowCaseBuilder", "BubbleShowCaseBuilder");
        // The builder is returned without being shown, so the caller can show it alone or pass it
        // to getSequence.
        return new BubbleShowCaseBuilder(activity).
                title(title).
                description(description).
                backgroundColor(shadowColor).
                targetView(target);
    }


    /**
     * Shares the "remote_config_preferences" file with SharedPreferencesHelper, so a key
     * must not match any key stored there. Returns false until a value is set.
     */
    public boolean GET_SHOWCASE_DISPLAYED(@NonNull Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("remote_config_preferences", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public void SET_SHOWCASE_DISPLAYED(@NonNull Context context, String key, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("remote_config_preferences", Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but a later GET_SHOWCASE_DISPLAYED in the same
        // process already sees the new flag.
        prefs.edit().putBoolean(key, flag).apply();
    }



}
