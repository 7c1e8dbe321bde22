package com.evlera.cameraview.utils;

/** A filter of the filter strip: its name and its placeholder picture. */
public class FilterItem {
    private final String name;
    private final int drawable;

    public FilterItem(String name, int drawable) {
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
