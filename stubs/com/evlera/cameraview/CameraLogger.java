package com.evlera.cameraview;

/** Stand-in for the camera library's logger: the level is kept, nothing else logs here. */
public class CameraLogger {
    private static int level;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }
}
