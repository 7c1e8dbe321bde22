/*
 * Two handlers pass work back and forth: this one, on the main looper, asks CameraManager for a
 * preview frame, and decodeHandler, on its own thread, decodes the frame and replies with success
 * or failure. The scanning flag gates the loop; restartPreviewAndDecode sets it, and a success or
 * quitSynchronously clears it. CameraManager.init must have run before construction, and the
 * camera must be open for the preview to start.
 */
package com.evlera.qrcodescanner.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.evlera.cameraview.demo.QrCodeActivity;
import com.evlera.qrcodescanner.camera.CameraManager;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;

/**
 * Runs the live scan of QrCodeActivity: preview frames are decoded with zxing on a thread of
 * their own, a frame without a code asks for the next, and a code goes to handleDecode.
 */
public final class CaptureActivityHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private final QrCodeActivity activity;
    private final HandlerThread decodeThread = new HandlerThread("qr-decode");
    private final Handler decodeHandler;
    private boolean scanning;

    public CaptureActivityHandler(QrCodeActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    byte[] frame = (byte[]) message.obj;
                    // arg1 and arg2 carry the frame's width and height; the crop covers the whole
                    // frame, is not mirrored, and reads only the leading brightness plane.
                    Result result = QrDecoder.decode(new PlanarYUVLuminanceSource(frame, message.arg1, message.arg2, 0, 0, message.arg1, message.arg2, false));
                    CaptureActivityHandler.this.obtainMessage(result == null ? DECODE_FAILED : DECODE_SUCCEEDED, result).sendToTarget();
                }
            }
        };
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        // Replies that arrive after a success or after quitSynchronously are dropped, so
        // handleDecode runs at most once per restart.
        if (!scanning) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            scanning = false;
            activity.handleDecode((Result) message.obj);
        } else if (message.what == DECODE_FAILED) {
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    public void restartPreviewAndDecode() {
        scanning = true;
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
    }

    /**
     * Order matters: clearing scanning first makes late replies ignored, stopPreview cancels the
     * pending frame callback, and the decode thread gets up to 500 ms to end before queued replies
     * are removed.
     */
    public void quitSynchronously() {
        scanning = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
