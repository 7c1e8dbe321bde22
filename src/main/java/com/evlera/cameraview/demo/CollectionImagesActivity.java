/*
 * Shows a batch of page bitmaps as a horizontally snapping pager and lets the user delete, flip,
 * rotate, crop or filter the page in view before moving on to SaveCollectionImagesActivity. The
 * pages live in the list shared with CameraActivity, and every edit goes through notifyFilter,
 * which swaps the BitmapModel at the current index. The scroll listener keeps that index current,
 * and a drag resets the filter, rotation and flip state. Crop and effects open other screens
 * (requests 302 and 303), and their results redraw or re-edit the page. Saving spends batch
 * credits; with none left, rewarded videos from Unity, then AdMob, can earn more.
 */
package com.evlera.cameraview.demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.utils.FilterAdapter;
import com.evlera.cameraview.utils.FilterData;
import com.evlera.cameraview.utils.FilterItem;
import com.evlera.cameraview.utils.ScreenOverlayHelper;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.belrivio.firebase.utils.TinyDB;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CollectionImagesActivity extends AppCompatActivity implements View.OnClickListener, FilterAdapter.AdapterCallback {
    /**
     * Effect code for the page in view, which applyFilter turns into a constant with
     * filters.valueOf. 0 is Original, and a drag toward another page sets it back to 0. It is
     * static, so the value outlives this activity instance.
     */
    public static int FILTER;
    private static String TAG = "CollectionImages";
    /**
     * After initViews it refers to the same list object as CameraActivity.bitmapsList. Edits made
     * through notifyFilter and deletions in removeAt are therefore visible to anything else that
     * reads that list.
     */
    public static List<BitmapModel> collectionBitmapsList;
    public static Bitmap temp;
    private AppCompatActivity activity;
    private AppCompatTextView btnDel, btnFilter, btnCrop, btnRotate, btnFlip;
    AppCompatImageView btnBack, btnDone;
    private Context context;
    /**
     * activityStatus "id_card_activity" switches the screen to single-card editing. Delete and the
     * credits label are hidden, and Done and back return a result instead of opening the save
     * screen. flagStatus is only passed on to the crop screen.
     */
    private String activityStatus, flagStatus;
    private RecyclerView recyclerView;
    private ImagesRecyclerViewAdapter recyclerViewAdapter;
    private Toolbar toolbar;
    private ArrayList<FilterItem> filtersList;
    /**
     * Scratch bitmaps for applyFilter. Both start as RGB_565 copies of the page in view, and the
     * filtered copy is written back through notifyFilter.
     */
    Bitmap thumbnail1 = null;
    Bitmap thumbnail2 = null;
    private boolean FLAG_FILTER = false;
    /**
     * True after an odd number of Flip taps on the page in view; addItem mirrors the page again
     * when it is set. A drag clears it.
     */
    private boolean isFlipped = false;
    /**
     * Quarter turns applied to the page in view, kept in 0..3. Rotate steps it 0, 1, 2, 3, then
     * back to 0, so four taps are a full 360 degrees. addItem reads it to redo the rotation after
     * a crop.
     */
    private int quarterTurns = 0;
    private RelativeLayout progressbarlay;
    private TextView tv_batch_mode, progress_text;
    /**
     * Counts editing actions toward the next interstitial. showInterstitialAd shows one on the
     * third call and resets the count to 0.
     */
    private int adCounter = 0;
    /**
     * Remote-config choice of ad network, "facebook" by default. Any other value loads the AdMob
     * interstitial first. Only "facebook" and "google" trigger the fallback to the other network
     * when a load fails.
     */
    private String priority;

    //ads
    private boolean disableBackPress;
    /**
     * The Unity readiness poll. It is kept in a field so onBackPressed and onDestroy can take it
     * off handler.
     */
    private Runnable runnable;

    //facebook interstitial ads
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private InterstitialAdListener interstitialAdListener;

    //admob interstitial ads
    private InterstitialAd admobInterstitialAd;

    private int admobCounter;
    /**
     * Failed AdMob rewarded loads in this activity instance.
     */
    private int admobRewardedErrorCounter;
    /**
     * Number of one-second polls made so far for the Unity placement. It is reset to 0 when the ad
     * is shown or when polling gives up at 15.
     */
    private int unityCounter;
    private boolean isUnityAdsError;
    boolean unityAdInterrupted;

    //admob rewarded ad
    private RewardedAd rewardedAd;
    /**
     * Set by onUserEarnedReward and read once in onRewardedAdClosed, which picks between crediting
     * points and the fail path.
     */
    private boolean rewardEarned;
    private Handler handler;
    private IUnityAdsListener unityAdsListener;
    /**
     * Index of the page in view, updated by the scroll listener and by the effects result. Read it
     * through getCurrentPosition, which turns -1 into 0.
     */
    int cuurentPosition = 0;


    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_images);
        this.context = CollectionImagesActivity.this;
        // The ad network priority is read before any ad code runs, because the ad loads below and
        // the fallbacks compare against it.
        priority = SharedPreferencesHelper.getInstance().getRemoteConfigValue(this.context, "KEY_PRIORITY", "facebook");

        // Showing screen first help
        if (!ScreenOverlayHelper.getInstance().GET_SHOWCASE_DISPLAYED(this.context, "KEY_COLLECTION_IMAGES_SCREEN")) {
            showScreenHelp();
        }

        // Must run before the layout manager is set, because it looks up recyclerView. It also
        // fills collectionBitmapsList and attaches the adapter.
        initViews();


        // Horizontal and not reversed, so position 0 is the leftmost page and
        // findFirstVisibleItemPosition gives the page at the left edge.
        final LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);

        // PagerSnapHelper settles each scroll on a single full page. When the scroll is idle, the
        // first visible item is therefore the page being edited.
        SnapHelper snapHelper = new PagerSnapHelper();

        snapHelper.attachToRecyclerView(recyclerView);

        // Initialize ads
        if (!new TinyDB(this.context).getBoolean("REMOVE_ADS")) {
            if (priority.equalsIgnoreCase("facebook")) {
                fbInterstitialAdLoad();
            } else {
                admobInterstitialAddLoad();
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                // A drag starts leaving the page, so the filter button goes back to its unselected
                // look and FILTER returns to 0 (Original). The next page then starts with no
                // filter of its own.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters, 0, 0);
                    btnFilter.setTextColor(getResources().getColor(R.color.iconscolor));
                    Log.e("newState", newState+" : "+getCurrentPosition());
                    FILTER = 0;
                    // Rotation and mirroring belong to the page left behind too.
                    quarterTurns = 0;
                    isFlipped = false;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // After the snap settles, this is the page that later edits target. With no
                    // items it is RecyclerView.NO_POSITION (-1), which getCurrentPosition maps to
                    // 0.
                    int position = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                    setCuurentPosition(position);
                }
            }

            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                // Tracks the position during the scroll as well. While two pages share the view,
                // the left one is the first visible and counts as current.
                int position = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                setCuurentPosition(position);
            }
        });

    }

    /**
     * initialize variables and objects here
     */
    private void initViews() {
        tv_batch_mode = findViewById(R.id.tv_batch_mode);
        if (getIntent() != null) {
            // Both extras may be absent. A null activityStatus means a normal batch, and onResume
            // then refreshes the credits label.
            flagStatus = getIntent().getStringExtra("FLAG_STATUS");
            activityStatus = getIntent().getStringExtra("ACTIVITY_STATUS");
            // In ID card mode a page cannot be deleted and credits are not shown, because Done
            // returns to the caller without spending any.
            if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                findViewById(R.id.btnDel).setVisibility(View.GONE);
                tv_batch_mode.setVisibility(View.GONE);
            } else {
                // The label text is followed by the current credit count. For example, with 5
                // credits it reads "<label> 5".
                tv_batch_mode.setText(context.getResources().getString(R.string.remaining_batch_mode_credits_5) + " " + SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context));
            }
        }
        // A PDF that the reader's edit sends: its pages become the pages of the batch.
        if (getIntent() != null && getIntent().getStringExtra("PDF_PATH") != null) {
            // Must come before the reference is taken below. loadPdfPages assigns new lists to
            // CameraActivity, and a reference taken earlier would keep pointing at the old list.
            loadPdfPages(new File(getIntent().getStringExtra("PDF_PATH")));
        }
        collectionBitmapsList = CameraActivity.bitmapsList;

        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar with its title cleared, so only the layout's own
        // views show on it.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(null);
        }
        this.progressbarlay = findViewById(R.id.progressbarlay);
        this.progress_text = findViewById(R.id.progress_text);
        recyclerView = findViewById(R.id.recyclerImageCollection);
        btnCrop = findViewById(R.id.btnCrop);
        btnFlip = findViewById(R.id.btnFlip);
        btnRotate = findViewById(R.id.btnRotate);
        btnDone = findViewById(R.id.btnDone);
        btnBack = findViewById(R.id.btnBack);
        btnDel = findViewById(R.id.btnDel);
        btnFilter = findViewById(R.id.btnFilter);
        // These buttons are routed to onClick(View). Crop gets its listener in ViewHolder instead.
        btnDel.setOnClickListener(this);
        btnFlip.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnRotate.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        if (!new TinyDB(this.context).getBoolean("REMOVE_ADS")) {
            if (!new TinyDB(this.context).getBoolean("REMOVE_ADS")) {
                loadNativeAdvanceAd();
            }
        }

        // Built from FilterData's two arrays, one FilterItem per drawable.
        filtersList = new ArrayList<FilterItem>();
        // Pairs FilterData.nameArray with drawableArray by index, so nameArray must be at least as
        // long.
        for (int i = 0; i < FilterData.drawableArray.length; i++) {
            filtersList.add(new FilterItem(FilterData.nameArray[i], FilterData.drawableArray[i]));
        }
        // The adapter keeps the same list reference, so notifyDataSetChanged after notifyFilter is
        // enough to show an edit made in place.
        recyclerViewAdapter = new ImagesRecyclerViewAdapter(this, collectionBitmapsList);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();
    }


    @Override
    public void onFilterSelected() {

    }

    @SuppressLint("SetTextI18n")
    public class ImagesRecyclerViewAdapter extends RecyclerView.Adapter<ImagesRecyclerViewAdapter.ViewHolder> {

        private LayoutInflater mInflater;
        private List<BitmapModel> bitmapsList;
        private Context context;

        // data is passed into the constructor
        ImagesRecyclerViewAdapter(Context context, List<BitmapModel> bitmapsList) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            this.bitmapsList = bitmapsList;
        }

        /**
         * Reapplies this screen's edits to the current page after another screen returns: rotation
         * (90 times quarterTurns degrees), then the FILTER effect, then the flip. Each step writes
         * into the shared list and the next one reads the result. For example, quarterTurns 2 with
         * isFlipped true gives a 180 degree turn, the filter, then a mirror. Other pages are left
         * as they are.
         */
        void addItem(List<BitmapModel> listImages) {
            // A null or empty list does nothing, not even a redraw. With quarterTurns at 0 no
            // rotation branch matches, and only one branch can match for a value in 1..3.
            if (listImages != null && listImages.size() > 0) {
                if (quarterTurns == 1) {
                    notifyFilter(PhotoProcessing.rotate(listImages.get(getCurrentPosition()).getImage(), 90));
                }
                if (quarterTurns == 2) {
                    notifyFilter(PhotoProcessing.rotate(listImages.get(getCurrentPosition()).getImage(), 180));
                }
                if (quarterTurns == 3) {
                    notifyFilter(PhotoProcessing.rotate(listImages.get(getCurrentPosition()).getImage(), 270));
                }
                // Runs even when FILTER is 0. In that case the Original case stores an RGB_565
                // copy of the page, so the page's pixel format can change without any visible
                // filter.
                applyFilter();
                if (isFlipped) {
                    notifyFilter(FlipHorizontally(listImages.get(getCurrentPosition()).getImage()));
                }
                // From here on, binds read the list passed in, which is CameraActivity.bitmapsList
                // in onActivityResult.
                this.bitmapsList = listImages;
                notifyDataSetChanged();
                Log.d("notifyDataSetChanged", "notifyDataSetChanged Called");
            }

        }

        // inflates the row layout from xml when needed
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches each item itself.
            View view = mInflater.inflate(R.layout.item_thumbnail_collection, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CollectionImagesActivity.ImagesRecyclerViewAdapter.ViewHolder holder, final int position) {
            // Labels are 1-based. Position 0 of three pages shows "1/3".
            int currentImageNumber = position + 1;
            if (bitmapsList != null && bitmapsList.size() > 0) {
                Log.e("currentImageNumber", "" + this.bitmapsList.size());

                holder.imageNum.setText(currentImageNumber + "/" + this.bitmapsList.size());
                holder.imageThumb.setImageBitmap(this.bitmapsList.get(position).getImage());
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as no items, so the pager simply shows nothing.
            if (bitmapsList != null && bitmapsList.size() > 0) {
                return this.bitmapsList.size();
            } else return 0;
        }

        @SuppressLint("SetTextI18n")
        public void removeAt(int position) {
            // -1 means no page is selected, and only the no_file message is shown.
            if (position != -1) {
                if (bitmapsList != null && bitmapsList.size() > 0) {
                    // Removing shifts every later page down by one index. The bytes list is kept
                    // in step so index i still names the same page in both lists.
                    this.bitmapsList.remove(position);
                    // The page's source bytes go too, so crops and saves keep matching pages.
                    if (CameraActivity.bytesSourceList != null && position < CameraActivity.bytesSourceList.size()) {
                        CameraActivity.bytesSourceList.remove(position);
                    }
                    notifyItemRemoved(position);
                    // Rebinds every remaining item so each "n/total" label shows the new total.
                    // notifyItemRemoved alone would leave the old count on items it does not
                    // rebind.
                    notifyItemRangeChanged(0, bitmapsList.size());
                    Toast.makeText(this.context, context.getResources().getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.no_file), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.no_file), Toast.LENGTH_SHORT).show();
            }
            // Runs on every path, so deleting the last page closes the screen.
            checkFiles();
        }

        public void setBitmap(Bitmap bitmap) {

        }

        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Thumbnail of the page and its "n/total" label, both set in onBindViewHolder.
             */
            AppCompatImageView imageThumb;
            TextView imageNum;

            ViewHolder(View itemView) {
                super(itemView);
                imageThumb = itemView.findViewById(R.id.imageThumb);
                imageNum = itemView.findViewById(R.id.imageNum);

                // Every new holder sets btnCrop's listener again. setOnClickListener keeps only
                // the latest one, and each holder sets the same behaviour.
                btnCrop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Crop stays disabled until onResume re-enables it, so a second tap cannot
                        // open a second crop screen.
                        findViewById(R.id.btnCrop).setEnabled(false);
                        showInterstitialAd();
                        btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters, 0, 0);
                        btnFilter.setTextColor(getResources().getColor(R.color.iconscolor));

                        if (getCurrentPosition() != -1) {
                            Intent intent = new Intent(context, PicturePreviewActivity.class);
                            intent.putExtra("FLAG_STATUS", flagStatus);

                            // The crop screen gets the page index, and in ID card mode also
                            // isIdCardEdit, so it knows which page to work on.
                            intent.putExtra("FLAG_POSITION", getCurrentPosition());
                            if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                                intent.putExtra("isIdCardEdit", true);
                            }
                            // Request 302 is handled in onActivityResult, which on RESULT_OK
                            // reapplies this screen's rotation, filter and flip through addItem.
                            startActivityForResult(intent, 302);
                        }
                    }
                });
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDel:
                // Deletion waits for confirmation. Only the positive button removes the page in
                // view.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                alertDialogBuilder.setTitle(context.getResources().getString(R.string.delete_file));
                alertDialogBuilder.setMessage(context.getResources().getString(R.string.sure_to_want_to_delete_file)).
                        setPositiveButton(context.getResources().getString(R.string.del), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showInterstitialAd();
                                btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters_filled, 0, 0);
                                btnFilter.setTextColor(getResources().getColor(R.color.iconscolor));
                                // Deletes the page in view. removeAt shows the message, keeps the
                                // bytes list in step and may close the screen.
                                recyclerViewAdapter.removeAt(getCurrentPosition());
                            }
                        });
                alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // AlertDialog creates its buttons when the dialog is shown, so the colours can
                // only be set after show().
                alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
                alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
                break;
            case R.id.btnFlip:
                showInterstitialAd();
                // Toggles on every tap, before the list is checked.
                isFlipped = !isFlipped;
                btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters, 0, 0);
                btnFilter.setTextColor(getResources().getColor(R.color.iconscolor));
                try {
                    if (collectionBitmapsList != null && collectionBitmapsList.size() > 0) {
                        if (SharedPreferencesHelper.getInstance().indexExists(collectionBitmapsList, getCurrentPosition())) {
                            // Replaces the page in view with a mirrored copy. A second flip
                            // mirrors it back, because two mirrors cancel out.
                            notifyFilter(FlipHorizontally(collectionBitmapsList.get(getCurrentPosition()).getImage()));
                        }
                    }
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                }
                break;
            case R.id.btnRotate:
                showInterstitialAd();
                // Wraps after three turns. For example, from 3 a tap gives 0, matching a 360
                // degree total.
                if (quarterTurns == 3) {
                    quarterTurns = 0;
                } else {
                    quarterTurns = quarterTurns + 1;
                }

                btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters, 0, 0);
                btnFilter.setTextColor(getResources().getColor(R.color.iconscolor));
                if (collectionBitmapsList != null && collectionBitmapsList.size() > 0 && collectionBitmapsList.get(getCurrentPosition()).getImage() != null) {
                    // Each tap turns the stored bitmap by another 90 degrees, so the rotation
                    // builds up on the page itself rather than being applied at draw time.
                    notifyFilter(PhotoProcessing.rotate(collectionBitmapsList.get(getCurrentPosition()).getImage(), 90));
                }
                if (collectionBitmapsList != null) {
                    Log.e("bitmapSize2", collectionBitmapsList.get(getCurrentPosition()).getImage().getWidth() + "  :  " + collectionBitmapsList.get(getCurrentPosition()).getImage().getHeight());
                }

                break;
            case R.id.btnFilter:
                // Filter stays disabled until onResume, so one tap opens the effects screen only
                // once.
                this.btnFilter.setEnabled(false);
                showInterstitialAd();
                toggleFilter();
                break;
            case R.id.btnDone:
                // Done stays disabled until onResume, or until showDialogForReward re-enables it.
                findViewById(R.id.btnDone).setEnabled(false);
                if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                    // In ID card mode the caller gets RESULT_OK with GOT_RESULT "changed", and no
                    // credits are checked.
                    goBack("changed");
                } else {
                    if (!new TinyDB(this.context).getBoolean("REMOVE_ADS")) {
                        // Zero or negative credits open the reward offer; otherwise saving goes
                        // ahead. For example, 0 or -1 opens the dialog and 1 saves.
                        if (SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context) == 0 || SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context) < 0) {
                            showDialogForReward();
                        } else {
                            proceedToSave();
                        }
                    } else {
                        proceedToSave();
                    }
                }
                break;
            case R.id.btnBack:
                // Leaving needs confirmation, because the batch is thrown away.
                alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                alertDialogBuilder.setTitle(context.getResources().getString(R.string.go_back));
                alertDialogBuilder.setMessage(context.getResources().getString(R.string.sure_go_back_without_saving))
                        .setPositiveButton(context.getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                                    goBack("changed");
                                } else {
                                    // Outside ID card mode the shared lists are cleared, not
                                    // replaced, so CameraActivity's list object is left empty as
                                    // well.
                                    finish();
                                    if (CameraActivity.bytesSourceList != null) {
                                        CameraActivity.bytesSourceList.clear();
                                    }
                                    if (CameraActivity.bitmapsList != null) {
                                        CameraActivity.bitmapsList.clear();
                                    }
                                }
                            }
                        }).setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
                alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
                break;
        }
    }

    /**
     * filter method
     */
    public void toggleFilter() {
        FLAG_FILTER = true;

        if (FLAG_FILTER) {
            FLAG_FILTER = false;
            btnFilter.setVisibility(View.VISIBLE);
            btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters_filled, 0, 0);
            btnFilter.setTextColor(getResources().getColor(R.color.selectedcolor));
            // Opens EffectsActivity for the page in view with request 303. The filter button shows
            // as selected until onActivityResult resets it.
            if (collectionBitmapsList != null) {
                Intent intent = new Intent(context, EffectsActivity.class);
                intent.putExtra("FLAG_POSITION", getCurrentPosition());
                startActivityForResult(intent, 303);
            }

        } else {
            btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters, 0, 0);
            btnFilter.setTextColor(getResources().getColor(R.color.iconscolor));
            FLAG_FILTER = true;
        }
    }

    /**
     * preScale(-1, 1) mirrors the page left to right. createBitmap returns a new bitmap of the
     * same width and height and leaves source unchanged, with filtering turned on for smoother
     * pixels.
     */
    public Bitmap FlipHorizontally(Bitmap source) {

        Matrix m = new Matrix();
        m.preScale(-1, 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 302) {
            if (resultCode == RESULT_OK) {
                // Reapplies this screen's edits to the cropped page. A cancelled crop leaves the
                // page as it was.
                recyclerViewAdapter.addItem(CameraActivity.bitmapsList);
            }
        }

        if (requestCode == 303) {
            // The filter button is reset on any result code, including a cancel.
            btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters, 0, 0);
            btnFilter.setTextColor(getResources().getColor(R.color.iconscolor));
            if (resultCode == RESULT_OK) {
                int returnedPosition = getCurrentPosition();
                if (data != null) {
                    // "returnIntent" carries the page index the effects screen ended on. When it
                    // is missing, the current index is kept.
                    returnedPosition = data.getIntExtra("returnIntent", getCurrentPosition());
                    if (returnedPosition != RecyclerView.NO_POSITION) {
                        setCuurentPosition(returnedPosition);
                    }
                }

                // Moves the pager to the returned page, so the page shown matches the index later
                // edits will use.
                recyclerView.scrollToPosition(returnedPosition);

                // The effects screen stored the finished page, edits included, so it is only
                // redrawn.
                recyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /** Renders each page of the PDF into the batch, its JPEG standing as the page's source. */
    private void loadPdfPages(File pdf) {
        // The shared lists are replaced before rendering. Index i of bytesSourceList then holds
        // the JPEG of page i in bitmapsList.
        CameraActivity.bytesSourceList = new ArrayList<>();
        CameraActivity.bitmapsList = new ArrayList<>();
        // PDFBox for Android has to be initialised with a context before a document is loaded.
        PDFBoxResourceLoader.init(getApplicationContext());
        // try-with-resources closes the document whether rendering finishes or fails.
        try (PDDocument document = PDDocument.load(pdf)) {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                // Scale 2 renders at twice PDFBox's 72 dpi base. An A4 page of 595 by 842 points
                // comes out as 1190 by 1684 pixels.
                Bitmap page = renderer.renderImage(i, 2f);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                // JPEG quality 95 of 100.
                page.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
                CameraActivity.bytesSourceList.add(jpeg.toByteArray());
                CameraActivity.bitmapsList.add(new BitmapModel(page));
            }
        } catch (IOException e) {
            // Pages rendered before a failure stay in the lists. An unreadable file leaves both
            // lists empty.
            Log.e("CollectionImages", "cannot read " + pdf + ": " + e);
        }
    }

    /**
     * A null list does not close the screen; only an empty one does.
     */
    private void checkFiles() {
        if (collectionBitmapsList != null)
            if (collectionBitmapsList.size() == 0) {
                finish();
            }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.go_back));
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.sure_go_back_without_saving))
                .setPositiveButton(context.getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                    @SuppressLint("LongLogTag")
                    public void onClick(DialogInterface dialog, int id) {
                        // Takes the pending Unity poll off handler, so no video opens after the
                        // user has chosen to leave.
                        if (handler != null) {
                            handler.removeCallbacks(runnable);
                        }
                        // Same outcome as the back button: a result in ID card mode, otherwise the
                        // batch is discarded.
                        if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                            goBack("changed");
                        } else {
                            finish();
                            if (CameraActivity.bytesSourceList != null) {
                                CameraActivity.bytesSourceList.clear();
                            }
                            if (CameraActivity.bitmapsList != null) {
                                CameraActivity.bitmapsList.clear();
                            }
                        }
                    }
                }).setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
        alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
    }

    @SuppressLint("LongLogTag")
    public void applyFilter() {
        try {
            filters filters = CollectionImagesActivity.filters.valueOf(FILTER);
            // Touch input is blocked while the filter runs and unblocked after the switch, so no
            // other edit can start on the same page mid-filter.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Log.e("filterVAlue", getCurrentPosition() + " : " + filters);
            // Reads the page in view from CameraActivity.bitmapsList, the list that addItem and
            // notifyFilter work on.
            thumbnail1 = CameraActivity.bitmapsList.get(getCurrentPosition()).getImage();
            thumbnail2 = CameraActivity.bitmapsList.get(getCurrentPosition()).getImage();

            // RGB_565 takes 2 bytes per pixel instead of ARGB_8888's 4. A 1000 by 1000 page copy
            // is 2,000,000 bytes instead of 4,000,000. thumbnail2 is a second copy, so filterPhoto
            // gets its own bitmap.
            thumbnail1 = Bitmap.createBitmap(thumbnail1.copy(Bitmap.Config.RGB_565, true));
            thumbnail2 = Bitmap.createBitmap(thumbnail1.copy(Bitmap.Config.RGB_565, true));
            // Each case passes the constant's own number as the PhotoProcessing code, for example
            // Sepia gives 7. Original stores the unfiltered copy.
            switch (filters) {

                case Original:
                    notifyFilter(thumbnail2);
                    break;
                case Instafix:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 1);
                    notifyFilter(thumbnail1);
                    break;
                case Ansel:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 2);
                    notifyFilter(thumbnail1);
                    break;
                case Testino:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 3);
                    notifyFilter(thumbnail1);
                    break;
                case XPro:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 4);
                    notifyFilter(thumbnail1);
                    break;
                case Retro:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 5);
                    notifyFilter(thumbnail1);
                    break;
                case BlackWhite:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 6);
                    notifyFilter(thumbnail1);
                    break;
                case Sepia:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 7);
                    notifyFilter(thumbnail1);
                    break;
                case Cyano:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 8);
                    notifyFilter(thumbnail1);
                    break;
                case Georgia:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 9);
                    notifyFilter(thumbnail1);
                    break;
                case Sahara:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 10);
                    notifyFilter(thumbnail1);
                    break;
                case HDR:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 11);
                    notifyFilter(thumbnail1);
                    break;
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The int on each constant is its key for valueOf(int): the filter strip's position, which is
     * also the PhotoProcessing code applyFilter uses for it. The keys must stay unique or put()
     * overwrites an earlier constant.
     */
    public enum filters {
        Original(0), Instafix(1),
        Ansel(2),
        Testino(3), XPro(4), Retro(5),
        BlackWhite(6), Sepia(7), Cyano(8),
        Georgia(9), Sahara(10), HDR(11);

        private int value;
        /**
         * Filled once by the static block below, after the constants exist.
         */
        private static Map<Integer, filters> map = new HashMap<>();

        filters(int value) {
            this.value = value;
        }

        static {
            // Maps each constant's number to the constant. Two constants with the same number
            // would leave only the later one in the map.
            for (filters filters : filters.values()) {
                map.put(filters.value, filters);
            }
        }

        /**
         * Overloads the generated valueOf(String) with a lookup by number. A key outside 0..11,
         * such as 12, returns null.
         */
        public static filters valueOf(int filter) {
            return map.get(filter);
        }

        public int getValue() {
            return value;
        }
    }

    private void notifyFilter(Bitmap bitmap) {
        // Replaces the element at the current index, so the list size stays the same. The index
        // must be within the list, or List.set throws IndexOutOfBoundsException. The whole pager
        // is then redrawn.
        collectionBitmapsList.set(getCurrentPosition(), new BitmapModel(bitmap));
        recyclerViewAdapter.notifyDataSetChanged();
    }

    /*Ads Methods*/
    private void showInterstitialAd() {
        // The first two calls only count. The third call shows an ad and resets the count, so the
        // sixth and ninth calls show one too.
        this.adCounter++;
        if (this.adCounter == 3) {
            this.adCounter = 0;
            SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Facebook interstitial, the Unity poll and listener together with the activity.
        if (this.fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        UnityAds.removeListener(unityAdsListener);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables Done, Crop and Filter, which were disabled when tapped, once the user returns
        // from the crop, effects or save screen.
        enableListeners();
        // Outside ID card mode, the credits label is refreshed, so a count that changed while the
        // user was away shows up.
        if (activityStatus == null) {
            tv_batch_mode.setText(context.getResources().getString(R.string.remaining_batch_mode_credits_5) + " " + SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context));
        }
    }

    private void enableListeners() {
        // These are the three buttons that disable themselves when tapped.
        findViewById(R.id.btnDone).setEnabled(true);
        findViewById(R.id.btnCrop).setEnabled(true);
        this.btnFilter.setEnabled(true);
    }

    private void showScreenHelp() {
        activity = CollectionImagesActivity.this;
        // A single bubble points at the crop button with its title and description.
        BubbleShowCaseBuilder crop = new BubbleShowCaseBuilder(CollectionImagesActivity.this)
                .title(context.getResources().getString(R.string.crop_image))
                .description(context.getResources().getString(R.string.crop_image_desired_size))
                .backgroundColor(this.activity.getResources().getColor(R.color.bottomcolor))
                .targetView(findViewById(R.id.btnCrop));
        crop.show();

        // Mark the screen help as displayed for shared Preferences
        ScreenOverlayHelper.getInstance().SET_SHOWCASE_DISPLAYED(this.context, "KEY_COLLECTION_IMAGES_SCREEN", true);
    }

    private void goBack(String result) {
        Log.d("goBack", "Have " + result);
        Intent mIntent = new Intent();
        // The caller reads GOT_RESULT with RESULT_OK.
        mIntent.putExtra("GOT_RESULT", result);
        setResult(RESULT_OK, mIntent);

        finish();
    }

    @SuppressLint("TypeFilter")
    public int getCurrentPosition() {
        // Only -1 is replaced, by 0. Any other value is returned unchanged, even past the end of
        // the list.
        if (this.cuurentPosition != -1) {
            return this.cuurentPosition;
        }
        return 0;
    }

    public void setCuurentPosition(int cuurentPosition) {
        this.cuurentPosition = cuurentPosition;
    }

    /*Admob Ads*/
    private void loadNativeAdvanceAd() {
        // Native ad for this screen, using the unit id from resources.
        AdLoader.Builder builder = new AdLoader.Builder(this, this.context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_BATCH_MODE_ACTIVTY_UNIT_ID));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // On load, the ad view is inflated, filled and put in place of whatever the
                // container already held.
                FrameLayout frameLayout = findViewById(R.id.admobNativeFrameContainer);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.native_advance_text_collections_images, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        // A failed native load is ignored, and the container keeps its previous content.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        }).build();
        // The request is made only while ads have not been removed.
        if (!new TinyDB(this.context).getBoolean("REMOVE_ADS")) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The views have to be registered with the ad view before setNativeAd, so the SDK knows
        // which view is the headline, the button and the icon.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // A missing call to action is made INVISIBLE so its space stays. A missing icon is made
        // GONE so the layout closes up.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Binds the ad to the view once all asset views are filled.
        adView.setNativeAd(nativeAd);
        VideoController vc = nativeAd.getVideoController();
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    private void fbInterstitialAdLoad() {
        // The unit id comes from remote config, with the resource string as the default.
        this.fbInterstitialAd = new com.facebook.ads.InterstitialAd(context, SharedPreferencesHelper.getInstance().getRemoteConfigValue(this.context, "FB_INTERSTITIAL_BATCH_MODE_IMAGES_ACTIVITY_UNIT_ID", this.context.getResources().getString(R.string.FB_INTERSTITIAL_AD_BATCH_MODE_IMAGES_ACTIVITY_UNIT_ID)));
        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
                requestFbInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // With priority "facebook", a Facebook error starts the AdMob interstitial.
                // AdMob's own fallback fires only for "google", so the two networks do not keep
                // handing off to each other.
                if (priority.equalsIgnoreCase("facebook")) {
                    admobInterstitialAddLoad();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        requestFbInterstitial();
    }

    private void requestFbInterstitial() {
        // A load is made only while ads are not removed and the ad object exists.
        if (!new TinyDB(context).getBoolean("REMOVE_ADS")) {
            if (this.fbInterstitialAd != null) {
                fbInterstitialAd.loadAd(
                        this.fbInterstitialAd.buildLoadAdConfig()
                                .withAdListener(interstitialAdListener)
                                .withCacheFlags(CacheFlag.ALL)
                                .build());
            }

        }
    }

    private void admobInterstitialAddLoad() {
        this.admobInterstitialAd = new InterstitialAd(this.context);
        this.admobInterstitialAd.setAdUnitId(this.context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_BATCH_MODE_IMAGES_ACTIVITY_UNIT_ID));
        this.admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed");
                requestAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // With priority "google", an AdMob failure loads the Facebook interstitial once.
                if (priority.equalsIgnoreCase("google")) {
                    fbInterstitialAdLoad();
                }
            }
        });

        requestAdmobInterstitial();
    }

    private void requestAdmobInterstitial() {
        if (admobInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            admobInterstitialAd.loadAd(adRequest);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showDialogForReward() {
        // Done was disabled by its tap; the dialog now stands in the way of a second one.
        findViewById(R.id.btnDone).setEnabled(true);
        // Not cancelable, so it closes only through its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        builder.setTitle(context.getResources().getString(R.string.batch_points_remain) + SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context))
                .setMessage(context.getResources().getString(R.string.select_option_get_batch_points))
                .setPositiveButton(context.getResources().getString(R.string.watch_video), (dialog, which) -> {
                    // The video is offered only below 30 credits. At 30 or more, a toast appears
                    // and nothing loads.
                    if (SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(CollectionImagesActivity.this.context) < 30) {
                        createAndLoadUnityRewardedAdBatchMode();
                    } else
                        Toast.makeText(CollectionImagesActivity.this.context, context.getResources().getString(R.string.avail), Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(context.getResources().getString(R.string.back), (dialog, which) -> {
                    dialog.dismiss();
                }).setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));

    }

    @SuppressLint("SetTextI18n")
    private void createAndLoadUnityRewardedAdBatchMode() {
        // Unity is initialised and polled once a second for this placement, with a progress layout
        // shown meanwhile. A listener turns the video's outcome into credit or the fail path.
        final String placementId_batch_mode = this.context.getResources().getString(R.string.placementId_batch_mode);
        this.progressbarlay.setVisibility(View.VISIBLE);
        this.progress_text.setText("Loading Video");
        UnityAds.initialize(this, context.getResources().getString(R.string.unityGameID), context.getResources().getBoolean(R.bool.isTestMode));
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                Log.e("onUnityAds", "handler1: ");
                unityCounter++;
                // Runs 1 to 14 check for readiness. Run 15 stops polling and moves to AdMob
                // rewarded, about 15 seconds after the first poll.
                if (unityCounter < 15) {
                    Log.e("onUnityAds", "unityCounter:<15 " + unityCounter);
                    if (UnityAds.isReady(placementId_batch_mode)) {
                        Log.e("onUnityAds", "unityCounter: " + unityCounter);
                        UnityAds.show(CollectionImagesActivity.this, placementId_batch_mode);
                        unityCounter = 0;
                        // Also drops any copy of the poll that is still queued.
                        handler.removeCallbacks(this);
                    } else {
                        Log.e("onUnityAds", "handler3: ");
                        handler.postDelayed(this, 1000);
                    }
                } else {
                    unityAdInterrupted = false;
                    Log.e("onUnityAds", "handler else1 : ");
                    unityCounter = 0;
                    handler.removeCallbacks(this);
                    createAndLoadAdmobRewardedAd();
                }
            }
        };
        handler.postDelayed(runnable, 1000);

        // The previous listener is removed first, so repeated offers do not stack listeners that
        // would each credit the same video.
        UnityAds.removeListener(unityAdsListener);
        UnityAds.addListener(unityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                unityAdInterrupted = false;
                Log.e("onUnityAds", "onUnityAdsReady: " + placementId);
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                Log.e("onUnityAds", "onUnityAdsStart: " + placementId);
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                Log.e("onUnityAds", "onUnityAdsFinish1: " + finishState);
                // A completed video on this placement gives credit. A skipped one goes to the fail
                // path. Other finish states and other placements change nothing.
                if (finishState == UnityAds.FinishState.COMPLETED) {
                    Log.e("onUnityAds", "onUnityAdsFinish2: " + finishState + " COM " + placementId + " actual " + placementId_batch_mode);
                    if (placementId.equals(placementId_batch_mode)) {
                        Log.e("onUnityAds", "onUnityAdsFinish3: " + finishState);
                        batchModeRewardEarnedSuccess();
                    }
                } else if (finishState == UnityAds.FinishState.SKIPPED) {
                    if (placementId.equals(placementId_batch_mode)) {
                        batchModeRewardEarnedFail();
                    }
                } else if (finishState == UnityAds.FinishState.ERROR) {

                }

            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                unityAdInterrupted = true;
                isUnityAdsError = true;
                Log.e("onUnityAds", "onUnityAdsError: " + message);
            }
        });

    }

    private void batchModeRewardEarnedSuccess() {
        // Below 15 credits, 5 are added and the save screen opens; for example 0 becomes 5, and 12
        // becomes 17. At 15 or more, only the progress layout is hidden.
        progressbarlay.setVisibility(View.GONE);
        int points = SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context);
        if (points < 15) {
            points = points + 5;
            SharedPreferencesHelper.getInstance().SET_BATCH_MODE_REWARDED_POINTS(context, points);
            Toast.makeText(CollectionImagesActivity.this.context, context.getResources().getString(R.string.congrats_new_points) + SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context), Toast.LENGTH_SHORT).show();
            proceedToSave();
        }
    }

    @SuppressLint("LongLogTag")
    private void batchModeRewardEarnedFail() {
        // Without a reward, saving still goes ahead if any credits remain. At zero only a toast
        // appears.
        progressbarlay.setVisibility(View.GONE);
        Log.e("onAdmobAds", "initAdmobRewardedAd: batchModeRewardEarnedFail: " + this.admobCounter);
        if (SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context) > 0) {
            Log.e("onAdmobAds", "initAdmobRewardedAd: batchModeRewardEarnedFail: if " + this.admobCounter);
            proceedToSave();
        } else {
            Toast.makeText(this.context, " Your current batch mode credits are " + SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context), Toast.LENGTH_SHORT).show();
        }
    }

    private void proceedToSave() {
        // This screen stays open underneath. Returning to it runs onResume, which re-enables the
        // buttons.
        startActivity(new Intent(this.context, SaveCollectionImagesActivity.class));
    }

    public void createAndLoadAdmobRewardedAd() {
        progressbarlay.setVisibility(View.VISIBLE);
        this.rewardedAd = new RewardedAd(CollectionImagesActivity.this, this.context.getResources().getString(R.string.ADMOB_REWARDED_AD_UNIT_ID));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                showAdmobRewardedVideo();
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Counts the failure, so the next offer skips AdMob and ends in the fail path at
                // once.
                admobRewardedErrorCounter++;
                Toast.makeText(CollectionImagesActivity.this.context, CollectionImagesActivity.this.context.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                disableBackPress = true;
                progressbarlay.setVisibility(View.GONE);
                batchModeRewardEarnedFail();
            }
        };
        // Only one failed load is tolerated per activity instance. After that, no further AdMob
        // rewarded load is made and the offer fails at once.
        if (this.admobRewardedErrorCounter < 1) {
            this.rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        } else {
            batchModeRewardEarnedFail();
        }
    }

    private void showAdmobRewardedVideo() {
        // Shows the video only if the ad reports it is loaded.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                }

                @Override
                public void onRewardedAdClosed() {
                    disableBackPress = false;
                    // The flag is cleared once it is read, so the next video starts with no reward
                    // earned.
                    if (rewardEarned) {
                        rewardEarned = false;
                        batchModeRewardEarnedSuccess();
                    } else {
                        batchModeRewardEarnedFail();
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    rewardEarned = true;
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                }
            };
            // The progress layout is hidden before the video covers the screen.
            progressbarlay.setVisibility(View.GONE);
            rewardedAd.show(CollectionImagesActivity.this, adCallback);
        }
    }

}
