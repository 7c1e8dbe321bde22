package com.evlera.cameraview.demo;

import android.view.ViewGroup;

import com.evlera.cameraview.CameraView;

/** The camera preview settings a ControlView offers: its width and its height in pixels. */
public enum Control {
    WIDTH("Width"),
    HEIGHT("Height");

    private final String name;

    Control(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void applyValue(CameraView camera, Object value) {
        ViewGroup.LayoutParams params = camera.getLayoutParams();
        if (this == WIDTH) {
            params.width = (int) value;
        } else {
            params.height = (int) value;
        }
        camera.setLayoutParams(params);
    }
}
