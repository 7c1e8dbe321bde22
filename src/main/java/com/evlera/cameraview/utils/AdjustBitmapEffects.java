/*
 * A single shared instance that makes contrast- and brightness-adjusted copies of bitmaps by
 * drawing them through a ColorMatrix onto a new canvas.
 */
package com.evlera.cameraview.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class AdjustBitmapEffects {

    private static AdjustBitmapEffects instance;

    public static synchronized AdjustBitmapEffects getInstance() {
        if (instance == null) {
            instance = new AdjustBitmapEffects();
        }
        return instance;
    }

    private AdjustBitmapEffects() {
    }

    /**
     * A new bitmap with each colour channel multiplied by contrast (1 leaves it) and then shifted
     * by brightness (0 leaves it); the source is unchanged.
     */
    public Bitmap changeBitmapContrastBrightness(Bitmap bitmap, float contrast, float brightness) {
        // Red, green and blue each become contrast times the value plus brightness, while alpha is
        // kept. Results are clamped to 0–255, so with contrast 1.5 and brightness 10 a channel of
        // 100 becomes 160 and one of 200 becomes 255.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0});
        // The copy is ARGB_8888 whatever the source's config is.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
