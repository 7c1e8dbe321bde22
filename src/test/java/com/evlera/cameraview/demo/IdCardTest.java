/*
 * Robolectric tests follow an ID card from the camera's ID-card mode through cropping, the card
 * screen, editing and saving, then reopen it from its folder. They also open a card written
 * straight to disk, then copy, share, delete and edit it. setUp writes a synthetic card photo and
 * points CameraView's picture property at it, and every capture in these tests is checked against
 * that photo. tearDown clears the property so it does not reach other test classes in the same
 * JVM. Saved cards use a shared stamp across COLLAGE_<stamp>, .ID_CARD_<n>_<stamp> and
 * .SRC_<n>_.ID_CARD_<n>_<stamp> files, with n being 1 for the front and 2 for the back.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrivio.firebase.utils.TinyDB;
import com.evlera.cameraview.CameraView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** An ID card from the camera's ID-card mode, and a saved card opened from its folder. */
@RunWith(RobolectricTestRunner.class)
public class IdCardTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The photo file lives in the test's temporary folder, so it is removed after each test
        // while the property is cleared in tearDown.
        System.setProperty(CameraView.PICTURE_PROPERTY, jpeg(cardPhoto(), folder.newFile("card.jpg")).getPath());
        Screens.freshFileProvider();
    }

    @After
    public void tearDown() {
        System.clearProperty(CameraView.PICTURE_PROPERTY);
    }

    /** A card placed as the camera's frame shows it: on its long side, its top band along the photo's left edge. */
    private static Bitmap cardPhoto() {
        Bitmap photo = pagePhoto();
        Paint band = new Paint();
        band.setColor(Color.rgb(20, 60, 160));
        // The band is 40 pixels wide and 520 tall, a strip standing upright near the photo's left.
        // Once a side is shown landscape and upright, that strip must lie along its top, which
        // bandOnTop checks.
        new Canvas(photo).drawRect(135, 140, 175, 660, band);
        return photo;
    }

    /** The side shows upright: its band along the top, not the bottom. */
    private static boolean bandOnTop(ImageView view) {
        Bitmap side = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the middle column at 10% and 90% of the height, e.g. rows 20 and 180 on a
        // 200-pixel-tall side.
        int top = side.getPixel(side.getWidth() / 2, side.getHeight() / 10);
        int bottom = side.getPixel(side.getWidth() / 2, side.getHeight() * 9 / 10);
        // The band's red plus green is 20 + 60 = 80. Against a white bottom of 255 + 255 = 510,
        // the check 80 + 100 < 510 holds; a band at the bottom makes it fail.
        return Color.red(top) + Color.green(top) + 100 < Color.red(bottom) + Color.green(bottom);
    }

    private static boolean landscape(ImageView view) {
        Drawable side = view.getDrawable();
        // An empty view counts as not landscape. The drawable's intrinsic size is used, not the
        // view's size.
        return side != null && side.getIntrinsicWidth() > side.getIntrinsicHeight();
    }

    /** Front and back captured in the camera's ID-card mode, each cropped by the crop screen on its own. */
    private IdCardActivity captureCard() {
        new TinyDB(app).setIsSingleMode(true);
        CameraActivity camera = start(CameraActivity.class, new Intent(app, CameraActivity.class));
        RecyclerView modes = camera.findViewById(R.id.horizontalRecycleview);
        // Mode position 1 is the ID-card mode, as the scanner overlay becoming visible confirms.
        waitUntil(() -> modes.findViewHolderForAdapterPosition(1) != null);
        modes.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> camera.findViewById(R.id.id_card_scanner).getVisibility() == View.VISIBLE);
        // Two rounds, front then back: each capture starts the crop screen with idCardCount "0"
        // and then "1".
        for (int side = 0; side < 2; side++) {
            click(camera, R.id.capturePhoto);
            waitUntil(() -> shadowOf(camera).peekNextStartedActivity() != null);
            Intent crop = shadowOf(camera).getNextStartedActivity();
            assertEquals(String.valueOf(side), crop.getStringExtra("idCardCount"));
            PicturePreviewActivity preview = start(PicturePreviewActivity.class, crop);
            // The preview finishes on its own, and its result is passed back to the camera by
            // hand, since Robolectric does not do that.
            waitUntil(preview::isFinishing);
            shadowOf(camera).receiveResult(crop, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        }
        // After the second side's result, the camera's next start is the card screen.
        IdCardActivity card = (IdCardActivity) next(camera);
        // The collage width is later compared to this header's width, so the header must have been
        // laid out first.
        waitUntil(() -> card.findViewById(R.id.rl_header).getWidth() > 0);
        return card;
    }

    @Test
    public void frontAndBackCapturedAndCroppedShowAsOneCard() {
        IdCardActivity card = captureCard();
        // Each side, placed as the frame shows it, is shown upright and landscape.
        for (int side : new int[] {R.id.front_page, R.id.back_page}) {
            assertTrue(landscape(card.findViewById(side)));
            assertTrue(bandOnTop(card.findViewById(side)));
        }
        assertEquals(2, CameraActivity.bitmapsList.size());
        // A freshly captured card has no delete button; only a saved one does.
        assertEquals(View.GONE, card.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void editOpensTheBatchEditorWithoutDeleteAndTheCardShowsTheEditedSides() {
        IdCardActivity card = captureCard();
        click(card, R.id.btn_edit);
        // The for-result variant gives the request intent that receiveResult needs to match the
        // card's request.
        Intent edit = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals("id_card_activity", edit.getStringExtra("ACTIVITY_STATUS"));
        CollectionImagesActivity editor = start(CollectionImagesActivity.class, edit);
        assertEquals(View.GONE, editor.findViewById(R.id.btnDel).getVisibility());
        click(editor, R.id.btnRotate);
        click(editor, R.id.btnDone);
        shadowOf(card).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // One rotate turns only the front to portrait, while the back stays landscape.
        assertFalse(landscape(card.findViewById(R.id.front_page)));
        assertTrue(landscape(card.findViewById(R.id.back_page)));
    }

    @Test
    public void doneSavesTheCardWhichItsFolderListsAndReopens() {
        IdCardActivity card = captureCard();
        click(card, R.id.btn_done);
        SaveCollectionImagesActivity save = (SaveCollectionImagesActivity) next(card);
        waitUntil(() -> save.findViewById(R.id.progressbarlay).getVisibility() == View.GONE);
        click(save, R.id.imageViewDone);
        waitUntil(() -> shadowOf(save).peekNextStartedActivity() != null);

        File[] folders = new File(Environment.getExternalStorageDirectory(), ".DocScanner").listFiles();
        // Saving one card creates exactly one folder under .DocScanner.
        assertEquals(1, folders.length);
        File dir = folders[0];
        String[] collages = dir.list((d, name) -> name.startsWith("COLLAGE_"));
        assertEquals(1, collages.length);
        // The stamp keeps the extension: "COLLAGE_123.jpg" gives "123.jpg", so the sides are
        // ".ID_CARD_1_123.jpg" and ".SRC_1_.ID_CARD_1_123.jpg".
        String stamp = collages[0].substring("COLLAGE_".length());
        for (int side = 1; side <= 2; side++) {
            assertTrue(new File(dir, ".ID_CARD_" + side + "_" + stamp).isFile());
            assertTrue(new File(dir, ".SRC_" + side + "_.ID_CARD_" + side + "_" + stamp).isFile());
        }
        Bitmap collage = BitmapFactory.decodeFile(new File(dir, collages[0]).getPath());
        // The collage is drawn at the card header's on-screen width.
        assertEquals(card.findViewById(R.id.rl_header).getWidth(), collage.getWidth());

        Activity home = start(ExplorerHomeActivity.class, new Intent());
        RecyclerView rows = home.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // The explorer's first row is the only folder, the one just saved.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity sub = next(home);
        RecyclerView entries = sub.findViewById(R.id.imgsRecyclerView);
        waitUntil(() -> entries.getAdapter() != null && entries.findViewHolderForAdapterPosition(0) != null);
        assertEquals(2, entries.getAdapter().getItemCount());
        Screens.touch(entries, 0, false);
        IdCardActivity reopened = (IdCardActivity) next(sub);
        // Opened from the folder, the card gets status "subActivity" and hides done.
        assertEquals("subActivity", reopened.getIntent().getStringExtra("status"));
        assertTrue(landscape(reopened.findViewById(R.id.front_page)));
        assertTrue(landscape(reopened.findViewById(R.id.back_page)));
        assertEquals(View.GONE, reopened.findViewById(R.id.btn_done).getVisibility());
    }

    /**
     * Set by savedCard and read afterwards by the saved-card tests; it is null before savedCard
     * runs.
     */
    private File dir;

    /** A saved card as the folder screen opens it. */
    private IdCardActivity savedCard() throws IOException {
        dir = new File(Environment.getExternalStorageDirectory(), ".DocScanner/Cards");
        dir.mkdirs();
        // The side is 200 wide and 300 tall, so a rotation in the edit test shows up as a width of
        // 300.
        Bitmap side = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        side.eraseColor(Color.RED);
        for (int i = 1; i <= 2; i++) {
            // Every file uses the stamp "7.jpg", matching the COLLAGE_7.jpg collage.
            jpeg(side, new File(dir, ".ID_CARD_" + i + "_7.jpg"));
            jpeg(side, new File(dir, ".SRC_" + i + "_.ID_CARD_" + i + "_7.jpg"));
        }
        File collage = jpeg(side, new File(dir, "COLLAGE_7.jpg"));
        // A static field, cleared so no bitmap from an earlier test carries over into this screen.
        IdCardActivity.bitmap_temp = null;
        // The extras are those the folder screen sends, with the collage path given both as
        // imgPath and as imgPathG.
        IdCardActivity card = start(IdCardActivity.class, new Intent().putExtra("status", "subActivity")
                .putExtra("imgPath", collage.getPath()).putExtra("imgPathG", collage.getPath())
                .putExtra("getImgName", collage.getName()).putExtra("subFolderPath", dir.getPath()));
        waitUntil(() -> card.findViewById(R.id.rl_header).getWidth() > 0);
        return card;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the button's posted work finish before the caller checks files or starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSavedCardIsCopiedToTheGallerySharedAndDeletedWithItsParts() throws IOException {
        IdCardActivity card = savedCard();
        click(card, R.id.btn_save);
        confirm();
        // The copy lands in a "Doc Scanner" folder under the public Pictures directory.
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Doc Scanner");
        assertTrue(new File(gallery, "COLLAGE_7.jpg").isFile());

        click(card, R.id.btn_share);
        Intent send = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared stream's path ends with the card's folder and collage name.
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/Cards/COLLAGE_7.jpg"));

        click(card, R.id.btn_delete);
        confirm();
        // Deleting removes all five files of the card, leaving the folder empty.
        assertEquals(0, dir.list().length);
        assertEquals(ExplorerSubActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        assertTrue(card.isFinishing());
    }

    @Test
    public void editingASavedCardRewritesItsSidesAndTheCollage() throws IOException {
        IdCardActivity card = savedCard();
        // Kept so the collage's new size can be compared once the edit rewrites it.
        byte[] before = Files.readAllBytes(new File(dir, "COLLAGE_7.jpg").toPath());
        click(card, R.id.btn_edit);
        Intent edit = shadowOf(card).getNextStartedActivityForResult().intent;
        CollectionImagesActivity editor = start(CollectionImagesActivity.class, edit);
        click(editor, R.id.btnRotate);
        click(editor, R.id.btnDone);
        shadowOf(card).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The rewrite ends when the spinner hides; the files are read only after that.
        waitUntil(() -> card.findViewById(R.id.progressbarlay).getVisibility() == View.GONE);

        Bitmap front = BitmapFactory.decodeFile(new File(dir, ".ID_CARD_1_7.jpg").getPath());
        // The rotated front is rewritten as 300 wide, from its 200 by 300 original.
        assertEquals(300, front.getWidth());
        Bitmap collage = BitmapFactory.decodeFile(new File(dir, "COLLAGE_7.jpg").getPath());
        assertEquals(card.findViewById(R.id.rl_header).getWidth(), collage.getWidth());
        // A different byte count shows the collage file was written again.
        assertNotEquals(before.length, Files.readAllBytes(new File(dir, "COLLAGE_7.jpg").toPath()).length);
    }
}
