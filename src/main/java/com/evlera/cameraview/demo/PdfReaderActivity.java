/*
 * Shows a PDF in a viewer, asks for a password when the file is protected, and hands the file to
 * CollectionImagesActivity for editing. The path comes from the "pdfpath" extra or, when that is
 * absent, from a VIEW or SEND intent whose type ends in pdf; onNewIntent reruns that second route.
 * When an interstitial is loaded, back and edit are deferred: they set finishAfterAd or
 * pendingEdit, show a notice and post hideAdRunnable on the shared handler, and the ad's dismiss
 * callback later performs the deferred action. An unlocked copy is written as decrypted.pdf in the
 * cache folder, and it is deleted before each new decrypt and in onDestroy.
 */
package com.evlera.cameraview.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

import com.evlera.cameraview.utils.MyApplication;
import com.evlera.cameraview.utils.NetworkUtil;
import com.evlera.cameraview.utils.PathUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.pdfview.PDFView;

import lib.store.billing.BillingPreferences;
import lib.vendor.services.mobile.analytics.ScreenTracker;
import lib.vendor.services.mobile.analytics.ScreenViewBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class PdfReaderActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Path of the shown file, set from the extra in init or from the resolved intent URI; while it
     * is null the edit button does nothing.
     */
    private String pdfPath = null;
    private int pageNumber = 0;
    private PDFView pdfViewer;
    private AppCompatImageView editButton;
    private AppCompatImageView backButton;
    /**
     * Set to the cache copy's path by every decryptPdf call that opens the file, even when the
     * password then turns out to be wrong.
     */
    private String decryptedPath;
    /**
     * Chooses what submitPassword does after an unlock: true opens the copy in
     * CollectionImagesActivity, false shows it in the viewer. Only openPdf sets it true, and it
     * stays true after an edit on a protected file.
     */
    private boolean openAsCollection;
    private AdView adView;
    /**
     * True once handleIncomingIntent has run; back then starts MainActivity and finishes the
     * task's activities instead of returning a result.
     */
    private boolean isExternalIntent;
    private ScreenTracker tracker;
    private InterstitialAd interstitialAd;
    private Activity activity;
    private TextView showingAdText;
    private Runnable hideAdRunnable;
    /**
     * Set by back while an ad is loaded; the dismiss callback reads it, clears it and finishes.
     */
    private boolean finishAfterAd;
    private Handler handler;
    FrameLayout adContainer;
    /**
     * Set by edit while an ad is loaded; the dismiss callback clears it and runs openPdf.
     */
    private boolean pendingEdit;

    /**
     * Loads one interstitial into interstitialAd. The field is null until loading succeeds and is
     * set to null on failure, so callers test it to choose between deferring and acting at once.
     * Each dismissal calls this again.
     */
    private void loadInterstitialAd()
    {
        AdRequest adRequest=new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                activity.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_PDF_READER_ACTIVITY_UNIT_ID),
                adRequest,
                new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        Log.i("TAG", loadAdError.getMessage());
                        Log.i("admobInterstitialAdLoad", "onAdLoaded: "+loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad)
                    {
                        interstitialAd = ad;
                        Log.i("admobInterstitialAdLoad", "onAdLoaded");
                        // The callback is attached before any show, so both a dismissal and a
                        // failed show reach the deferred actions below.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                        {
                            @Override
                            public void onAdDismissedFullScreenContent()
                            {
                                Log.i("onAdDismiss", "onAdDismissedFullScreenContent called");
                                // showInterstitialAd switched ads off in the app-wide manager;
                                // they are switched back on here.
                                if (MyApplication.getAdManager() != null)
                                    MyApplication.getAdManager().setAdsEnabled(true);
                                // The shown ad is spent: back and edit act at once until the next
                                // one has loaded.
                                interstitialAd = null;
                                loadInterstitialAd();
                                // Back was pressed before the ad: finish the same way
                                // onBackPressed does without an ad, except that the external case
                                // also adds NEW_TASK and CLEAR_TOP.
                                if (finishAfterAd)
                                {
                                    finishAfterAd=false;
                                    if (!isExternalIntent)
                                    {
                                        setResult(RESULT_OK,new Intent().putExtra("SHOULD_REFRESH","SHOULD_REFRESH"));
                                        finish();
                                    }
                                    else
                                    {
                                        startActivity(new Intent(activity,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                        finishAffinity();
                                    }
                                }
                                if (pendingEdit)
                                {
                                    pendingEdit = false;
                                    openPdf();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError)
                            {
                                super.onAdFailedToShowFullScreenContent(adError);
                                Log.i("admobInterstitialAdLoad", "onAdLoaded: "+adError.getMessage());
                                // The deferred back or edit runs as if the ad had been dismissed.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                });
    }

    /**
     * Requests one native ad whose video starts muted. A loaded ad goes to showNativeAd; a failure
     * is only passed to the superclass, so the container is left untouched.
     */
    private void loadNativeAd()
    {
        VideoOptions videoOptions=new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions=new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        new AdLoader.Builder(activity, activity.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_PDF_READER_ACTIVTY_UNIT_ID))
                .forNativeAd(nativeAd -> showNativeAd(nativeAd))
                .withAdListener(new AdListener()
                {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError)
                    {
                        super.onAdFailedToLoad(adError);
                    }

                    @Override
                    public void onAdLoaded()
                    {
                        super.onAdLoaded();
                    }
                })
                .withNativeAdOptions(adOptions)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Removes decrypted.pdf from two places, skipping any that do not exist: a hidden folder under
     * external storage (the app's external files directory from Android 11, the shared storage
     * root before it) and the cache directory, which is where decryptPdf writes.
     */
    private void deleteDecryptedFile()
    {
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            file = new File(activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + ".ScanMaster" + File.separator + ".PDF Folder", "decrypted.pdf");
        else
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".ScanMaster" + File.separator + ".PDF Folder", "decrypted.pdf");

        if (file.exists())
        {
            file.delete();
        }

        File cachedFile = new File(activity.getCacheDir(), "decrypted.pdf");
        if (cachedFile.exists())
        {
            cachedFile.delete();
        }
    }

    private void showPdf()
    {
        Log.e("pdf_file_name", "pdf_file_name: " + pdfPath);


        pdfViewer.fromFile(new File(pdfPath))
                .show();
    }


    /**
     * Edit action. An unprotected file goes straight to CollectionImagesActivity; a protected one
     * goes through the password dialog with openAsCollection left true, so submitPassword sends
     * the unlocked copy to the same screen.
     */
    private void openPdf()
    {
        if (pdfPath != null)
        {
            openAsCollection = true;
            if (!isEncrypted(pdfPath))
            {
                openAsCollection = false;
                startActivity(new Intent(activity, CollectionImagesActivity.class).putExtra("PDF_PATH",pdfPath));
            }
            else
                promptPassword(pdfPath);
        }
    }

    /**
     * Opens the file with a fixed owner password and returns the reader's encryption flag. Any
     * IOException while opening counts as encrypted, so such a file leads to the password dialog
     * rather than to the viewer.
     */
    private boolean isEncrypted(String path)
    {
        try (PdfReader pdfDoc = new PdfReader(path, "Doc Scanner".getBytes()))
        {
            return pdfDoc.isEncrypted();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return true;
        }
    }



    /**
     * Runs only while activity is set. It replaces whatever the container holds with a newly
     * inflated and bound ad view, then makes the container visible.
     */
    private void showNativeAd(NativeAd nativeAd) {
        if (activity != null) {
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_advance_text_add_sign, null);
            bindNativeAdView(nativeAd, adView);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs 500 ms after back or edit. It hides the notice and, if the ad is still loaded, turns
     * off ads in the app-wide manager and shows it; the dismiss callback turns them back on.
     */
    private void showInterstitialAd()
    {
        showingAdText.setVisibility(View.GONE);
        if (interstitialAd != null)
        {
            if (MyApplication.getAdManager() != null)
                MyApplication.getAdManager().setAdsEnabled(false);
            interstitialAd.show(activity);
        }
    }

    /**
     * The dialog is not cancelable, so this button is its only exit apart from a successful
     * unlock, and it ends the whole task.
     */
    private void cancelPasswordDialog(AlertDialog dialog, View v)
    {
        dialog.dismiss();
        finishAndRemoveTask();
    }

    /**
     * An empty entry and a wrong password each show a toast and leave the dialog open for another
     * try. On success the dialog closes, and the cache copy is either shown in place or opened in
     * CollectionImagesActivity with an isSharedIntent marker, depending on openAsCollection.
     */
    private void submitPassword(EditText textView, String path, AlertDialog dialog, View v) {
        String text = textView.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            String unlockedPath = decryptPdf(path, new String[]{text});
            if (unlockedPath != null) {
                dialog.dismiss();
                if (!openAsCollection)
                    pdfViewer.fromFile(new File(unlockedPath)).show();
                else {
                    startActivity(new Intent(activity, CollectionImagesActivity.class).putExtra("PDF_PATH", unlockedPath)
                            .putExtra("isSharedIntent", "isSharedIntent"));
                }
            } else
                Toast.makeText(activity, activity.getResources().getString(R.string.invalid_pass), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(activity, activity.getResources().getString(R.string.empty_pass), Toast.LENGTH_SHORT).show();
    }

    // binds the native ad's assets to its view
    private void bindNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // The views are registered with the ad view first so that the getters below return them;
        // each asset is then filled only when its view exists.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        if (adView.getHeadlineView() != null)
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // A missing call to action uses INVISIBLE, so the button keeps its space in the layout.
        if (nativeAd.getCallToAction() == null) {
            if (adView.getCallToActionView() != null)
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            if (adView.getCallToActionView() != null) {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
        }
        if (nativeAd.getIcon() != null) {
            if (adView.getIconView() != null)
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else if (adView.getIconView() != null) {
            adView.getIconView().setVisibility(View.GONE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds the unlock dialog for the given path; the cancel and unlock buttons route to the two
     * handlers above.
     */
    private void promptPassword(final String path)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_builder_open_pdf, null);
        dialogBuilder.setView(dialogLayout);
        EditText pass_text = dialogLayout.findViewById(R.id.et_unlock_password);
        TextView tv_unlock_title = dialogLayout.findViewById(R.id.tv_unlock_title);
        TextView tv_unlock_message = dialogLayout.findViewById(R.id.tv_unlock_message);
        TextView tv_unlock = dialogLayout.findViewById(R.id.tv_unlock);
        TextView tv_cancel = dialogLayout.findViewById(R.id.tv_cancel);

        tv_unlock_title.setText(activity.getResources().getString(R.string.unlock_pdf));
        tv_unlock_message.setText(activity.getResources().getString(R.string.enter_password));
        pass_text.setSelection(pass_text.getText().length());
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();

        // Sizing happens after show(), once the window exists. The width is 80% of the visible
        // display frame, so a 1080-pixel-wide frame gives 864 pixels, and the height wraps the
        // content.
        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        if (window != null)
        {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setBackgroundDrawable(null);
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            window.getAttributes().windowAnimations = R.style.DialogBuilderAnimation;
            lp.width = (int) (displayRectangle.width() * 0.8f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        tv_cancel.setOnClickListener(v -> cancelPasswordDialog(dialog, v));
        tv_unlock.setOnClickListener(v -> submitPassword(pass_text, path, dialog, v));
    }

    /**
     * Accepts only VIEW with the URI in the data and SEND with it in EXTRA_STREAM, and only when
     * the MIME type ends in pdf. Anything else leaves pdfPath unchanged and shows nothing.
     * isExternalIntent is set first, even when no file is found, so back then goes to
     * MainActivity.
     */
    private void handleIncomingIntent()
    {
        isExternalIntent=true;
        Intent intent = getIntent();
        if  (intent != null)
        {
            String action = intent.getAction();
            String type = intent.getType();
            Uri uri = null;
            if (type != null)
            {
                if (Intent.ACTION_VIEW.equals(action) && type.endsWith("pdf"))
                {
                    uri = intent.getData();
                }
                else  if (Intent.ACTION_SEND.equals(action) && type.endsWith("pdf"))
                {
                    uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }
            }

            if (uri != null)
            {
                // Turns the URI into a file path; a null result shows nothing.
                pdfPath = PathUtils.getPath(uri,this);
                if (pdfPath != null)
                {
                    if (!isEncrypted(pdfPath))
                        pdfViewer.fromFile(new File(pdfPath)).show();
                    else
                        promptPassword(pdfPath);



                }
            }

        }
    }


    /**
     * Views are bound before a route is chosen, because both routes may use pdfViewer or the
     * dialog.
     */
    private void init()
    {
        if (getIntent() != null)
            pdfPath = getIntent().getStringExtra("pdfpath");


        adContainer=findViewById(R.id.fl_adplaceholder);
        showingAdText=findViewById(R.id.tv_showing_ad);
        pdfViewer = findViewById(R.id.pdf_viewer);
        editButton = findViewById(R.id.iv_edit_pdf);
        backButton = findViewById(R.id.iv_back);
        editButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // An open from inside the app asks for the password of a protected file too.
        if (pdfPath != null)
        {
            if (!isEncrypted(pdfPath))
                showPdf();
            else
                promptPassword(pdfPath);
        }
        else
        {
            handleIncomingIntent();
        }

        // Ads load only when the REMOVE_ADS purchase is absent and the network is reachable;
        // otherwise interstitialAd stays null, and back and edit act at once.
        if (!new BillingPreferences(activity).isPurchased("REMOVE_ADS") && NetworkUtil.getConnectivityStatus(activity))
        {
            loadInterstitialAd();
            loadNativeAd();
        }
    }


    // Writes an unprotected copy to the app's cache folder if the entered password matches
    public String decryptPdf(String path, String[] passwords)
    {
        String tempPdf = null;
        try (PdfReader pdfDoc = new PdfReader(path, "Doc Scanner".getBytes()))
        {
            // The path is fixed, so a new unlock overwrites the previous copy; deleteDecryptedFile
            // removes the old one before the password is checked.
            decryptedPath = new File(getCacheDir(), "decrypted.pdf").getAbsolutePath();
            deleteDecryptedFile();
            // Only passwords[0] is compared, byte for byte, with the user password the reader
            // computes; if that computation gives null, the comparison fails and null is returned.
            byte[] userPassword = pdfDoc.computeUserPassword();
            if (Arrays.equals(passwords[0].getBytes(), userPassword))
            {
                // A stamper that is closed straight away writes the document to the cache path,
                // and no encryption is set on it.
                new PdfStamper(pdfDoc, new FileOutputStream(decryptedPath)).close();
                tempPdf = decryptedPath;
            }
        }
        catch (IOException | DocumentException e) {
            // A failure to open or write returns null, which submitPassword reports as a wrong
            // password.
            e.printStackTrace();
        }

        return tempPdf;
    }


    /**
     * With an ad loaded, back only marks finishAfterAd, shows the notice and posts the ad for 500
     * ms later, and the dismiss callback finishes. Without an ad it finishes at once: in-app
     * callers get a result carrying SHOULD_REFRESH, and an external open starts MainActivity and
     * calls finishAffinity.
     */
    @Override
    public void onBackPressed()
    {
        finishAfterAd = true;
        if (interstitialAd != null)
        {
            Log.e("admobInterstitialAd", "admobInterstitialAd:::::");
            // A finishing activity gets no ad post.
            if (!isFinishing())
            {
                Log.e("admobInterstitialAd", "admobInterstitialAd:::::}}}");
                showingAdText.setVisibility(View.VISIBLE);
                handler.postDelayed(hideAdRunnable, 500);
            }
        }
        else
        {
            Log.e("admobInterstitialAd", "admobInterstitialAd:::::?>?");
            finishAfterAd=false;
            if (!isExternalIntent)
            {
                setResult(RESULT_OK,new Intent().putExtra("SHOULD_REFRESH","SHOULD_REFRESH"));
                finish();
            }
            else
            {
                startActivity(new Intent(activity,MainActivity.class));
                finishAffinity();
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Edit mirrors back: pendingEdit defers openPdf until the ad is dismissed or fails to
        // show.
        if (view.getId()==R.id.iv_edit_pdf)
        {
            pendingEdit = true;
            if (interstitialAd != null)
            {
                Log.e("admobInterstitialAd", "admobInterstitialAd:::::");
                if (!isFinishing())
                {
                    Log.e("admobInterstitialAd", "admobInterstitialAd:::::}}}");
                    showingAdText.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideAdRunnable, 500);
                }
            }
            else
            {
                pendingEdit = false;
                openPdf();
            }
        }
        // The back icon goes through the same ad handling as the system back key.
        if (view.getId()==R.id.iv_back)
        {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_pdf);
        // activity, handler and hideAdRunnable are set before init, because init and the ad
        // loaders read activity, and clicks later post hideAdRunnable on handler.
        activity=this;
        tracker = ((MyApplication) getApplication()).getTracker();
        handler=new Handler();
        hideAdRunnable=()->showInterstitialAd();
        init();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes the unlocked copy and cancels any pending ad post so that it cannot run after
        // destruction.
        deleteDecryptedFile();
        handler.removeCallbacks(hideAdRunnable);
        if (adView != null)
        {
            adView.destroy();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIncomingIntent();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (adView != null)
        {
            adView.pause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reports a screen view every time the activity returns to the foreground.
        tracker.setScreenName("Activity==> PdfReaderActivity");
        tracker.send(new ScreenViewBuilder().build());
        if (adView != null)
        {
            adView.resume();
        }
    }
}
