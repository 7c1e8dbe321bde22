/*
 * Lets the user restyle one photo with preset filters and brightness and contrast sliders, then
 * hands the edited image back. onCreate picks the source image and stores it in the static temp:
 * either the single camera shot or the collection entry at pos. It also starts twelve
 * ProcessingImage tasks, and their thumbnails fill the filter strip once all have finished.
 * Picking a filter runs onFilterSelected, which resets the sliders and has applyFilter put a
 * filtered copy into temp and show it through Glide. Slider moves redraw ivCroped from temp
 * without reassigning it, so adjustments sit on top of the last filter, and Done writes the shown
 * bitmap into CameraActivity.bitmapsList.
 */
package com.evlera.cameraview.demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.utils.AdjustBitmapEffects;
import com.evlera.cameraview.utils.FilterAdapter;
import com.evlera.cameraview.utils.FilterData;
import com.evlera.cameraview.utils.FilterItem;
import com.evlera.cameraview.utils.VerticalSlider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.belrivio.firebase.utils.TinyDB;
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the Done and Back buttons and as the FilterAdapter callback,
 * whose onFilterSelected starts a filter change.
 */
public class EffectsActivity extends AppCompatActivity implements View.OnClickListener, FilterAdapter.AdapterCallback {
    FrameLayout frameLayoutMain;
    private RelativeLayout progressbarlay;
    private FrameLayout frameDisplay;
    private TextView tv_mode;
    private TextView tv_percentage;
    private AppCompatImageView bright_img;
    private AppCompatImageView contrast_img;
    private RecyclerView filterRecyclerView;
    private ImageView ivCroped;
    RelativeLayout parent;
    private LinearLayout progressPercentage;
    /**
     * One filtered thumbnail per ProcessingImage task, given to FilterAdapter together with
     * filtersList once all twelve tasks have finished.
     */
    List<Bitmap> filtersThumbnails;
    Context context;
    /**
     * Index of the edited image in the collection list, read from the "FLAG_POSITION" extra with 0
     * as the default; a value of -1 is treated as having no position.
     */
    private int pos;
    private VerticalSlider seekbar_brightness;
    private VerticalSlider seekbar_contrast;
    /**
     * Number of thumbnail tasks finished so far; onPostExecute builds the strip when it reaches 12
     * and then sets it back to 0.
     */
    int count;
    private ArrayList<FilterItem> filtersList;
    private FilterAdapter filtersAdapter;
    public Bitmap umbralization;
    /**
     * Base image for display. applyFilter replaces it, applyAdjustments only reads it, and onClick
     * overwrites it with the shown result. Being static, it is shared across instances and
     * outlives this activity.
     */
    public static Bitmap temp;
    /**
     * For slider progress from 0 to 1, contrast runs from 0 to 2 with 1 as neutral, and brightness
     * runs from -50 to 50 with 0 as neutral.
     */
    private float contrastValue, brightnessValue;
    private static String TAG = "EffectsActivity";

    /**
     * These starting values are the ones the sliders give at their 0.5 starting position, so the
     * first draw shows the image unchanged.
     */
    public EffectsActivity() {
        this.pos = 0;
        this.contrastValue = 1f;        // Initial Value
        this.brightnessValue = 0;       // Initial Value
        this.count = 0;
    }

    /**
     * Shows the progress overlay first; setFilter's Glide listener hides it again. The sliders are
     * reset so an old adjustment isn't carried over onto the new filter.
     */
    @Override
    public void onFilterSelected() {
        progressbarlay.setVisibility(View.VISIBLE);
        resetAdjustments();
        applyFilter();
    }

