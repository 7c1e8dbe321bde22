/*
 * Runs an image picker screen that reads a PickerConfig, or a CameraOnlyConfig for camera-only
 * use, from the launching intent and returns the chosen image paths to its caller. Loading goes
 * through PickerPresenter with an ImageFileLoader. The presenter reports back through the
 * PickerView methods (showLoading, showEmpty, showFetchCompleted, finishPickImages, showError),
 * and those methods feed folders and images into a PickerRecyclerManager. Storage permission is
 * checked on every start, and a grant triggers loadImages; a MediaStore observer, registered in
 * onStart and removed in onStop, reloads when media changes. Without the "REMOVE_ADS" purchase, a
 * native ad is shown and a selection above the configured limit opens a dialog that leads to a
 * subscription screen.
 */
package com.evlera.multiimagepicker.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

import com.evlera.cameraview.demo.SubscriptionActivity;
import com.evlera.cameraview.utils.MyApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import lib.picker.core.adapter.PreviewAdapter;
import lib.picker.core.feature.PickerConfig;
import lib.picker.core.feature.PickerPresenter;
import lib.picker.core.feature.camera.CameraHelper;
import lib.picker.core.feature.camera.CameraModule;
import lib.picker.core.feature.cameraonly.CameraOnlyConfig;
import lib.picker.core.feature.common.BaseConfig;
import lib.picker.core.feature.fileloader.ImageFileLoader;
import lib.picker.core.feature.recyclers.OnBackAction;
import lib.picker.core.feature.recyclers.PickerRecyclerManager;
import lib.picker.core.feature.ui.PickerView;
import lib.picker.core.helper.ConfigUtils;
import lib.picker.core.helper.LanguagePrefs;
import lib.picker.core.helper.LocaleWrapper;
import lib.picker.core.helper.PermissionPreferences;
import lib.picker.core.helper.PickerLogger;
import lib.picker.core.listeners.OnImageClickListener;
import lib.picker.core.model.Folder;
import lib.picker.core.model.Image;
import lib.store.billing.BillingPreferences;
import lib.vendor.services.mobile.analytics.ScreenTracker;
import lib.vendor.services.mobile.analytics.ScreenViewBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the presenter's PickerView and as the click listener for the done button. In camera
 * mode no layout is set and no views are bound, so only the capture flow runs.
 */
public class ImagePickerActivity extends AppCompatActivity implements PickerView, View.OnClickListener
{
    private ScreenTracker analytics;



    private TextView limitText;
    private ProgressBar progressBar;
    private TextView emptyText, selectedCountText;
    private ImageView premiumIcon;
    private RecyclerView foldersRecycler, previewsRecycler;
    private RecyclerView imagesRecycler;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private TextView doneButton;
    private LinearLayout doneLayout;
    private ConstraintLayout imagesSheet;
    private View mainView;
    /**
     * Owns the folder list, image grid and current selection; most UI updates read the selected
     * images from here.
     */
    public PickerRecyclerManager imagePicker;
    private ContentObserver mediaObserver;
    private Handler handler;
    private PickerPresenter presenter;
    /**
     * True when the intent carries a CameraOnlyConfig extra; it decides whether onCreate builds
     * the picker UI or goes straight to the camera.
     */
    private boolean cameraMode;
    protected PreviewAdapter previewAdapter = null;
    /**
     * Filled lazily by getPickerConfig. submitSelection, updateUi and onActivityResult read this
     * field directly, so they rely on getPickerConfig having run first, as onCreate does in picker
     * mode.
     */
    private PickerConfig config;
    private PickerLogger logger = PickerLogger.getInstance();
    private boolean enabled = true;
    private PermissionPreferences permissionPrefs;
    /**
     * Used for every storage request, all sent with request code 1000 so the result lands in the
     * first branch of onRequestPermissionsResult.
     */
    private final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Has the same value as the literal 1000 used for storage permission requests; it is also
     * passed when opening the app settings screen.
     */
    public final int requestCode = 1000;



    /**
     * Set to this at the start of onCreate; used as the context for billing checks, toasts,
     * dialogs and the ad loader.
     */
    private Activity activity;
    /**
     * Stays as laid out until a native ad arrives; it is then filled and made visible.
     */
    private FrameLayout adContainer;


