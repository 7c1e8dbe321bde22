/*
 * Robolectric tests read words out of pictures in several ways. One is the camera's OCR mode
 * followed by a uCrop crop. Another is RewardActivity's choice between reading on the device and a
 * cloud read paid in credits. The third is the text screen, which saves, reopens, copies and
 * shares the result. Test pictures are made on the fly with large black words on white, so the
 * expected text is known. Cloud credits are set and read through SharedPreferencesHelper, and
 * rewarded videos are driven by calling the ad listeners found through Screens directly. tearDown
 * clears CameraView's picture property, which only the camera test sets.
 */
package com.evlera.cameraview.demo;

import static com.evlera.cameraview.demo.Screens.click;
import static com.evlera.cameraview.demo.Screens.clickText;
import static com.evlera.cameraview.demo.Screens.drag;
import static com.evlera.cameraview.demo.Screens.jpeg;
import static com.evlera.cameraview.demo.Screens.next;
import static com.evlera.cameraview.demo.Screens.start;
import static com.evlera.cameraview.demo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cylator.ScanImageActivity;
import com.evlera.cameraview.CameraView;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** Reading the text of a picture from the camera's OCR mode, and the text screen. */
@RunWith(RobolectricTestRunner.class)
public class OcrTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        System.clearProperty(CameraView.PICTURE_PROPERTY);
    }

    /** A white picture with the words in large plain letters, or with none. */
    private File picture(String words) throws IOException {
        // A 1000 by 300 white canvas. Words at text size 110 with a baseline at y 190 from x 40
        // sit across the middle, so a 430-pixel crop keeps HELLO and cuts WORLD.
        Bitmap picture = Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setColor(Color.BLACK);
        ink.setTextSize(110);
        ink.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        // An empty string draws nothing, which gives the blank picture the no-text test needs.
        new Canvas(picture).drawText(words, 40, 190, ink);
        // newFile picks a new unique name, so several pictures in one test never overwrite each
        // other.
        return jpeg(picture, folder.newFile());
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an entry of the mode dialog: 0 cloud, 1 on the device. */
    private static void chooseMode(int which) {
        ListView choices = dialog().getListView();
        // The row view is taken from the adapter so the dialog's click listener receives a view,
        // the position and an id all equal to which.
        choices.performItemClick(choices.getAdapter().getView(which, null, choices), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RewardActivity reward(File picture) {
        // The picture is passed as a file address string under imageUri.
        return start(RewardActivity.class, new Intent().putExtra("imageUri", Uri.fromFile(picture).toString()));
    }

    @Test
    public void anOcrCaptureIsCroppedAndItsWordsReadOnTheDevice() throws IOException {
        System.setProperty(CameraView.PICTURE_PROPERTY, picture("HELLO WORLD").getPath());
        CameraActivity camera = start(CameraActivity.class, new Intent(app, CameraActivity.class));
        RecyclerView modes = camera.findViewById(R.id.horizontalRecycleview);
        // Mode position 3 is the OCR mode, the one whose capture goes to the uCrop screen.
        waitUntil(() -> modes.findViewHolderForAdapterPosition(3) != null);
        modes.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Runs up to a second of delayed main-thread work queued by the mode switch before the
        // capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(camera, R.id.capturePhoto);
        waitUntil(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent crop = shadowOf(camera).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        UCropActivity cropScreen = start(UCropActivity.class, crop);
        // The frame's bottom-right corner is dragged left, past "HELLO", to leave "WORLD" out.
        ImageView frame = (ImageView) ((ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        waitUntil(() -> frame.getWidth() > 0);
        // Two points in picture pixels: the bottom-right corner (1000, 300) and the target (430,
        // 300). mapPoints turns both into view coordinates through the image matrix; at a scale of
        // 0.5 with no offset they become (500, 150) and (215, 150).
        float[] corner = {1000, 300, 430, 300};
        frame.getImageMatrix().mapPoints(corner);
        drag(frame, corner[0], corner[1], corner[2], corner[3]);
        clickText(cropScreen.getWindow().getDecorView(), app.getString(android.R.string.ok));
        Bitmap cropped = BitmapFactory.decodeFile(UCrop.getOutput(shadowOf(cropScreen).getResultIntent()).getPath());
        // A tolerance of 2 pixels absorbs rounding through the matrix; the height stays the full
        // 300.
        assertEquals(430, cropped.getWidth(), 2);
        assertEquals(300, cropped.getHeight());
        // The crop result is handed to the camera, which then starts the reward screen.
        shadowOf(camera).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        RewardActivity reward = (RewardActivity) next(camera);
        chooseMode(1);
        waitUntil(() -> shadowOf(reward).peekNextStartedActivity() != null);
        Intent result = shadowOf(reward).getNextStartedActivity();
        String read = result.getStringExtra("resultText");
        // The text read is the assertion message, so a failure shows what was read.
        assertTrue(read, read.contains("HELLO") && !read.contains("WORLD"));
        ScanImageActivity text = start(ScanImageActivity.class, result);
        assertEquals(read, ((TextView) text.findViewById(R.id.tv_extracted_text)).getText().toString());
    }

    @Test
    public void aPictureWithoutTextSaysSo() throws IOException {
        RewardActivity reward = reward(picture(""));
        chooseMode(1);
        // A blank picture ends in a dialog titled error_on_ocr, and no text screen is started.
        waitUntil(() -> titleIs(R.string.error_on_ocr));
        assertNull(shadowOf(reward).getNextStartedActivity());
    }

    @Test
    public void aPictureThatCannotBeReadEndsTheWaitAndAnotherCanBeTaken() throws IOException {
        RewardActivity reward = reward(new File(folder.getRoot(), "missing.jpg"));
        chooseMode(1);
        // A missing file ends the wait at once: the spinner is already hidden when the error
        // dialog is checked.
        assertEquals(View.GONE, reward.findViewById(R.id.progressbarlay_video).getVisibility());
        assertTrue(titleIs(R.string.error_on_ocr));

        // Another picture from a camera app: it writes through a content address of this app's.
        // On a device the Pictures folder lies in external storage, as it is made to here.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        Screens.freshFileProvider();
        // A fake camera app that answers ACTION_IMAGE_CAPTURE, so the chooser includes a capture
        // intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The error dialog's positive button starts taking another picture.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(reward).getNextStartedActivity();
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // RESULT_OK with no data: the output address handed to the camera app is what goes on as
        // the "source" extra.
        shadowOf(reward).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(output, shadowOf(reward).getNextStartedActivity().getParcelableExtra("source"));
    }

    private static boolean titleIs(int title) {
        // appcompat's title view; a dialog with no title gives null, which counts as a mismatch.
        TextView shown = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return shown != null && shown.getText().toString().equals(RuntimeEnvironment.getApplication().getString(title));
    }

    @Test
    public void aCloudReadCostsACreditAndWithoutCreditsTheScreenEnds() throws IOException {
        // One credit, enough for exactly one cloud read.
        SharedPreferencesHelper.getInstance().SET_OCR_REWARDED_POINTS(app, 1);
        File words = picture("PAID WORDS");
        RewardActivity reward = reward(words);
        chooseMode(0);
        // Here the negative button spends a credit and runs the cloud read.
        press(AlertDialog.BUTTON_NEGATIVE);
        waitUntil(() -> shadowOf(reward).peekNextStartedActivity() != null);
        assertTrue(shadowOf(reward).getNextStartedActivity().getStringExtra("resultText").contains("PAID WORDS"));
        // The read took the only credit, leaving 0.
        assertEquals(0, SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(app));

        RewardActivity again = reward(words);
        chooseMode(0);
        press(AlertDialog.BUTTON_NEGATIVE);
        // With no credits left, the same choice shows zero_points_left and finishes the screen.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.zero_points_left)));
        assertTrue(again.isFinishing());
    }

    @Test
    public void buyingAnswersUnpaidAndTheVideoNeverFillsWhileTheScreenStaysUsable() throws IOException {
        SharedPreferencesHelper.getInstance().SET_OCR_REWARDED_POINTS(app, 0);
        File words = picture("WORDS");
        RewardActivity buy = reward(words);
        chooseMode(0);
        // Both positive presses leave the credits at 0 and the screen open.
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(app));
        assertFalse(buy.isFinishing());

        // A snapshot of the listeners registered so far, so the finish event below reaches only
        // those added by the watch screen.
        Set<IUnityAdsListener> earlier = new HashSet<>(Screens.unityListeners());
        RewardActivity watch = reward(words);
        chooseMode(0);
        for (int offer = 0; offer < 2; offer++) {
            press(AlertDialog.BUTTON_NEUTRAL);
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(View.VISIBLE, watch.findViewById(R.id.progressbarlay_video).getVisibility());
            // Sixteen seconds of looper time let the video wait expire; the extra idle runs work
            // posted by that timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            shadowOf(Looper.getMainLooper()).idle();
            // No video filled: a message, the spinner gone and the credits offer shown again.
            assertTrue(ShadowToast.showedToast(app.getString(R.string.didnt_watch_comp_video)));
            assertEquals(View.GONE, watch.findViewById(R.id.progressbarlay_video).getVisibility());
            assertTrue(dialog().isShowing());
            assertEquals(0, SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(app));
            // Cleared so the next round's toast check sees only a toast shown in that round.
            ShadowToast.reset();
        }
        assertFalse(watch.isFinishing());

        // A video watched to its end at last earns its credits once, however often it was asked for.
        for (IUnityAdsListener listener : Screens.unityListeners()) {
            if (!earlier.contains(listener)) {
                listener.onUnityAdsFinish(app.getString(R.string.placementId_ocr), UnityAds.FinishState.COMPLETED);
            }
        }
        // Five credits in total, even though a video was asked for twice and every new listener
        // got the finish event.
        assertEquals(5, SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(app));
    }

    private ScanImageActivity textScreen() {
        // The text screen opened directly with a known result, skipping the reading step.
        return start(ScanImageActivity.class, new Intent().putExtra("resultText", "FIRST WORDS"));
    }

    private static String shown(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_extracted_text)).getText().toString();
    }

    @Test
    public void editsSavedFromTheBackDialogGoIntoTheTextFolderAndReopen() throws IOException {
        ScanImageActivity text = textScreen();
        click(text, R.id.btnEdit);
        ((EditText) text.findViewById(R.id.textExtracted)).setText("EDITED WORDS");
        text.onBackPressed();
        // After edits, back asks what to do; the negative button saves.
        press(AlertDialog.BUTTON_NEGATIVE);

        File texts = new File(Environment.getExternalStorageDirectory(), ".DocScanner/.Text Folder");
        File[] saved = texts.listFiles((dir, name) -> name.endsWith(".txt"));
        assertEquals(1, saved.length);
        assertEquals("EDITED WORDS", new String(Files.readAllBytes(saved[0].toPath())));
        // Each saved text gets a companion picture: "abc.txt" pairs with "IMG_TXT_abc.jpg".
        assertTrue(new File(texts, "IMG_TXT_" + saved[0].getName().replace(".txt", ".jpg")).isFile());

        Activity folderScreen = next(text);
        assertTrue(folderScreen.getIntent().getBooleanExtra("isFromResultActivity", false));
        RecyclerView entries = folderScreen.findViewById(R.id.imgsRecyclerView);
        waitUntil(() -> entries.findViewHolderForAdapterPosition(0) != null);
        Screens.touch(entries, 0, false);
        Activity reopened = next(folderScreen);
        assertEquals("subActivity", reopened.getIntent().getStringExtra("status"));
        // Reopened from its folder, the text shows with a trailing newline after the saved words.
        assertEquals("EDITED WORDS\n", shown(reopened));
    }

    @Test
    public void aTextThatCannotBeWrittenStaysOnScreen() throws IOException {
        File texts = new File(Environment.getExternalStorageDirectory(), ".DocScanner/.Text Folder");
        texts.getParentFile().mkdirs();
        // A plain file takes the text folder's place, so the folder cannot be used and the save
        // fails.
        assertTrue(texts.createNewFile());
        ScanImageActivity text = textScreen();
        click(text, R.id.btnSave);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.text_couldnt)));
        // A failed save shows text_couldnt, starts no screen and keeps the text open.
        assertNull(shadowOf(text).getNextStartedActivity());
        assertFalse(text.isFinishing());
    }

    @Test
    public void discardedEditsAreDroppedAndTheTextIsCopiedAndShared() {
        ScanImageActivity text = textScreen();
        click(text, R.id.btnEdit);
        ((EditText) text.findViewById(R.id.textExtracted)).setText("OOPS");
        text.onBackPressed();
        // Here the positive button drops the edits: the display view returns and the editor resets
        // to the original words.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(text.isFinishing());
        assertEquals(View.VISIBLE, text.findViewById(R.id.tv_extracted_text).getVisibility());
        assertEquals("FIRST WORDS", ((EditText) text.findViewById(R.id.textExtracted)).getText().toString());

        click(text, R.id.btnCopy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FIRST WORDS", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(text, R.id.btn_share);
        // Sharing starts a chooser; the plain-text send intent sits under EXTRA_INTENT.
        Intent send = shadowOf(text).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("FIRST WORDS", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