    /**
     * Reads the selected filter as an int code from CollectionImagesActivity.FILTER through the
     * filters map. An unmapped code yields null, the switch then throws a NullPointerException,
     * and the catch logs it while temp stays as it was. Each filter starts from the unfiltered
     * source, so filters never stack.
     */
    public void applyFilter() {
        try {
            filters filter = filters.valueOf(CollectionImagesActivity.FILTER);
            final Bitmap bitmap;
            // Uses the camera shot when the camera list holds exactly one image, otherwise the
            // collection image at pos. copy() makes a new mutable RGB_565 bitmap, so the stored
            // image is left as it is.
            if (CameraActivity.bitmapsList.size() == 1)
                bitmap = Bitmap.createBitmap(CameraActivity.bitmapsList.get(0).getImage().copy(Bitmap.Config.RGB_565, true));
            else
                bitmap = Bitmap.createBitmap(CollectionImagesActivity.collectionBitmapsList.get(pos).getImage().copy(Bitmap.Config.RGB_565, true));
            // Each constant's value is the filterPhoto code it applies, the code its strip
            // thumbnail was made with. Keep both in step when adding a filter.
            switch (filter) {
                // Original shows the plain copy, with no filterPhoto call.
                case Original:
                    temp = bitmap;
                    setFilter();

                    break;
                case HDR:
                    temp = PhotoProcessing.filterPhoto(bitmap, 11);
                    setFilter();
                    break;
                case BlackWhite:
                    temp = PhotoProcessing.filterPhoto(bitmap, 6);
                    setFilter();
                    break;
                case Testino:
                    temp = PhotoProcessing.filterPhoto(bitmap, 3);
                    setFilter();
                    break;
                case XPro:
                    temp = PhotoProcessing.filterPhoto(bitmap, 4);
                    setFilter();
                    break;
                case Retro:
                    temp = PhotoProcessing.filterPhoto(bitmap, 5);
                    setFilter();
                    break;
                case Ansel:
                    temp = PhotoProcessing.filterPhoto(bitmap, 2);
                    setFilter();
                    break;
                case Sepia:
                    temp = PhotoProcessing.filterPhoto(bitmap, 7);
                    setFilter();
                    break;
                case Cyano:
                    temp = PhotoProcessing.filterPhoto(bitmap, 8);
                    setFilter();
                    break;
                case Georgia:
                    temp = PhotoProcessing.filterPhoto(bitmap, 9);
                    setFilter();
                    break;
                case Sahara:
                    temp = PhotoProcessing.filterPhoto(bitmap, 10);
                    setFilter();
                    break;
                case Instafix:
                    temp = PhotoProcessing.filterPhoto(bitmap, 1);
                    setFilter();
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Both listener callbacks return false, so Glide still sets the result or the error on
     * ivCroped itself. The overlay is hidden 1000 ms after the image is ready, or right away if
     * loading fails.
     */
    private void setFilter() {
        Glide.with(context)
                .load(temp)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressbarlay.setVisibility(View.GONE);
                        Log.e("setFilter: ", "onLoadFailed");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e("GlideSetFilter: ", "onResourceReady");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressbarlay.setVisibility(View.GONE);
                            }
                        }, 1000);
                        return false;
                    }
                })
                .into(ivCroped);
    }

    /**
     * Sliders at 0.5 map back to the neutral values: brightness 0.5*100-50 gives 0, and contrast
     * 2*0.5 gives 1.
     */
    private void resetAdjustments() {
        contrastValue = 1f;
        brightnessValue = 0;
        seekbar_brightness.setProgress(0.5f);
        seekbar_contrast.setProgress(0.5f);
    }

    @SuppressLint("StaticFieldLeak")
    private final class ProcessingImage extends AsyncTask<Integer, Void, Bitmap> {
        private Bitmap srcBitmap;

        protected Bitmap doInBackground(Integer... params) {
            // onCreate passes 0 to 11, so modeId matches the value of the filters constant with
            // the same ordinal.
            int modeId = params[0].intValue();
            if (!(this.srcBitmap == null || this.srcBitmap.isRecycled())) {
                this.srcBitmap.recycle();
            }
            Bitmap bitmap = null;
            // In the single camera case the thumbnail is made from PicturePreviewActivity.temp,
            // not from the image in the camera list.
            if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() > 0 && CameraActivity.bitmapsList.get(0).getImage() != null && CameraActivity.bitmapsList.size() == 1) {
                try {
                    if (PicturePreviewActivity.temp != null) {
                        // Scales to a fixed 300x300 whatever the aspect ratio; true turns on
                        // bilinear filtering.
                        bitmap = Bitmap.createScaledBitmap(PicturePreviewActivity.temp, 300, 300, true);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else if (pos != -1) {
                bitmap = Bitmap.createScaledBitmap(CollectionImagesActivity.collectionBitmapsList.get(pos).getImage(), 300, 300, true);
            }
            if (bitmap != null) {
                this.srcBitmap = Bitmap.createBitmap(bitmap.copy(Bitmap.Config.RGB_565, true));
            }
            Bitmap enlargedBitmapContainingFilteredThumbnail = PhotoProcessing.filterPhoto(this.srcBitmap, modeId);
            // Added on the background thread. execute() uses the platform's default serial
            // executor, so tasks run one after another in submission order and index i holds the
            // thumbnail for mode i.
            filtersThumbnails.add(enlargedBitmapContainingFilteredThumbnail);
            return enlargedBitmapContainingFilteredThumbnail;
        }


        /**
         * Counts finished tasks. When all 12 are done the adapter is built with their thumbnails,
         * and count goes back to 0.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                // onPostExecute runs on the main thread, so count is only changed there.
                count = count + 1;
                if (filtersList != null && filtersThumbnails != null) {
                    // The collection branch is checked first, so it wins whenever the collection
                    // list is non-empty. onCreate uses the same order when it launches the tasks.
                    if (CollectionImagesActivity.collectionBitmapsList != null && CollectionImagesActivity.collectionBitmapsList.size() > 0 && count == 12) {
                        count = 0;
                        filtersAdapter = new FilterAdapter(EffectsActivity.this, filtersList, filtersThumbnails);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(EffectsActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        filterRecyclerView.setLayoutManager(mLayoutManager);
                        filterRecyclerView.setAdapter(filtersAdapter);

                        // Once the strip is built, the preview goes back to the unfiltered
                        // collection image at pos.
                        Glide.with(context).load(CollectionImagesActivity.collectionBitmapsList.get(pos).getImage()).into(ivCroped);
                    } else if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() == 1 && CameraActivity.bitmapsList.get(0).getImage() != null) {
                        // Same strip setup for the single camera shot, showing that unfiltered
                        // image afterwards.
                        if (count == 12) {
                            count = 0;
                            filtersAdapter = new FilterAdapter(EffectsActivity.this, filtersList, filtersThumbnails);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(EffectsActivity.this, LinearLayoutManager.HORIZONTAL, false);
                            filterRecyclerView.setLayoutManager(mLayoutManager);
                            filterRecyclerView.setAdapter(filtersAdapter);

                            Glide.with(context).load(CameraActivity.bitmapsList.get(0).getImage()).into(ivCroped);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each value is a filter code. It is used as the thumbnail modeId and as the FILTER int that
     * applyFilter reads, and codes 0 to 11 match thumbnail list indexes.
     */
    public enum filters {
        Original(0),
        Instafix(1),
        Ansel(2),
        Testino(3),
        XPro(4),
        Retro(5),
        BlackWhite(6),
        Sepia(7),
        Cyano(8),
        Georgia(9),
        Sahara(10),
        HDR(11);

        // Reverse-lookup map for getting a filter from its value
        private static Map<Integer, filters> map = new HashMap<>();
        private int value;

        static {
            // Static initializers run in textual order (constants, then map, then this block), so
            // map already exists here. A duplicate value would overwrite the earlier entry.
            for (filters filter : filters.values()) {
                map.put(filter.value, filter);
            }
        }

        filters(int value) {
            this.value = value;
        }

        /**
         * Overloads the built-in valueOf(String) by its parameter type. It returns null for codes
         * outside 0 to 11; for example, valueOf(12) gives null.
         */
        public static filters valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_croped_preview);
        try {
            context = this;
            // Without the extra, pos stays 0, the first collection image.
            if (getIntent() != null)
                pos = getIntent().getIntExtra("FLAG_POSITION", 0);

            progressbarlay = findViewById(R.id.progressbarlay);
            frameDisplay = findViewById(R.id.frame_display);
            frameLayoutMain = findViewById(R.id.frameLayoutMain);
            tv_mode = findViewById(R.id.tv_mode);
            tv_percentage = findViewById(R.id.tv_percentage);
            bright_img = findViewById(R.id.bright_img);
            contrast_img = findViewById(R.id.contrast_img);
            ivCroped = findViewById(R.id.iv_croped);
            parent = findViewById(R.id.parent);

            findViewById(R.id.cropDone).setOnClickListener(this);
            findViewById(R.id.cropBack).setOnClickListener(this);
            filterRecyclerView = findViewById(R.id.horizontalRecycleview);
            filtersList = new ArrayList<>();

            TinyDB tinyDB = new TinyDB(context);
            // The native ad is requested only when the stored "REMOVE_ADS" flag is false.
            if (!tinyDB.getBoolean("REMOVE_ADS")) {
                loadNativeAdvanceAdMain();
            }

            // The loop runs over drawableArray's length, so nameArray must be at least as long.
            for (int i = 0; i < FilterData.drawableArray.length; i++) {
                filtersList.add(new FilterItem(
                        FilterData.nameArray[i],
                        FilterData.drawableArray[i]));
            }
            filtersThumbnails = new ArrayList<>();
            if (CollectionImagesActivity.collectionBitmapsList != null && CollectionImagesActivity.collectionBitmapsList.size() > 0) {
                // Twelve launches, one per filter code 0 to 11. onPostExecute waits for exactly
                // this count before building the strip.
                for (int i = 0; i < 12; i++) {
                    try {
                        new ProcessingImage().execute(i);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            } else if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.get(0).getImage() != null && CameraActivity.bitmapsList.size() == 1) {
                for (int i = 0; i < 12; i++) {
                    try {
                        new ProcessingImage().execute(i);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // This is outside the try, so temp still gets its source image even if the setup above
        // threw. The single camera shot takes precedence here, as it does in applyFilter.
        if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() > 0 && CameraActivity.bitmapsList.get(0).getImage() != null && CameraActivity.bitmapsList.size() == 1) {
            temp = PicturePreviewActivity.temp;
        } else {
            if (pos != -1) {
                if (CollectionImagesActivity.collectionBitmapsList != null) {
                    temp = CollectionImagesActivity.collectionBitmapsList.get(pos).getImage();
                }
            }
        }

        // These lookups are also outside the try. applyAdjustments draws temp with the neutral
        // values before any listener is attached.
        progressPercentage = findViewById(R.id.progressPercentage);
        seekbar_brightness = findViewById(R.id.seekbar_brightness);
        seekbar_contrast = findViewById(R.id.seekbar_contrast);
        applyAdjustments();
        seekbar_contrast.setProgress(0.5f);
        seekbar_brightness.setProgress(0.5f);
        seekbar_brightness.setOnSliderProgressChangeListener(new VerticalSlider.OnProgressChangeListener() {
            @Override
            public void onProgress(float progress) {
                bright_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_brightness_filled));

                // Maps progress to -50..50; for example, 0.8 gives 30 and 0.2 gives -30.
                brightnessValue = (progress * 100) - 50;

                tv_mode.setText(context.getResources().getString(R.string.brightness));
                // Shows whole percent; for example, progress 0.734 shows "73 %".
                tv_percentage.setText(Math.round(progress * 100) + " %");

                applyAdjustments();
            }

            @Override
            public void onProgressStart(float progress) {
                showSelectedViews();
                bright_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_brightness_filled));
                Log.e("onProgressStart", "onProgressStart CALLED");
            }

            @Override
            public void onProgressStop(float progress) {
                hideSelectedViews();
                Log.e("onProgressStop", "onProgressStop CALLED");
            }
        });

        seekbar_contrast.setOnSliderProgressChangeListener(new VerticalSlider.OnProgressChangeListener() {
            @Override
            public void onProgress(float progress) {
                contrast_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_contrast_filled));

                // Maps progress to 0..2; for example, 0.8 gives 1.6.
                contrastValue = 2 * progress;

                tv_mode.setText(context.getResources().getString(R.string.contrast));
                tv_percentage.setText(Math.round(progress * 100) + " %");

                // Only redraws when contrastValue is above 0.6. A lower value is still stored and
                // is applied on the next brightness move.
                if (progress > 0.3) {
                    applyAdjustments();
                }
            }

            @Override
            public void onProgressStart(float progress) {
                contrast_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_contrast_filled));
                showSelectedViews();
            }

            @Override
            public void onProgressStop(float progress) {
                hideSelectedViews();
            }
        });
    }

    private void showSelectedViews() {
        progressPercentage.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the outline icons for both sliders, whichever one was dragged.
     */
    private void hideSelectedViews() {
        progressPercentage.setVisibility(View.GONE);
        bright_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_brightness));
        contrast_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_contrast));
    }

    /**
     * Draws an adjusted bitmap into ivCroped while temp keeps the base image, so each call starts
     * from the same base. It does nothing if temp or ivCroped is null.
     */
    private void applyAdjustments() {
        if (temp != null) {
            if (ivCroped != null) ivCroped.setImageBitmap(AdjustBitmapEffects.getInstance().changeBitmapContrastBrightness(temp, contrastValue, brightnessValue));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the Done button that onClick disabled, for example when returning from
        // SaveCollectionImagesActivity.
        findViewById(R.id.cropDone).setEnabled(true);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.cropDone) {
            // Disabled before any work so repeated taps can't save twice; onResume turns it back
            // on.
            findViewById(R.id.cropDone).setEnabled(false);
            if (ivCroped != null) {
                if (ivCroped.getDrawable() != null) {
                    // Takes the displayed bitmap, which includes both the filter and the slider
                    // adjustments.
                    temp = imageViewBitmap();
                }
            }
            if (temp != null) {
                // Single camera shot: replaces entry 0 and opens the save screen while this
                // activity stays open.
                if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() == 1 && CameraActivity.bitmapsList.get(0) != null && CameraActivity.bitmapsList.get(0).getImage() != null) {
                    CameraActivity.bitmapsList.set(0, new BitmapModel(temp));
                        startActivity(new Intent(context, SaveCollectionImagesActivity.class));
                } else {
                    try {
                        if (pos != -1) {
                            // Multi-image case: replaces the entry at pos and returns pos under
                            // the "returnIntent" extra with RESULT_OK.
                            if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() > 1) {
                                CameraActivity.bitmapsList.set(pos, new BitmapModel(temp));
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("returnIntent", pos);
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (v.getId() == R.id.cropBack) {
            // Setting both codes to 0 (Original) means the next visit starts unfiltered. Leaving
            // this way discards the edit.
            CollectionImagesActivity.FILTER = 0;
            PicturePreviewActivity.FILTER = 0;
            finish();
        }
    }

    /**
     * The drawable must be a BitmapDrawable, otherwise the cast throws a ClassCastException.
     */
    private Bitmap imageViewBitmap() {
        return ((BitmapDrawable) ivCroped.getDrawable()).getBitmap();
    }

    @Override
    public void onBackPressed() {
        // Same reset and exit as the Back button.
        CollectionImagesActivity.FILTER = 0;
        PicturePreviewActivity.FILTER = 0;
        finish();
    }

    private void loadNativeAdvanceAdMain() {
        try {
            Log.e("frameLayoutMain", "frameLayoutMain here: " + context.getResources()
                    .getString(R.string.ADMOB_ADVANCED_NATIVE_EFFECTS_ACTIVTY_UNIT_ID));
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources()
                .getString(R.string.ADMOB_ADVANCED_NATIVE_EFFECTS_ACTIVTY_UNIT_ID));
            // A loaded ad replaces whatever frameLayoutMain currently holds.
            builder.forUnifiedNativeAd(unifiedNativeAd -> {
                if (context != null) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) this.getLayoutInflater().inflate(R.layout.native_advance_text_add_sign, null);
                    populateUnifiedNativeAdViewMain(unifiedNativeAd, adView);
                    frameLayoutMain.removeAllViews();
                    frameLayoutMain.addView(adView);
                    Log.e("frameLayoutMain", "frameLayoutMain here");
                } else {
                    Log.e("frameLayoutMain", "frameLayoutMain here null");
                }
            });
            // Default video options; they are passed on only so the native ad options carry them.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            builder.withNativeAdOptions(adOptions);
            // The failure callback is empty, so a failed load leaves the container unchanged.
            AdLoader adLoader = builder.
                    withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                        }
                    }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("shr", "ad crash : " + e.toString());
        }
    }

    private void populateUnifiedNativeAdViewMain(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        // INVISIBLE keeps the button's layout space when there is no call to action.
        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }

        // Without an icon, the icon view keeps the visibility set in the layout.
        if (unifiedNativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(unifiedNativeAd);

        VideoController vc = unifiedNativeAd.getVideoController();

        // Video callbacks are only registered for ads with video content; onVideoEnd just calls
        // super.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }


}
