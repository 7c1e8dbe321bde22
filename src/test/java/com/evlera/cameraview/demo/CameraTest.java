/*
 * Robolectric tests that start CameraActivity through the Screens helpers, with camera and storage
 * permissions granted and CameraView.PICTURE_PROPERTY set to a JPEG written from pagePhoto(). Each
 * test stores single or batch mode in TinyDB before starting the screen, then drives it by clicks.
 * It reads the outcome from the next started activity's intent, the screen's views and toasts, and
 * CameraActivity's static bytesSourceList and bitmapsList. The gallery test registers
 * MediaProvider under the media store's authority so AlbumSelectActivity lists the test's own
 * files, then feeds the picker's result back to the paused camera screen.
 */
package com.evlera.cameraview.demo;

import static com.evlera.cameraview.demo.Screens.click;
import static com.evlera.cameraview.demo.Screens.jpeg;
import static com.evlera.cameraview.demo.Screens.pagePhoto;
import static com.evlera.cameraview.demo.Screens.start;
import static com.evlera.cameraview.demo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrivio.firebase.utils.TinyDB;
import com.evlera.cameraview.CameraView;
import com.evlera.multipleimageselect.activities.AlbumSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** The camera screen as the documents' Scan button opens it. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Gives each test fresh files that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private File photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the screen does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        photo = jpeg(pagePhoto(), folder.newFile("photo.jpg"));
        // System properties are JVM-wide, so tearDown must clear this one or later tests would see
        // this test's file.
        System.setProperty(CameraView.PICTURE_PROPERTY, photo.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty(CameraView.PICTURE_PROPERTY);
    }

    private CameraActivity camera(boolean singleMode) {
        // Stored before start so the screen opens in that mode.
        new TinyDB(app).setIsSingleMode(singleMode);
        return start(CameraActivity.class, new Intent(app, CameraActivity.class));
    }

    private void capture(CameraActivity camera) {
        click(camera, R.id.capturePhoto);
        // A capture ends asynchronously; the test takes the capture button being enabled again as
        // the end of the capture.
        waitUntil(() -> camera.findViewById(R.id.capturePhoto).isEnabled());
    }

    @Test
    public void singleCaptureOpensTheCropScreen() {
        CameraActivity camera = camera(true);
        capture(camera);
        // getNextStartedActivity removes the intent it returns, so each started screen is read
        // only once.
        Intent crop = shadowOf(camera).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("camera", crop.getStringExtra("FLAG_STATUS"));
        // A single capture leaves exactly one page in the static lists.
        assertEquals(1, CameraActivity.bytesSourceList.size());
        assertEquals(600, CameraActivity.bitmapsList.get(0).getImage().getWidth());
    }

    @Test
    public void batchCapturesAreCountedAndDoneOpensTheEditor() {
        CameraActivity camera = camera(false);
        for (int i = 0; i < 3; i++) {
            capture(camera);
        }
        // The badge shows the batch count as text.
        assertEquals("3", ((TextView) camera.findViewById(R.id.badgeCounter)).getText().toString());
        assertEquals(3, CameraActivity.bitmapsList.size());
        click(camera, R.id.btnFinish);
        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(CollectionImagesActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("camera", editor.getStringExtra("FLAG_STATUS"));
    }

    @Test
    public void aCameraErrorLeavesTheControlsUsable() {
        // Without the property the capture fails, and this test uses that failure as the camera
        // error.
        System.clearProperty(CameraView.PICTURE_PROPERTY);
        CameraActivity camera = camera(true);
        click(camera, R.id.capturePhoto);
        // The controls come back after the failure: the button is enabled and the capture overlay
        // is hidden.
        assertTrue(camera.findViewById(R.id.capturePhoto).isEnabled());
        assertEquals(View.GONE, camera.findViewById(R.id.captureLay).getVisibility());
        // The camera is closed now; a camera permission granted later finds none to start.
        camera.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void anOcrCaptureWithNowhereToWriteItsCopyLeavesTheControlsUsable() throws Exception {
        // A plain file where the .temp folder would go leaves the OCR copy nowhere to be written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".temp").createNewFile());
        CameraActivity camera = camera(true);
        RecyclerView modes = camera.findViewById(R.id.horizontalRecycleview);
        // Carousel holders appear only after layout, so the test waits before clicking position 3,
        // the OCR mode by the test's name.
        waitUntil(() -> modes.findViewHolderForAdapterPosition(3) != null);
        modes.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Gives the mode switch a second of main-looper time before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        capture(camera);
        // No screen opens for the failed OCR capture.
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertEquals(View.GONE, camera.findViewById(R.id.captureLay).getVisibility());
    }

    @Test
    public void flashToggles() {
        CameraActivity camera = camera(true);
        ImageView flash = camera.findViewById(R.id.toggleFlash);
        click(camera, R.id.toggleFlash);
        // Each tap toggles both the toast text and the icon, and the icon is checked by the
        // drawable's resource id.
        assertEquals(app.getString(R.string.flash_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_camera_flash_filled, shadowOf(flash.getDrawable()).getCreatedFromResId());
        click(camera, R.id.toggleFlash);
        assertEquals(app.getString(R.string.flash_off), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_camera_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theCarouselSwitchesToIdCardMode() {
        CameraActivity camera = camera(true);
        RecyclerView modes = camera.findViewById(R.id.horizontalRecycleview);
        waitUntil(() -> modes.findViewHolderForAdapterPosition(1) != null);
        modes.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> camera.findViewById(R.id.id_card_scanner).getVisibility() == View.VISIBLE);
        // ID card mode hides the toggleSingle control.
        assertEquals(View.GONE, camera.findViewById(R.id.toggleSingle).getVisibility());
    }

    @Test
    public void galleryImportInBatchModeOpensTheEditor() throws Exception {
        File second = jpeg(pagePhoto(), folder.newFile("second.jpg"));
        // Replaces the media store with a provider that lists the two test files, which the album
        // grid then shows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaProvider(photo, second));

        new TinyDB(app).setIsSingleMode(false);
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class)).setup();
        CameraActivity camera = screen.get();
        // Opening the gallery from the camera starts AlbumSelectActivity rather than picking
        // directly.
        click(camera, R.id.toggleGallery);
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        // Batch mode asks the picker for at most 20 pictures.
        assertEquals(20, pick.getIntExtra("limit", 0));

        AlbumSelectActivity album = start(AlbumSelectActivity.class, pick);
        RecyclerView grid = album.findViewById(R.id.albumGrid);
        // Both cells must be laid out before they can be clicked.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(album, R.id.btnAlbumDone);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());

        // The camera was behind the picker, and resumes with its result.
        screen.pause();
        // Pausing, delivering the result and then resuming mirrors the camera returning from
        // behind the picker.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        screen.resume();
        // The editor opens asynchronously after the result, so the test waits for it.
        waitUntil(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(CollectionImagesActivity.class.getName(), editor.getComponent().getClassName());
        // Both picked files arrive as pages.
        assertEquals(2, CameraActivity.bytesSourceList.size());

        // Back from the editor, the imported pages are gone and a capture starts a new batch.
        screen.pause().resume();
        capture(camera);
        // One page means the two imported pages were dropped on the return from the editor.
        assertEquals(1, CameraActivity.bitmapsList.size());
    }

    /** The device's media store over the test's own files. */
    static class MediaProvider extends ContentProvider {
        /**
         * The files the provider lists, in the order given.
         */
        private final File[] images;

        MediaProvider(File... images) {
            this.images = images;
        }

        MediaProvider() {
            this(new File[0]);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection, selection and sort, so image and video queries alike get
         * every file in the given order, in one DATA column.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (File image : images) {
                cursor.addRow(new Object[]{image.getPath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every item reports as JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert, delete and update all return without storing
            // anything.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
