/*
 * Robolectric tests drive the batch editor over three captured pages that sit in the camera's
 * static lists. They check turning pages, deleting a page together with its source, rotating,
 * flipping, coming back from crop and from effects, and Done's save path with its rewarded-video
 * offer. setUp fills CameraActivity.bytesSourceList and bitmapsList in step, so one index pairs a
 * source with its bitmap, and resets the static FILTER before the screen starts. The tests then
 * rewrite those lists themselves to act as the crop and effects screens. They read the result back
 * through current(), which fetches the page at the editor's position each time.
 */
package com.evlera.cameraview.demo;

import static com.evlera.cameraview.demo.Screens.click;
import static com.evlera.cameraview.demo.Screens.start;
import static com.evlera.cameraview.demo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** The batch editor, as the camera's Done opens it for three captures. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    /**
     * Holds the exact arrays handed to the shared list, so assertSame can check which source
     * survives a delete by identity.
     */
    private final List<byte[]> sources = new ArrayList<>();
    private CollectionImagesActivity editor;
    private RecyclerView pages;

    /** A page red on its left half and blue on its right, 300+10i wide. */
    private static Bitmap page(int i) {
        // The width grows with i, so each page's size is distinct: page(0) is 300x400, page(5)
        // 350x400 and page(7) 370x400.
        Bitmap page = Bitmap.createBitmap(300 + 10 * i, 400, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Blue fills from width/2 to the right edge, so for page(0) x 150..299 is blue; a
        // horizontal flip must move blue to x = 0.
        new Canvas(page).drawRect(page.getWidth() / 2f, 0, page.getWidth(), page.getHeight(), blue);
        return page;
    }

    @Before
    public void setUp() {
        // Both lists are static and would otherwise carry pages over from an earlier test.
        CameraActivity.bytesSourceList = new ArrayList<>();
        CameraActivity.bitmapsList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // One-byte arrays that differ by i; only their identity is checked later.
            sources.add(new byte[]{(byte) i});
            CameraActivity.bytesSourceList.add(sources.get(i));
            CameraActivity.bitmapsList.add(new BitmapModel(page(i)));
        }
        // FILTER is static and the second test sets it to 6, so each test starts it unfiltered.
        CollectionImagesActivity.FILTER = 0;
        // "camera" is the status that the crop intent is later checked to pass on.
        editor = start(CollectionImagesActivity.class, new Intent().putExtra("FLAG_STATUS", "camera"));
        pages = editor.findViewById(R.id.recyclerImageCollection);
    }

    private void turnTo(int position) {
        pages.scrollToPosition(position);
        // Scrolling does not bind holders at once, so this waits until the editor reports the
        // position and its holder exists; findViewHolderForAdapterPosition gives null before that.
        waitUntil(() -> editor.getCurrentPosition() == position && pages.findViewHolderForAdapterPosition(position) != null);
    }

    private Bitmap current() {
        // Read afresh on each call, so after a rotate or flip it returns whatever bitmap the
        // editor stored at that index.
        return CameraActivity.bitmapsList.get(editor.getCurrentPosition()).getImage();
    }

    @Test
    public void pagesTurnAndAreDeletedWithTheirSourcesRotatedAndMirrored() {
        turnTo(1);
        TextView number = pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageNum);
        // Labels are position+1 over the count: position 1 of 3 shows "2/3".
        assertEquals("2/3", number.getText().toString());

        // Nothing is removed until the dialog's positive button is pressed; the looper is then
        // idled so posted work runs.
        click(editor, R.id.btnDel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, CameraActivity.bitmapsList.size());
        assertEquals(2, CameraActivity.bytesSourceList.size());
        // Deleting index 1 from [s0, s1, s2] leaves [s0, s2], so s2 must now sit at index 1,
        // removed in step with its bitmap.
        assertSame(sources.get(2), CameraActivity.bytesSourceList.get(1));

        turnTo(0);
        // Every page's label shows the new total, those before the deleted one too.
        assertEquals("1/2", ((TextView) pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageNum)).getText().toString());
        // A quarter turn of page(0), 300x400, must give 400x300.
        click(editor, R.id.btnRotate);
        assertEquals(400, current().getWidth());
        assertEquals(300, current().getHeight());

        // Kept from before the flip: its blue right-edge pixel must show at x = 0 of the new page,
        // and its red left edge at the far right.
        Bitmap before = current();
        click(editor, R.id.btnFlip);
        assertEquals(before.getPixel(before.getWidth() - 1, 10), current().getPixel(0, 10));
        assertEquals(before.getPixel(0, 10), current().getPixel(current().getWidth() - 1, 10));
    }

    /**
     * The crop screen itself is not run; the test writes its output into the list and feeds the
     * editor the result.
     */
    @Test
    public void cropAgainReappliesTheRotationWhileAFilteredPageComesBackAsItIs() {
        turnTo(0);
        click(editor, R.id.btnRotate);
        click(editor, R.id.btnCrop);
        // The recorded intent is reused in receiveResult so the result is matched to the same
        // request.
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PicturePreviewActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("camera", crop.getStringExtra("FLAG_STATUS"));
        assertEquals(0, crop.getIntExtra("FLAG_POSITION", -1));
        // The crop screen stores a fresh crop of the original, unrotated.
        CameraActivity.bitmapsList.set(0, new BitmapModel(page(5)));
        // The editor reapplies the earlier rotation to the fresh crop: page(5) is 350x400, and a
        // quarter turn gives width 400.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(400, current().getWidth());

        TextView filters = editor.findViewById(R.id.btnFilter);
        // The label shows under its icon.
        assertTrue(filters.getCompoundPaddingTop() + filters.getLineHeight() + filters.getCompoundPaddingBottom() <= filters.getHeight());
        filters.setEnabled(true);
        click(editor, R.id.btnFilter);
        Intent effects = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(EffectsActivity.class.getName(), effects.getComponent().getClassName());
        // The effects screen stores the finished page, filter 6 applied.
        Bitmap filtered = page(7);
        // A nonzero FILTER marks the page as filtered, and assertSame then shows the editor keeps
        // the returned bitmap unchanged, with no rotation reapplied.
        CollectionImagesActivity.FILTER = 6;
        CameraActivity.bitmapsList.set(0, new BitmapModel(filtered));
        shadowOf(editor).receiveResult(effects, Activity.RESULT_OK, new Intent().putExtra("returnIntent", 0));
        assertSame(filtered, current());
    }

    @Test
    public void doneSavesWithCreditsAndAsksForAVideoWithout() {
        // A snapshot of the ad listeners registered so far, so that only those the editor adds
        // later are notified.
        Set<IUnityAdsListener> earlier = new HashSet<>(Screens.unityListeners());
        // Before the points are set to zero below, Done opens the save screen straight away.
        click(editor, R.id.btnDone);
        assertEquals(SaveCollectionImagesActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // With zero credits, Done shows the video offer instead of saving.
        SharedPreferencesHelper.getInstance().SET_BATCH_MODE_REWARDED_POINTS(editor, 0);
        // Re-enabled so the second click counts whatever state the first click left the button in.
        editor.findViewById(R.id.btnDone).setEnabled(true);
        click(editor, R.id.btnDone);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // No video fills: after the wait for one, the offer ends in a message and no save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Runs whatever became due at the end of the 16 seconds, such as the toast and re-enabling
        // the button.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(editor.getString(R.string.try_again)));
        // The failed offer starts nothing, re-enables Done and keeps the editor open.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(editor.findViewById(R.id.btnDone).isEnabled());
        assertFalse(editor.isFinishing());

        // Asked for again, then a video watched to its end: the credits come once, with one save.
        click(editor, R.id.btnDone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The same wait passes again with no video, but this time a listener is then told the
        // video finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        shadowOf(Looper.getMainLooper()).idle();
        // Only listeners added since the snapshot are told, so those from earlier screens cannot
        // act on the finish.
        for (IUnityAdsListener listener : Screens.unityListeners()) {
            if (!earlier.contains(listener)) {
                listener.onUnityAdsFinish(editor.getString(R.string.placementId_batch_mode), UnityAds.FinishState.COMPLETED);
            }
        }
        // Zero credits plus the reward give 5.
        assertEquals(5, SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(editor));
        assertEquals(SaveCollectionImagesActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // A second null start proves the finish led to exactly one save, even though the wait had
        // run out before it.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
