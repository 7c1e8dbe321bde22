/*
 * Robolectric tests of the crop screen opened for a single camera capture. cropScreenFor sets up
 * the shared state the screen reads: a JPEG of the photo in bytesSourceList, the bitmap in
 * bitmapsList, and single mode in TinyDB. It then waits for the outline to turn visible, which
 * marks page detection as finished. Corner maps use 0 for top-left, 1 for top-right, 2 for
 * bottom-left and 3 for bottom-right, as the asserts show. The tests check detection against
 * Screens.PAGE, a handle drag, the upright warp handed to the effects screen, the full-frame
 * toggle and the whole-picture fallback.
 */
package com.evlera.cameraview.demo;

import static com.evlera.cameraview.demo.Screens.PAGE;
import static com.evlera.cameraview.demo.Screens.click;
import static com.evlera.cameraview.demo.Screens.drag;
import static com.evlera.cameraview.demo.Screens.pagePhoto;
import static com.evlera.cameraview.demo.Screens.start;
import static com.evlera.cameraview.demo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;

import com.belrivio.firebase.utils.TinyDB;
import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.widget.PolygonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** Cropping a captured page, as the camera opens the crop screen for a single capture. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    private PicturePreviewActivity cropScreenFor(Bitmap photo) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The photo's bytes go in as a quality-95 JPEG in the source list, beside the bitmap
        // itself.
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        CameraActivity.bytesSourceList = new ArrayList<>();
        CameraActivity.bytesSourceList.add(jpeg.toByteArray());
        CameraActivity.bitmapsList = new ArrayList<>();
        CameraActivity.bitmapsList.add(new BitmapModel(photo));
        // Set before start, so the screen already sees single mode when it opens.
        new TinyDB(RuntimeEnvironment.getApplication()).setIsSingleMode(true);
        PicturePreviewActivity crop = start(PicturePreviewActivity.class, new Intent().putExtra("FLAG_STATUS", "camera"));
        PolygonView outline = crop.findViewById(R.id.polygon_outline);
        waitUntil(() -> outline.getVisibility() == View.VISIBLE);
        return crop;
    }

    private static boolean light(int color) {
        // Near white in all three channels, to tell the page from the darker desk.
        return Color.red(color) > 200 && Color.green(color) > 200 && Color.blue(color) > 200;
    }

    @Test
    public void cornersLandOnThePageAHandleMovesAndDoneWarpsThePageUpright() {
        PicturePreviewActivity crop = cropScreenFor(pagePhoto());
        PolygonView outline = crop.findViewById(R.id.polygon_outline);
        // PAGE corners are given for a 600-wide photo; scale maps them onto the screen's working
        // bitmap, so a 300-wide mBitmap gives 0.5.
        float scale = PicturePreviewActivity.mBitmap.getWidth() / 600f;
        Map<Integer, PointF> corners = outline.getPoints();
        for (int i = 0; i < 4; i++) {
            // Detection may land up to 12 px from the drawn corner.
            assertEquals(PAGE[i][0] * scale, corners.get(i).x, 12);
            assertEquals(PAGE[i][1] * scale, corners.get(i).y, 12);
        }

        // The outline draws its points inset by scanPadding, so a touch at point + padding hits
        // the handle; a 20 px drag must move point 0 by 20 within 1 px.
        float padding = crop.getResources().getDimension(R.dimen.scanPadding);
        PointF topLeft = corners.get(0);
        drag(outline, topLeft.x + padding, topLeft.y + padding, topLeft.x + padding + 20, topLeft.y + padding + 20);
        assertEquals(topLeft.x + 20, outline.getPoints().get(0).x, 1);
        assertEquals(topLeft.y + 20, outline.getPoints().get(0).y, 1);

        click(crop, R.id.done);
        waitUntil(() -> shadowOf(crop).peekNextStartedActivity() != null);
        assertEquals(EffectsActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        Bitmap page = PicturePreviewActivity.temp;
        // Top edge from the moved top-left to top-right, bottom edge from bottom-left to
        // bottom-right; the warped width must equal the longer edge within 2 px.
        double top = Math.hypot(corners.get(1).x - topLeft.x - 20, corners.get(1).y - topLeft.y - 20);
        double bottom = Math.hypot(corners.get(3).x - corners.get(2).x, corners.get(3).y - corners.get(2).y);
        assertEquals(Math.max(top, bottom), page.getWidth(), 2);
        // Warped upright, the crop's own corners are page, not desk.
        assertTrue(light(page.getPixel(3, 3)));
        // Sampled 4 px in from the bottom-right, as the top-left was sampled at (3, 3).
        assertTrue(light(page.getPixel(page.getWidth() - 4, page.getHeight() - 4)));
        // The stored page must be the very bitmap left in temp, not a copy.
        assertTrue(CameraActivity.bitmapsList.get(0).getImage() == page);
    }

    @Test
    public void theFullFrameToggleSwitchesToTheWholePictureAndBack() {
        PicturePreviewActivity crop = cropScreenFor(pagePhoto());
        PolygonView outline = crop.findViewById(R.id.polygon_outline);
        // Saved before toggling, since turning the toggle off again must restore these corners
        // exactly (tolerance 0).
        Map<Integer, PointF> detected = outline.getPoints();
        click(crop, R.id.togglePoly);
        Map<Integer, PointF> whole = outline.getPoints();
        // Full frame runs from (0, 0) at the top-left to (width, height) at the bottom-right of
        // mBitmap.
        assertEquals(0, whole.get(0).x, 0);
        assertEquals(PicturePreviewActivity.mBitmap.getWidth(), whole.get(3).x, 0);
        assertEquals(PicturePreviewActivity.mBitmap.getHeight(), whole.get(3).y, 0);
        click(crop, R.id.togglePoly);
        assertEquals(detected.get(2).x, outline.getPoints().get(2).x, 0);
        assertEquals(detected.get(2).y, outline.getPoints().get(2).y, 0);
    }

    @Test
    public void withNoPageFoundTheWholePictureIsTaken() {
        // One flat dark colour with no edges, so no page can be found.
        Bitmap desk = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        desk.eraseColor(Color.rgb(50, 45, 40));
        PicturePreviewActivity crop = cropScreenFor(desk);
        Map<Integer, PointF> corners = ((PolygonView) crop.findViewById(R.id.polygon_outline)).getPoints();
        // Top-left at y 0 and top-right at the full width: the fallback outline is the whole
        // picture.
        assertEquals(0, corners.get(0).y, 0);
        assertEquals(PicturePreviewActivity.mBitmap.getWidth(), corners.get(1).x, 0);
    }
}
