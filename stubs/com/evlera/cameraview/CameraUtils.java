package com.evlera.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Stand-in for the camera library's picture helpers, doing the real work: the EXIF rotation of a
 * JPEG, and a down-sampled decode that leaves the rotation to the caller.
 */
public class CameraUtils {

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /** The clockwise rotation in degrees (0, 90, 180 or 270) that the JPEG's EXIF data asks for. */
    public static int getOrientation(byte[] jpeg) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            return exif.getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    /** Decodes on a worker thread and hands the bitmap to the callback on the main looper. */
    public static void decodeBitmap(byte[] source, int maxWidth, int maxHeight, int requiredSize, BitmapCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = decodeBitmap(source, maxWidth, maxHeight, requiredSize);
            handler.post(() -> callback.onBitmapReady(bitmap));
        }).start();
    }

    /**
     * Halves the picture while both halved sides stay at or above requiredSize, then shrinks it,
     * keeping its proportions, to fit maxWidth by maxHeight (in either orientation).
     */
    public static Bitmap decodeBitmap(byte[] source, int maxWidth, int maxHeight, int requiredSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(source, 0, source.length, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= requiredSize && options.outHeight / (sample * 2) >= requiredSize) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length, options);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(maxWidth, maxHeight);
        int shortest = Math.min(maxWidth, maxHeight);
        boolean landscape = bitmap.getWidth() > bitmap.getHeight();
        float scale = Math.min((float) (landscape ? longest : shortest) / bitmap.getWidth(), (float) (landscape ? shortest : longest) / bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        return bitmap;
    }
}
