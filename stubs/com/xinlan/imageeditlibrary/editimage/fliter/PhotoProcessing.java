package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

/**
 * Stand-in for the image-edit library's native photo filters, done in Java on the pixels:
 * 0 Original, 1 Instafix, 2 Ansel, 3 Testino, 4 XPro, 5 Retro, 6 Black and white, 7 Sepia,
 * 8 Cyano, 9 Georgia, 10 Sahara, 11 HDR. Each returns a new bitmap and leaves its input as it is.
 */
public class PhotoProcessing {

    public static Bitmap filterPhoto(Bitmap bitmap, int mode) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] low = {255, 255, 255};
        int[] high = {0, 0, 0};
        if (mode == 1) {
            for (int pixel : pixels) {
                int[] c = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
                for (int i = 0; i < 3; i++) {
                    low[i] = Math.min(low[i], c[i]);
                    high[i] = Math.max(high[i], c[i]);
                }
            }
        }
        for (int p = 0; p < pixels.length; p++) {
            int pixel = pixels[p];
            float r = Color.red(pixel);
            float g = Color.green(pixel);
            float b = Color.blue(pixel);
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            switch (mode) {
                case 1: // Instafix: stretch each channel to the full range
                    r = stretch(r, low[0], high[0]);
                    g = stretch(g, low[1], high[1]);
                    b = stretch(b, low[2], high[2]);
                    break;
                case 2: // Ansel: hard black and white
                    r = g = b = contrast(grey, 1.6f);
                    break;
                case 3: // Testino: warm, saturated, contrasty
                    r = contrast(saturate(r, grey, 1.4f) + 15, 1.3f);
                    g = contrast(saturate(g, grey, 1.4f), 1.3f);
                    b = contrast(saturate(b, grey, 1.4f) - 15, 1.3f);
                    break;
                case 4: // XPro: cross process, yellow highlights and blue shadows
                    r = contrast(r, 1.4f);
                    g = contrast(g, 1.2f);
                    b = b * 0.75f + 40;
                    break;
                case 5: // Retro: faded and warm
                    r = r * 0.75f + 60;
                    g = g * 0.7f + 45;
                    b = b * 0.6f + 30;
                    break;
                case 6: // Black and white
                    r = g = b = grey;
                    break;
                case 7: // Sepia
                    r = grey * 1.07f + 20;
                    g = grey * 0.95f + 5;
                    b = grey * 0.7f;
                    break;
                case 8: // Cyano: cyanotype blue
                    r = grey * 0.45f;
                    g = grey * 0.8f + 20;
                    b = grey * 0.9f + 50;
                    break;
                case 9: // Georgia: bright and rosy
                    r = r * 0.9f + 40;
                    g = g * 0.85f + 25;
                    b = b * 0.85f + 30;
                    break;
                case 10: // Sahara: pale, sandy
                    r = saturate(r, grey, 0.6f) * 0.85f + 45;
                    g = saturate(g, grey, 0.6f) * 0.85f + 35;
                    b = saturate(b, grey, 0.6f) * 0.8f + 15;
                    break;
                case 11: // HDR: more local contrast and colour
                    r = contrast(saturate(r, grey, 1.3f), 1.25f);
                    g = contrast(saturate(g, grey, 1.3f), 1.25f);
                    b = contrast(saturate(b, grey, 1.3f), 1.25f);
                    break;
                default: // Original
                    break;
            }
            pixels[p] = Color.argb(Color.alpha(pixel), clamp(r), clamp(g), clamp(b));
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Turns the bitmap clockwise by the given degrees. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static float stretch(float value, int low, int high) {
        return high > low ? (value - low) * 255f / (high - low) : value;
    }

    private static float contrast(float value, float amount) {
        return (value - 128) * amount + 128;
    }

    private static float saturate(float value, float grey, float amount) {
        return grey + (value - grey) * amount;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
