/*
 * Runs the document scanner's home screen. Three buttons lead to an explorer screen, a camera
 * capture screen, or a multi-select gallery picker, and ad loading runs alongside them. Gallery
 * picks come back through onActivityResult. If an interstitial is already loaded, it is shown
 * after a short delay and its dismiss callback resumes the import; otherwise the import starts at
 * once. A background task fills CameraActivity's static byte and bitmap lists, then opens a
 * single-image preview or a collection screen depending on how many images came in. Both capture
 * paths compare a stored image count against 5 and send non-purchasers past that count to a
 * subscription screen.
 */
package com.evlera.cameraview.demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.rating.RatingDialog;
import com.evlera.cameraview.utils.AppPreferences;
import com.evlera.cameraview.utils.BitmapDecoder;
import com.evlera.cameraview.utils.MyApplication;
import com.evlera.cameraview.utils.NetworkUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import lib.picker.core.ImagePicker;
import lib.store.billing.BillingPreferences;
import lib.vendor.services.mobile.analytics.ScreenTracker;
import lib.vendor.services.mobile.analytics.ScreenViewBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Boolean cameraRequested = false;
    /**
     * Set when the picker returns images, so the interstitial's dismiss callback knows it must run
     * the deferred import. It is cleared before each import starts.
     */
    private Boolean galleryRequested = false;
    private ArrayList<String> selectedImages;
    /**
     * Checked first when an interstitial closes. When true, the camera flow starts instead of the
     * gallery import.
     */
    private Boolean cameraAdPending = false;
    private Boolean permissionGranted = false;
    /**
     * These two codes must match cases 1 and 2 in onRequestPermissionsResult, which routes each
     * grant back to the flow that asked for it.
     */
    private int cameraPermissionRequestCode = 1;
    private int galleryPermissionRequestCode = 2;

    private InterstitialAd interstitialAd;
    private String adPriority;

    /**
     * The order matters: onRequestPermissionsResult reads grantResults[0] as storage and
     * grantResults[1] as camera.
     */
    private String[] cameraPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ScreenTracker analytics;
    private MainActivity activity;
    private AppCompatImageView homeButton, cameraButton, galleryButton;
    private TextView progressText;
    private RelativeLayout progressLayout;
    /**
     * True from onPreExecute to onPostExecute of LoadImagesTask. While it is true, the back button
     * shows a wait toast instead of the rating dialog.
     */
    private boolean processing = false;
    private BillingPreferences preferences;
    /**
     * Selects the home-screen ad format: "0" is a native ad, "1" a banner, and "2" the Facebook
     * native ad. Any other value loads no ad at all, not even the interstitial, because the switch
     * in setupAds has no default.
     */
    private String adPriorityHome = "0";
    private TextView viewContainerText;

    private AdView bannerAdView;
    /**
     * Holds the delayed interstitial show posted from onActivityResult, so onDestroy can cancel
     * it.
     */
    private Handler handler;
    private Runnable hideAdRunnable;
    private TextView showingAdText;
    private FrameLayout adPlaceholder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initViews must run first because setClickListeners and setupAds both use the views and
        // preferences it assigns.
        initViews();
        setClickListeners();
        setupAds();
    }

    private void initViews() {
        activity = this;
        analytics = ((MyApplication) getApplication()).getTracker();
        preferences = new BillingPreferences(activity);

        homeButton = findViewById(R.id.btnHome);
        cameraButton = findViewById(R.id.btnCamera);
        galleryButton = findViewById(R.id.btnGallery);
        progressText = findViewById(R.id.progress_text);
        progressLayout = findViewById(R.id.progressbarlay);
        viewContainerText = findViewById(R.id.tv_view_container);
        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        bannerAdView = findViewById(R.id.mAdViewBanner);
        showingAdText = findViewById(R.id.tv_showing_ad);

        // This priority string is later handed to AppPreferences.showInterstitial with the loaded
        // ad.
        adPriority = AppPreferences.getInstance().getString(activity, "KEY_PRIORITY", "facebook");
        String adPriorityHomeValue = AppPreferences.getInstance().getString(activity, "KEY_ADS_PRIORITY_HOME_ACTIVITY_DOC_SCANNER", "0");
        // A stored empty string keeps the default "0", so the native-ad path still loads.
        if (!adPriorityHomeValue.equals("")) adPriorityHome = adPriorityHomeValue;



        // Created on the main thread during onCreate, so the posted runnable touches views on that
        // thread.
        handler = new Handler();
        hideAdRunnable = () -> {

            showInterstitialAd();
        };

    }

    private void showInterstitialAd() {
        // The "showing ad" notice made visible in onActivityResult is hidden just before the ad
        // takes over the screen.
        showingAdText.setVisibility(View.GONE);
        AppPreferences.getInstance().showInterstitial(adPriority, interstitialAd, activity);
    }

    private void setupAds() {
        Log.e("checkPrior", "checkPrior: " + adPriorityHome);

        // A purchase of REMOVE_ADS skips every ad request, including the interstitial, so gallery
        // imports then run with no ad wait.
        if (!preferences.isPurchased("REMOVE_ADS")) {
            // The placeholder text appears only when a network is available. Each ad's load
            // callback hides it again once the ad fills its space.
            if (!NetworkUtil.getConnectivityStatus(activity)) {
                viewContainerText.setVisibility(View.GONE);

            } else {
                viewContainerText.setVisibility(View.VISIBLE);
            }
            // The stored priority decides which ad format fills the home screen
            switch (adPriorityHome) {
                case "0":
                    loadInterstitialAd();
                    loadAdmobNativeAd();

                    break;
                case "1":
                    loadInterstitialAd();

                    loadAdmobBanner();
                    break;
                case "2":
                    loadInterstitialAd();

                    loadFacebookNativeAd();
                    break;
            }

        } else {
            viewContainerText.setVisibility(View.GONE);
        }
    }

    /**
     * Loading is asynchronous. interstitialAd stays null until onAdLoaded, and onActivityResult
     * uses that null to decide between waiting for an ad and importing right away.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, activity.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_EXPLORER_HOME_ACTIVITY_UNIT_ID), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.i("TAG", adError.getMessage());
                        // Leaving the field null makes the next gallery result skip the ad and
                        // import immediately.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("TAG", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                // Records the dismissal on the application object, where other
                                // screens can read it.
                                if (MyApplication.getInstance() != null) {
                                    MyApplication.getInstance().setAdDismissed(true);
                                }
                                // The next interstitial is requested as soon as one closes, so a
                                // later picker result can show an ad too. The shown one is spent.
                                interstitialAd = null;
                                loadInterstitialAd();

                                // A pending camera start wins over a pending gallery import. Each
                                // flag is cleared before its flow runs, so a later dismissal
                                // cannot repeat it.
                                if (cameraAdPending) {
                                    cameraAdPending = false;
                                    startCameraFlow();
                                } else if (galleryRequested) {
                                    galleryRequested = false;
                                    processSelectedImages();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                // The waiting camera start or gallery import goes on without the ad.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHome:
                // Opens the explorer screen with no permission or count check.
                Intent intent = new Intent(activity, ExplorerHomeActivity.class);
                startActivity(intent);
                break;
            case R.id.btnCamera:
                cameraRequested = true;
                cameraAdPending = true;
                cameraAdPending = false;
                // The image-count limit and the permission checks are handled inside
                // startCameraFlow, not here.
                startCameraFlow();
                break;
            case R.id.btnGallery:
                // Runtime permissions exist only above API 22, so older devices go straight to the
                // picker.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (!hasPermissions(this, storagePermissions)) {
                        // The answer arrives in onRequestPermissionsResult case 2, which calls
                        // openGalleryFlow if access was granted.
                        ActivityCompat.requestPermissions(this, storagePermissions, galleryPermissionRequestCode);
                    } else {
                        openGalleryFlow();
                    }
                } else {
                    openGalleryFlow();
                }

                break;
        }
    }

    /**
     * Checks the stored image count, then the permissions, before opening the camera. For example,
     * a count of 4 leads to the permission check and then CameraActivity. A count of 5 without the
     * purchase opens the subscription screen. A count of 5 with the purchase behaves like the
     * under-limit case.
     */
    private void startCameraFlow() {
        if (preferences.getImageCount() < 5) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasPermissions(this, cameraPermissions)) {
                    ActivityCompat.requestPermissions(this, cameraPermissions, cameraPermissionRequestCode);
                } else {
                    openCamera();
                }
            } else {
                openCamera();
            }

        } else {
            if (!preferences.isPurchased("REMOVE_ADS")) {
                Intent intent = new Intent(activity, SubscriptionActivity.class);
                // Request code 999 has no case in onActivityResult, so returning from this screen
                // does not resume the camera.
                startActivityForResult(intent, 999);
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (!hasPermissions(this, cameraPermissions)) {
                        ActivityCompat.requestPermissions(this, cameraPermissions, cameraPermissionRequestCode);
                    } else {
                        openCamera();
                    }
                } else {
                    openCamera();
                }
            }
        }
    }

    /**
     * Picks the picker's selection limit from the image count and the purchase. Below 5 images,
     * non-purchasers get 20 and purchasers 40. At 5 or more, non-purchasers are sent to the
     * subscription screen and purchasers still get 40. The request code 2000 is the one
     * onActivityResult handles.
     */
    private void openGalleryFlow() {
        if (preferences.getImageCount() < 5) {
            if (!preferences.isPurchased("REMOVE_ADS")) {
                openImagePicker(2000, 20);
            } else {
                openImagePicker(2000, 40);
            }
        } else {
            if (!preferences.isPurchased("REMOVE_ADS")) {
                Intent intent = new Intent(activity, SubscriptionActivity.class);
                startActivityForResult(intent, 999);
            } else {
                openImagePicker(2000, 40);
            }
        }
    }

    // Launches the image picker; the selection comes back in onActivityResult under requestCode
    public void openImagePicker(int requestCode, int limit) {
        ImagePicker.create(this)
                .folderMode(true)
                .folderTitle("Folder")
                .imageTitle("Tap to select")
                .multi()
                .limit(limit)
                .showCamera(false)
                .includeVideo(false)
                .start(requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results under code 2000 are handled; any other request code falls through
        // with no effect.
        switch (requestCode) {
            case 2000:
                if (resultCode == RESULT_OK && data != null) {
                    galleryRequested = true;
                    // The paths are stored in a field because the import may run later, from the
                    // interstitial's dismiss callback instead of this method.
                    selectedImages = data.getStringArrayListExtra("INTENT_EXTRA_IMAGES");
                    if (interstitialAd != null) {
                        if (!isFinishing()) {
                            // The notice is shown for 500 ms before hideAdRunnable shows the ad.
                            // The ad's dismiss or failed-to-show callback then runs
                            // processSelectedImages, because galleryRequested is still true.
                            long timeForAd = 500;
                            showingAdText.setVisibility(View.VISIBLE);

                            handler.postDelayed(hideAdRunnable, timeForAd);

                        }
                    } else {
                        // Clearing the flag first stops a later ad dismissal from importing the
                        // same selection again.
                        galleryRequested = false;
                        processSelectedImages();
                    }
                }
                if (resultCode == RESULT_CANCELED) {
                    // A cancelled picker re-enables the capture buttons.
                    cameraButton.setEnabled(true);
                    galleryButton.setEnabled(true);
                }
                break;
        }
    }

    private void processSelectedImages() {

        // selectedImages may be null if the result had no image extra; doInBackground then leaves
        // both lists empty.
        new LoadImagesTask().execute(selectedImages);
    }

    private void openCamera() {
        Intent intent = new Intent(activity, CameraActivity.class);
        startActivity(intent);


    }

    /**
     * onPreExecute shows the progress overlay and sets processing on the main thread.
     * doInBackground reads and decodes files off it. onPostExecute hides the overlay, re-enables
     * the buttons and navigates.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadImagesTask extends AsyncTask<ArrayList<String>, Void, Void> {
        @Override
        @SafeVarargs
        protected final Void doInBackground(ArrayList<String>... params) {
            // Both static lists are replaced on every run, so a new import drops the previous one.
            // These lists are how the images reach CameraActivity and the preview or collection
            // screen opened next.
            CameraActivity.bytesSourceList = new ArrayList<>();
            CameraActivity.bitmapsList = new ArrayList<>();
            if (params[0] != null) {
                for (int i = 0; i < params[0].size(); i++) {
                    Log.e("imageArrayListpath", "" + params[0].get(i));
                    if (CameraActivity.bytesSourceList != null && CameraActivity.bitmapsList != null) {
                        // Each path adds exactly one raw-bytes entry and one decoded bitmap entry,
                        // keeping the two lists index-aligned. For example, 3 paths give two lists
                        // of size 3.
                        CameraActivity.bytesSourceList.add(readFileBytes(params[0].get(i)));
                        CameraActivity.bitmapsList.add(new BitmapModel(BitmapDecoder.getInstance().decode(params[0].get(i))));
                        Log.e("imageArrayListsize", "" + params[0].size());
                        Log.e("bytesSourceListsize", "" + CameraActivity.bytesSourceList.size());
                        Log.e("bitmapsListsize", "" + CameraActivity.bitmapsList.size());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressLayout.setVisibility(View.GONE);
            processing = false;
            cameraButton.setEnabled(true);
            galleryButton.setEnabled(true);
            // Runs after the lists are final, so the size check in openPreviewOrCollection sees
            // the whole import.
            openPreviewOrCollection();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(R.string.processing_documents);
            processing = true;
        }
    }

    /**
     * The array is sized from file.length(), so a missing file yields an empty array. On
     * IOException the trace is printed and the array is returned as it stands. A single read call
     * fills it.
     */
    byte[] readFileBytes(String filePath) {
        File file = new File(filePath);
        byte[] bytesArray = new byte[(int) file.length()];
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            bis.read(bytesArray, 0, bytesArray.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytesArray;
    }

    /**
     * Exactly one image in both lists opens the preview screen with the gallery and allow flags.
     * Any other count opens the collection screen, including zero, for example after a null
     * selection.
     */
    private void openPreviewOrCollection() {
        if (CameraActivity.bytesSourceList.size() == 1 && CameraActivity.bitmapsList.size() == 1) {
            Intent intent = new Intent(activity, PicturePreviewActivity.class);
            intent.putExtra("FLAG_STATUS", "gallery");

            intent.putExtra("FLAG_ALLOW", "allow");
            startActivity(intent);
        } else {
            Intent intent = new Intent(activity, CollectionImagesActivity.class);
            intent.putExtra("FLAG_STATUS", "gallery");
            startActivity(intent);
        }
    }

    private void setClickListeners() {
        homeButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
    }

    /**
     * Builds a rating dialog with threshold 4. The rating listener does nothing. Submitting opens
     * a mail chooser with the feedback subject and a blank body, then dismisses the dialog.
     */
    private void showFeedbackDialog() {
        new RatingDialog.RatingDialogBuilder(activity)
                .setRatingListener(new RatingDialog.RatingDialogBuilder.RatingListener() {
                    @Override
                    public void onRatingSelected(float rating, boolean comment) {
                    }

                })
                .setThreshold(4)
                .setNotNowText(activity.getResources().getString(R.string.not_now))
                .setExitText(activity.getResources().getString(R.string.exit))
                .setSubmitListener(new RatingDialog.RatingDialogBuilder.RatingSubmitListener() {
                    @Override
                    public void onSubmit(RatingDialog ratingDialog, float rating, boolean status) {
                        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
                        mailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.feedback));
                        mailIntent.putExtra(Intent.EXTRA_TEXT, " ");
                        startActivity(Intent.createChooser(mailIntent, activity.getResources().getString(R.string.send_mail)));
                        ratingDialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onBackPressed() {
        if (!processing) {
            showFeedbackDialog();
        } else {

            Toast.makeText(activity, activity.getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array all return true.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Both entries must be granted. For example, grantResults {GRANTED, DENIED} shows
                // the camera-denied toast, and the camera is not opened.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    permissionGranted = false;
                    Toast.makeText(this, R.string.permission_demnied_camera, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                    // The grant resumes the gallery flow directly, so the image-count and purchase
                    // checks still apply.
                    openGalleryFlow();
                } else {
                    permissionGranted = false;
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps an interstitial from being shown after this activity
        // is gone.
        if (handler != null) {
            handler.removeCallbacks(hideAdRunnable);
        }
        // This field is set only on the Facebook native path (priority "2"); the other paths leave
        // it null.
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on every resume, not only the first.
        analytics.setScreenName("Activity==> MainActivity");
        analytics.send(new ScreenViewBuilder().build());
        if (bannerAdView != null) {
            // Paired with pause() in onPause so the banner stops work while the screen is hidden.
            bannerAdView.resume();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    private ConstraintLayout nativeAdContainer;
    /**
     * A Facebook native ad kept as a field so its load callback can check it is still current and
     * onDestroy can release it.
     */
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private NativeAdListener nativeAdListener;


    /**
     * The banner view comes from the layout; its unit id is not set here. On load it becomes
     * visible and hides the placeholder text. Every other callback is left empty.
     */
    private void loadAdmobBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();

        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(View.VISIBLE);
                viewContainerText.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }
        });


    }

    /**
     * Requests a native ad with video starting muted. The loaded ad goes straight to
     * populateAdmobNativeAd. The empty listener callbacks only call their super methods, so a
     * failed load leaves the placeholder unchanged.
     */
    private void loadAdmobNativeAd() {

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        new AdLoader.Builder(activity, activity.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_EXPLORER_HOME_ACTIVTY_UNIT_ID))
                .forNativeAd(nativeAd -> populateAdmobNativeAd(nativeAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                })
                .withNativeAdOptions(adOptions)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Creates the Facebook native ad, keeps it in the field and starts an asynchronous load. Only
     * onAdLoaded acts on the result; errors are just logged.
     */
    private void loadFacebookNativeAd() {

        nativeAd = new NativeAd(activity,
                activity.getResources().getString(R.string.FB_ADVANCED_NATIVE_EXPLORER_HOME_ACTIVTY_UNIT_ID));
        nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("myad", "onError " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("myad", "onAdLoaded ");
                // The placeholder text is hidden even when the check below then drops the ad.
                viewContainerText.setVisibility(View.GONE);

                // Ignores loads for any ad object other than the one now held in the field, so
                // only the current request fills the layout.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                populateFacebookNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }

    /**
     * unregisterView comes first so this ad's earlier view binding is cleared before binding to
     * the new layout. The inflated layout is added to the container, and the ad-choices view is
     * placed in an emptied slot at index 0.
     */
    private void populateFacebookNativeAd(NativeAd nativead) {
        nativead.unregisterView();
        nativeAdLayout = findViewById(R.id.native_ad_container);
        nativeAdLayout.setVisibility(View.VISIBLE);
        nativeAdContainer = (ConstraintLayout)
                LayoutInflater.from(activity).inflate(R.layout.fb_native_ad_home_layout, nativeAdLayout, false);
        nativeAdLayout.addView(nativeAdContainer);
        LinearLayout adChoicesContainer = nativeAdContainer.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativead, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = nativeAdContainer.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdContainer.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdContainer.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdContainer.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdContainer.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdContainer.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativead.getAdvertiserName());
        nativeAdBody.setText(nativead.getAdBodyText());
        nativeAdSocialContext.setText(nativead.getAdSocialContext());
        // INVISIBLE instead of GONE keeps the button's space in the layout when there is no call
        // to action.
        nativeAdCallToAction.setVisibility(nativead.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativead.getAdCallToAction());
        sponsoredLabel.setText(nativead.getSponsoredTranslation());


        // Only the title and the call-to-action button are registered as clickable.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        MediaView nativeAdIcon = nativeAdContainer.findViewById(R.id.native_ad_icon);
        nativead.registerViewForInteraction(
                nativeAdContainer, nativeAdMedia, nativeAdIcon, clickableViews);
    }


    /**
     * The layout is inflated with no parent and replaces any earlier ad in the placeholder, so a
     * repeated load never stacks two ads.
     */
    private void populateAdmobNativeAd(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
        if (activity != null) {
            viewContainerText.setVisibility(View.GONE);

            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_native_home_new, null);
            populateNativeAdView(nativeAd, adView);
            adPlaceholder.removeAllViews();
            adPlaceholder.addView(adView);

            adPlaceholder.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Each asset view is registered with the ad view before setNativeAd at the end, so the SDK
     * knows which views show which assets. Missing body or call-to-action text hides that view
     * with INVISIBLE, keeping its space. A missing icon leaves the icon view as it is in the
     * layout.
     */
    private void populateNativeAdView(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd, NativeAdView adView) {
        adView.setMediaView(
                adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(
                adView.findViewById(R.id.ad_headline));
        adView.setBodyView(
                adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(
                adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(
                adView.findViewById(R.id.ad_app_icon));


        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        if (unifiedNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);

            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }

        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);

            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }

        if (unifiedNativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(unifiedNativeAd);
    }


}
