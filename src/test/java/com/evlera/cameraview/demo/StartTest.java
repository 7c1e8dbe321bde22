/*
 * Robolectric tests that drive the app's start from its splash screen, using three helpers.
 * splashThen builds SplashActivityKt, lets two seconds of main-looper time pass, and then follows
 * the screen it started. next builds whatever activity the last Intent named, and click taps a
 * view found by its text. The first test walks through privacy, the intro and a subscription that
 * fails to reach the document home. The second seeds the privacy flag, the storage permission and
 * a folder so the home screen opens at once. The third records a purchase before subscribing.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.belrivio.firebase.utils.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the screen the given activity opened last. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Runs the named activity through setup (create, start and resume) with the same Intent,
        // so any extras the previous screen put in reach it.
        return Robolectric.buildActivity(intent.getComponent() == null ? null : classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Loads the activity by the component's class name; a name not on the test classpath
            // fails the test as an AssertionError instead of a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Activity splashThen() {
        Activity splash = Robolectric.buildActivity(SplashActivityKt.class).setup().get();
        // Runs every main-looper task due within the next two seconds without real waiting, so a
        // delayed hand-off from the splash screen fires before the finish check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return next(splash);
    }

    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Text matching is by case-insensitive containment, so "Skip" also matches a view whose
        // text only contains that word.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match in tree order is clicked; if nothing matches, get(0) throws and the test
        // fails there.
        found.get(0).performClick();
        // Lets tasks posted by the click run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartGoesThroughPrivacyIntroAndSubscriptionToTheDocuments() {
        Activity privacy = splashThen();
        assertEquals(ActivityPrivacy.class, privacy.getClass());

        privacy.findViewById(R.id.btnAccept).performClick();
        // Accepting must persist the privacy flag, which the second test sets directly to skip
        // this screen.
        assertTrue(new TinyDB(privacy).getIsPrivacyFirstTime(privacy));
        Activity intro = next(privacy);
        assertEquals(DemoActivityKts.class, intro.getClass());

        click(intro, "Skip");
        assertTrue(intro.isFinishing());
        Activity subscription = next(intro);
        assertEquals(SubscriptionActivity.class, subscription.getClass());

        subscription.findViewById(R.id.btnSubscribe).performClick();
        // BillingProcessor posts its answer to the main looper, so the failure toast appears only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(subscription.getString(R.string.subscription_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(subscription.isFinishing());
        // A failed purchase must leave ads on and the subscription screen open.
        assertFalse(new TinyDB(subscription).getBoolean("REMOVE_ADS"));

        subscription.findViewById(R.id.btnClose).performClick();
        assertEquals(ExplorerHomeActivity.class, next(subscription).getClass());
    }

    @Test
    public void laterStartListsTheDocumentFolders() {
        Application app = RuntimeEnvironment.getApplication();
        // With the privacy flag already set, the splash screen is expected to go straight to the
        // document home instead of ActivityPrivacy.
        new TinyDB(app).setIsPrivacyFirstTime(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // mkdirs returns true only when it creates the folder, so the test also fails if this
        // folder already exists.
        File folder = new File(Environment.getExternalStorageDirectory(), ".DocScanner/Receipts");
        assertTrue(folder.mkdirs());

        Activity home = splashThen();
        assertEquals(ExplorerHomeActivity.class, home.getClass());
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // A RecyclerView creates its rows only during layout, so without this exact 1080 by 1920
        // pass getChildAt(0) would have no row to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The single folder created above must give exactly one row, named after the folder.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Receipts", ((TextView) list.getChildAt(0).findViewById(R.id.tvFolderName)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void aPurchaseRemovesAdsAndReportsSubscribed() {
        Application app = RuntimeEnvironment.getApplication();
        // Recorded before the activity is built, so the purchase made through its BillingProcessor
        // is answered as bought.
        BillingProcessor.recordPurchase(app, app.getString(R.string.SUBSCRIPTION_ID));
        Activity subscription = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        subscription.findViewById(R.id.btnSubscribe).performClick();
        // Delivers the posted onProductPurchased callback; the asserts below then expect ads
        // removed and an OK result carrying GOT_RESULT "subscribed".
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new TinyDB(subscription).getBoolean("REMOVE_ADS"));
        assertEquals(Activity.RESULT_OK, shadowOf(subscription).getResultCode());
        assertEquals("subscribed", shadowOf(subscription).getResultIntent().getStringExtra("GOT_RESULT"));
        assertTrue(subscription.isFinishing());
    }
}