    /**
     * Builds an ad loader from the unit id in string resources, with video starting muted. When an
     * ad arrives, it inflates the ad layout, binds the assets with populateAdView and swaps the
     * view into adContainer. The listener only calls through to the base class, so a failed load
     * leaves the container unchanged. onCreate calls this only when "REMOVE_ADS" has not been
     * purchased.
     */
    private void loadNativeAd()
    {
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        new AdLoader.Builder(activity, activity.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_IMAGE_PICKER_ACTIVTY_UNIT_ID))
                .forNativeAd(ad ->
                {
                    if (activity != null) {

                        NativeAdView  nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_smart_image_picker, null);
                        populateAdView(ad,nativeAdView);
                        // Clearing first means a later ad replaces the earlier one instead of
                        // stacking under it.
                        adContainer.removeAllViews();
                        adContainer.addView(nativeAdView);
                        adContainer.setVisibility(View.VISIBLE);



                    }

                })
                .withAdListener(new AdListener()
                {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        super.onAdFailedToLoad(loadAdError);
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
     * Plays the slide-right animation on the folder strip with a bounce at the end; it runs once
     * from onCreate after the picker is set up.
     */
    private void slideInFolders()
    {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_right);
        BounceInterpolator interpolator = new BounceInterpolator();
        animation.setInterpolator(interpolator);
        foldersRecycler.startAnimation(animation);
    }

    /**
     * The camera is launched only when CameraHelper reports it available. Request code 2000
     * matches the onActivityResult branch that calls presenter.finishCaptureImage.
     */
    private void startCamera()
    {
        if (CameraHelper.checkCameraAvailability(this))
        {
            presenter.captureImage(this, getCaptureConfig(), 2000);
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so the camera starts directly.
     * Otherwise a granted CAMERA permission starts it, and a missing one goes to
     * requestCameraPermission.
     */
    private void checkCameraPermission()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            //doesn't require permission
            startCamera();
        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            startCamera();
        } else
        {
            logger.warn("Camera permission is not granted. Requesting permission");
            requestCameraPermission();
        }
    }

    /**
     * Capture uses the CameraOnlyConfig in camera mode and the picker config otherwise, so one
     * capture path serves both flows.
     */
    private BaseConfig getCaptureConfig()
    {
        if (cameraMode) return getCameraExtra();
        else return getPickerConfig();
    }

    /**
     * Reads the extra under the class's simple name, the same key onCreate checks to set
     * cameraMode.
     */
    private CameraOnlyConfig getCameraExtra()
    {
        return getIntent().getParcelableExtra(CameraOnlyConfig.class.getSimpleName());
    }

    /**
     * Reads and caches the config on first call. Changes made to it later, such as setLimit after
     * a subscription, therefore persist for the rest of this activity instance. With no extras at
     * all it throws.
     */
    private PickerConfig getPickerConfig()
    {
        if (config == null)
        {
            final Bundle extras = getIntent().getExtras();

            if (extras == null) throw new IllegalStateException("This should not happen. Please open an issue!");
            config = extras.getParcelable(PickerConfig.class.getSimpleName());
        }
        return config;
    }


    /**
     * Returns an empty string when no language was saved; onCreate treats that as "keep the
     * current locale".
     */
    private String getSavedLanguage()
    {
        SharedPreferences mPrefs = getSharedPreferences(LanguagePrefs.PREFS_NAME,MODE_PRIVATE);
        return mPrefs.getString(LanguagePrefs.KEY_LANGUAGE,"");
    }

    /**
     * Without the purchase: more selected than the limit opens the limit dialog; a limit of 1 or 2
     * with fewer selected shows "Select more"; anything else is handed to
     * presenter.onDoneSelectImages. With the purchase there is no upper check; only the 1-or-2
     * minimum applies. Example: limit 2, one image selected, no purchase gives the toast; three
     * selected gives the dialog; limit 5 with three selected submits.
     */
    private void submitSelection()
    {



        {
            if (!new BillingPreferences(activity).isPurchased("REMOVE_ADS")) {
                if (imagePicker.getSelectedImages().size() > config.getLimit())
                {
                    showLimitDialog();
                }
                else if (config.getLimit()== 1 ||config.getLimit()== 2) {

                    if (imagePicker.getSelectedImages().size() < config.getLimit())
                        Toast.makeText(activity, "Select more", Toast.LENGTH_SHORT).show();
                    else
                        presenter.onDoneSelectImages(imagePicker.getSelectedImages());
                }
                else
                    presenter.onDoneSelectImages(imagePicker.getSelectedImages());
            }
            else
           { if (config.getLimit()== 1 ||config.getLimit()== 2) {

                // Purchased case: with limit 2 and one image selected, the toast reads "Select at
                // least 2 images" and nothing is submitted.
                if (imagePicker.getSelectedImages().size() < config.getLimit())

                        Toast.makeText(activity, "Select at least "+config.getLimit()+" images", Toast.LENGTH_SHORT).show();

                else
                    presenter.onDoneSelectImages(imagePicker.getSelectedImages());
            }
            else
                presenter.onDoneSelectImages(imagePicker.getSelectedImages());}
        }


    }

    /**
     * A storage grant always leads to a fresh load of images and folders.
     */
    private void onStorageGranted()
    {
        loadImages();
    }

    /**
     * Binds the asset views by id, then fills them. The headline is always set. Body and
     * call-to-action become INVISIBLE when missing, so they keep their layout space. A missing
     * icon is set to GONE instead. setNativeAd is called last, after every asset view is filled.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView)
    {


        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());



        // Optional assets are checked before they are displayed.
        if (nativeAd.getBody() == null)
        {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else
        {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }



        if (nativeAd.getCallToAction() == null)
        {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else
        {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null)
        {
            adView.getIconView().setVisibility(View.GONE);
        } else
        {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        // Register the populated view with the native ad.
        adView.setNativeAd(nativeAd);

    }

    /**
     * When a rationale is due, the permission is requested again with code 24. Otherwise a
     * PermissionPreferences flag makes sure the first request goes out only once. After that, with
     * no rationale shown, camera mode shows a toast and finishes because it has nothing else to
     * display, while picker mode does nothing.
     */
    private void requestCameraPermission()
    {
        logger.warn("Write External permission is not granted. Requesting permission");
        final String[] permissions = new String[]{android.Manifest.permission.CAMERA};

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA))
        {
            ActivityCompat.requestPermissions(this, permissions, 24);
        } else
        {
            if (!permissionPrefs.isRequested("PREF_CAMERA_REQUESTED"))
            {
                permissionPrefs.setRequested("PREF_CAMERA_REQUESTED");
                ActivityCompat.requestPermissions(this, permissions, 24);
            } else if (cameraMode)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.ss_msg_no_camera_permission), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Reached for any permission result that is neither a storage grant nor code 24. If a
     * rationale is due, it explains and offers to ask again; otherwise it points the user to the
     * app settings.
     */
    private void handleStorageDenied()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            showStoragePermissionInfo();
        } else
        {
            showSettingsSnackbar();
        }
    }

    /**
     * A new horizontal layout manager is set on each fetch. With stackFromEnd, the strip fills
     * from the end, so it opens at the last folder. updateUi runs afterwards so the counters match
     * the new data.
     */
    private void setupFolders(List<Folder> folders)
    {
        final LinearLayoutManager layoutManager =   new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        foldersRecycler.setLayoutManager(layoutManager);

        {
            layoutManager.setStackFromEnd(true);
        }

        imagePicker.setFolders(foldersRecycler, folders);
        updateUi();
    }

    /**
     * Replaces the grid contents, for example when a folder is tapped, then refreshes the done
     * button, limit marker and count.
     */
    private void showImages(List<Image> images)
    {
        imagePicker.setImages(images);
        updateUi();
    }

    /**
     * Must run before any camera or load call, since those go through presenter. onCreate calls it
     * in both modes before branching.
     */
    private void initPresenter()
    {
        permissionPrefs = new PermissionPreferences(this);
        presenter = new PickerPresenter(new ImageFileLoader(this));
        presenter.attachView(this);
    }

    /**
     * Creates the manager for the current orientation. Image taps are routed to
     * onSelectionAllowed, folder taps to onFolderSelected, and selection changes to
     * onSelectionChanged. With a limit of 1, the preview adapter is still created, so
     * refreshPreviews keeps working, but it is never attached to the preview strip.
     */
    private void setupPicker(PickerConfig config)
    {
        imagePicker = new PickerRecyclerManager(imagesRecycler, config, getResources().getConfiguration().orientation);
        imagePicker.setupAdapters(

                new OnImageClickListener()
                {
                    @Override
                    public boolean onImageClick(boolean newValue)
                    {
                        return onSelectionAllowed(newValue);
                    }
                },
                folder -> onFolderSelected(folder));

        imagePicker.setImageSelectedListener(images -> onSelectionChanged(config, images));


        if (getPickerConfig().getLimit() != 1)
        {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            previewsRecycler.setLayoutManager(layoutManager);
            layoutManager.setStackFromEnd(true);
        }

        // Starts with the manager's current selection; refreshPreviews pushes the updated list
        // after each change.
        previewAdapter = new PreviewAdapter(imagePicker.getSelectedImages(), new PreviewAdapter.OnRemoveListener()
        {
            @Override
            public void onRemove(int position, Image image)
            {
                // Removes the image from the manager's selection first, so the refreshed previews
                // and updateUi both see the shortened list.
                imagePicker.removeImage(image, position);
                refreshPreviews();
                updateUi();

            }
        });

        if (getPickerConfig().getLimit() != 1)
        {
            previewsRecycler.setAdapter(previewAdapter);
        }

    }

    /**
     * Looks up every view the rest of the activity uses, so it must run after setContentView and
     * before setupPicker.
     */
    private void bindViews(PickerConfig config)
    {
        adContainer=findViewById(R.id.admobNativeFrameContainer);

        mainView = findViewById(R.id.main);
        progressBar = findViewById(R.id.progress_bar);
        emptyText = findViewById(R.id.tv_empty_images);
        selectedCountText = findViewById(R.id.tv_images_selected);
        limitText = findViewById(R.id.tv_images_limit);
        imagesRecycler = findViewById(R.id.recyclerView);
        previewsRecycler = findViewById(R.id.recycler_view_previews);
        foldersRecycler = findViewById(R.id.recycler_view_folders);
        imagesSheet = findViewById(R.id.const_images_sheet);
        toolbar = findViewById(R.id.toolbar);
        doneButton = findViewById(R.id.iv_images_done);
        premiumIcon = findViewById(R.id.iv_images_premium);
        doneLayout = findViewById(R.id.ll_done);
        doneButton.setOnClickListener(this);
        // The toolbar is installed first, so that the action bar read next is the toolbar.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            final Drawable arrow = ContextCompat.getDrawable(this, R.drawable.ic_back);
            final int buttonColor = config.getArrowColor();

            // An arrow color of -1 leaves the back icon untinted; any other value tints it with
            // SRC_ATOP.
            if (buttonColor != -1 && arrow != null)
            {
                arrow.setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(arrow);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * The snackbar stays up until its action is tapped. The action opens this app's details screen
     * in system settings, with NO_HISTORY set so that screen is not kept in the back stack.
     * Nothing handles its result here; on return, onStart runs again and rechecks storage. Any
     * exception while starting the intent is only printed.
     */
    private void showSettingsSnackbar()
    {
        Snackbar.make(mainView, getString(R.string.permission_force_gallery),Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.permission_settings), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {
                    Uri packageUri = Uri.fromParts(getString(R.string.permission_package), getPackageName(), null);
                    Intent permissionSettings = new Intent();
                    permissionSettings.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    permissionSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    permissionSettings.setData(packageUri);
                    startActivityForResult(permissionSettings, requestCode);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        })
                .show();
    }
    /**
     * Kept as a field; a new builder is created each time the dialog is shown.
     */
    AlertDialog.Builder limitDialogBuilder;
    /**
     * "Proceed" opens SubscriptionActivity with request code 999, whose result can raise the limit
     * in onActivityResult; "Cancel" only closes the dialog. The button colors are set after show()
     * because AlertDialog buttons do not exist until the dialog has been created.
     */
    private void showLimitDialog()
    {
        limitDialogBuilder = new AlertDialog.Builder(activity,R.style.CustomRewardDialogStyle);
        limitDialogBuilder.setTitle("Limit Exceeded")
                .setMessage("Only limited images are allowed in free version")
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Intent intent = new Intent(activity, SubscriptionActivity.class);
                        startActivityForResult(intent,999);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {

            }
        });
        AlertDialog difirebaseInJunction = limitDialogBuilder.create();
        difirebaseInJunction.show();
        difirebaseInJunction.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorSelected));
        difirebaseInJunction.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorSelected));

    }

    /**
     * Tapping OK repeats the storage request with code 1000, so its outcome goes back through
     * onRequestPermissionsResult.
     */
    private void showStoragePermissionInfo()
    {
        Snackbar.make(mainView, getString(R.string.permission_info_gallery),Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.permission_ok), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ActivityCompat.requestPermissions(
                        ImagePickerActivity.this,
                        storagePermissions,
                        1000);
            }
        }).show();
    }

    /**
     * The value 0 is PackageManager.PERMISSION_GRANTED. When the permission is already held,
     * images load right away; otherwise the system dialog answers later in
     * onRequestPermissionsResult.
     */
    protected void requestStoragePermission()
    {
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == 0)
        {
            onStorageGranted();
        } else
        {
               ActivityCompat.requestPermissions(
                this,
                storagePermissions,
                1000);
        }
    }

    /**
     * Any load still running is aborted before a new one starts. Calls from the media observer and
     * from a permission grant can overlap.
     */
    public void loadImages()
    {
        final PickerConfig config = getPickerConfig();

        presenter.abortLoad();
        presenter.loadImages(
                config.getLoadMode(),
                config.getLoadFilter(),
                config.getLoadExclusions()
        );
    }

    /**
     * Invalidating the menu re-runs onPrepareOptionsMenu, which also sets the done views from
     * isShowDoneButton after this method. Here the done views are shown only while at least one
     * image is selected.
     */
    public void updateUi()
    {
        supportInvalidateOptionsMenu();

        if (imagePicker.getSelectedImages().size() < 1)
        {
            this.doneButton.setVisibility(View.INVISIBLE);
            this.doneLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.doneButton.setVisibility(View.VISIBLE);
            this.doneLayout.setVisibility(View.VISIBLE);
        }
// Over the limit without the purchase, the limit text and premium icon are shown. Over the limit
// with the purchase, neither view changes. Within the limit, the text is hidden and the green tick
// is shown. Exceptions here are only printed.
try {
    if (imagePicker.getSelectedImages().size()>config.getLimit())
{
    if (!new BillingPreferences(activity).isPurchased("REMOVE_ADS"))
    {
        limitText.setVisibility(View.VISIBLE);
        premiumIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_premium));

    }

}
else
{
    limitText.setVisibility(View.GONE);
    premiumIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_tick_green));

}
}
catch (Exception ex)
{
    ex.printStackTrace();
}
        Log.e("invalidateTitle", "invalidateTitle: "+imagePicker.getSelectedImages().size() );
        Log.e("invalidateTitle", "invalidateTitle: "+config.getLimit() );
        // The count text comes from the manager, not from the size computed above.
        selectedCountText.setText(imagePicker.getSelectionText());
    }

    public void onFolderSelected(Folder folder)
    {
        showImages(folder.getImages());
    }

    /**
     * The image click listener receives the manager's answer on whether the tap may change the
     * selection.
     */
    public boolean onSelectionAllowed(boolean newValue)
    {
        return imagePicker.selectImage(newValue);
    }


    /**
     * Wraps the base context with the saved locale before resources are first read.
     */
    @Override
    public void attachBaseContext(Context base)
    {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    /**
     * A NullPointerException is reported as missing images; any other throwable, or null, gives
     * "Unknown Error".
     */
    @Override
    public void showError(Throwable throwable)
    {
        String error;

        if (throwable != null && throwable instanceof NullPointerException)
        {
            error = "Images not exist";
        } else
        {
            error = "Unknown Error";
        }
        Toast.makeText(this,
                error,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Depends on previewAdapter from setupPicker, so it is only valid in picker mode.
     */
    public void refreshPreviews()
    {
        previewAdapter.setData(imagePicker.getSelectedImages());
    }

    /**
     * An empty list shows a toast and keeps the screen open. Otherwise the paths are collected in
     * list order, so two images produce a two-item list. The list is returned under
     * "INTENT_EXTRA_IMAGES" with RESULT_OK, and the activity finishes.
     */
    @Override
    public void finishPickImages(List<Image> images)
    {

        if (images.size()<1)
        {
            Toast.makeText(activity,
                    "Select atleast 1 images",
                    Toast.LENGTH_SHORT).show();
        }

        else {
           Log.e("getResult", "getResult ");

            ArrayList<String> imagePaths = new ArrayList<>();
            for (int i = 0; i < ((ArrayList) images).size(); i++) {
                imagePaths.add(images.get(i).getPath());
            }


            Intent intent = new Intent();
            intent.putStringArrayListExtra(
                    "INTENT_EXTRA_IMAGES",
                    imagePaths);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Previews and counters are refreshed on every change. When ConfigUtils.shouldReturn allows
     * auto-return and the selection is not empty, submitSelection runs at once, still subject to
     * its limit checks.
     */
    public void onSelectionChanged(PickerConfig config, List images)
    {
        refreshPreviews();
        updateUi();

        if (ConfigUtils.shouldReturn(config, false))
        {
            if (!images.isEmpty())
            {
                this.submitSelection();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 with RESULT_OK and a "goToStudio" extra is passed on to this activity's
        // caller, and the activity then finishes.
        if (requestCode == 101) {

            Log.e("onActivityResult", "Image Picker: "+requestCode+" : "+resultCode );


            if (resultCode == RESULT_OK) {
                Log.e("onActivityResult", "Image Picker: "+resultCode );


                if (data != null) {

                   if (data.hasExtra("goToStudio"))
                {
                    setResult(Activity.RESULT_OK,new Intent().putExtra("goToStudio","goToStudio"));
                    finish();
                }
                }
            }



        }
        // Request 2000 is the camera: the picture it took is handed back as the pick.
        if (requestCode == 2000 && resultCode == RESULT_OK)
        {
            presenter.finishCaptureImage();
        }
        // Subscription result: it needs a "GOT_RESULT" extra equal to "subscribed" and the
        // purchase recorded in BillingPreferences.
        if (requestCode == 999 && resultCode == RESULT_OK)
        {
            if (data != null)
            {
               if (data.getStringExtra("GOT_RESULT").equals("subscribed"))
                {
                    Log.e("onActivityResult",  "subscribed" );
                    if (new BillingPreferences(activity).isPurchased("REMOVE_ADS"))
                    {
                        // The new limit is 100 minus the stored image count, capped at 40. A count
                        // of 75 gives 25; a count of 10 gives 90, which is capped to 40. It is
                        // written to the cached config, so later submitSelection and updateUi
                        // calls use it.
                        int current = new BillingPreferences(activity).getImageCount();
                        int newCount = 100 - current;
                        if (newCount>40)
                            newCount=40;
                        limitText.setVisibility(View.GONE);
                        premiumIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_tick_green));
                        config.setLimit(newCount);
                        Log.e("onActivityResult",  "newCount: "+newCount);
                        Log.e("onActivityResult",  "configLimit: "+config.getLimit() );

                    }
                }

            }

        }



    }

    /**
     * In camera mode the default back behavior applies. Otherwise the manager decides whether back
     * is handled inside the picker; only when it calls onFinish does the activity end with
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed()
    {
        if (cameraMode) super.onBackPressed();
        else
        {
            imagePicker.handleBack(new OnBackAction()
            {
                @Override
                public void onFinish()
                {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    /**
     * Only the done button is registered with this listener; it runs the same checks as an
     * auto-return.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.iv_images_done)
        {
            submitSelection();

        }

    }

    /**
     * Passes the new orientation to the manager so the image grid can adjust its layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        imagePicker.changeOrientation(newConfig.orientation);
    }

    /**
     * Order matters: the saved language is applied before any view inflation. initPresenter runs
     * before the camera or picker branch. setTheme precedes setContentView, bindViews precedes
     * setupPicker, and both animations run last on the bound views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity=  this;
        analytics = ((MyApplication) getApplication()).getTracker();

        final String language = getSavedLanguage();
        final Configuration configuration = getBaseContext().getResources().getConfiguration();

        // Applied only when a language is saved and differs from the current one. For example, a
        // saved "fr" on an "en" configuration updates the resources to French.
        if (!language.equals("") && !configuration.locale.getLanguage().equals(language))
        {
            final Resources resources = getResources();
            final DisplayMetrics metrics = resources.getDisplayMetrics();
            final Configuration conf = resources.getConfiguration();

            conf.setLocale(new Locale(language.toLowerCase()));
            resources.updateConfiguration(conf, metrics);
        }

        final Intent intent = getIntent();
        // Without extras there is no config to read, so the activity logs and closes.
        if (intent == null || intent.getExtras() == null)
        {
            logger.error("This should not happen. Please open an issue!");
            finish();
        } else
        {
            cameraMode = getIntent().hasExtra(CameraOnlyConfig.class.getSimpleName());

            initPresenter();
            if (cameraMode)
            {
                checkCameraPermission();
            } else
            {
                final PickerConfig config = getPickerConfig();

                // The theme has to be set before setContentView for the inflated layout to use it.
                setTheme(config.getTheme());

                setContentView(R.layout.activity_image_picker);
                bindViews(config);
                if (!new BillingPreferences(activity).isPurchased("REMOVE_ADS"))
                {
                    loadNativeAd();
                }

                setupPicker(config);

                slideInFolders();
                slideUpSheet();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("LAUNCH");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.ss_image_picker_menu, menu);
        return true;
    }

    /**
     * The presenter may be null if onCreate finished early. Aborting and detaching keeps late load
     * results from reaching a destroyed view. The handler's pending callbacks are dropped too.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (presenter != null)
        {
            presenter.abortLoad();
            presenter.detachView();
        }

        if (mediaObserver != null)
        {
            getContentResolver().unregisterContentObserver(mediaObserver);
            mediaObserver = null;
        }

        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * menu_done is consumed without action; onPrepareOptionsMenu always hides it, and the done
     * views handle submission instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();

        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_done)
        {
            return true;
        } else if (id == R.id.menu_camera)
        {
            checkCameraPermission();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The camera item follows the config's isShowCamera. The done item is hidden and the done
     * views are set from isShowDoneButton, so they are GONE rather than INVISIBLE when the manager
     * says no.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        final MenuItem cameraItem = menu.findItem(R.id.menu_camera);
        if (cameraItem != null)
        {
            cameraItem.setVisible(getPickerConfig().isShowCamera());
        }

        final MenuItem doneItem = menu.findItem(R.id.menu_done);
        if (doneItem != null)
        {
            doneItem.setVisible(false);
            if (imagePicker.isShowDoneButton())
            {
                doneButton.setVisibility(View.VISIBLE);
                doneLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                doneButton.setVisibility(View.GONE);
                doneLayout.setVisibility(View.GONE);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1000 with a non-denied first result counts as a storage grant. A
        // camera grant (code 24) starts the camera; every other result goes to handleStorageDenied.
        if (requestCode == 1000 && grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_DENIED)
        {
            onStorageGranted();
        }
        else if (requestCode == 24)
        {
            // A denied or empty camera result does nothing here.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startCamera();
        }
        else
        {
            handleStorageDenied();
        }
    }

    /**
     * Restores the camera module saved in onSaveInstanceState under the same key, so the presenter
     * keeps its camera state across recreation.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        final Serializable currentCameraMode = savedInstanceState.getSerializable("Key.InterfaceCameraModule");
        presenter.setCameraModule((CameraModule) currentCameraMode);

    }

    /**
     * Sends a screen view to analytics on every resume, not only on the first display.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        analytics.setScreenName("Activity==> ImagePickerctivity");
        analytics.send(new ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("Key.InterfaceCameraModule", presenter.getCameraModule());

    }

    /**
     * In picker mode the handler is created once and reused. A new observer is registered on each
     * start, for changes to the external images URI itself, not its descendants. Storage is then
     * checked, so each return to the foreground reloads images when the permission is granted.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if (!cameraMode)
        {
            if (handler == null) handler = new Handler();
            mediaObserver = new ContentObserver(handler)
            {
                @Override
                public void onChange(boolean selfChange)
                {
                    loadImages();
                }
            };

            getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);

            if (!cameraMode) requestStoragePermission();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The observer of this start is released, so the next start registers the only one.
        if (mediaObserver != null)
        {
            getContentResolver().unregisterContentObserver(mediaObserver);
            mediaObserver = null;
        }
    }

    /**
     * Hides both the progress bar and the grid so only the empty message is visible.
     */
    @Override
    public void showEmpty()
    {
        progressBar.setVisibility(View.GONE);
        imagesRecycler.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * The progress bar and the grid are shown exclusively: show=true displays the spinner and
     * hides the grid, false does the reverse. The empty text is hidden either way.
     */
    @Override
    public void showLoading(boolean show)
    {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        imagesRecycler.setVisibility(!show ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    /**
     * Folders are set first, then the image grid is filled; both steps refresh the counters.
     */
    @Override
    public void showFetchCompleted(List<Image> images, List<Folder> folders)
    {
        setupFolders(folders);
        showImages(images);
    }

    /**
     * Slides the images sheet up with a decelerating finish; onCreate calls it once after the
     * folder animation.
     */
    public void slideUpSheet()
    {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_up);
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        animation.setInterpolator(interpolator);
        imagesSheet.startAnimation(animation);
    }

}
