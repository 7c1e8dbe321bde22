/*
 * Fills CameraActivity's static page lists with two pages made from the test photo, starts the
 * save screen and checks what its Done button does. A successful save writes the pages into a
 * folder named for today's date under .DocScanner on external storage, empties the list, opens the
 * explorer, which then lists that folder, and leaves the batch points at 9. A second test puts a
 * plain file where .DocScanner would be, so nothing can be saved, and checks that the pages stay,
 * the points read 10 and no screen opens. Any such file setup must come before saveScreen, which
 * starts the screen and waits for its loading to end.
 */
package com.evlera.cameraview.demo;

import static com.evlera.cameraview.demo.Screens.click;
import static com.evlera.cameraview.demo.Screens.next;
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belrivio.firebase.utils.TinyDB;
import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** Saving edited pages into a new folder, as the batch editor's Done opens the save screen. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage write is granted so that the save screen can write to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private SaveCollectionImagesActivity saveScreen() {
        // One JPEG of the test photo, reused as the source bytes of both pages.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        pagePhoto().compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // The lists are static and outlive a screen or a test, so they are replaced on each call.
        CameraActivity.bytesSourceList = new ArrayList<>();
        CameraActivity.bitmapsList = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            CameraActivity.bytesSourceList.add(jpeg.toByteArray());
            // Each shown page is a 400x600 crop starting at (100, 100) of a fresh test photo,
            // while its source bytes hold the whole photo.
            CameraActivity.bitmapsList.add(new BitmapModel(Bitmap.createBitmap(pagePhoto(), 100, 100, 400, 600)));
        }
        SaveCollectionImagesActivity save = start(SaveCollectionImagesActivity.class, new Intent());
        // The progress overlay is hidden once the screen's loading is done.
        waitUntil(() -> save.findViewById(R.id.progressbarlay).getVisibility() == View.GONE);
        return save;
    }

    private static String[] names(File folder, String prefix) {
        // list gives null for a folder that does not exist, and taking its length then fails the
        // test.
        return folder.list((dir, name) -> name.startsWith(prefix));
    }

    @Test
    public void pagesGoIntoADatedFolderThatListsWithItsPages() {
        // Month name, two-digit day and four-digit year, the form the screen is expected to use
        // for its default name.
        String today = new SimpleDateFormat("MMMM dd, yyyy").format(new Date());
        SaveCollectionImagesActivity save = saveScreen();
        assertEquals(today, ((EditText) save.findViewById(R.id.edtFileName)).getText().toString());
        click(save, R.id.imageViewDone);
        // Saving runs off the main thread, so the looper is polled until Done has emptied the
        // static list.
        waitUntil(() -> CameraActivity.bitmapsList.isEmpty());
        assertEquals(ExplorerHomeActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());

        File folder = new File(Environment.getExternalStorageDirectory(), ".DocScanner/" + today);
        // Each page gives a visible IMG_ file and a hidden .SRC_IMG_ file, so two pages give two
        // of each.
        assertEquals(2, names(folder, "IMG_").length);
        assertEquals(2, names(folder, ".SRC_IMG_").length);
        assertEquals(9, SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(app));

        SaveCollectionImagesActivity again = saveScreen();
        // Today's name is now taken, so the next default gets the suffix (1).
        assertEquals(today + "(1)", ((EditText) again.findViewById(R.id.edtFileName)).getText().toString());

        Activity home = start(ExplorerHomeActivity.class, new Intent());
        RecyclerView folders = home.findViewById(R.id.recyclerView);
        waitUntil(() -> folders.findViewHolderForAdapterPosition(0) != null);
        // The second save screen was never saved, so only one folder is listed.
        assertEquals(1, folders.getAdapter().getItemCount());
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the folder stores its path in TinyDB for the screen it opens.
        assertEquals(folder.getAbsolutePath(), new TinyDB(app).getSubFolderPath());
        Activity sub = next(home);
        RecyclerView entries = sub.findViewById(R.id.imgsRecyclerView);
        // The folder's screen loads its entries in the background, so the count is polled.
        waitUntil(() -> entries.getAdapter() != null && entries.getAdapter().getItemCount() == 3);
    }

    @Test
    public void pagesThatCannotBeSavedStayWithTheirCredits() throws IOException {
        // A plain file where the app's root folder goes means the dated folder cannot be made
        // beneath it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".DocScanner").createNewFile());
        SaveCollectionImagesActivity save = saveScreen();
        click(save, R.id.imageViewDone);
        waitUntil(() -> save.findViewById(R.id.progressbarlay).getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.pages_not_saved)));
        // The pages stay in the list, the points stay at 10 and no screen is opened.
        assertEquals(2, CameraActivity.bitmapsList.size());
        assertEquals(10, SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(app));
        assertNull(shadowOf(save).getNextStartedActivity());
        save.onBackPressed();
        // Back still leaves the screen after the failed save.
        assertTrue(save.isFinishing());
    }
}
