/*
 * Sends warnings and errors to Android's log under one fixed tag, through a single shared
 * instance.
 */
package lib.picker.core.helper;

import android.util.Log;

/** The picker's log. */
public class PickerLogger {
    private static final String TAG = "ImagePicker";
    private static final PickerLogger instance = new PickerLogger();

    public static PickerLogger getInstance() {
        return instance;
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }

    public void error(String message) {
        Log.e(TAG, message);
    }
}
