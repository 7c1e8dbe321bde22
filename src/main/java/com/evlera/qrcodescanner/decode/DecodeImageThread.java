/*
 * Measures the picture without loading it, then loads it scaled so its longer side ends near
 * MAX_SIDE, turns its pixels into brightness for QrDecoder, and reports one outcome: an unreadable
 * file, no code, or the result. The callback runs on whatever thread calls run.
 */
package com.evlera.qrcodescanner.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

/** Decodes the QR code in a picture file and tells the callback, on this thread. */
public class DecodeImageThread implements Runnable {
    public static final int FAIL_UNREADABLE_PICTURE = 1;
    public static final int FAIL_NO_CODE = 2;
    private static final int MAX_SIDE = 1024;
    private final String path;
    private final DecodeImageCallback callback;

    public DecodeImageThread(String path, DecodeImageCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A 4000 by 3000 picture gives 4000 / 1024 = 3; any picture under 2048 pixels on its
        // longer side gives 1, and Math.max keeps a failed measurement from giving 0.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap picture = BitmapFactory.decodeFile(path, options);
        if (picture == null) {
            callback.decodeFail(FAIL_UNREADABLE_PICTURE, "cannot read " + path);
            return;
        }
        // Pixels are read row by row with the width as stride, one int per pixel.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        Result result = QrDecoder.decode(new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels));
        if (result == null) {
            callback.decodeFail(FAIL_NO_CODE, "no QR code in " + path);
        } else {
            callback.decodeSucceed(result);
        }
    }
}
