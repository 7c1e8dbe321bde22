package com.evlera.cameraview.utils;

/** A filter of the filter strip: its name and its placeholder picture. */
public class Arraylist {
    private final String name;
    private final int drawable;

    public Arraylist(String name, int drawable) {
        this.name = name;
        this.drawable = drawable;
    }

    public String getName() {
        return name;
    }

    public int getDrawable() {
        return drawable;
    }
}
