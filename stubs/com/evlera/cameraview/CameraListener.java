/*
 * The CameraView here calls only onPictureTaken, onCameraError and onCameraClosed, never
 * onVideoTaken.
 */
package com.evlera.cameraview;

import java.io.File;

/** Stand-in for the camera library's listener. */
public abstract class CameraListener {
    public void onCameraError(CameraException exception) {
    }

    public void onCameraClosed() {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }
}
