/*
 * Robolectric tests for the screen that shows the last scanned code by type (vCard, URL, email,
 * SMS, Wi-Fi or plain text) and sends its actions out as intents. Each test puts a decoded ZXing
 * Result in the AppPreferences singleton, either directly through scanned() or through a real
 * decode in QrCodeActivity, and then starts QrParsingActivity, which reads that result. The screen
 * field always holds the screen started last, and shown(), tap() and clipboard() act on it. tap()
 * unwraps chooser intents, so assertions look at the inner send or view intent.
 */
package com.evlera.cameraview.demo;

import static com.evlera.cameraview.demo.Screens.click;
import static com.evlera.cameraview.demo.Screens.start;
import static com.evlera.cameraview.demo.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.evlera.cameraview.utils.AppPreferences;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** The typed result of the last scanned code, as the host starts QrParsingActivity. */
@RunWith(RobolectricTestRunner.class)
public class QrResultTest {
    /**
     * JUnit creates a new instance for every test, so each test reads the application of its own
     * Robolectric environment.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private QrParsingActivity screen;

    /** The screen after the scanner decoded a code with the text. */
    private QrParsingActivity scanned(String text) {
        // The result has no raw bytes or result points, only the text and the QR_CODE format,
        // which is all the screen needs.
        AppPreferences.getInstance().setScanResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // The field is replaced on every call, so later helper calls in a test act on the newest
        // screen.
        screen = start(QrParsingActivity.class, new Intent(app, QrParsingActivity.class));
        return screen;
    }

