/*
 * Robolectric tests drive the home screen and the image picker it opens, checking which screen
 * each button starts and what comes back from the picker. Each test first seeds disk or a fake
 * media store, then starts MainActivity through the shared Screens helpers. It then clicks views
 * and reads the next started intent from the activity's shadow. The picker is started from the
 * very intent the gallery button fired, and its result intent is handed back to the home screen
 * with receiveResult. So the order is: seed pictures, open home, open picker, pick, deliver the
 * result, then inspect the next start and CameraActivity's static lists.
 */
package com.evlera.cameraview.demo;

import static com.evlera.cameraview.demo.Screens.click;
import static com.evlera.cameraview.demo.Screens.jpeg;
import static com.evlera.cameraview.demo.Screens.pagePhoto;
import static com.evlera.cameraview.demo.Screens.start;
import static com.evlera.cameraview.demo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrivio.firebase.utils.TinyDB;
import com.evlera.multiimagepicker.activities.ImagePickerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** The home screen, as the host starts it, and the image picker it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * JUnit gives each test a fresh root for the fake device pictures and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so any permission check on the camera, gallery or storage paths finds
        // these already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private MainActivity home() {
        // Each call starts a new home screen, so tests that open the picker twice still share one
        // home through a local variable.
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /** Pages saved in a document folder, as the save screen writes them. */
    private void savedPages(int count) throws IOException {
        // A hidden ".DocScanner" folder on the external storage root. The camera test uses five
        // pages here to turn the camera button from the camera to the subscription screen.
        File documents = new File(Environment.getExternalStorageDirectory(), ".DocScanner/Trip");
        documents.mkdirs();
        for (int i = 0; i < count; i++) {
            // Names run IMG_0.jpg to IMG_(count-1).jpg; for count 5 that is IMG_0 to IMG_4.
            jpeg(pagePhoto(), new File(documents, "IMG_" + i + ".jpg"));
        }
    }

    /** The device's media store: pictures in two folders, "Camera" and "Downloads". */
    private List<File> devicePictures(int camera, int downloads) throws IOException {
        List<File> pictures = new ArrayList<>();
        for (int i = 0; i < camera + downloads; i++) {
            // The first "camera" indexes go to Camera and the rest to Downloads. devicePictures(2,
            // 1) writes p0 and p1 into Camera and p2 into Downloads, which is why the one-picture
            // folder later yields pictures.get(2).
            File dir = new File(folder.getRoot(), i < camera ? "Camera" : "Downloads");
            dir.mkdirs();
            pictures.add(jpeg(pagePhoto(), new File(dir, "p" + i + ".jpg")));
        }
        // The fake provider is registered under the MediaStore authority, so the picker's queries
        // return exactly these files. A call with (0, 0) gives an empty store, which the picker
        // reports with its empty text.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new CameraTest.MediaProvider(pictures.toArray(new File[0])));
        return pictures;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls compare successive
     * starts. An implicit intent has no component, so its action is returned instead.
     */
    private static String next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void theCameraOpensUnderTheFreeLimitOrWhenBoughtAndElseTheSubscription() throws IOException {
        // The three clicks must run in this order because the saved pages and the stored flag stay
        // in place for the rest of the test.
        MainActivity home = home();
        click(home, R.id.btnCamera);
        assertEquals(CameraActivity.class.getName(), next(home));

        savedPages(5);
        click(home, R.id.btnCamera);
        assertEquals(SubscriptionActivity.class.getName(), next(home));

        // With the flag stored, the same five saved pages no longer send the camera button to the
        // subscription screen.
        new TinyDB(app).putBoolean("REMOVE_ADS", true);
        click(home, R.id.btnCamera);
        assertEquals(CameraActivity.class.getName(), next(home));
    }

    @Test
    public void theExplorerButtonOpensTheDocuments() {
        MainActivity home = home();
        click(home, R.id.btnHome);
        assertEquals(ExplorerHomeActivity.class.getName(), next(home));
    }

    /** The picker as the gallery button opens it, its pictures loaded. */
    private ImagePickerActivity picker(MainActivity home) {
        click(home, R.id.btnGallery);
        // The home screen's own intent is reused so the picker gets whatever extras the home
        // sends.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), open.getComponent().getClassName());
        ImagePickerActivity picker = start(ImagePickerActivity.class, open);
        // Loading is done when the spinner is gone and either the first cell is bound or the empty
        // text shows. That lets the same helper serve a filled store and an empty one.
        waitUntil(() -> picker.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && (grid(picker).findViewHolderForAdapterPosition(0) != null || picker.findViewById(R.id.tv_empty_images).getVisibility() == View.VISIBLE));
        return picker;
    }

    private static RecyclerView grid(Activity picker) {
        return picker.findViewById(R.id.recyclerView);
    }

    private static void tapItem(RecyclerView list, int position) {
        // A RecyclerView binds only rows near the screen, so the row is scrolled to and awaited
        // before its holder is read. Without that, far positions such as the 21st would be null.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Work posted by the click handler runs here, before the caller asserts on the header text
        // or the grid.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void onePickedPictureFromAFolderIsCroppedAndSeveralGoToTheBatchEditor() throws IOException {
        List<File> pictures = devicePictures(2, 1);
        MainActivity home = home();
        ImagePickerActivity picker = picker(home);
        assertNotNull(picker.getSupportActionBar());
        // Before any folder is chosen, the grid holds all three pictures from both folders and the
        // header reads "Folder".
        assertEquals(3, grid(picker).getAdapter().getItemCount());
        assertEquals("Folder", text(picker, R.id.tv_images_selected));

        RecyclerView folders = picker.findViewById(R.id.recycler_view_folders);
        waitUntil(() -> folders.getAdapter() != null && folders.getAdapter().getItemCount() == 2);
        // With these files, folder position 1 is the one-picture Downloads folder, as the single
        // cell and the picked path below show.
        tapItem(folders, 1);
        assertEquals(1, grid(picker).getAdapter().getItemCount());
        assertEquals("Tap to select", text(picker, R.id.tv_images_selected));
        tapItem(grid(picker), 0);
        assertEquals("1 selected", text(picker, R.id.tv_images_selected));
        click(picker, R.id.iv_images_done);
        // The picker returns the chosen files as absolute path strings under this extra.
        ArrayList<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("INTENT_EXTRA_IMAGES");
        assertEquals(pictures.get(2).getPath(), picked.get(0));

        // Robolectric does not route results between activities, so the picker's result intent is
        // delivered to home by hand.
        shadowOf(home).receiveResult(new Intent(home, ImagePickerActivity.class), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The next start shows up only some time after the result is handled, hence the wait
        // before reading it.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("gallery", crop.getStringExtra("FLAG_STATUS"));
        // One picture goes to the crop screen flagged "gallery" and leaves one bitmap in
        // CameraActivity's static list.
        assertEquals(1, CameraActivity.bitmapsList.size());

        // A second picker from the same home: two picks go to the batch editor instead, with two
        // byte sources stored.
        ImagePickerActivity again = picker(home);
        tapItem(grid(again), 0);
        tapItem(grid(again), 1);
        click(again, R.id.iv_images_done);
        shadowOf(home).receiveResult(new Intent(home, ImagePickerActivity.class), Activity.RESULT_OK, shadowOf(again).getResultIntent());
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(CollectionImagesActivity.class.getName(), next(home));
        assertEquals(2, CameraActivity.bytesSourceList.size());
    }

    @Test
    public void pastTheFreeLimitTheLimitDialogOffersTheSubscription() throws IOException {
        // Twenty-one pictures, all in Camera, so each tap below picks a new one.
        devicePictures(21, 0);
        ImagePickerActivity picker = picker(home());
        for (int i = 0; i < 21; i++) {
            tapItem(grid(picker), i);
        }
        // After 21 picks the limit text is visible and done no longer finishes the picker; the
        // limit dialog opens instead.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_images_limit).getVisibility());
        click(picker, R.id.iv_images_done);
        assertFalse(picker.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent subscription = shadowOf(picker).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), subscription.getComponent().getClassName());
        // Closed unbought: the picker stays with its picks.
        shadowOf(picker).receiveResult(subscription, Activity.RESULT_CANCELED, null);
        // The header still counts all 21 picks after the subscription screen returns unbought.
        assertEquals("21 selected", text(picker, R.id.tv_images_selected));
    }

    @Test
    public void backLeavesAFolderThenCancelsAndAnEmptyDeviceSaysSo() throws IOException {
        devicePictures(1, 1);
        ImagePickerActivity picker = picker(home());
        RecyclerView folders = picker.findViewById(R.id.recycler_view_folders);
        waitUntil(() -> folders.getAdapter() != null && folders.getAdapter().getItemCount() == 2);
        // With one picture per folder, either folder holds one cell.
        tapItem(folders, 0);
        assertEquals(1, grid(picker).getAdapter().getItemCount());
        // The first back leaves the folder for all pictures; only the second one finishes the
        // picker with RESULT_CANCELED.
        picker.onBackPressed();
        assertEquals(2, grid(picker).getAdapter().getItemCount());
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        // Replaces the store with no pictures for a fresh picker opened from a new home.
        devicePictures(0, 0);
        ImagePickerActivity empty = picker(home());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_empty_images).getVisibility());
    }

    @Test
    public void thePickerWatchesTheGalleryOnceWhileStarted() throws IOException {
        devicePictures(1, 0);
        MainActivity home = home();
        click(home, R.id.btnGallery);
        ActivityController<ImagePickerActivity> picker = Robolectric.buildActivity(ImagePickerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // A full stop and restart cycle. Exactly one observer on the external images address
        // afterwards shows the observer from the first start was neither left behind nor doubled.
        picker.pause().stop().restart().resume();
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
    }

    @Test
    public void backAsksForARatingWhoseSubmitWritesTheFeedbackMailAndNotNowCloses() {
        MainActivity home = home();
        home.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertEquals(app.getString(R.string.not_now), ((TextView) rating.findViewById(R.id.btnNotNow)).getText().toString());
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5);
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        // The rating dialog closes once the mail chooser starts.
        assertFalse(rating.isShowing());

        // Each back press shows a new rating dialog; "Not now" closes it while the home screen
        // stays open.
        home.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btnNotNow).performClick();
        assertFalse(again.isShowing());
        assertFalse(home.isFinishing());
    }
}
