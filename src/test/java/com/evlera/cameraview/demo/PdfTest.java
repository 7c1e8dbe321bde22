/*
 * Robolectric tests that write real PDFs with the OpenPDF (com.lowagie) API into emulated external
 * storage or the app's files directory, then drive the device PDF list, the reader and the page
 * editor the way a user would. setUp grants storage access before every test, and one test
 * withdraws it to walk through the permission prompts. Fixtures come from pdf(). A reader counts
 * as loaded only once waitForPages sees the expected number of page views inside its PDFView. The
 * Screens helpers start each activity, follow it to the next one, click views and wait on
 * conditions.
 */
package com.evlera.cameraview.demo;

import static com.evlera.cameraview.demo.Screens.click;
import static com.evlera.cameraview.demo.Screens.next;
import static com.evlera.cameraview.demo.Screens.start;
import static com.evlera.cameraview.demo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.pdfview.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** The device's PDFs as the host starts their list, and the reader. */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front so the list screen loads at once; the
        // permission test revokes them itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A PDF of pages with a line of text each, protected with the password when one is given. */
    static File pdf(File file, int pages, String password) throws Exception {
        // Paths such as Documents/report.pdf sit in directories that may not exist yet, and
        // FileOutputStream cannot create missing parents.
        file.getParentFile().mkdirs();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        if (password != null) {
            // The given text becomes the user password that the reader's unlock dialog checks, and
            // a fixed owner password is used; printing is the only permission allowed, under
            // 128-bit standard encryption.
            writer.setEncryption(password.getBytes(), "Doc Scanner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
        }
        document.open();
        for (int i = 0; i < pages; i++) {
            // Each iteration starts a page and writes one paragraph, so pages = 3 gives paragraphs
            // "Page 1" to "Page 3"; the tests expect the reader to show exactly that many pages.
            document.newPage();
            document.add(new Paragraph("Page " + (i + 1)));
        }
        // Closing the document finishes and writes the PDF; without it the file on disk would be
        // incomplete for the screens under test.
        document.close();
        return file;
    }

    private static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private static int shownPages(PdfReaderActivity reader) {
        // The PDFView's first child is taken as the container of rendered pages, so its child
        // count is the number of pages shown.
        return ((ViewGroup) ((PDFView) reader.findViewById(R.id.pdf_viewer)).getChildAt(0)).getChildCount();
    }

    private static void waitForPages(PdfReaderActivity reader, int pages) {
        // The count must equal pages exactly, so a reader that shows more or fewer pages keeps the
        // wait going.
        waitUntil(() -> shownPages(reader) == pages);
    }

    @Test
    public void theDevicesPdfsAreListedWithDateAndSizeAndOpenInTheReader() throws Exception {
        File report = pdf(storage("Documents/report.pdf"), 2, null);
        pdf(storage("Download/notes.pdf"), 1, null);
        DeviceAllPdfActivity list = start(DeviceAllPdfActivity.class, new Intent(app, DeviceAllPdfActivity.class));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The rows may not be ready when the activity starts; a bound holder at position 1 means
        // both PDFs are on screen before the count is checked.
        waitUntil(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, rows.getAdapter().getItemCount());
        View row = null;
        // The test does not fix the order of the rows, so it checks both and keeps the one named
        // report.pdf.
        for (int i = 0; i < 2; i++) {
            View candidate = rows.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) candidate.findViewById(R.id.tv_pdf_name)).getText().toString().equals("report.pdf")) {
                row = candidate;
            }
        }
        // Dates must look like two digits, dash, two digits, dash, four digits, then hours and
        // minutes as hh:mm.
        assertTrue(((TextView) row.findViewById(R.id.tv_file_date)).getText().toString().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
        assertTrue(((TextView) row.findViewById(R.id.tv_file_size)).getText().toString().endsWith(" KB"));

        row.performClick();
        PdfReaderActivity reader = (PdfReaderActivity) next(list);
        // The list hands the reader the file's absolute path in the "pdfpath" extra, which the
        // other reader tests also use to open files.
        assertEquals(report.getAbsolutePath(), reader.getIntent().getStringExtra("pdfpath"));
        waitForPages(reader, 2);
    }

    @Test
    public void readingStorageIsAskedForAndEnoughWithoutWriteAndWithoutItTheListSaysSo() throws Exception {
        pdf(storage("Documents/report.pdf"), 1, null);
        // With both permissions denied, the list starts by showing an explanatory dialog; its
        // positive button then triggers the system request.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceAllPdfActivity list = start(DeviceAllPdfActivity.class, new Intent(app, DeviceAllPdfActivity.class));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so that work posted by the button click runs before the request is
        // inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // A platform that no longer grants write access grants reading alone: the list loads, now
        // and on the next start without asking again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result grants the first permission (read) and denies the second (write), and the
        // list must still load its one PDF.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // The dialog shown so far is kept so the next check can prove that starting again does not
        // open a new one.
        Dialog asking = ShadowDialog.getLatestDialog();
        DeviceAllPdfActivity again = start(DeviceAllPdfActivity.class, new Intent(app, DeviceAllPdfActivity.class));
        assertSame(asking, ShadowDialog.getLatestDialog());
        RecyclerView againRows = again.findViewById(R.id.recyclerView);
        waitUntil(() -> againRows.getAdapter() != null && againRows.getAdapter().getItemCount() == 1);

        // With read access gone, the dialog comes back, and its negative button must end in the
        // refusal toast checked below.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        start(DeviceAllPdfActivity.class, new Intent(app, DeviceAllPdfActivity.class));
        Dialog ask = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) ask).getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Allow permission to read pdf files!"));
    }

    @Test
    public void aPdfFromAnotherAppOpensByViewOrSendAndBackGoesHome() throws Exception {
        // This file lives in the app's own files directory and reaches the reader as a file URI
        // with the PDF MIME type.
        File shared = pdf(new File(app.getFilesDir(), "shared.pdf"), 3, null);
        PdfReaderActivity viewed = start(PdfReaderActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(shared), "application/pdf"));
        waitForPages(viewed, 3);

        // Another app's provider hands the same document over as content.
        QrTest.PictureProvider documents = Robolectric.setupContentProvider(QrTest.PictureProvider.class, "pdf.test.documents");
        // The provider is given the same bytes, so the content URI in the SEND intent should open
        // the same three-page document.
        documents.picture = Files.readAllBytes(shared.toPath());
        PdfReaderActivity sent = start(PdfReaderActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://pdf.test.documents/shared.pdf")));
        waitForPages(sent, 3);
        sent.onBackPressed();
        // Back from a shared document starts MainActivity and finishes the reader rather than just
        // returning.
        assertEquals(MainActivity.class.getName(), shadowOf(sent).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sent.isFinishing());
    }

    @Test
    public void aProtectedPdfAsksForItsPasswordUntilTheRightOneOpensIt() throws Exception {
        // The file is encrypted with "secret", so the reader must ask for it before it shows any
        // pages.
        File locked = pdf(storage("Documents/locked.pdf"), 2, "secret");
        PdfReaderActivity reader = start(PdfReaderActivity.class, new Intent(app, PdfReaderActivity.class).putExtra("pdfpath", locked.getPath()));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        EditText password = ask.findViewById(R.id.et_unlock_password);

        // Tapping unlock with an empty field, then a wrong password, only shows toasts and leaves
        // the dialog open; only the right password closes it and loads both pages.
        ask.findViewById(R.id.tv_unlock).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.empty_pass)));
        password.setText("guess");
        ask.findViewById(R.id.tv_unlock).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.invalid_pass)));
        assertTrue(ask.isShowing());

        password.setText("secret");
        ask.findViewById(R.id.tv_unlock).performClick();
        assertFalse(ask.isShowing());
        waitForPages(reader, 2);
    }

    @Test
    public void editTurnsThePagesIntoABatchThatSavesAsAFolder() throws Exception {
        File doc = pdf(storage("Documents/three.pdf"), 3, null);
        PdfReaderActivity reader = start(PdfReaderActivity.class, new Intent(app, PdfReaderActivity.class).putExtra("pdfpath", doc.getPath()));
        // Editing turns each page into an entry in CameraActivity's static bitmapsList and
        // bytesSourceList, one per page, so three pages give three of each.
        click(reader, R.id.iv_edit_pdf);
        CollectionImagesActivity editor = (CollectionImagesActivity) next(reader);
        assertEquals(3, CameraActivity.bitmapsList.size());
        assertEquals(3, CameraActivity.bytesSourceList.size());
        RecyclerView pages = editor.findViewById(R.id.recyclerImageCollection);
        waitUntil(() -> pages.findViewHolderForAdapterPosition(0) != null);
        // Each page's label is its position and the total, so the first of three reads "1/3".
        assertEquals("1/3", ((TextView) pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageNum)).getText().toString());

        click(editor, R.id.btnDone);
        SaveCollectionImagesActivity save = (SaveCollectionImagesActivity) next(editor);
        // Done is tapped only after the progress overlay hides, since the save screen may still be
        // preparing before then.
        waitUntil(() -> save.findViewById(R.id.progressbarlay).getVisibility() == View.GONE);
        click(save, R.id.imageViewDone);
        waitUntil(() -> shadowOf(save).peekNextStartedActivity() != null);
        // Saving creates one folder under .DocScanner with one IMG_ file per page, three here.
        File[] folders = storage(".DocScanner").listFiles(File::isDirectory);
        assertEquals(1, folders.length);
        assertEquals(3, folders[0].list((dir, name) -> name.startsWith("IMG_")).length);
    }
}
