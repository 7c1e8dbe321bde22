package com.evlera.cameraview.utils;

import android.graphics.Bitmap;

public class BitmapUtil {

    /**
     * The bitmap scaled, keeping its proportions, to the largest size that fits width by height
     * less margin on each side. A frame not yet measured leaves the bitmap as it is.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height, int margin) {
        int roomWidth = width - 2 * margin;
        int roomHeight = height - 2 * margin;
        if (roomWidth <= 0 || roomHeight <= 0) {
            return bitmap;
        }
        float scale = Math.min((float) roomWidth / bitmap.getWidth(), (float) roomHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
