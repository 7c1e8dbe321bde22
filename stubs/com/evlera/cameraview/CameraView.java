/*
 * Unlike the library, no camera is opened. start only marks the view started once CAMERA is
 * granted, and asks an Activity context for the permission otherwise. Each capture reads the file
 * named by the cameraview.picture system property, and the picture size comes from that same file.
 */
package com.evlera.cameraview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera preview (a device; there is no camera here). start asks for the CAMERA
 * permission as the library does; capturePicture hands the listeners the JPEG bytes of the file
 * that the system property "cameraview.picture" names, on the main looper, and reports
 * onCameraError when there is no such file.
 */
public class CameraView extends FrameLayout {
    public static final String PICTURE_PROPERTY = "cameraview.picture";
    private static final int PERMISSION_REQUEST_CODE = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private Flash flash = Flash.OFF;
    private boolean started;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * The owner is ignored, so unlike the library the view does not start or stop with the
     * lifecycle.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void removeCameraListener(CameraListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
            }
            return;
        }
        started = true;
    }

    public void stop() {
        if (started) {
            started = false;
            for (CameraListener listener : new ArrayList<>(listeners)) {
                listener.onCameraClosed();
            }
        }
    }

    public void destroy() {
        stop();
        listeners.clear();
    }

    public boolean isStarted() {
        return started;
    }

    /** The size of the picture the next capture gives, or null when there is none. */
    public Size getPictureSize() {
        File picture = picture();
        if (picture == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), options);
        return new Size(options.outWidth, options.outHeight);
    }

    public void capturePicture() {
        if (!started) {
            return;
        }
        handler.post(() -> {
            File picture = picture();
            try {
                if (picture == null) {
                    throw new IOException("no picture at " + PICTURE_PROPERTY);
                }
                byte[] jpeg = Files.readAllBytes(picture.toPath());
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onPictureTaken(jpeg);
                }
            } catch (IOException e) {
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onCameraError(new CameraException(e.getMessage()));
                }
            }
        });
    }

    private static File picture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        return path != null && new File(path).isFile() ? new File(path) : null;
    }
}