    private String shown(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the action and returns the intent it sent, opened from a chooser or not. */
    private Intent tap(int id) {
        click(screen, id);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        // Share and similar actions may be wrapped in a chooser; the wrapped intent is in
        // EXTRA_INTENT, and anything else is returned as sent.
        return Intent.ACTION_CHOOSER.equals(sent.getAction()) ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
    }

    private String clipboard() {
        // Only the first item of the primary clip is read, so a copy action must put its whole
        // text in one item.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void aScannedVcardIsShownAndItsActionsAddCallMapMailAndShare() {
        // The scanner's own decode stores the result the screen shows.
        AppPreferences.getInstance().setScanResult(null);
        // The scanner screen is given camera permission and the camera feature, and every media
        // source gets an empty MediaInfo so that any MediaPlayer it creates under Robolectric does
        // not fail.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The provider serves the vCard picture built by QrTest.picture, which the scanner
        // receives as if it had been picked from the gallery.
        QrTest.PictureProvider pictures = Robolectric.setupContentProvider(QrTest.PictureProvider.class, "qr.result.pictures");
        pictures.picture = QrTest.picture("BEGIN:VCARD\nVERSION:3.0\nN:Doe;Jane\nFN:Jane Doe\nORG:Acme\nTITLE:Engineer\n"
                + "TEL;TYPE=CELL:+15551234\nEMAIL:jane@example.com\nADR:;;1 Main St #5;Springfield;;;\nURL:https://acme.example\nEND:VCARD");
        QrCodeActivity scanner = start(QrCodeActivity.class, new Intent(app, QrCodeActivity.class));
        click(scanner, R.id.qr_code_header_black_pic);
        // The gallery pick opened by the header button is answered with RESULT_OK and the
        // provider's content URI.
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://qr.result.pictures/card.png")));
        // The result was cleared first, so a non-null value here can only come from decoding this
        // picture.
        waitUntil(() -> AppPreferences.getInstance().getScanResult() != null);
        screen = start(QrParsingActivity.class, new Intent(app, QrParsingActivity.class));

        // The title names the detected type; the fields below are filled from the vCard's FN, TEL,
        // ORG, TITLE and ADR lines.
        assertEquals("QR(Vcard)", shown(R.id.tv_qr_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.const_qr_vcard).getVisibility());
        assertEquals("Jane Doe", shown(R.id.qr_vcard_tv_name));
        assertEquals("+15551234", shown(R.id.qr_vcard_tv_contact));
        assertEquals("Acme", shown(R.id.qr_vcard_tv_company));
        assertEquals("Engineer", shown(R.id.qr_vcard_tv_designation));
        assertTrue(shown(R.id.qr_vcard_tv_address).contains("1 Main St #5"));

        Intent contact = tap(R.id.qr_vcard_ll_add_contact);
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Jane Doe", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+15551234", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Engineer", contact.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));

        click(screen, R.id.qr_vcard_ll_call);
        // Calling first asks only for CALL_PHONE; after it is granted and the result is delivered,
        // the screen starts ACTION_CALL with a tel: URI built from the number.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.onRequestPermissionsResult(131, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15551234", call.getDataString());

        Intent map = tap(R.id.qr_vcard_ll_show_map);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map query starts with the street part of ADR, "1 Main St #5", and the '#' survives
        // as part of the q parameter.
        assertTrue(map.getData().getQueryParameter("q").startsWith("1 Main St #5"));

        Intent mail = tap(R.id.qr_vcard_ll_send_email);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"jane@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Shared vCard text starts with labelled Name and Contact lines, one per field, joined by
        // newlines.
        assertTrue(tap(R.id.qr_vcard_ll_share).getStringExtra(Intent.EXTRA_TEXT).startsWith("Name: Jane Doe\nContact: +15551234"));
    }

    @Test
    public void aUrlOpensAndIsCopiedAndShared() {
        scanned("https://example.com/page");
        assertEquals("QR(URL)", shown(R.id.tv_qr_title));
        assertEquals("https://example.com/page", shown(R.id.qr_tv_url));
        assertEquals(Uri.parse("https://example.com/page"), tap(R.id.qr_ll_url_open_browser).getData());
        click(screen, R.id.qr_ll_url_copy);
        // Copy and share produce the same text, the URL with a "URL: " label.
        assertEquals("URL: https://example.com/page", clipboard());
        assertEquals("URL: https://example.com/page", tap(R.id.qr_ll_url_share).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anEmailIsSentCopiedAndShared() {
        // The MATMSG fields TO, SUB and BODY map to the recipient, subject and text extras, and
        // the same three fields, each on its own labelled line, are copied and shared.
        scanned("MATMSG:TO:bob@example.com;SUB:Hello;BODY:Hi Bob;;");
        assertEquals("QR(Email)", shown(R.id.tv_qr_title));
        assertEquals("bob@example.com", shown(R.id.qr_tv_email_address));
        Intent mail = tap(R.id.ll_qr_ll_email_send);
        assertArrayEquals(new String[]{"bob@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi Bob", mail.getStringExtra(Intent.EXTRA_TEXT));
        click(screen, R.id.ll_qr_ll_email_copy);
        assertEquals("Email: bob@example.com\nSubject: Hello\nMessage: Hi Bob", clipboard());
        assertEquals("Email: bob@example.com\nSubject: Hello\nMessage: Hi Bob", tap(R.id.ll_qr_ll_email_share).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anSmsIsSentItsNumberAddedAndItIsCopiedAndShared() {
        // SMSTO text is split at the colon after the number into the "address" and "sms_body"
        // extras.
        scanned("SMSTO:+15550000:Call me");
        assertEquals("QR(SMS)", shown(R.id.tv_qr_title));
        assertEquals("+15550000", tap(R.id.qr_sms_ll_add_contact).getStringExtra(ContactsContract.Intents.Insert.PHONE));
        Intent sms = tap(R.id.qr_sms_ll_send_message);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("+15550000", sms.getStringExtra("address"));
        assertEquals("Call me", sms.getStringExtra("sms_body"));
        click(screen, R.id.qr_sms_ll_copy);
        assertEquals("Number: +15550000\nMessage: Call me", clipboard());
        assertEquals("Number: +15550000\nMessage: Call me", tap(R.id.qr_sms_ll_share).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aWifiNetworkIsJoinedWithOrWithoutAPasswordAndCopiedAndShared() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        scanned("WIFI:S:HomeNet;T:WPA;P:secret;;");
        assertEquals("QR(WIFI)", shown(R.id.tv_qr_title));
        assertEquals("HomeNet", shown(R.id.qr_tv_wifi_ssid));
        click(screen, R.id.qr_ll_wifi_connect);
        // Connecting registers one network callback per tap, so after the open network below the
        // count rises to 2, showing that a network without a password also connects.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        click(screen, R.id.qr_ll_wifi_copy);
        assertEquals("Network Name: HomeNet\nPassword: secret\nEncryption: WPA", clipboard());
        assertEquals("Network Name: HomeNet\nPassword: secret\nEncryption: WPA", tap(R.id.qr_ll_wifi_share).getStringExtra(Intent.EXTRA_TEXT));

        // An open network has no password to give.
        scanned("WIFI:S:Cafe;T:nopass;;");
        click(screen, R.id.qr_ll_wifi_connect);
        assertEquals(2, shadowOf(connectivity).getNetworkCallbacks().size());
    }

    @Test
    public void plainTextShowsAsItIsWithItsToastAndTheTitleCloses() {
        scanned("just words");
        assertEquals("QR(Unknown)", shown(R.id.tv_qr_title));
        assertEquals("just words", shown(R.id.qr_tv_unknown));
        // Unrecognised text is shown as it is, with an unable-to-scan toast, and the screen stays
        // open until the title is tapped.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.unable_to_scan)));
        assertFalse(screen.isFinishing());
        click(screen, R.id.tv_qr_title);
        assertTrue(screen.isFinishing());
    }
}
