/*
 * Reports whether a network is connected, through NetworkUtil's connectivity check.
 */
package com.evlera.cameraview.utils;

import android.content.Context;

public class CheckInternetConnection {

    public boolean isInternetAvailable(Context context) {
        return NetworkUtil.getConnectivityStatus(context);
    }
}
