package com.evlera.cameraview;

/** Stand-in for the camera library's error. */
public class CameraException extends RuntimeException {
    public CameraException(String message) {
        super(message);
    }
}
