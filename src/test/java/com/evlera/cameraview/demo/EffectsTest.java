/*
 * Robolectric tests of the effects screen for one cropped page. setUp cuts a 400x600 region out of
 * Screens.pagePhoto at (100, 100) and places it in the camera's shared lists and in
 * PicturePreviewActivity.temp. It clears the static collection list and FILTER, starts the screen
 * at position 0 and waits until the filter strip has an adapter. One test compares each thumbnail,
 * and the page after a tap, with PhotoProcessing.filterPhoto on an RGB_565 copy. The other drags
 * the brightness and contrast bars and checks that Done stores exactly the bitmap shown and opens
 * the save screen.
 */
package com.evlera.cameraview.demo;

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
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.models.BitmapModel;
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** Filters, brightness and contrast of a single cropped page, as the crop screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    private Bitmap page;
    private EffectsActivity effects;

    @Before
    public void setUp() {
        page = Bitmap.createBitmap(pagePhoto(), 100, 100, 400, 600);
        CameraActivity.bytesSourceList = new ArrayList<>();
        // An empty source keeps the two lists the same length; its bytes are never checked.
        CameraActivity.bytesSourceList.add(new byte[0]);
        CameraActivity.bitmapsList = new ArrayList<>();
        CameraActivity.bitmapsList.add(new BitmapModel(page));
        // Static state from other tests is reset so the screen starts from this page alone with no
        // filter.
        CollectionImagesActivity.collectionBitmapsList = null;
        CollectionImagesActivity.FILTER = 0;
        PicturePreviewActivity.temp = page;
        effects = start(EffectsActivity.class, new Intent().putExtra("FLAG_POSITION", 0));
        RecyclerView strip = effects.findViewById(R.id.horizontalRecycleview);
        waitUntil(() -> strip.getAdapter() != null);
    }

    private static float meanBrightness(Bitmap bitmap) {
        long sum = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                int c = bitmap.getPixel(x, y);
                sum += Color.red(c) + Color.green(c) + Color.blue(c);
            }
        }
        // The average channel value over a grid of every fourth pixel; the tests only compare
        // results for bitmaps of one size, so the same divisor applies on each side.
        return sum / (3f * (bitmap.getWidth() / 4 + 1) * (bitmap.getHeight() / 4 + 1));
    }

    private Bitmap shown() {
        // The bitmap currently in the preview, which is what the bars change.
        return ((BitmapDrawable) ((ImageView) effects.findViewById(R.id.iv_croped)).getDrawable()).getBitmap();
    }

    @Test
    public void eachThumbnailAppliesTheFilterItShows() {
        RecyclerView strip = effects.findViewById(R.id.horizontalRecycleview);
        assertEquals(12, effects.filtersThumbnails.size());
        // The second, seventh and last of the twelve filters.
        for (int position : new int[]{1, 6, 11}) {
            // The reference thumbnail: the page scaled to 300x300, copied as mutable RGB_565 and
            // copied again, then filtered; sameAs compares pixels.
            Bitmap thumbnailSource = Bitmap.createBitmap(Bitmap.createScaledBitmap(page, 300, 300, true).copy(Bitmap.Config.RGB_565, true));
            assertTrue(effects.filtersThumbnails.get(position).sameAs(PhotoProcessing.filterPhoto(thumbnailSource, position)));

            strip.scrollToPosition(position);
            waitUntil(() -> strip.findViewHolderForAdapterPosition(position) != null);
            strip.findViewHolderForAdapterPosition(position).itemView.performClick();
            // The same conversion at full size is the reference for the tapped page.
            Bitmap pageSource = Bitmap.createBitmap(page.copy(Bitmap.Config.RGB_565, true));
            // A tap records its position as the static FILTER the batch editor reads.
            assertEquals(position, CollectionImagesActivity.FILTER);
            assertTrue(EffectsActivity.temp.sameAs(PhotoProcessing.filterPhoto(pageSource, position)));
        }
    }

    @Test
    public void brightnessAndContrastChangeThePageAndDoneKeepsIt() {
        View brightness = effects.findViewById(R.id.seekbar_brightness);
        float before = meanBrightness(EffectsActivity.temp);
        // A drag at x = 5 from mid-height to the top raises brightness; the mean must rise by more
        // than 10.
        drag(brightness, 5, brightness.getHeight() * 0.5f, 5, 0);
        float brighter = meanBrightness(shown());
        assertTrue(brighter > before + 10);

        View contrast = effects.findViewById(R.id.seekbar_contrast);
        // A short drag from 0.5 to 0.6 of the bar's height must lower the mean by more than 10
        // from the brightened page.
        drag(contrast, 5, contrast.getHeight() * 0.5f, 5, contrast.getHeight() * 0.6f);
        assertTrue(meanBrightness(shown()) < brighter - 10);

        Bitmap adjusted = shown();
        click(effects, R.id.cropDone);
        // Done must store the shown bitmap itself, by identity.
        assertTrue(CameraActivity.bitmapsList.get(0).getImage() == adjusted);
        assertEquals(SaveCollectionImagesActivity.class.getName(), shadowOf(effects).getNextStartedActivity().getComponent().getClassName());
    }
}
