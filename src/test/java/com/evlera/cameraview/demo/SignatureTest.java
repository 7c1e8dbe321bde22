/*
 * Checks the signature and text screen that the page viewer opens. setUp writes a white page and
 * its hidden source copy into a folder, opens the viewer on the page and taps sign. It then starts
 * the signature screen with the exact intent the viewer sent and waits until the page is shown and
 * the sticker view is laid out. Each test draws or types, picks a colour by tapping along a
 * slider, and then saves or leaves. The saved page file is checked with count, which finds pixels
 * strongly of one channel in a region given as fractions; countDark checks the pad's own drawing.
 */
package com.evlera.cameraview.demo;

import static com.evlera.cameraview.demo.Screens.click;
import static com.evlera.cameraview.demo.Screens.drag;
import static com.evlera.cameraview.demo.Screens.jpeg;
import static com.evlera.cameraview.demo.Screens.start;
import static com.evlera.cameraview.demo.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** A signature or a text written into a page, from the page viewer's signature button. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
    /**
     * The page's visible file, whose pixels and bytes are checked after saving or leaving.
     */
    private File page;
    /**
     * The controller is kept so that tests can deliver the result and then pause and resume the
     * viewer.
     */
    private ActivityController<ImagePopupActivity> viewer;
    private AddSignatureActivity sign;
    /**
     * The request the viewer started for a result; it is reused to hand the result back.
     */
    private Intent intent;

    @Before
    public void setUp() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), ".DocScanner/Trip");
        dir.mkdirs();
        Bitmap white = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // One 300x400 white page, written as the visible file and as its hidden source copy.
        page = jpeg(white, new File(dir, "IMG_1.jpg"));
        jpeg(white, new File(dir, ".SRC_IMG_1.jpg"));
        viewer = Robolectric.buildActivity(ImagePopupActivity.class, new Intent()
                .putExtra("position", 0).putExtra("imgPathG", page.getPath()).putExtra("subFolderPath", dir.getPath())).setup();
        click(viewer.get(), R.id.btnSign);
        // The screen must have been started for a result, so the taken request carries the intent.
        intent = shadowOf(viewer.get()).getNextStartedActivityForResult().intent;
        assertEquals(page.getPath(), intent.getStringExtra("imgPathG"));
        // The viewer gives the source path as the page's name with the .SRC_ prefix in the same
        // folder.
        assertEquals(new File(dir, ".SRC_IMG_1.jpg").getPath(), intent.getStringExtra("srcPathG"));
        sign = start(AddSignatureActivity.class, intent);
        ImageView shown = sign.findViewById(R.id.srcImageView);
        // Drags and placing need real sizes, so the wait lasts until the sticker view has a
        // nonzero width.
        waitUntil(() -> shown.getDrawable() != null && sign.findViewById(R.id.sticker_view).getWidth() > 0);
    }

    /**
     * Pixels whose colour is mostly the given channel's (0 red, 2 blue) in a part of the picture,
     * given as fractions of its width and height.
     */
    private static int count(Bitmap picture, int channel, float left, float top, float right, float bottom) {
        int found = 0;
        // Fractions become pixel bounds: for a width of 300, left .5 and right 1 cover x from 150
        // to 299.
        for (int x = (int) (left * picture.getWidth()); x < right * picture.getWidth(); x++) {
            for (int y = (int) (top * picture.getHeight()); y < bottom * picture.getHeight(); y++) {
                int c = picture.getPixel(x, y);
                int[] rgb = {Color.red(c), Color.green(c), Color.blue(c)};
                // The channel must be above 150 and at least 81 above the larger of the other two:
                // (200, 40, 30) counts as red, but (200, 150, 150) does not, since 200 - 150 = 50.
                if (rgb[channel] > 150 && rgb[channel] - Math.max(rgb[(channel + 1) % 3], rgb[(channel + 2) % 3]) > 80) {
                    found++;
                }
            }
        }
        return found;
    }

    private static Bitmap rendered(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view at its current size into a fresh bitmap, so pixels can be read without a
        // screen.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void pickColor(int id, float position) {
        View bar = sign.findViewById(id);
        // Down and up at the same point make a tap at the given fraction of the bar's width,
        // halfway down.
        drag(bar, bar.getWidth() * position, bar.getHeight() / 2f, bar.getWidth() * position, bar.getHeight() / 2f);
    }

    @Test
    public void aSignatureInThePickedInkGoesIntoThePageAndTheViewerShowsIt() {
        click(sign, R.id.btn_draw_sign);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.rl_signature).getVisibility());
        View pad = sign.findViewById(R.id.draw_signature);
        // One diagonal stroke, then countDark must find ink on the pad.
        drag(pad, 50, 50, 300, 300);
        assertTrue(countDark(rendered(pad)) > 0);
        // Clear must leave the pad with no dark pixel.
        click(sign, R.id.btn_clear);
        assertEquals(0, countDark(rendered(pad)));

        // The saved page is later checked for red, so the tap at one seventh of the slider must
        // pick a red ink.
        pickColor(R.id.colorSlider2, 1 / 7f);
        // Strokes 40 px apart, keeping 100 px from the pad's edges, give enough inked pixels to
        // count.
        for (int y = 100; y < pad.getHeight() - 100; y += 40) {
            drag(pad, 100, y, pad.getWidth() - 100, y + 20);
        }
        click(sign, R.id.ll_done_sign);
        // Finishing the signature returns to the main panel.
        waitUntil(() -> sign.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE);
        click(sign, R.id.btn_done);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());

        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        // The signature must land in the page's lower right quarter, with nothing red in the upper
        // left quarter.
        assertTrue(count(saved, 0, .5f, .5f, 1, 1) > 50);
        assertEquals(0, count(saved, 0, 0, 0, .5f, .5f));

        // Handing back the result and pausing and resuming the viewer lets it reload the changed
        // page.
        shadowOf(viewer.get()).receiveResult(intent, Activity.RESULT_OK, null);
        viewer.pause().resume();
        ImageView image = viewer.get().findViewById(R.id.imgPopup);
        // The viewer's image is polled until it shows the red ink.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && count(((BitmapDrawable) image.getDrawable()).getBitmap(), 0, 0, 0, 1, 1) > 50);
    }

    private static int countDark(Bitmap picture) {
        int found = 0;
        // Every second pixel in each direction, so a quarter of the pixels are sampled.
        for (int x = 0; x < picture.getWidth(); x += 2) {
            for (int y = 0; y < picture.getHeight(); y += 2) {
                // A red channel under 100 counts as dark, which the white background never meets.
                if (Color.red(picture.getPixel(x, y)) < 100) {
                    found++;
                }
            }
        }
        return found;
    }

    @Test
    public void aTypedTextInThePickedFontAndColourIsPlacedAndAnEmptyOneIsNot() {
        click(sign, R.id.btn_draw_text);
        // Done with an empty text must show a toast and keep the text panel open.
        click(sign, R.id.ll_done_text);
        assertTrue(ShadowToast.showedToast("Try again"));
        assertEquals(View.VISIBLE, sign.findViewById(R.id.rl_text).getVisibility());

        ((EditText) sign.findViewById(R.id.edt_text)).setText("Approved");
        ((Spinner) sign.findViewById(R.id.spinner)).setSelection(2);
        // Runs the spinner's selection work before the colour is picked.
        shadowOf(Looper.getMainLooper()).idle();
        // The page is later checked for blue, so the tap at five sevenths of the slider must pick
        // a blue colour.
        pickColor(R.id.colorSlider, 5 / 7f);
        click(sign, R.id.ll_done_text);
        // With text entered, Done places it and closes the panel.
        assertEquals(View.GONE, sign.findViewById(R.id.rl_text).getVisibility());

        // Back asks whether to save; the positive button writes the placed text into the page
        // file.
        sign.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        // The text must show blue pixels in the page's central half.
        assertTrue(count(saved, 2, .25f, .25f, .75f, .75f) > 50);
    }

    @Test
    public void leavingWithoutSavingKeepsThePage() throws IOException {
        // The page's bytes before any edit, kept for comparison.
        byte[] before = Files.readAllBytes(page.toPath());
        click(sign, R.id.btn_draw_text);
        ((EditText) sign.findViewById(R.id.edt_text)).setText("Draft");
        click(sign, R.id.ll_done_text);
        sign.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button leaves without saving, so the screen finishes and the file stays the
        // same byte for byte.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sign.isFinishing());
        assertArrayEquals(before, Files.readAllBytes(page.toPath()));
    }
}
