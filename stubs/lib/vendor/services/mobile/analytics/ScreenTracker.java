package lib.vendor.services.mobile.analytics;

import android.util.Log;

import java.util.Map;

/** Stand-in for the analytics tracker: there is no analytics server here, so a screen view is logged. */
public class ScreenTracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("ScreenTracker", screenName + " " + hit);
    }
}
