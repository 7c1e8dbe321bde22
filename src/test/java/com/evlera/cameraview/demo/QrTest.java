/*
 * Drives the QR scanner end to end under Robolectric. Each test starts the camera screen, taps the
 * carousel's first entry and starts the scanner with the intent the camera sent. It then feeds the
 * scanner a code, either as a gallery pick served by PictureProvider or as a raw camera preview
 * frame. It checks the result dialog and its buttons, the error dialog, the flash icon, the
 * carousel's snapping and the mode handed back to the camera. setUp must run before any screen
 * starts, since it grants permissions, declares a camera and registers the provider under the
 * authority that pick's URIs name.
 */
package com.evlera.cameraview.demo;

import static com.evlera.cameraview.demo.Screens.click;
import static com.evlera.cameraview.demo.Screens.start;
import static com.evlera.cameraview.demo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlera.qrcodescanner.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.lang.reflect.Field;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** The QR scanner, as the camera's QR mode opens it. */
@RunWith(RobolectricTestRunner.class)
public class QrTest {
    /**
     * Authority under which PictureProvider is registered; pick builds its content URI from the
     * same string, so the two must match for the scanner's open to reach the provider.
     */
    private static final String PICTURES = "qr.test.pictures";
    private Application app;
    /**
     * The registered provider instance; its picture field is shared state that pick sets and
     * openFile reads, so each pick serves whatever bytes were set last.
     */
    private PictureProvider pictures;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts so that the permission checks made by the camera and
        // scanner screens pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric reports no hardware features unless they are set, so a camera is declared
        // here.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Keeps the created instance rather than only registering it, so that tests can set the
        // bytes it serves.
        pictures = Robolectric.setupContentProvider(PictureProvider.class, PICTURES);
        // The device plays the scanner's beep.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Encodes the text into a size by size QR matrix with ZXing; a checked encoding failure is
     * rethrown as an AssertionError so callers need no handling and the test fails at once.
     */
    static BitMatrix code(String text, int size) {
        try {
            return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A PNG of the QR code of the text, or of a blank page without one. */
    static byte[] picture(String text) {
        // A fixed 400x400 white canvas; with null text nothing is drawn on it, which gives a
        // picture without a code.
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        if (text != null) {
            // The matrix is asked for at the full 400 side, so one matrix cell maps to one pixel,
            // and the loops below cover it exactly.
            BitMatrix matrix = code(text, 400);
            for (int x = 0; x < 400; x++) {
                for (int y = 0; y < 400; y++) {
                    if (matrix.get(x, y)) {
                        // Only dark modules are painted; light ones keep the white set by
                        // eraseColor.
                        picture.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and module edges stay sharp for
        // decoding.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** The camera's QR mode: the carousel's first entry opens the scanner for its result. */
    private QrCodeActivity scanner(CameraActivity camera) {
        // The mode carousel; per the class doc its first entry is QR mode.
        RecyclerView modes = camera.findViewById(R.id.horizontalRecycleview);
        // View holders exist only after a layout pass, so the main looper is run until position 0
        // is bound.
        waitUntil(() -> modes.findViewHolderForAdapterPosition(0) != null);
        modes.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Polls until the camera has recorded a started activity; peek leaves it queued so the
        // next line can take it.
        waitUntil(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent open = shadowOf(camera).getNextStartedActivity();
        // Confirms the camera asked for the scanner, then starts it with that same intent so any
        // extras the camera set reach it.
        assertEquals(QrCodeActivity.class.getName(), open.getComponent().getClassName());
        return start(QrCodeActivity.class, open);
    }

    private CameraActivity camera() {
        return start(CameraActivity.class, new Intent(app, CameraActivity.class));
    }

    /** Picks a picture from the gallery: a content URI that the scanner copies before decoding. */
    private void pick(QrCodeActivity scanner, byte[] picture) {
        // Must be set before the click: openFile reads this field when the scanner opens the
        // picked URI.
        pictures.picture = picture;
        click(scanner, R.id.qr_code_header_black_pic);
        // Clicking the gallery icon must have started a GET_CONTENT request; taking it here also
        // removes it from the started queue.
        Intent get = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // Answers the request as a gallery app would; the URI's last segment, code.png, is what
        // the provider's query returns as the display name.
        shadowOf(scanner).receiveResult(get, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + PICTURES + "/code.png")));
    }

    private static Dialog resultDialog() {
        // Other dialogs, such as the scan error, also become the latest dialog, so only one
        // holding result_text counts as the result dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.result_text) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static boolean qrCentred(RecyclerView modes) {
        // findViewByPosition gives null once position 0 is outside the laid-out range, which
        // counts as not centred.
        View qr = modes.getLayoutManager().findViewByPosition(0);
        // Centred within one pixel, since halving odd sums drops a fraction: an item spanning 100
        // to 301 has centre 200, and a list 401 wide also gives 200.
        return qr != null && Math.abs((qr.getLeft() + qr.getRight()) / 2 - modes.getWidth() / 2) <= 1;
    }

    @Test
    public void theCarouselRestsOnQrAndAShortDragSettlesBackOnIt() {
        QrCodeActivity scanner = scanner(camera());
        RecyclerView modes = scanner.findViewById(R.id.horizontalRecycleview);
        // Waits until QR mode rests in the middle, so the drag starts from the resting position.
        waitUntil(() -> qrCentred(modes));
        // A slow, short drag towards the next mode, held still before release so that it is no fling.
        float x = modes.getWidth() / 2f;
        float y = modes.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        modes.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 2; step++) {
            // Two moves of 40 px each, 100 ms apart, reaching x - 80 by time + 200.
            modes.dispatchTouchEvent(MotionEvent.obtain(time, time + 100 * step, MotionEvent.ACTION_MOVE, x - 40 * step, y, 0));
        }
        // The same position again 300 ms later, so the finger is held still and the velocity at
        // release is near zero.
        modes.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_MOVE, x - 80, y, 0));
        modes.dispatchTouchEvent(MotionEvent.obtain(time, time + 600, MotionEvent.ACTION_UP, x - 80, y, 0));
        // Right after release the item is still offset by the drag, which shows the drag moved the
        // list.
        assertFalse(qrCentred(modes));
        // The snap must bring QR back to the centre and the scroll must come to rest.
        waitUntil(() -> modes.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && qrCentred(modes));
        // One more idle runs whatever the settling posted, before checking that the scanner stayed
        // open with its bottom menu shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.isFinishing());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.bottom_menu).getVisibility());
    }

    @Test
    public void aGalleryCodeShowsItsTextWhichOpensCopiesAndSharesAndDismissingScansAgain() {
        QrCodeActivity scanner = scanner(camera());
        pick(scanner, picture("https://example.com/doc"));
        Dialog dialog = resultDialog();
        assertEquals("https://example.com/doc", ((TextView) dialog.findViewById(R.id.result_text)).getText().toString());

        // Open on a URL text starts a VIEW intent for that URI.
        dialog.findViewById(R.id.btn_Open).performClick();
        Intent view = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/doc"), view.getData());

        // Copy puts the text into the first item of the primary clip.
        dialog.findViewById(R.id.btn_Copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/doc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        dialog.findViewById(R.id.btn_Share).performClick();
        // Share starts a chooser; the send intent is carried inside it as EXTRA_INTENT.
        Intent send = shadowOf(scanner).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.com/doc", send.getStringExtra(Intent.EXTRA_TEXT));

        dialog.dismiss();
        // Runs the dismiss listener's work before checking the screen's state.
        shadowOf(Looper.getMainLooper()).idle();
        // The scanner is started afresh, which opens the camera again.
        assertTrue(scanner.isDestroyed());
    }

    @Test
    public void plainTextIsNotOpenedAndAPictureWithoutACodeIsAScanError() {
        QrCodeActivity scanner = scanner(camera());
        // Text that is not a URL, so Open must refuse it.
        pick(scanner, picture("just some words"));
        resultDialog().findViewById(R.id.btn_Open).performClick();
        // A toast takes the place of a started activity.
        assertTrue(ShadowToast.showedToast("Not a url"));

        // A page without a code, and an empty file, whose stream has nothing available to read.
        for (byte[] noCode : new byte[][]{picture(null), new byte[0]}) {
            // A fresh camera and scanner for each case, so dialogs and intents from the earlier
            // case do not carry over.
            QrCodeActivity again = scanner(camera());
            pick(again, noCode);
            // The error is an AppCompat AlertDialog, told apart from the result dialog by its type
            // and by being shown.
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            // AppCompat puts the dialog title in its alertTitle view.
            TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
            assertEquals("Scan Error", title.getText().toString());
            // Dismissed so that the next case's wait cannot be satisfied at once by this
            // still-showing dialog.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void theFlashTogglesAndTheCarouselReturnsTheChosenModeToTheCamera() {
        // The camera is kept so that the scanner's result can be delivered back to it.
        CameraActivity camera = camera();
        QrCodeActivity scanner = scanner(camera);
        ImageView flash = scanner.findViewById(R.id.qr_code_iv_flash_light);
        // Each click flips the flash; the icon's source resource tells the state apart, filled
        // after the first click and plain after the second.
        click(scanner, R.id.qr_code_iv_flash_light);
        assertEquals(R.drawable.ic_camera_flash_filled, shadowOf(flash.getDrawable()).getCreatedFromResId());
        click(scanner, R.id.qr_code_iv_flash_light);
        assertEquals(R.drawable.ic_camera_flash, shadowOf(flash.getDrawable()).getCreatedFromResId());

        RecyclerView modes = scanner.findViewById(R.id.horizontalRecycleview);
        // Position 1 is the next mode; choosing it finishes the scanner with that mode's name in
        // GOT_RESULT.
        waitUntil(() -> modes.findViewHolderForAdapterPosition(1) != null);
        modes.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(scanner::isFinishing);
        assertEquals("action_id_card", shadowOf(scanner).getResultIntent().getStringExtra("GOT_RESULT"));
        // The scanner was started apart from the camera, so its result code and intent are passed
        // to the camera by hand.
        shadowOf(camera).receiveResult(new Intent(camera, QrCodeActivity.class), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Receiving that mode makes the camera show its id card scanner view.
        waitUntil(() -> camera.findViewById(R.id.id_card_scanner).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theLiveScanDecodesAPreviewFrameIntoTheResultDialog() throws Exception {
        QrCodeActivity scanner = scanner(camera());
        SurfaceView preview = scanner.findViewById(R.id.qr_code_preview_view);
        // Calling surfaceCreated by hand makes the scanner open the camera as a real surface
        // would.
        scanner.surfaceCreated(preview.getHolder());
        // CameraManager keeps the opened camera in a private field named camera, read by
        // reflection to reach its shadow.
        Field open = CameraManager.class.getDeclaredField("camera");
        open.setAccessible(true);
        Camera device = (Camera) open.get(CameraManager.get());
        assertNotNull(device);
        // The frame is sized from the preview size the camera reports, so the decoder reads it
        // with matching dimensions.
        Camera.Size size = device.getParameters().getPreviewSize();
        // An NV21 frame: the brightness plane with the code in its middle, then the colour plane.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 0xFF, so the brightness plane is white; only the brightness bytes
        // of dark modules are cleared below.
        java.util.Arrays.fill(frame, (byte) 0xFF);
        // The code fills three quarters of the shorter side: 360 for a 640x480 preview.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix matrix = code("LIVE-42", side);
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                if (matrix.get(x, y)) {
                    // Row times width plus column indexes the brightness plane, offset so that the
                    // code is centred: for 640x480 and side 360 the code starts at row 60 and
                    // column 140.
                    frame[((size.height - side) / 2 + y) * size.width + (size.width - side) / 2 + x] = 0;
                }
            }
        }
        // Hands the frame to the preview callback the scanner registered, as the camera would.
        shadowOf(device).invokePreviewCallback(frame);
        Dialog dialog = resultDialog();
        assertEquals("LIVE-42", ((TextView) dialog.findViewById(R.id.result_text)).getText().toString());
    }

    /** Another app's provider: serves its bytes (a picture, a document) under any name. */
    public static class PictureProvider extends CameraTest.MediaProvider {
        /**
         * Set by pick before each request and served as it stands.
         */
        byte[] picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the display name column is offered; the projection and selection are not used.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            // The name is the URI's last segment, so code.png for the URIs pick sends.
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // A new temporary file in the cache folder on each open, since a
                // ParcelFileDescriptor needs a real file; an empty array gives an empty file.
                File served = File.createTempFile("served", ".png", getContext().getCacheDir());
                Files.write(served.toPath(), picture);
                return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so write failures are passed on
                // as one.
                throw new FileNotFoundException(e.getMessage());
            }
        }
    }
}
