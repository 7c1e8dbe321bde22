package com.evlera.cameraview.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes picture files into full-size ARGB_8888 bitmaps, as the screens that edit them expect. */
public class BitmapDecoder {
    private static final BitmapDecoder instance = new BitmapDecoder();

    public static BitmapDecoder getInstance() {
        return instance;
    }

    public Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }
}
