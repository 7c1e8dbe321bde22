/*
 * Robolectric tests of a document folder opened from the home screen, and of the page viewer.
 * setUp grants storage and camera permissions and creates .DocScanner/Trip on external storage.
 * The helpers then write files named the way the app writes them: a page with a hidden .SRC_ copy,
 * a PDF or text file with an IMG_PDF_ or IMG_TXT_ thumbnail, and a collage with its .ID_CARD_
 * parts. open and enter start at home, tap the matching folder row and set the entries field,
 * which tile, touch and selectAll rely on, so one of them must run first. The tests cover listing,
 * opening, sharing, saving, deleting, adding, the folder limit, PDFs, back, re-crop and a blocked
 * app.
 */
package com.evlera.cameraview.demo;

import static com.evlera.cameraview.demo.Screens.click;
import static com.evlera.cameraview.demo.Screens.jpeg;
import static com.evlera.cameraview.demo.Screens.next;
import static com.evlera.cameraview.demo.Screens.pagePhoto;
import static com.evlera.cameraview.demo.Screens.start;
import static com.evlera.cameraview.demo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrivio.firebase.BlockAppActivity;
import com.belrivio.firebase.utils.TinyDB;
import com.cylator.ScanImageActivity;
import com.evlera.multipleimageselect.activities.AlbumSelectActivity;
import com.evlera.multipleimageselect.models.Image;
import com.lowagie.text.pdf.PdfReader;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** A document folder as the home screen opens it, and the page viewer. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    private Application app;
    private File dir;
    /**
     * The folder screen's list; set by enter and read by the later helpers.
     */
    private RecyclerView entries;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts; one test later denies write access on its own.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        dir = new File(Environment.getExternalStorageDirectory(), ".DocScanner/Trip");
        dir.mkdirs();
        Screens.freshFileProvider();
    }

    /** A page as the save screen writes it, with its hidden source copy. */
    private File page(String name) throws IOException {
        // The hidden copy holds the detectable page photo, while the visible file is a plain red
        // 200x100 picture, landscape, which the viewer test relies on.
        jpeg(pagePhoto(), new File(dir, ".SRC_" + name));
        return picture(name, Color.RED);
    }

    private File picture(String name, int color) throws IOException {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return jpeg(picture, new File(dir, name));
    }

    private File text(String name, String content) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file;
    }

    /** Home, then a tap on the folder's row; waits for the list. */
    private ExplorerSubActivity open(String folder) {
        ExplorerSubActivity sub = enter(start(ExplorerHomeActivity.class, new Intent()), folder);
        View empty = sub.findViewById(R.id.imgEmptyGallery);
        // Waits for either the first bound entry or the empty view, since a folder leads to one or
        // the other.
        waitUntil(() -> (entries.getVisibility() == View.VISIBLE && entries.findViewHolderForAdapterPosition(0) != null)
                || empty.getVisibility() == View.VISIBLE);
        return sub;
    }

    private ExplorerSubActivity enter(Activity home, String folder) {
        RecyclerView folders = home.findViewById(R.id.recyclerView);
        waitUntil(() -> folders.findViewHolderForAdapterPosition(0) != null);
        // Clicks each row whose name equals the folder, then takes the screen that the click
        // started.
        for (int i = 0; i < folders.getAdapter().getItemCount(); i++) {
            View row = folders.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tvFolderName)).getText().toString().equals(folder)) {
                row.performClick();
            }
        }
        // next returns the activity that home started, here the folder screen.
        ExplorerSubActivity sub = (ExplorerSubActivity) next(home);
        entries = sub.findViewById(R.id.imgsRecyclerView);
        return sub;
    }

    private View tile(int position) {
        return entries.findViewHolderForAdapterPosition(position).itemView;
    }

    private void touch(int position, boolean longPress) {
        Screens.touch(entries, position, longPress);
    }

    private void selectAll() {
        // A long press on the first entry starts selection, then a tap on each other entry up to
        // count-2, which leaves out the last tile; with 5 items that is 0 to 3.
        touch(0, true);
        for (int i = 1; i < entries.getAdapter().getItemCount() - 1; i++) {
            touch(i, false);
        }
    }

    private static String label(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    /** A page, a PDF with its thumbnail, a text with its thumbnail and an ID-card collage with its parts. */
    private void fillFolder() throws IOException {
        page("IMG_1.jpg");
        text("100.pdf", "%PDF-1.4");
        picture("IMG_PDF_100.jpg", Color.GRAY);
        text("note.txt", "hello");
        picture("IMG_TXT_note.jpg", Color.GRAY);
        picture("COLLAGE_7.jpg", Color.BLUE);
        // Both sides get a part and a hidden source of that part, all named with the collage's
        // number 7.
        for (int side = 1; side <= 2; side++) {
            picture(".ID_CARD_" + side + "_7.jpg", Color.BLUE);
            picture(".SRC_" + side + "_.ID_CARD_" + side + "_7.jpg", Color.BLUE);
        }
    }

    @Test
    public void listsPagesPdfsAndTextsOnceStorageIsGrantedOrShowsTheEmptyState() throws IOException {
        fillFolder();
        Activity home = start(ExplorerHomeActivity.class, new Intent());
        // Denied after home starts, so the folder screen opens without write access; after a
        // second its list is still INVISIBLE.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExplorerSubActivity sub = enter(home, "Trip");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, entries.getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 2 with PERMISSION_GRANTED stands for the system's answer, after which the
        // list loads.
        sub.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> entries.getVisibility() == View.VISIBLE && entries.findViewHolderForAdapterPosition(3) != null);
        // Two pictures, the PDF, the text and the add-page tile; thumbnails and ID-card parts are not entries.
        assertEquals(5, entries.getAdapter().getItemCount());
        // Pictures are numbered with two digits, while the PDF tile shows a date and time label
        // instead, as the pattern checks.
        assertEquals("01", label(tile(0), R.id.imgNo));
        assertEquals("02", label(tile(1), R.id.imgNo));
        assertEquals(View.GONE, tile(0).findViewById(R.id.tagText).getVisibility());
        assertEquals("PDF", label(tile(2), R.id.tagText));
        assertEquals(View.VISIBLE, tile(2).findViewById(R.id.tagText).getVisibility());
        assertTrue(label(tile(2), R.id.imgNo).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("Text", label(tile(3), R.id.tagText));
        assertEquals("Trip", ((TextView) sub.findViewById(R.id.toolbarText)).getText().toString());

        // With every file gone and only a hidden source written, nothing counts as an entry and
        // the empty view shows.
        for (File file : dir.listFiles()) {
            file.delete();
        }
        jpeg(pagePhoto(), new File(dir, ".SRC_IMG_2.jpg"));
        sub = open("Trip");
        assertEquals(View.VISIBLE, sub.findViewById(R.id.imgEmptyGallery).getVisibility());
    }

    @Test
    public void eachKindOfEntryOpensItsScreen() throws IOException {
        fillFolder();
        ExplorerSubActivity sub = open("Trip");
        Set<String> opened = new HashSet<>();
        // The page and the collage come first in either order, so the screens opened are gathered
        // into a set.
        for (int i = 0; i < 2; i++) {
            touch(i, false);
            Intent intent = shadowOf(sub).getNextStartedActivity();
            opened.add(intent.getComponent().getClassName());
            if (intent.getComponent().getClassName().equals(ImagePopupActivity.class.getName())) {
                assertEquals(new File(dir, "IMG_1.jpg").getPath(), intent.getStringExtra("imgPathG"));
                // The position extra equals the tapped tile's index.
                assertEquals(i, intent.getIntExtra("position", -1));
            } else {
                assertEquals(new File(dir, "COLLAGE_7.jpg").getPath(), intent.getStringExtra("imgPathG"));
                assertEquals("subActivity", intent.getStringExtra("status"));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(ImagePopupActivity.class.getName(), IdCardActivity.class.getName())), opened);

        touch(2, false);
        Intent chooser = shadowOf(sub).getNextStartedActivity();
        // The PDF opens through a chooser wrapping a VIEW intent with a content URI and read
        // permission.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith("/.DocScanner/Trip/100.pdf"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        touch(3, false);
        Intent text = shadowOf(sub).getNextStartedActivity();
        assertEquals(ScanImageActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("subActivity", text.getStringExtra("status"));
        assertEquals(new File(dir, "note.txt").getPath(), text.getStringExtra("imageUri"));
    }

    @Test
    public void checkedEntriesAreSharedSavedAndDeletedWithTheirHiddenFiles() throws IOException {
        fillFolder();
        ExplorerSubActivity sub = open("Trip");
        // With five items, selectAll checks entries 0 to 3, hence four streams.
        selectAll();
        assertEquals(View.VISIBLE, sub.findViewById(R.id.groupBtmNavBar).getVisibility());

        click(sub, R.id.shareTxt);
        waitUntil(() -> shadowOf(sub).peekNextStartedActivity() != null);
        Intent share = shadowOf(sub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(4, streams.size());
        for (Uri stream : streams) {
            assertEquals("camscanner.documentscanner.pdfreader.scannertoscan.provider", stream.getAuthority());
        }
        assertEquals("*/*", share.getType());

        click(sub, R.id.saveTxt);
        // Pictures are copied into Pictures/Doc Scanner on external storage.
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Doc Scanner");
        waitUntil(() -> ShadowToast.showedToast(sub.getString(R.string.file_saved_galleryy_success)));
        assertTrue(new File(gallery, "IMG_1.jpg").isFile());
        assertTrue(new File(gallery, "COLLAGE_7.jpg").isFile());
        // The PDF is not copied; a toast says so, and the empty-selection toast never shows.
        assertFalse(new File(gallery, "100.pdf").exists());
        assertTrue(ShadowToast.showedToast(sub.getString(R.string.gallery_not_show_pdf_file)));
        assertFalse(ShadowToast.showedToast(sub.getString(R.string.select_atleast_one_file)));
        // Saving ends selection mode.
        assertEquals(View.GONE, sub.findViewById(R.id.groupBtmNavBar).getVisibility());

        selectAll();
        click(sub, R.id.deleteTxt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The single item left is the add-page tile.
        waitUntil(() -> entries.getAdapter().getItemCount() == 1);
        // The toast comes after the list is refreshed.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().endsWith("Deleted"));
        assertTrue(ShadowToast.getTextOfLatestToast().matches("\\d+ Deleted"));
        // The entries, their thumbnails, hidden sources and ID-card parts are all removed, so the
        // folder ends up empty.
        assertEquals("nothing of the entries is left: " + Arrays.toString(dir.list()), 0, dir.list().length);
    }

    @Test
    public void pagesAreAddedByCameraAndGalleryAndSavedBackIntoTheFolder() throws IOException {
        File first = page("IMG_1.jpg");
        File second = page("IMG_2.jpg");
        ExplorerSubActivity sub = open("Trip");
        // Cleared first so that setting it from the camera button can be seen.
        new TinyDB(app).setIsFromSubFolder(false);

        click(sub, R.id.btnCamera);
        assertEquals(CameraActivity.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new TinyDB(app).getIsFromSubFolder());

        sub.findViewById(R.id.btnGallery).setEnabled(true);
        click(sub, R.id.btnGallery);
        Intent pick = shadowOf(sub).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The gallery picker is started with a limit of 18.
        assertEquals(18, pick.getIntExtra("limit", 0));

        ArrayList<Image> one = new ArrayList<>(Arrays.asList(new Image(first.getPath())));
        // A single picked image goes straight to the crop screen with status "gallery".
        shadowOf(sub).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", one));
        waitUntil(() -> shadowOf(sub).peekNextStartedActivity() != null);
        Intent crop = shadowOf(sub).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("gallery", crop.getStringExtra("FLAG_STATUS"));

        ArrayList<Image> two = new ArrayList<>(Arrays.asList(new Image(first.getPath()), new Image(second.getPath())));
        // Two images go to the batch editor instead, with both loaded into the shared bitmap list.
        shadowOf(sub).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", two));
        waitUntil(() -> shadowOf(sub).peekNextStartedActivity() != null);
        assertEquals(CollectionImagesActivity.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, CameraActivity.bitmapsList.size());

        // The batch editor's Done: the save screen writes into this folder and returns to it.
        SaveCollectionImagesActivity save = start(SaveCollectionImagesActivity.class, new Intent());
        waitUntil(() -> save.findViewById(R.id.progressbarlay).getVisibility() == View.GONE);
        click(save, R.id.imageViewSave);
        waitUntil(() -> shadowOf(save).peekNextStartedActivity() != null);
        assertEquals(ExplorerSubActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        // Two pages already there plus the two saved make four IMG_ files and four hidden sources.
        assertEquals(4, dir.list((d, name) -> name.startsWith("IMG_")).length);
        assertEquals(4, dir.list((d, name) -> name.startsWith(".SRC_IMG_")).length);
    }

    @Test
    public void pastTheFolderLimitTheSubscriptionScreenOpens() throws IOException {
        // Twenty entries put the folder past its limit, so the camera button opens the
        // subscription screen for a result.
        for (int i = 0; i < 20; i++) {
            picture("IMG_" + i + ".jpg", Color.RED);
        }
        ExplorerSubActivity sub = open("Trip");
        click(sub, R.id.btnCamera);
        Intent subscription = shadowOf(sub).getNextStartedActivityForResult().intent;
        assertEquals(SubscriptionActivity.class.getName(), subscription.getComponent().getClassName());
        // Closed without buying: no GOT_RESULT, and the folder stays as it is.
        shadowOf(sub).receiveResult(subscription, Activity.RESULT_OK, new Intent());
        assertFalse(sub.isFinishing());
    }

    @Test
    public void aPdfIsMadeOfTheCheckedPagesOrOfAllAndItsFolderShown() throws Exception {
        page("IMG_1.jpg");
        page("IMG_2.jpg");
        // PDFs are written to .PDF Folder beside Trip.
        File pdfs = new File(dir.getParentFile(), ".PDF Folder");

        ExplorerSubActivity sub = open("Trip");
        // With nothing checked, the PDF holds every page, here two.
        click(sub, R.id.btn_pdf);
        waitUntil(() -> shadowOf(sub).peekNextStartedActivity() != null);
        String[] made = pdfs.list((d, name) -> name.endsWith(".pdf"));
        assertEquals(1, made.length);
        assertEquals(2, new PdfReader(new File(pdfs, made[0]).getPath()).getNumberOfPages());
        // The PDF gets a thumbnail named IMG_PDF_ plus its name with .jpg.
        assertTrue(new File(pdfs, "IMG_PDF_" + made[0].replace(".pdf", ".jpg")).isFile());

        // After making a PDF, the folder screen opens on the PDF folder.
        ExplorerSubActivity shown = (ExplorerSubActivity) next(sub);
        RecyclerView list = shown.findViewById(R.id.imgsRecyclerView);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("PDF Folder", ((TextView) shown.findViewById(R.id.toolbarText)).getText().toString());
        assertEquals("PDF", label(list.findViewHolderForAdapterPosition(0).itemView, R.id.tagText));

        ExplorerSubActivity again = open("Trip");
        // Only page 1 is checked, so each new PDF, that is every one except the first, has one
        // page.
        touch(1, true);
        click(again, R.id.btn_pdf);
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        for (String name : pdfs.list((d, n) -> n.endsWith(".pdf") && !n.equals(made[0]))) {
            assertEquals(1, new PdfReader(new File(pdfs, name).getPath()).getNumberOfPages());
        }

        // Each page is read no larger than the screen needs: a large photo at a quarter of its sides.
        File large = jpeg(Bitmap.createBitmap(2600, 3400, Bitmap.Config.ARGB_8888), File.createTempFile("large", ".jpg", app.getCacheDir()));
        // 2600x3400 is read as 650x850.
        assertEquals(650, again.getBitmap(Uri.fromFile(large)).getWidth());
    }

    @Test
    public void backLeavesSelectionModeFirst() throws IOException {
        page("IMG_1.jpg");
        ExplorerSubActivity sub = open("Trip");
        // A long press shows the tile's checkbox and the bottom bar.
        touch(0, true);
        assertEquals(View.VISIBLE, tile(0).findViewById(R.id.deleteCheckbox).getVisibility());
        // The first back only leaves selection mode; the second finishes the screen.
        sub.onBackPressed();
        assertEquals(View.GONE, sub.findViewById(R.id.groupBtmNavBar).getVisibility());
        assertFalse(sub.isFinishing());
        sub.onBackPressed();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void thePageViewerRecropsAndDeletesThePage() throws IOException {
        File shown = page("IMG_1.jpg");
        ExplorerSubActivity sub = open("Trip");
        touch(0, false);
        // Robolectric only records the start, so the viewer is built from the same intent.
        Intent view = shadowOf(sub).getNextStartedActivityForResult().intent;
        ActivityController<ImagePopupActivity> viewer = Robolectric.buildActivity(ImagePopupActivity.class, view).setup();
        ImageView image = viewer.get().findViewById(R.id.imgPopup);
        waitUntil(() -> image.getDrawable() != null);
        // The visible file is the landscape red picture.
        assertTrue(landscape(image.getDrawable()));

        click(viewer.get(), R.id.btnRecrop);
        PicturePreviewActivity crop = (PicturePreviewActivity) next(viewer.get());
        assertEquals("RECROP", crop.getIntent().getStringExtra("FLAG_STATUS"));
        waitUntil(() -> crop.findViewById(R.id.polygon_outline).getVisibility() == View.VISIBLE);
        // Done re-crops from the hidden page photo, and after the viewer resumes the shown image
        // is no longer landscape.
        click(crop, R.id.done);
        waitUntil(() -> crop.isFinishing());
        // Pausing and resuming makes the viewer reload the file.
        viewer.pause().resume();
        waitUntil(() -> image.getDrawable() != null && !landscape(image.getDrawable()));

        click(viewer.get(), R.id.btnDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.exists());
        // Deleting in the viewer removes both the page and its hidden source.
        assertFalse(new File(dir, ".SRC_IMG_1.jpg").exists());
        // The viewer's result is passed back to the folder screen, which then lists only the
        // add-page tile.
        shadowOf(sub).receiveResult(view, shadowOf(viewer.get()).getResultCode(), shadowOf(viewer.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, entries.getAdapter().getItemCount());
    }

    private static boolean landscape(Drawable drawable) {
        return drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight();
    }

    @Test
    public void aBlockedAppOpensTheBlockScreenFromTheFolder() throws IOException {
        // A blocked flag of "2" and a URL stored in the native_ad preferences must make opening
        // the folder start the block screen with that URL.
        app.getSharedPreferences("native_ad", 0).edit().putString("ad_blocked", "2").putString("ad_url", "https://example.com/app").commit();
        page("IMG_1.jpg");
        open("Trip");
        // The block screen is recorded on the application, not on the folder screen.
        Intent block = shadowOf(app).getNextStartedActivity();
        assertEquals(BlockAppActivity.class.getName(), block.getComponent().getClassName());
        assertEquals("https://example.com/app", block.getStringExtra("url"));
    }
}
