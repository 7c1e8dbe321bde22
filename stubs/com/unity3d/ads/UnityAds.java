package com.unity3d.ads;

import android.app.Activity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Stand-in for Unity Ads (there is no ad server here): no placement is ever ready, so show does nothing; the listeners added are kept until removed. */
public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
    }

    private static final Set<IUnityAdsListener> listeners = new CopyOnWriteArraySet<>();

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
