package com.evlera.cameraview.demo;

/** A camera setting's control; the screen that hosts it hears each value chosen. */
public class ControlView {

    public interface Callback {
        /** Returns false to refuse the value. */
        boolean onValueChanged(Control control, Object value, String name);
    }
}
