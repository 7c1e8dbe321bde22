package com.evlera.cameraview;

/** Stand-in for the camera library's flash modes. */
public enum Flash {
    OFF, ON
}
