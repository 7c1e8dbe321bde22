package com.evlera.cameraview.models;

import android.graphics.Bitmap;

/** A page in memory, with the file it was read from where it has one. */
public class BitmapModel {
    private final Bitmap image;
    private String imagePath;

    public BitmapModel(Bitmap image) {
        this.image = image;
    }

    public BitmapModel(Bitmap image, String imagePath) {
        this.image = image;
        this.imagePath = imagePath;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getImagePath() {
        return imagePath;
    }
}
