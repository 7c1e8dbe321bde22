/*
 * Shows one scanner folder as a two-column grid. From the grid the user can open, select, share,
 * copy to the gallery, delete or bundle files into a PDF, and can add pages from the camera or a
 * multi-image picker. The folder path and name come from TinyDB: onCreate lists the folder into
 * imgsArray with GettingFiles, and ImagsRecyclerViewAdapter renders it with a trailing add-page
 * tile. onResume recounts the folder with GettingExisitingFiles so that cameraAction and
 * galleryAction can cap the page count. A long press turns on selection mode (longCliked), and the
 * share, save, delete and PDF tasks act on the checked rows. Camera, gallery, share, save and
 * delete wait behind an interstitial from one of two ad SDKs, ordered by a remote-config priority,
 * through pending-action flags that the ad's close callback reads.
 */
package com.evlera.cameraview.demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.models.ImgsModel;
import com.evlera.cameraview.utils.NetworkUtil;
import com.evlera.cameraview.utils.ScreenOverlayHelper;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.evlera.multipleimageselect.activities.AlbumSelectActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import com.belrivio.firebase.BlockAppCheck;
import com.belrivio.firebase.utils.TinyDB;
import com.cylator.ScanImageActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The activity is the click listener only for views given setOnClickListener(this) in init. Of
 * those, only btnBack keeps it, because onCreate later gives btn_pdf and btnGallery their own
 * listeners, and a view holds just one click listener.
 */
public class ExplorerSubActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout progressbarlay;
    /**
     * longCliked marks selection mode and drives checkbox visibility in the adapter.
     * galleryPressed and camPressed mark a gallery or camera action waiting for an interstitial to
     * close. fabPressed tells onRequestPermissionsResult to open CameraActivity rather than the
     * image chooser. permissionGranted records the storage grant, from onCreate or from request
     * code 2.
     */
    Boolean longCliked = false, galleryPressed = false, camPressed = false, fabPressed = false, permissionGranted = false;
    ProgressDialog progressDialogDelete;
    TextView saveTxt, deleteTxt, shareTxt, toolbarText, progressText;
    ImagsRecyclerViewAdapter imgAdapter;
    /**
     * Indices of the checked rows handled by PerformDelete; filled on the background thread and
     * read by the same task's onPostExecute.
     */
    ArrayList<Integer> imgDeleteIndexArray;
    Context context;
    TinyDB tinydb;
    /**
     * priority holds the ad-network order from remote config, with "facebook" passed as the
     * default; any other value takes the AdMob path in onCreate.
     */
    private String subFolderName, priority;
    private ProgressDialog progressDialogShare;
    private ProgressDialog progressDialogSaveGallery;
    RecyclerView imgsRecyclerView;
    ArrayList<ImgsModel> imgsArray;
    Group groupBtmFloating;
    Group groupBtmNavBar;
    AlertDialog.Builder builder;
    Toolbar toolbar;
    int longClickedPos;
    private AppCompatImageView btnCamera,btnGallery;
    /**
     * Root directory under external storage; createDir creates it and AsyncTaskCreatePDF puts the
     * PDF folder inside it.
     */
    String folder_main = "/.DocScanner/";
    /**
     * Static, so it outlives this instance; set from TinyDB in onCreate and read by the listing,
     * counting, opening and deleting paths.
     */
    private static String subFolderPath;
    ImageView imgEmptyGallery;
    /**
     * Request code for the camera-plus-storage request in cameraAction, handled as case 1 in
     * onRequestPermissionsResult; case 2 there is onCreate's storage-only request.
     */
    int PERMISSION_ALL = 1;
    Uri outputFileUri;
    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private AppCompatImageView btn_pdf, btnBack;

    private ShimmerFrameLayout shimmerFrameContainer;
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Fixed when the activity is constructed, so every selectImage call on this instance targets
     * the same img_<millis>.jpg name.
     */
    private String currentTime = String.valueOf(System.currentTimeMillis());


    private InterstitialAd admobInterstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private InterstitialAdListener interstitialAdListenerSubHome;


    private NativeAdLayout nativeBannerContainer;
    private NativeBannerAd nativeBannerAd;

    private FrameLayout admobNativeFrameContainer;

    /**
     * Names both the PDF and its IMG_PDF_ thumbnail so GettingFiles can pair them. It is fixed per
     * instance, and AsyncTaskCreatePDF restarts the activity after each PDF, so the next PDF gets
     * a new time.
     */
    private String tempPdfFileNameTime = String.valueOf(System.currentTimeMillis());

    /**
     * AppNameShow is the subfolder of the public Pictures directory that PerformSaveToGallery
     * copies into. REMOVE_ADS is the TinyDB key whose true value skips ad loading and raises the
     * camera and gallery page caps.
     */
    public static final String AppNameShow = "/Doc Scanner";
    public static final String AppDirTemp = "/DocScanner/.Temp";
    public static final String REMOVE_ADS = "REMOVE_ADS";

    private PerformSaveToGallery performSaveToGallery;
    private PerformShare performShare;

    private AppCompatActivity activity;
    /**
     * True while CreateListAsynchTask or AsyncTaskCreatePDF runs; back handling then shows a wait
     * toast instead of finishing.
     */
    private boolean isBackPressed = false;
    /**
     * Read from the launching intent. When true, back opens ExplorerHomeActivity in a cleared
     * task, and the PDF, floating and save controls are hidden.
     */
    private boolean isFromResultActivity = false;

    /**
     * Pending-action flags read by both interstitial close callbacks. Each is set before
     * showInterstitial and then cleared, either at once when the action runs directly or by the
     * callback that runs it.
     */
    private boolean isPdfEnabled = false;
    private boolean isShareEnabled = false;
    private boolean isDeleteEnabled = false;
    private boolean isSaveEnabled = false;

    /**
     * Running count for GettingExisitingFiles; reset before each scan and again after the total is
     * stored.
     */
    private int totalFiles = 0;

    /**
     * Reads the folder and ad settings, binds views through init, starts the ads and the folder
     * listing, then attaches every listener. All steps after the permission check sit in one try
     * block, so an exception there is logged and the setup steps after it are skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer_sub);

        // From API 23, storage needs a runtime grant. Directory creation and the file scan in
        // onCreate run only when it is already granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED)) {
                // Code 2 is answered in onRequestPermissionsResult, which on a grant performs the
                // directory creation and listing that the guarded calls below skip.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else {
                permissionGranted = true;
            }
        } else {
            permissionGranted = true;
        }


        try {

            context = ExplorerSubActivity.this;

            // Remote-config value choosing which ad network is tried first; "facebook" is the
            // default passed in.
            priority = SharedPreferencesHelper.getInstance().getRemoteConfigValue(context, "KEY_PRIORITY", "facebook");

            tinydb = new TinyDB(context);
            progressbarlay = findViewById(R.id.progressbarlay);
            progressText = findViewById(R.id.progressText);
            groupBtmFloating = findViewById(R.id.groupBtmFloating);

            shimmerFrameContainer = findViewById(R.id.shimmer_view_container);
            admobNativeFrameContainer = findViewById(R.id.admobNativeFrameContainer);

            nativeBannerContainer = findViewById(R.id.nativeBannerContainer);

            // The folder comes from TinyDB, not from the intent. AsyncTaskCreatePDF relies on
            // this: it writes the PDF folder into TinyDB before restarting this activity.
            subFolderPath = tinydb.getSubFolderPath();
            subFolderName = tinydb.getSubFolderName();

            // The PDF and Text folders hold generated files, so the camera and gallery buttons are
            // hidden there; onResume repeats the check after rereading the name.
            if (subFolderName.equals(".PDF Folder") || subFolderName.equals(".Text Folder")) {
                groupBtmFloating.setVisibility(View.GONE);
            }

            isFromResultActivity = getIntent().getBooleanExtra("isFromResultActivity", false);

            if (permissionGranted) {
                createDir();
            }
            init();
            invalidateOptionsMenu();
            // Ads load only when REMOVE_ADS is not set. Without a connection the shimmer
            // placeholder is hidden at once. The primary network's interstitial and native ad are
            // then requested, and their failure callbacks decide whether the other network is
            // tried.
            if (!tinydb.getBoolean(REMOVE_ADS)) {

                if (!NetworkUtil.getConnectivityStatus(context)) {
                    shimmerFrameContainer.setVisibility(View.GONE);
                }
                if (priority.equalsIgnoreCase("facebook")) {
                    fbInterstitialAdLoad();
                    loadFbNativeBannerAd();
                } else {
                    admobInterstitialAddLoad();
                    loadNativeAdvanceAd();
                }
            }

            if (permissionGranted) {
                new GettingFiles().execute("");
            }

            // Taps and long presses reach the grid through RecyclerTouchListener rather than
            // per-holder listeners, so these handlers get an adapter position and look the row up
            // in imgsArray.
            imgsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, imgsRecyclerView, new ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    try {
                        // A position equal to imgsArray.size() is the trailing add-page tile,
                        // which has its own listener in the adapter, so it is ignored here.
                        if (position != imgsArray.size()) {
                            // In selection mode a tap toggles the row's check flag and rebinds
                            // only that row; otherwise the tap opens the row according to its
                            // kind.
                            if (imgsArray.size() == 0 || longCliked) {
                                if (imgsArray.get(position).getImgChecked()) {
                                    imgsArray.get(position).setImgChecked(false);
                                } else {
                                    imgsArray.get(position).setImgChecked(true);
                                }
                                imgAdapter.notifyItemChanged(position);

                            } else if (imgsArray.get(position).getImgPathG().contains("COLLAGE_")) {
                                Intent intent = new Intent(ExplorerSubActivity.this, IdCardActivity.class);
                                intent.putExtra("status", "subActivity");
                                intent.putExtra("imgPath", imgsArray.get(position).getImgPath());
                                intent.putExtra("imgPathG", imgsArray.get(position).getImgPathG());
                                intent.putExtra("getImgName", imgsArray.get(position).getImgName());
                                intent.putExtra("subFolderPath", subFolderPath);
                                Log.e("EXTRA_PATH", "" + imgsArray.get(position).getImgPath());
                                Log.e("EXTRA_PATH", "" + imgsArray.get(position).getImgPathG());
                                Log.e("getImgName", "" + imgsArray.get(position).getImgName());
                                startActivity(intent);
                            } else if (imgsArray.get(position).getImgPdf() || imgsArray.get(position).getImgTxt()) {
                                // PDF rows open in an external viewer. The file is exposed through
                                // the app's FileProvider authority (package name plus .provider),
                                // and the grant flag lets the chosen app read it. A missing viewer
                                // is only logged; a path outside the provider's configured roots
                                // makes getUriForFile throw, which ends in the outer toast.
                                if (imgsArray.get(position).getImgPdf()) {
                                    String pdfPath = imgsArray.get(position).getImgPathG();
                                    File pdfFile = new File(pdfPath);
                                    try {

                                        // Get the URI of the PDF file using FileProvider
                                        Uri pdfUri = FileProvider.getUriForFile(
                                                context,
                                                getPackageName() + ".provider",
                                                pdfFile);
                                        // Create an Intent to open the PDF file
                                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                        pdfIntent.setDataAndType(pdfUri, "application/pdf");
                                        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Grant read permission

                                        // Create a chooser to allow the user to select an app
                                        Intent chooser = Intent.createChooser(pdfIntent, "Open File");

                                        try {
                                            startActivity(chooser);

                                        } catch (ActivityNotFoundException e) {
                                            Log.e("ExplorerSubActivity", "Exception: " + e.getMessage());
                                        }

                                    } catch (Exception e) {
                                        Toast.makeText(context, " " + e.getMessage(), Toast.LENGTH_LONG).show();
                                        Log.e("ExplorerSubActivity", "Exception: " + e.getMessage());
                                    }

                                } else if (imgsArray.get(position).getImgTxt()) {

                                    // Text rows open in ScanImageActivity, which receives the .txt
                                    // path as imageUri along with the same row and folder extras
                                    // the other screens get.
                                    String txtPath = imgsArray.get(position).getImgPathG();
                                    File txtFile = new File(txtPath);

                                    try {
                                        Intent intent = new Intent(context, ScanImageActivity.class);
                                        intent.putExtra("imageUri", txtPath);
                                        intent.putExtra("imgPath", imgsArray.get(position).getImgPath());
                                        intent.putExtra("imgPathG", imgsArray.get(position).getImgPathG());
                                        intent.putExtra("getImgName", imgsArray.get(position).getImgName());
                                        intent.putExtra("subFolderPath", subFolderPath);
                                        intent.putExtra("status", "subActivity");

                                        Log.e("FileProviderurigot", "Exception1: " + imgsArray.get(position).getImgPath());
                                        Log.e("FileProviderurigot", "Exception2: " + imgsArray.get(position).getImgPathG());
                                        Log.e("FileProviderurigot", "Exception3: " + imgsArray.get(position).getImgName());
                                        Log.e("FileProviderurigot", "Exception4: " + subFolderPath);
                                        Log.e("FileProviderurigot", "Exception5: " + subFolderPath);
                                        try {
                                            startActivity(intent);

                                        } catch (ActivityNotFoundException e) {
                                            Log.e("ExplorerSubActivity", "Exception: " + e.getMessage());
                                        }

                                    } catch (Exception e) {
                                        Toast.makeText(context, " " + e.getMessage(), Toast.LENGTH_LONG).show();
                                        Log.e("ExplorerSubActivity", "Exception: " + e.getMessage());
                                    }
                                }
                            } else {
                                // Plain images open in ImagePopupActivity for a result (code 200);
                                // onActivityResult removes the row at the returned position when
                                // the popup reports a deletion.
                                Intent intent = new Intent(ExplorerSubActivity.this, ImagePopupActivity.class);
                                intent.putExtra("position", position);
                                intent.putExtra("imgPath", imgsArray.get(position).getImgPath());
                                intent.putExtra("imgPathG", imgsArray.get(position).getImgPathG());
                                intent.putExtra("getImgName", imgsArray.get(position).getImgName());
                                intent.putExtra("subFolderPath", subFolderPath);

                                Log.e("EXTRA_PATH", "" + imgsArray.get(position).getImgPath());
                                Log.e("EXTRA_PATH", "" + imgsArray.get(position).getImgPathG());
                                Log.e("getImgName", "" + imgsArray.get(position).getImgName());
                                startActivityForResult(intent, 200);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                    try {
                        if (position != RecyclerView.NO_POSITION) {
                            // indexExists rejects the add-page tile and stale positions before the
                            // row is touched; an out-of-range access is also caught below.
                            if (SharedPreferencesHelper.getInstance().indexExists(imgsArray, position)) {
                                longCliked = true;
                                longClickedPos = position;
                                imgsArray.get(longClickedPos).setImgChecked(true);
                                groupBtmNavBar.setVisibility(View.VISIBLE);
                                findViewById(R.id.groupBtmFloating).setVisibility(View.GONE);
                                imgAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }));

            // The toolbar navigation control leaves selection mode: the bars swap back, every
            // check flag is cleared and all rows rebind without checkboxes.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    longCliked = false;
                    groupBtmNavBar.setVisibility(View.GONE);
                    findViewById(R.id.groupBtmFloating).setVisibility(View.VISIBLE);
                    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                    for (int i = 0; i < imgsArray.size(); i++) {
                        imgsArray.get(i).setImgChecked(false);
                    }
                    imgAdapter.notifyDataSetChanged();
                }
            });

            // Both add buttons are disabled so repeated taps cannot start the flow twice. onResume
            // re-enables them, as do CreateListAsynchTask's onPostExecute and a cancelled gallery
            // pick.
            btnCamera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    camPressed = true;
                    btnCamera.setEnabled(false);
                    btnGallery.setEnabled(false);
                    fabPressed = true;

                    // If showInterstitial returns false, cameraAction runs now. If it returns
                    // true, camPressed stays set and the interstitial's close callback calls
                    // cameraAction.
                    if (!SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd)) {
                        camPressed = false;
                        cameraAction();
                    }

                }
            });

            // The gallery flow mirrors the camera one. setIsFromSubFolder(true) is stored before
            // the picker opens; back handling and onDestroy set it to false again.
            btnGallery.setOnClickListener(v -> {

                galleryPressed = true;
                btnCamera.setEnabled(false);
                btnGallery.setEnabled(false);
                tinydb.setIsFromSubFolder(true);
                if (!SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd)) {
                    galleryPressed = false;
                    galleryAction();
                }

            });

            // This listener replaces the one init registered. PDF creation is not gated by an
            // interstitial, and the task's onPostExecute re-enables the button.
            btn_pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disable the button and start PDF creation in an asynchronous task
                    btn_pdf.setEnabled(false);

                    new AsyncTaskCreatePDF().execute();
                }
            });

            // Share, save and delete use the same gate. A flag is set, and if showInterstitial
            // returns false it is cleared and the task starts here; otherwise the close callback
            // starts a new task and clears the flag.
            shareTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShareEnabled = true;
                    if (!SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd)) {
                        isShareEnabled = false;

                        performShare = new PerformShare();
                        performShare.execute("");
                    }
                }
            });

            saveTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSaveEnabled = true;
                    if (!SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd)) {
                        isSaveEnabled = false;

                        performSaveToGallery = new PerformSaveToGallery();
                        performSaveToGallery.execute("");
                    }
                }
            });

            // Deletion asks for confirmation first. Only the positive button reaches the
            // interstitial gate and then PerformDelete; the negative button just closes the
            // dialog.
            deleteTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                    builder.setTitle(R.string.delete_file)
                            .setMessage(R.string.sure_to_want_to_delete_file)
                            .setPositiveButton(R.string.del, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    isDeleteEnabled = true;
                                    if (!SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd)) {
                                        isDeleteEnabled = false;
                                        deleteButtonAction();

                                    }
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    // Create and show the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // Button colours are set after show(), since the dialog's buttons exist only
                    // once it has been created by showing it.
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
                }
            });
        } catch (Exception e) {

            Log.e("ExplorerSubActivity", e.getMessage());
        }

    }

    /**
     * Opens the multi-image picker with a limit based on the page count stored by
     * GettingExisitingFiles. Below 20 pages the limit is 20 minus the count without REMOVE_ADS
     * (count 5 gives 15), and a flat 20 with it. At 20 or more, SubscriptionActivity opens (code
     * 999) unless REMOVE_ADS is set. With REMOVE_ADS the limit is what remains of 100, capped at
     * 20: count 85 gives 15, count 50 gives 20, and 100 or more shows a toast.
     */
    private void galleryAction() {
        int totalImgValue = tinydb.getSubFolderCount();
        if (tinydb.getSubFolderCount() < 20) {
            if ((!tinydb.getBoolean(REMOVE_ADS))) {

                Intent intent = new Intent(context, AlbumSelectActivity.class);
                intent.putExtra("limit", 20 - totalImgValue);
                startActivityForResult(intent, 2000);

            } else {
                Intent intent = new Intent(context, AlbumSelectActivity.class);
                intent.putExtra("limit", 20);
                startActivityForResult(intent, 2000);
            }
        } else {

            if ((!tinydb.getBoolean(REMOVE_ADS))) {

                Intent intent = new Intent(context, SubscriptionActivity.class);
                startActivityForResult(intent, 999);
            } else {

                if (totalImgValue < 100) {
                    int totalImg = 100 - totalImgValue;
                    if (totalImg <= 20) {
                        Intent intent = new Intent(context, AlbumSelectActivity.class);
                        intent.putExtra("limit", totalImg);
                        startActivityForResult(intent, 2000);
                    } else {
                        Intent intent = new Intent(context, AlbumSelectActivity.class);
                        intent.putExtra("limit", 20);
                        startActivityForResult(intent, 2000);
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.cant_save_more_images), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Applies the same 20- and 100-page caps as galleryAction before starting CameraActivity. On
     * API 23 and later both storage and camera must be granted; otherwise they are requested with
     * PERMISSION_ALL, and onRequestPermissionsResult continues once both are granted.
     */
    private void cameraAction() {
        int totalImg = tinydb.getSubFolderCount();
        if (tinydb.getSubFolderCount() < 20) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasPermissions(ExplorerSubActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(ExplorerSubActivity.this, PERMISSIONS, PERMISSION_ALL);
                } else {
                    startCamActivity();
                }
            } else {
                startCamActivity();
            }
        } else {

            if ((!tinydb.getBoolean(REMOVE_ADS))) {

                Intent intent = new Intent(context, SubscriptionActivity.class);
                startActivityForResult(intent, 999);
            } else {
                if (totalImg < 100) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (!hasPermissions(ExplorerSubActivity.this, PERMISSIONS)) {
                            ActivityCompat.requestPermissions(ExplorerSubActivity.this, PERMISSIONS, PERMISSION_ALL);
                        } else {
                            startCamActivity();
                        }
                    } else {
                        startCamActivity();
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.cant_save_more_images), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns false at the first permission not granted. A null context or array skips the check
     * and yields true, and so does an empty array.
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

    /**
     * This catch covers only starting the task; failures inside PerformDelete are handled there,
     * not here.
     */
    private void deleteButtonAction() {
        try {
            new PerformDelete().execute("");
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.error_while_deleting), Toast.LENGTH_SHORT).show();
            Log.e("ExplorerSubActivity", "" + e.getMessage());
        }
    }

    /**
     * Only btnBack is handled here. It behaves as onBackPressed does: it leaves selection mode
     * first, then finishes, goes home, or asks the user to wait.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            new TinyDB(context).setIsFromSubFolder(false);
            if (longCliked) {
                groupBtmNavBar.setVisibility(View.GONE);
                findViewById(R.id.groupBtmFloating).setVisibility(View.VISIBLE);
                longCliked = false;
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                for (int i = 0; i < imgsArray.size(); i++) {
                    imgsArray.get(i).setImgChecked(false);
                }
                imgAdapter.notifyDataSetChanged();
            } else if (!isBackPressed && !isFromResultActivity) {
                finish();

            } else if (isFromResultActivity) {

                Intent intent = new Intent(context, ExplorerHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finishAffinity();

            } else {
                Toast.makeText(context, context.getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Turns raw touches on the grid into tap and long-press callbacks, each with the adapter
     * position of the row under the finger.
     */
    private static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ExplorerSubActivity.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ExplorerSubActivity.ClickListener clickListener) {
            this.clickListener = clickListener;
            // Returning true from onSingleTapUp makes the detector's onTouchEvent report a
            // finished tap in onInterceptTouchEvent; long presses go out separately through
            // onLongPress.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector sees every intercepted event, and onClick fires only for the event it
            // reports as a tap. The position can be RecyclerView.NO_POSITION for a row that is
            // being removed.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never takes the gesture from the RecyclerView, so scrolling and
            // child views still receive the touches.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * Callbacks from RecyclerTouchListener. position is an adapter position, where
     * imgsArray.size() means the add-page tile.
     */
    public interface ClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }

    /**
     * A new adapter is built over the current imgsArray. GettingFiles replaces that list object,
     * so an older adapter would keep showing the old list.
     */
    private void setUpRecyclerView() {
        imgAdapter = new ImagsRecyclerViewAdapter(context, imgsArray);
        imgsRecyclerView.setAdapter(imgAdapter);
    }

    /**
     * Back first leaves selection mode if it is on. Otherwise it finishes when no background task
     * runs and the screen was not opened from a result screen. From a result screen it clears the
     * task and opens ExplorerHomeActivity, even while a task runs. While CreateListAsynchTask or
     * AsyncTaskCreatePDF runs, it only shows a wait toast.
     */
    @Override
    public void onBackPressed() {
        new TinyDB(context).setIsFromSubFolder(false);
        if (longCliked) {
            groupBtmNavBar.setVisibility(View.GONE);
            findViewById(R.id.groupBtmFloating).setVisibility(View.VISIBLE);
            longCliked = false;
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            for (int i = 0; i < imgsArray.size(); i++) {
                imgsArray.get(i).setImgChecked(false);
            }
            imgAdapter.notifyDataSetChanged();
        } else if (!isBackPressed && !isFromResultActivity) {
            finish();
        } else if (isFromResultActivity) {

            Intent intent = new Intent(context, ExplorerHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishAffinity();

        } else {
            Toast.makeText(context, context.getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds views, sets up a two-column grid and hides it until GettingFiles finishes. A change
     * duration of zero stops notifyItemChanged from cross-fading a row when its checkbox toggles.
     * subFolderName and isFromResultActivity must already be set, as onCreate does before calling
     * this.
     */
    private void init() {

        imgsRecyclerView = findViewById(R.id.imgsRecyclerView);
        imgEmptyGallery = findViewById(R.id.imgEmptyGallery);
        imgsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        Objects.requireNonNull(imgsRecyclerView.getItemAnimator()).setChangeDuration(0);
        imgsRecyclerView.setVisibility(View.INVISIBLE);
        shareTxt = findViewById(R.id.shareTxt);
        saveTxt = findViewById(R.id.saveTxt);
        deleteTxt = findViewById(R.id.deleteTxt);

        groupBtmNavBar = findViewById(R.id.groupBtmNavBar);
        btnCamera = findViewById(R.id.btnCamera);
        btnGallery = findViewById(R.id.btnGallery);
        btn_pdf = findViewById(R.id.btn_pdf);
        btnBack = findViewById(R.id.btnBack);

        // These make the activity the listener; onCreate later replaces the ones for btn_pdf and
        // btnGallery, so only btnBack ends up in onClick.
        btn_pdf.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnGallery.setOnClickListener(this);

        toolbarText = findViewById(R.id.toolbarText);
        toolbar = findViewById(R.id.toolbar);
        groupBtmNavBar.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (isFromResultActivity) {
            btn_pdf.setVisibility(View.GONE);
            groupBtmFloating.setVisibility(View.GONE);
            saveTxt.setVisibility(View.GONE);
        }

        // Every dot is removed for the title, so ".PDF Folder" is shown as "PDF Folder".
        toolbarText.setText(subFolderName.replace(".", ""));
        new BlockAppCheck(getApplicationContext()).check();
    }

    /**
     * Rebuilds imgsArray from the folder on disk behind a modal spinner, then shows either the
     * grid or the empty-gallery image.
     */
    private class GettingFiles extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.getting_images));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);

            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // The list is replaced rather than cleared; the grid switches to it only when
            // onPostExecute builds a new adapter.
            imgsArray = new ArrayList<>();
            File file = new File(subFolderPath);
            if (file.isDirectory()) {
                String[] ExtensionImgs = {"jpg", "png", "bmp"};

                String[] ExtensionImgsPdf = {"pdf"};

                String[] ExtensionImgsTxt = {"txt"};

                // Image pass: .jpg, .png and .bmp files, excluding PDF and text thumbnails
                // (IMG_PDF_, IMG_TXT_) and collage parts (.ID_CARD_). Matching is case-sensitive,
                // so photo.JPG is not listed.
                File[] files = file.listFiles((dir, name) -> {
                    for (String ext : ExtensionImgs) {

                        if (name.endsWith("." + ext) &&
                                !name.startsWith("IMG_PDF_") && !name.startsWith("IMG_TXT_")) {

                            if (!name.startsWith(".ID_CARD_")) {
                                return true;
                            }
                        }
                    }
                    return false;
                });


                // Ids count every listed image, including the .SRC_ files skipped below, so ids
                // can have gaps; the PDF and text passes each start their own ids at 0.
                int i = 0;
                for (File imageFile : files) {
                    try {
                        Log.e("ImgsModel", "" + imageFile.getName());
                        ImgsModel imgsModel = new ImgsModel();
                        imgsModel.setImgPathG(imageFile.getAbsolutePath());
                        imgsModel.setImgPath(imageFile.getAbsolutePath());
                        imgsModel.setImgName(imageFile.getName());
                        imgsModel.setImgPdf(false);
                        imgsModel.setImgTxt(false);
                        imgsModel.setImgChecked(false);
                        imgsModel.setId(i);
                        // .SRC_ files are source copies kept beside their images (IMG_7.jpg has
                        // .SRC_IMG_7.jpg, as PerformDelete's renaming shows) and stay off the
                        // grid.
                        if (!imageFile.getName().contains(".SRC_")) {
                            imgsArray.add(imgsModel);
                        }
                        i++;
                    } catch (Exception e) {
                        Log.e("ExplorerSubActivity", "" + e.getMessage());
                    }
                }


                // PDF getting from here
                int j = imgsArray.size();
                // PDF pass; its rows go after the images. listFiles imposes no order, so within
                // each kind the rows keep whatever order the file system returns.
                File[] filesPdf = file.listFiles((dir, name) -> {
                    for (String ext : ExtensionImgsPdf) {
                        if (name.endsWith("." + ext)) {
                            return true;
                        }
                    }
                    return false;
                });
                int p = 0;
                for (File imageFilePdf : filesPdf) {
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                        Date date = new Date(imageFilePdf.lastModified());
                        File filePic = new File(subFolderPath);
                        String tempFile = imageFilePdf.getName();
                        String thumbPathGPic = filePic + File.separator + "IMG_PDF_" + tempFile.substring(0, tempFile.indexOf(".")) + ".jpg";
                        String filePicPathAbsUri = "file://" + thumbPathGPic;
                        ImgsModel imgsModelPic = new ImgsModel();
                        imgsModelPic.setId(p);
                        imgsModelPic.setImgPathG(imageFilePdf.getAbsolutePath());
                        imgsModelPic.setImgPath(filePicPathAbsUri);
                        imgsModelPic.setImgName(imageFilePdf.getName());
                        imgsModelPic.setImgPdf(true);
                        imgsModelPic.setImgDate(formatter.format(date));
                        imgsModelPic.setImgTxt(false);
                        imgsModelPic.setImgChecked(false);
                        imgsModelPic.setImgPathGG(thumbPathGPic);
                        Log.e("getMessage", "thumbUriPic:  " + filePicPathAbsUri);
                        imgsArray.add(j, imgsModelPic);
                        j++;
                        p++;
                    } catch (Exception e) {
                        Log.e("e.getMessage", "" + e.getMessage());
                    }
                }

                // Text pass, built like the PDF pass with an IMG_TXT_ thumbnail (notes.txt maps to
                // IMG_TXT_notes.jpg); text rows come last in the grid.
                int k = imgsArray.size();
                File[] filesTxt = file.listFiles((dir, name) -> {
                    for (String ext : ExtensionImgsTxt) {

                        if (name.endsWith("." + ext)) {

                            return true;
                        }
                    }
                    return false;
                });

                int t = 0;
                for (File textFile : filesTxt) {
                    try {

                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

                        Date date = new Date(textFile.lastModified());

                        File filePic = new File(subFolderPath);

                        String tempFile = textFile.getName();

                        String thumbPathGPic = filePic + File.separator + "IMG_TXT_" + tempFile.substring(0, tempFile.indexOf(".")) + ".jpg";

                        String filePicPathAbsUri = "file://" + thumbPathGPic;

                        ImgsModel imgsModelPic = new ImgsModel();

                        imgsModelPic.setId(t);

                        imgsModelPic.setImgPathG(textFile.getAbsolutePath());

                        imgsModelPic.setImgPath(filePicPathAbsUri);

                        imgsModelPic.setImgName(textFile.getName());

                        imgsModelPic.setImgTxt(true);

                        imgsModelPic.setImgPdf(false);

                        imgsModelPic.setImgChecked(false);

                        imgsModelPic.setImgPathGG(thumbPathGPic);

                        imgsModelPic.setImgDate(formatter.format(date));

                        imgsArray.add(k, imgsModelPic);

                        k++;
                        t++;

                    } catch (Exception e) {

                        Log.e("ExplorerSubActivity", "" + e.getMessage());
                    }
                }

            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The grid or the empty image is shown before the spinner is dismissed. For an empty
            // folder no new adapter is built here.
            if (imgsArray.size() > 0) {
                imgEmptyGallery.setVisibility(View.GONE);
                imgsRecyclerView.setVisibility(View.VISIBLE);
                setUpRecyclerView();
            } else {
                imgsRecyclerView.setVisibility(View.INVISIBLE);
                imgEmptyGallery.setVisibility(View.VISIBLE);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Decodes a URI for the PDF task at about half the screen height. The target is stored in the
     * static PicturePreviewActivity.REQUIRED_SIZE before use; any exception is printed and null is
     * returned.
     */
    public Bitmap getBitmap(Uri selectedImage) {
        try {
            PicturePreviewActivity.REQUIRED_SIZE = (getResources().getDisplayMetrics().heightPixels) / 2;

            Bitmap bt = ExplorerSubActivity.decodeUri(context, selectedImage, PicturePreviewActivity.REQUIRED_SIZE);

            Log.e("Bitmap:", "Returned");

            if (bt != null) {
                Log.e("Bitmap2:", "Returned");
            }
            return bt;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Reads the image twice: bounds only first, then pixels at a power-of-two sample size. The
     * loop halves both sides while both halves stay at least REQUIRED_SIZE. For example, 4000x3000
     * with REQUIRED_SIZE 1000 stops at 2000x1500, so scale is 2 and the result is about 2000x1500.
     * Sides under twice the target, or unreadable bounds (outWidth -1, halved to 0), keep scale 1.
     */
    public static Bitmap decodeUri(Context context, Uri selectedImage, int REQUIRED_SIZE) throws IOException {

        // Decode image size: only the bounds are read, at full size.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        o.inDither = true;

        try (InputStream in = context.getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        int width_tmp = o.outWidth;
        int height_tmp = o.outHeight;
        int scale = 1;

        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        try (InputStream in = context.getContentResolver().openInputStream(selectedImage)) {
            return BitmapFactory.decodeStream(in, null, o2);
        }
    }

    /**
     * Offers a chooser with a gallery pick as the main intent and every installed camera app as an
     * extra entry, each told to write to Pictures/img_<currentTime>.jpg. The URI is also stored in
     * TinyDB under "URI", so it stays readable after this instance is gone. The chooser is started
     * with request code 1.
     */
    private void selectImage() {
        String imgName = "img_" + currentTime + ".jpg";
        Uri outputFileUri = Uri.fromFile(new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                imgName
        ));

        this.outputFileUri = outputFileUri;
        if (outputFileUri != null) {

            tinydb.putString("URI", String.valueOf(outputFileUri));

        }

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit intent is built per camera activity found, so each app appears in the
        // chooser and each gets the output URI.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            if (outputFileUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            }
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, context.getResources().getString(R.string.select_source));

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        startActivityForResult(chooserIntent, 1);
    }

    /**
     * Handles three request codes: 2000 from the multi-image picker, 200 from ImagePopupActivity
     * and 999 from SubscriptionActivity. Any other code only reaches the superclass call at the
     * end.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The picked images arrive in the "images" extra; CreateListAsynchTask loads
                    // them and then opens the preview or collection screen.
                    ArrayList<com.evlera.multipleimageselect.models.Image> imageArrayList = data.getParcelableArrayListExtra("images");
                    new CreateListAsynchTask().execute(imageArrayList);

                }
            }
            // On OK the buttons are re-enabled only after CreateListAsynchTask finishes.
            if (resultCode == RESULT_CANCELED) {
                btnCamera.setEnabled(true);
                btnGallery.setEnabled(true);
            }
        }

        if (requestCode == 200) {
            Log.e("requestCode200", "requestCode: " + requestCode);
            if (resultCode == RESULT_OK) {
                Log.e("requestCode200", "RESULT_OK");
                if (data != null) {
                    if (data.hasExtra("isDeleted")) {
                        boolean isDeleted = data.getBooleanExtra("isDeleted", false);
                        if (isDeleted) {
                            Log.e("requestCode200", "isDeleted: " + isDeleted);
                            if (data.hasExtra("position")) {
                                // The popup returns the position it was opened with; the row is
                                // removed only if that index is still in range.
                                int position = data.getIntExtra("position", 0);
                                Log.e("requestCode200", "position: " + position);
                                try {
                                    if (imgsArray != null && imgsArray.size() > 0) {
                                        if (SharedPreferencesHelper.getInstance().indexExists(imgsArray, position)) {
                                            imgsArray.remove(position);
                                            imgAdapter.notifyItemRemoved(position);
                                            imgAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    Log.e("IndexOutOfBoundsEx", "IndexOutOfBoundsException 200  ");
                                }
                            }
                        }
                    }
                }
            }
        }

        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String success = data.getStringExtra("GOT_RESULT");
                    // A completed subscription recreates the activity, so onCreate runs again and
                    // skips ads if REMOVE_ADS is now set.
                    if ("subscribed".equals(success)) {
                        recreate();
                    }
                }
            }

        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Decodes the whole file at full size and returns a scaled copy with the same width and
     * height. For an unreadable file decodeFile returns null, and getWidth then throws.
     */
    private Bitmap getBitmapResized(String path) {
        File imgFile = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

        int width = myBitmap.getWidth();
        int height = myBitmap.getHeight();
        Bitmap bmpScreen = Bitmap.createScaledBitmap(myBitmap, width, height, true);
        return bmpScreen;
    }

    /**
     * Loads the picked gallery images into CameraActivity's static bytesSourceList and bitmapsList
     * for the next screen. onPreExecute replaces both lists on the UI thread before the background
     * fill, so earlier contents never carry over.
     */
    @SuppressLint("StaticFieldLeak")
    private class CreateListAsynchTask extends AsyncTask<ArrayList<com.evlera.multipleimageselect.models.Image>, Void, Void> {

        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<com.evlera.multipleimageselect.models.Image>... arr) {
            // Each image adds one raw-bytes entry and one bitmap, so the two lists grow in step
            // and proceedNextActivity can check both sizes.
            for (int i = 0; i < arr[0].size(); i++) {
                Log.e("imageArrayListpath", "" + arr[0].get(i).path);
                CameraActivity.bytesSourceList.add(fullyReadFileToBytes(arr[0].get(i).path));
                CameraActivity.bitmapsList.add(new BitmapModel(getBitmapResized(arr[0].get(i).path)));
            }
            Log.e("imageArrayListsize", "" + arr[0].size());
            Log.e("bytesSourceListsize", "" + CameraActivity.bytesSourceList.size());
            Log.e("bitmapsListsize", "" + CameraActivity.bitmapsList.size());

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbarlay.setVisibility(View.VISIBLE);
            // Back navigation shows a wait toast until onPostExecute clears this flag.
            isBackPressed = true;
            CameraActivity.bytesSourceList = new ArrayList<>();
            CameraActivity.bitmapsList = new ArrayList<>();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            btnCamera.setEnabled(true);
            btnGallery.setEnabled(true);

            progressbarlay.setVisibility(View.GONE);
            isBackPressed = false;
            proceedNextActivity();
        }
    }

    /**
     * Allocates an array of the file's length, cast to int, and fills it with a single read. A
     * missing file has length 0 and throws an IOException that is printed, so an empty array comes
     * back.
     */
    byte[] fullyReadFileToBytes(String file) {
        File f = new File(file);
        int size = (int) f.length();
        byte bytes[] = new byte[size];

        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(f))) {
            in.read(bytes, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * Replaces the text after the last dot: photo.jpg with ".png" gives photo.png in the same
     * parent. newExtension must include its dot, and a name with no dot makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static File changeExtension(File f, String newExtension) {
        int i = f.getName().lastIndexOf('.');
        String name = f.getName().substring(0, i);
        return new File(f.getParent() + "/" + name + newExtension);
    }

    /**
     * Creates <external storage>/.DocScanner/ and any missing parents; it is called only once
     * storage permission is held.
     */
    private void createDir() {
        File file = new File(Environment.getExternalStorageDirectory() + folder_main);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Opens CameraActivity and records in TinyDB that capture started from a sub folder; back
     * handling and onDestroy clear that flag.
     */
    private void startCamActivity() {
        Intent intent = new Intent(ExplorerSubActivity.this, CameraActivity.class);
        startActivity(intent);
        tinydb.setIsFromSubFolder(true);
    }

    /**
     * Code 1 comes from cameraAction and needs both storage and camera granted; fabPressed then
     * chooses CameraActivity over the image chooser. A denial only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // The length checks guard the index reads: an interrupted request delivers empty
                // arrays, which count as a denial here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    if (fabPressed) {
                        startCamActivity();
                    } else {
                        selectImage();
                    }

                } else {
                    Intent mainIntent = new Intent(ExplorerSubActivity.this, ExplorerSubActivity.class);
                    Toast.makeText(ExplorerSubActivity.this, "" + context.getResources().getString(R.string.permission_demnied_camera), Toast.LENGTH_SHORT).show();

                }
                return;
            }
            // Request code 2 is the storage-only request made in onCreate. A grant lists the
            // folder, as onCreate does when storage is already granted.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                    createDir();
                    new GettingFiles().execute("");

                } else {
                    permissionGranted = false;
                    Toast.makeText(this, context.getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();


                }

            }

        }

    }

    /**
     * Writes tempPdfFileNameTime.pdf into customDirPath with one A4 page per bitmap. Each bitmap
     * is re-encoded as PNG at full quality and scaled to fit the page with its aspect ratio kept.
     * It is then centred by absolute position: a 595x400 image on a 595x842-point A4 page sits at
     * y = (842 - 400) / 2 = 221. A null list writes nothing, and a document or I/O error deletes
     * the partial file.
     */
    public void createPdf(File customDirPath, List<BitmapModel> arrayList) {

        if (arrayList != null) {


            File file = null;

            try {
                file = new File(customDirPath + "/" + tempPdfFileNameTime + ".pdf");

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Creating Document
                Document document = new Document(PageSize.A4, 50, 50, 50, 50);
                // Creating PDfWriter
                PdfWriter.getInstance(document, fileOutputStream);
                // Opening Document
                document.open();
                ByteArrayOutputStream stream;

                for (int i = 0; i < arrayList.size(); i++) {
                    stream = new ByteArrayOutputStream();
                    arrayList.get(i).getImage().compress(Bitmap.CompressFormat.PNG, 100, stream);
                    Image image = Image.getInstance(stream.toByteArray());
                    image.scaleToFit(PageSize.A4.getWidth(), PageSize.A4.getHeight());
                    image.setAbsolutePosition((PageSize.A4.getWidth() - image.getScaledWidth()) / 2,
                            (PageSize.A4.getHeight() - image.getScaledHeight()) / 2);
                    document.add(image);
                    document.newPage();

                }

                // Closing Document
                document.close();


                Log.e("ExplorerSubActivity", "After alertdialogue.show, and before promptfornextaction");

                Log.e("ExplorerSubActivity", "prompt for next action has completed");

            } catch (DocumentException e) {
                e.printStackTrace();
                if (file != null) {
                    file.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (file != null) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Exactly one picked image goes to PicturePreviewActivity; any other count, zero included,
     * goes to CollectionImagesActivity. Both receive the "gallery" status extra.
     */
    private void proceedNextActivity() {
        if (CameraActivity.bytesSourceList.size() == 1 && CameraActivity.bitmapsList.size() == 1) {
            Intent intent = new Intent(context, PicturePreviewActivity.class);
            intent.putExtra("FLAG_STATUS", "gallery");
            intent.putExtra("FLAG_ALLOW", "allow");
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, CollectionImagesActivity.class);
            intent.putExtra("FLAG_STATUS", "gallery");
            startActivity(intent);
        }
    }

    /**
     * Deletes the files of every checked row on a background thread, then removes those rows from
     * imgsArray on the UI thread. Each row's companions go with it: the .SRC_ source of a plain
     * image, the ID card parts of a collage, and the thumbnail of a PDF or text row.
     */
    private class PerformDelete extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressDialogDelete = new ProgressDialog(context);
            progressDialogDelete.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogDelete.setMessage(context.getResources().getString(R.string.deleting));
            progressDialogDelete.setCancelable(false);
            progressDialogDelete.setIndeterminate(false);
            if (!isFinishing()) {
                progressDialogDelete.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            imgDeleteIndexArray = new ArrayList<>();
            File file;
            File filePath;
            for (int i = 0; i < imgsArray.size(); i++) {
                if (imgsArray.get(i).getImgChecked()) {
                    imgDeleteIndexArray.add(i);
                    String delImgPath = imgsArray.get(i).getImgPathG();
                    file = new File(delImgPath);
                    if (file.exists()) {
                        boolean wasDeleted = file.delete();

                    }

                    Log.d("getImgName", "getImgName: " + subFolderName + " : " + subFolderPath + " : " + imgsArray.get(i).getImgName());
                    String modifyName = imgsArray.get(i).getImgName();

                    // In the PDF and Text folders the companion path is the row's own name, the
                    // file just deleted. Elsewhere modifyfileName gives the source-copy name, for
                    // example IMG_7.jpg becomes .SRC_IMG_7.jpg.
                    if (subFolderName.equals(".PDF Folder") || subFolderName.equals(".Text Folder")) {
                        filePath = new File(subFolderPath + File.separator + modifyName);
                    } else {

                        filePath = new File(subFolderPath + File.separator + modifyfileName(modifyName));
                    }

                    Log.d("srcFile", "getImgName: " + filePath.getAbsolutePath());
                    if (filePath.exists()) {
                        boolean wasDeletedSrcFile = filePath.delete();

                    }

                    // imgPathGG is the thumbnail path GettingFiles sets for PDF and text rows. Any
                    // exception here is ignored, so the loop goes on to the next row.
                    try {
                        File pdfThumbFile = new File(imgsArray.get(i).getImgPathGG());
                        if (pdfThumbFile.exists()) {
                            boolean wasDeletedPdfThum = pdfThumbFile.delete();

                        }
                    } catch (Exception e) {
                    }
                }
            }

            return "";
        }


        /**
         * Maps an image name to its source copy by turning the first IMG_ into .SRC_IMG_. For
         * COLLAGE_ names, substring(8) drops the eight-character prefix and the parts are deleted
         * directly. For i = 1 and 2, COLLAGE_a.jpg removes .ID_CARD_1_a.jpg, .ID_CARD_2_a.jpg,
         * .SRC_1_.ID_CARD_1_a.jpg and .SRC_2_.ID_CARD_2_a.jpg. Collage and other names are
         * returned unchanged.
         */
        private String modifyfileName(String modifyName) {
            if (modifyName.startsWith("IMG_")) {
                modifyName = modifyName.replaceFirst("IMG_", ".SRC_IMG_");
            } else if (modifyName.startsWith("COLLAGE_")) {
                String file = modifyName.substring(8);
                Log.d("COLLAGE_FILE", file);
                for (int i = 1; i < 3; i++) {
                    File idCard = new File(subFolderPath + File.separator + ".ID_CARD_" + i + "_" + file);
                    Log.d("ID_CARD_FILE", String.valueOf(idCard));
                    if (idCard.exists()) {
                        boolean wasDeletedIdCard = idCard.delete();

                    }

                    File srcCard = new File(subFolderPath + File.separator + ".SRC_" + i + "_" + ".ID_CARD_" + i + "_" + file);
                    Log.d("SRC_ID_CARD_FILE", String.valueOf(srcCard));
                    if (srcCard.exists()) {
                        boolean wasDeletedSrcCard = srcCard.delete();

                    }


                }

            }
            return modifyName;
        }

        @Override
        protected void onPostExecute(String s) {
            // The list the grid shows changes here, on the UI thread. Indices are removed highest
            // first so that each removal leaves the lower indices still to be removed in place.
            // For example, with checked rows [1, 3], removing 1 first would shift the old row 3
            // down to 2.
            Collections.sort(imgDeleteIndexArray, Collections.reverseOrder());
            for (int pos : imgDeleteIndexArray) {
                imgsArray.remove(pos);
            }
            imgAdapter.notifyDataSetChanged();
            // The count is the number of checked rows, whether or not a file existed on disk, so
            // zero means nothing was selected.
            int deleted_file_count = imgDeleteIndexArray.size();
            // Selection mode ends only when rows were deleted; with nothing checked the user stays
            // in it.
            if (longCliked && deleted_file_count != 0) {
                groupBtmNavBar.setVisibility(View.GONE);
                findViewById(R.id.groupBtmFloating).setVisibility(View.VISIBLE);
                longCliked = false;
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            }
            if (deleted_file_count == 0) {
                Toast.makeText(context, context.getResources().getString(R.string.select_atleast_one_file), Toast.LENGTH_SHORT).show();
            } else if (deleted_file_count == 1) {
                Toast.makeText(context, deleted_file_count + context.getResources().getString(R.string.deleted_file_success), Toast.LENGTH_SHORT).show();
            } else if (deleted_file_count > 1) {
                Toast.makeText(context, deleted_file_count + context.getResources().getString(R.string.deleted_file_success), Toast.LENGTH_SHORT).show();
            }
            if (progressDialogDelete != null && progressDialogDelete.isShowing()) {
                progressDialogDelete.dismiss();
            }

            // Without a connection onResume is called directly, which re-enables the buttons,
            // rereads the folder name and recounts the files.
            if (!NetworkUtil.getConnectivityStatus(context)) {
                onResume();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs on every return to this screen. It re-enables the add and PDF buttons and reapplies the
     * PDF/Text folder hiding. It also recounts the folder so galleryAction and cameraAction see
     * the current page count. The help bubble is shown until it has been recorded as displayed.
     */
    @Override
    public void onResume() {
        super.onResume();
        btnCamera.setEnabled(true);
        btnGallery.setEnabled(true);
        btn_pdf.setEnabled(true);
        subFolderName = tinydb.getSubFolderName();
        if (subFolderName.equals(".PDF Folder") || subFolderName.equals(".Text Folder")) {
            btn_pdf.setVisibility(View.GONE);
            groupBtmFloating.setVisibility(View.GONE);
            saveTxt.setVisibility(View.GONE);
        }

        new GettingExisitingFiles().execute("");
        if (!ScreenOverlayHelper.getInstance().GET_SHOWCASE_DISPLAYED(context, "KEY_EXPLORER_SUB_SCREEN")) {
            showScreenHelp();
        }
    }

    /**
     * The bubble targets btn_pdf, so it is shown and recorded only while that button is visible;
     * in PDF or Text folders the help waits for a later visit to another folder.
     */
    private void showScreenHelp() {
        activity = ExplorerSubActivity.this;
        if (btn_pdf.getVisibility() == View.VISIBLE) {
            new BubbleShowCaseBuilder(activity)
                    .title(context.getResources().getString(R.string.create_pdf))
                    .description(context.getResources().getString(R.string.create_single_multi_pdf))
                    .backgroundColor(getResources().getColor(R.color.bottomcolor))
                    .targetView(btn_pdf)
                    .show();
            ScreenOverlayHelper.getInstance().SET_SHOWCASE_DISPLAYED(context, "KEY_EXPLORER_SUB_SCREEN", true);
        }
    }

    /**
     * Releases the ad objects, closes any progress dialog still showing, and cancels running save
     * and share tasks, whose loops check isCancelled for each row. The sub-folder flag in TinyDB
     * is cleared here as well as on back.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        new TinyDB(context).setIsFromSubFolder(false);


        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (progressDialogShare != null && progressDialogShare.isShowing()) {
            progressDialogShare.dismiss();
        }
        if (progressDialogSaveGallery != null && progressDialogSaveGallery.isShowing()) {
            progressDialogSaveGallery.dismiss();
        }
        if (progressDialogDelete != null && progressDialogDelete.isShowing()) {
            progressDialogDelete.dismiss();
        }

        if (performSaveToGallery != null) {
            performSaveToGallery.cancel(true);
        }

        if (performShare != null) {
            performShare.cancel(true);
        }

    }

    /**
     * Builds a PDF from the checked rows, or from every row when none is checked. It saves the PDF
     * and a first-page thumbnail in the PDF folder, then restarts this activity.
     */
    private class AsyncTaskCreatePDF extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // More than five rows in the folder, checked or not, selects the longer-wait message.
            if (imgsArray.size() > 5) {
                progressText.setText(R.string.creating_pdf_takes_time);

            } else {
                progressText.setText(R.string.creating_pdf);
            }
            progressbarlay.setVisibility(View.VISIBLE);

            isBackPressed = true;


        }

        @Override
        protected Void doInBackground(Void... voids) {

            // With no rows nothing is written and TinyDB keeps the current folder, so the restart
            // shows the same folder again.
            if (imgsArray == null || imgsArray.size() <= 0) return null;
            try {
                List<BitmapModel> arrayList = new ArrayList<>();
                arrayList.clear();

                boolean isNoItemChecked = true;
                for (int i = 0; i < imgsArray.size(); i++) {
                    if (imgsArray.get(i).getImgChecked()) {
                        final String filePathAbsolute = imgsArray.get(i).getImgPathG();
                        Log.e("imgesArrayList:", "Returned " + filePathAbsolute + " : " + imgsArray.get(i).getImgChecked());
                        Uri fromFile = Uri.parse("file://" + filePathAbsolute);
                        Bitmap bm = getBitmap(fromFile);
                        BitmapModel bitmapModel = new BitmapModel(bm, filePathAbsolute);
                        arrayList.add(bitmapModel);
                        Log.e("imgsArraysize1:", "Returned " + arrayList.size());
                        isNoItemChecked = false;
                    }
                }
                // When nothing is checked every row is used, taken from imgPath, the path Glide
                // displays, rather than imgPathG.
                if (isNoItemChecked) {
                    for (int i = 0; i < imgsArray.size(); i++) {
                        final String filePathAbsolute = imgsArray.get(i).getImgPath();
                        Uri fromFile = Uri.parse("file://" + filePathAbsolute);
                        Bitmap bm = getBitmap(fromFile);
                        BitmapModel bitmapModel = new BitmapModel(bm, filePathAbsolute);
                        arrayList.add(bitmapModel);
                    }
                }
                Log.e("imgsArraysize2:", "Returned " + arrayList.size());
                // The PDF folder sits inside folder_main. Writing it into TinyDB makes the
                // restarted activity open that folder, because onCreate reads the path from
                // TinyDB.
                File customDirPath = new File(Environment.getExternalStorageDirectory() + "/" + folder_main, ".PDF Folder");
                tinydb.setSubFolderPath(customDirPath.getAbsolutePath());
                tinydb.setSubFolderName(".PDF Folder");
                if (!customDirPath.exists()) {
                    customDirPath.mkdirs();
                }


                // Generating Thumbnail of Image

                try {

                    // The thumbnail is the first bitmap, saved as IMG_PDF_<time>.jpg to match
                    // <time>.pdf below; GettingFiles uses this pairing to show a PDF's picture.
                    if (arrayList.size() > 0 && arrayList.get(0) != null && arrayList.get(0).getImage() != null) {
                        String package_result_name = "IMG_PDF_" + tempPdfFileNameTime + ".jpg";
                        File file = new File(customDirPath + File.separator + package_result_name);
                        FileOutputStream out = new FileOutputStream(file);

                        arrayList.get(0).getImage().compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        // The Pictures folder scan is requested on KitKat and later, and the
                        // whole storage on older versions. The thumbnail file itself is always
                        // scanned afterwards.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent mediaScanIntent = new
                                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            File f = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES);
                            Uri contentUri = Uri.fromFile(f);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }

                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(file)));
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("EffectsActivity", "" + e.getMessage());
                }


                File file = null;
                FileOutputStream fileOutputStream = null;

                try {
                    file = new File(customDirPath + "/" + tempPdfFileNameTime + ".pdf");

                    fileOutputStream = new FileOutputStream(file);
                    // Creating Document
                    Document document = new Document(PageSize.A4, 50, 50, 50, 50);
                    // Creating PDfWriter
                    PdfWriter.getInstance(document, fileOutputStream);
                    // Opening Document
                    document.open();


                    // Pages are loaded from each file path by Image.getInstance, so the decoded
                    // bitmaps serve only the thumbnail.
                    if (arrayList.size() > 0) {
                        for (int i = 0; i < arrayList.size(); i++) {
                            Image image = Image.getInstance(arrayList.get(i).getImagePath());

                            image.scaleToFit(PageSize.A4.getWidth(), PageSize.A4.getHeight());
                            image.setAbsolutePosition((PageSize.A4.getWidth() - image.getScaledWidth()) / 2,
                                    (PageSize.A4.getHeight() - image.getScaledHeight()) / 2);
                            document.add(image);
                            document.newPage();

                        }
                        // Closing Document
                        document.close();


                        Log.e("ExplorerSubActivity", "After alertdialogue.show, and before promptfornextaction");

                        Log.e("ExplorerSubActivity", "prompt for next action has completed");
                    }
                    return null;
                } catch (DocumentException e) {
                    e.printStackTrace();
                    if (file != null) {
                        file.delete();
                    }
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    if (file != null) {
                        file.delete();
                    }
                    return null;
                } finally {
                    // Closed on every path; after document.close() a second close does nothing.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Always restarts the activity, whatever happened in the background. CLEAR_TOP with
         * NEW_TASK replaces this screen; the extras are sent, but onCreate takes the folder from
         * TinyDB.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            btn_pdf.setEnabled(true);
            progressbarlay.setVisibility(View.GONE);
            isBackPressed = false;

            //CHANGING INTENT
            Intent intent = new Intent(context, ExplorerSubActivity.class);
            intent.putExtra("subFolderPath", subFolderPath);
            intent.putExtra("subFolderName", subFolderName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Counts the folder's user files and stores the total in TinyDB as the sub-folder count that
     * caps camera and gallery additions. Names containing .SRC or .ID_CARD_ are skipped, so
     * IMG_1.jpg with .SRC_IMG_1.jpg counts as one, while thumbnails such as IMG_PDF_x.jpg are
     * counted.
     */
    private class GettingExisitingFiles extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            totalFiles = 0;
        }

        @Override
        protected String doInBackground(String... strings) {
            File file = new File(subFolderPath);
            if (file.exists() && file.isDirectory()) {
                Log.e("subFoldercount", "subFoldercount 1");


                File extStore = new File(subFolderPath);
                File myFile = new File(extStore.getAbsolutePath());
                File[] list = myFile.listFiles();

                if (list != null) {
                    Log.e("subFoldercount", "subFoldercount 2");

                    Log.e("subFoldercount", "subFoldercount  456 " + list.length);

                    if (list.length != 0) {

                        for (File child : list) {
                            if (!child.isDirectory()) {
                                Log.e("subFoldercount", "subFoldercount 3");

                                if ((!child.getName().equals(".PDF Folder")) &&
                                        (!child.getName().equals(".Text Folder")) &&
                                        !child.getName().contains(".SRC") &&
                                        !child.getName().contains(".ID_CARD_")) {
                                    totalFiles++;
                                    Log.e("subFoldercount", "subFoldercount " + totalFiles);
                                }
                            } else {

                                // A missing, empty or unlistable folder, or any subdirectory
                                // inside it, finishes the activity.
                                finish();

                            }
                        }
                    } else {

                        finish();

                    }
                } else {
                    finish();

                }
            } else {

                finish();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            tinydb.setSubFolderCount(totalFiles);

            if (imgAdapter != null) {
                imgAdapter.notifyDataSetChanged();
            }

            Log.e("getSubFolderCountValue", "getSubFolderCountValue: " + tinydb.getSubFolderCount() + "  getSubFolderCountVariable: " + totalFiles);

            totalFiles = 0;

        }
    }

    /**
     * Copies the checked non-PDF rows into Pictures/Doc Scanner under their own names, overwriting
     * any file of the same name, and asks the media scanner to index each copy.
     */
    private class PerformSaveToGallery extends AsyncTask<String, Void, String> {
        Boolean isSelected = false;
        Boolean isPdf = false;

        @Override
        protected void onPreExecute() {
            progressDialogSaveGallery = new ProgressDialog(context);
            progressDialogSaveGallery.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogSaveGallery.setMessage(context.getResources().getString(R.string.saving));
            progressDialogSaveGallery.setCancelable(false);
            progressDialogSaveGallery.setIndeterminate(false);
            if (!isFinishing()) {
                progressDialogSaveGallery.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            File downloadAppFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppNameShow);
            if (!downloadAppFolder.exists()) {
                downloadAppFolder.mkdirs();
            }
            for (int i = 0; i < imgsArray.size(); i++) {
                if (imgsArray.get(i).getImgChecked()) {
                    // PDFs are not copied to the gallery. isPdf triggers a toast in onPostExecute;
                    // isSelected records that something was copied.
                    if (!imgsArray.get(i).getImgPdf()) {
                        isSelected = true;
                        String delImgPath = imgsArray.get(i).getImgPathG();
                        File file = new File(delImgPath);
                        try {
                            File destFile = new File(downloadAppFolder + File.separator + file.getName());
                            try (InputStream in = new FileInputStream(file);
                                 OutputStream out = new FileOutputStream(destFile)) {
                                // Copies in 1 KB chunks; a failed copy is logged and the loop
                                // moves on to the next row.
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = in.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                }
                            }

                            MediaScannerConnection.scanFile(context,
                                    new String[]{destFile.toString()},
                                    null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.i("ExternalStorage", "Scanned " + path + ":");
                                            Log.i("ExternalStorage", "-> uri=" + uri);
                                        }
                                    });
                        } catch (Exception e) {
                            Log.e("ExplorerSubActivity", e.toString());
                        }
                    } else
                    {
                        isPdf = true;
                    }
                }
                if (isCancelled()) {
                    break;
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // PDFs in the selection produce a note that they were not copied. Any copy produces a
            // success toast. The select-at-least-one toast appears only when nothing was copied
            // and no PDF was chosen.
            if (isPdf) {
                Toast.makeText(context, R.string.gallery_not_show_pdf_file, Toast.LENGTH_SHORT).show();
            }
            if (longCliked) {
                groupBtmNavBar.setVisibility(View.GONE);
                findViewById(R.id.groupBtmFloating).setVisibility(View.VISIBLE);
                longCliked = false;
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                for (int i = 0; i < imgsArray.size(); i++) {
                    imgsArray.get(i).setImgChecked(false);
                }
                imgAdapter.notifyDataSetChanged();
            }
            if (isSelected) {
                Toast.makeText(context, R.string.file_saved_galleryy_success, Toast.LENGTH_SHORT).show();
            } else if (!isPdf)
            {
                Toast.makeText(context, R.string.select_atleast_one_file, Toast.LENGTH_SHORT).show();
            }
            if (progressDialogSaveGallery != null && progressDialogSaveGallery.isShowing()) {
                progressDialogSaveGallery.dismiss();

            }
        }
    }

    private class PerformShare extends AsyncTask<String, Void, String> {
        ArrayList<Uri> uriArrayList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressDialogShare = new ProgressDialog(context);

            progressDialogShare.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogShare.setMessage(context.getResources().getString(R.string.sharing));
            progressDialogShare.setCancelable(false);
            progressDialogShare.setIndeterminate(false);
            if (!isFinishing()) {
                progressDialogShare.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            for (int i = 0; i < imgsArray.size(); i++) {
                if (imgsArray.get(i).getImgChecked()) {
                    final String filePathAbsolute = imgsArray.get(i).getImgPathG();
                    final File shareFile = new File(filePathAbsolute);
                    uriArrayList.add(FileProvider.getUriForFile(context, getPackageName() + ".provider", shareFile));
                }
                if (isCancelled()) {
                    break;
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            if (uriArrayList != null && uriArrayList.size() > 0) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
                // The read grant lets the receiving app open the provider URIs.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("*/*");
                context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_photo)));
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.select_atleast_one_pic), Toast.LENGTH_SHORT).show();
            }
            if (progressDialogShare != null && progressDialogShare.isShowing()) {
                progressDialogShare.dismiss();
            }
        }
    }

    /**
     * Binds imgsArray plus one trailing add-page tile: getItemCount is size + 1, and
     * getItemViewType returns the layout id used to inflate each kind.
     */
    public class ImagsRecyclerViewAdapter extends RecyclerView.Adapter<ImagsRecyclerViewAdapter.ViewHolder> {
        private ArrayList<ImgsModel> mDataArray;
        private int pos;

        ImagsRecyclerViewAdapter(Context context, ArrayList<ImgsModel> dataArray) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            this.mDataArray = dataArray;
        }

        @Override
        @NonNull
        public ImagsRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == R.layout.grid_item_layout) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_layout, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_button, parent, false);
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ImagsRecyclerViewAdapter.ViewHolder holder, final int position) {
            // The tile is hidden in PDF and Text folders and when the screen was opened from a
            // result screen; its click runs the same interstitial-gated camera flow as btnCamera.
            if (position == mDataArray.size()) {
                if (subFolderName.equals(".PDF Folder") || subFolderName.equals(".Text Folder") || isFromResultActivity) {
                    holder.rl_add_page.setVisibility(View.GONE);
                }
                holder.rl_add_page.setOnClickListener(v -> {
                    camPressed = true;
                    fabPressed = true;

                    if (!SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd)) {
                        camPressed = false;
                        cameraAction();
                    }
                });
            } else {
                // pos gives the number shown for images: position 0 prints 01 and position 11
                // prints 12, formatted with at least two digits.
                pos = position;
                String imgPath = mDataArray.get(position).getImgPath();
                // Both caches are skipped, so a file rewritten under the same path, such as an
                // edited page, is reloaded rather than shown from cache.
                Glide
                        .with(ExplorerSubActivity.this)
                        .load(imgPath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(holder.imageview);

                Log.e("getfilePath", "" + imgPath);
                pos++;

                holder.imgCheckbox.setChecked(mDataArray.get(position).getImgChecked());
                // PDF and text rows show a coloured tag and the file's modification date instead
                // of a number.
                if (mDataArray.get(position).getImgPdf()) {
                    holder.tagText.setText("PDF");
                    holder.tagText.setTextColor(Color.WHITE);
                    holder.tagText.setBackground(getDrawable(R.drawable.slanted));
                    holder.txtNo.setText(mDataArray.get(position).getImgDate());
                } else if (mDataArray.get(position).getImgTxt()) {
                    holder.tagText.setText("Text");
                    holder.tagText.setTextColor(Color.WHITE);
                    holder.tagText.setBackground(getDrawable(R.drawable.slanted_txt));
                    holder.txtNo.setText(mDataArray.get(position).getImgDate());
                } else {
                    holder.tagText.setVisibility(View.GONE);
                    holder.txtNo.setText(new DecimalFormat("00").format(pos));
                }
                // Checkboxes appear only in selection mode, which is why entering and leaving it
                // rebinds the whole list.
                if (longCliked) {
                    holder.imgCheckbox.setVisibility(View.VISIBLE);
                } else {
                    holder.imgCheckbox.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = (position == mDataArray.size()) ? R.layout.recycler_button : R.layout.grid_item_layout;
            return viewType;
        }

        @Override
        public int getItemCount() {
            return mDataArray.size() + 1;
        }

        /**
         * Each holder looks up every id; views missing from the inflated layout come back null and
         * are not used for that view type.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageview;
            CardView rl_add_page;
            TextView txtNo, tagText;
            CheckBox imgCheckbox;

            ViewHolder(View itemView) {
                super(itemView);
                imageview = itemView.findViewById(R.id.thumb);
                txtNo = itemView.findViewById(R.id.imgNo);
                imgCheckbox = itemView.findViewById(R.id.deleteCheckbox);
                tagText = itemView.findViewById(R.id.tagText);
                rl_add_page = itemView.findViewById(R.id.rl_add_page);
            }
        }
    }

    /**
     * Loads an AdMob native ad into admobNativeFrameContainer. On success the shimmer and the
     * other network's container are hidden, and the frame's content is replaced with a freshly
     * populated view. On failure the frame is hidden and, only when AdMob is the primary network,
     * the other network's banner is tried.
     */
    private void loadNativeAdvanceAd() {
        try {
            Log.e("frameLayoutMain", "frameLayoutMain here: " + getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_EXPLORER_SUB_ACTIVTY_UNIT_ID));

            final FrameLayout frameLayout = findViewById(R.id.admobNativeFrameContainer);

            AdLoader.Builder builder = new AdLoader.Builder(context,
                    getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_EXPLORER_SUB_ACTIVTY_UNIT_ID));

            builder.forUnifiedNativeAd(
                    unifiedNativeAd -> {

                        shimmerFrameContainer.setVisibility(View.GONE);
                        nativeBannerContainer.setVisibility(View.GONE);
                        if (context != null) {

                            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_advance_text, null);
                            populateUnifiedNativeAdViewMain(unifiedNativeAd, adView);
                            frameLayout.removeAllViews();
                            frameLayout.addView(adView);
                            frameLayout.setVisibility(View.VISIBLE);
                            Log.e("frameLayoutMain", "frameLayoutMain here");
                        } else {

                            Log.e("frameLayoutMain", "frameLayoutMain here null");
                        }
                    });

            VideoOptions videoOptions = new VideoOptions.Builder().build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {

                    admobNativeFrameContainer.setVisibility(View.GONE);
                    // The priority check limits the fallback to one step: with "facebook" first, a
                    // failure here stops, so the two loaders never call each other in a loop.
                    if (priority.equalsIgnoreCase("google")) {
                        loadFbNativeBannerAd();
                    }

                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("shr", "ad crash : " + e.toString());
        }
    }

    /**
     * Binds the headline, call to action and icon to their views. A missing call to action is
     * hidden with INVISIBLE, so its space stays in the layout. setNativeAd comes last, after all
     * assets are set.
     */
    private void populateUnifiedNativeAdViewMain(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getCallToAction() == null) {

            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {

            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() != null) {


            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Creates the other network's interstitial, with a placement id from remote config and a
     * string resource as default. Its listener runs the pending action once the ad is dismissed.
     */
    private void fbInterstitialAdLoad() {


        fbInterstitialAd = new com.facebook.ads.InterstitialAd(context, SharedPreferencesHelper.getInstance().getRemoteConfigValue(context, "FB_INTERSTITIAL_EXPLORER_SUB_ACTIVITY_UNIT_ID", context.getResources().getString(R.string.FB_INTERSTITIAL_AD_EXPLORER_SUB_ACTIVITY_UNIT_ID)));

        interstitialAdListenerSubHome = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("ExplorerSubActivity", "Interstitial ad dismissed.");

                // A pending PDF takes precedence and runs alone, with no new ad requested.
                // Otherwise a new interstitial is requested for the next gated action, and each
                // set flag is cleared and its action run, in the order share, delete, save,
                // camera, gallery.
                if (isPdfEnabled) {
                    isPdfEnabled = false;
                    if (imgsArray != null && imgsArray.size() > 0) {
                        new AsyncTaskCreatePDF().execute();
                    } else {
                        Toast.makeText(context, "no file selected", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    requestFbInterstitial();
                    if (isShareEnabled) {
                        isShareEnabled = false;

                        new PerformShare().execute("");
                    }

                    if (isDeleteEnabled) {
                        isDeleteEnabled = false;

                        deleteButtonAction();
                    }
                    if (isSaveEnabled) {
                        isSaveEnabled = false;

                        new PerformSaveToGallery().execute("");
                    }
                    if (camPressed) {
                        camPressed = false;
                        cameraAction();
                    }

                    if (galleryPressed) {
                        galleryPressed = false;
                        galleryAction();
                    }

                }

            }

            // On error the AdMob interstitial is tried only when this network is primary; AdMob's
            // failure comes back here only when "google" is primary, so the fallback is one step.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                if (priority.equalsIgnoreCase("facebook")) {
                    admobInterstitialAddLoad();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial loaded
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        requestFbInterstitial();
    }

    /**
     * Loads an ad into the existing interstitial object, unless ads were removed or no object has
     * been created.
     */
    private void requestFbInterstitial() {
        if (!tinydb.getBoolean(REMOVE_ADS)) {
            if (fbInterstitialAd != null) {
                fbInterstitialAd.loadAd(
                        fbInterstitialAd.buildLoadAdConfig()
                                .withAdListener(interstitialAdListenerSubHome)
                                .withCacheFlags(CacheFlag.ALL)
                                .build());
            }
        }
    }

    /**
     * Creates the AdMob interstitial with a unit id from resources. The close callback runs
     * pending actions just as the other network's dismiss callback does, and a load failure falls
     * back to the other network only when AdMob is primary.
     */
    private void admobInterstitialAddLoad() {
        // Prepare the Interstitial Ad

        admobInterstitialAd = new InterstitialAd(context);

        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_EXPLORER_SUB_ACTIVITY_UNIT_ID));

        // Prepare an Interstitial Ad Listener
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                Log.d("ExplorerSubActivity", "onAdClosed");
                if (isPdfEnabled) {
                    isPdfEnabled = false;
                    if (imgsArray != null && imgsArray.size() > 0) {
                        new AsyncTaskCreatePDF().execute();
                    } else {
                        Toast.makeText(context, "no file selected", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    requestAdmobInterstitial();
                    if (isShareEnabled) {
                        isShareEnabled = false;

                        new PerformShare().execute("");
                    }

                    if (isDeleteEnabled) {
                        isDeleteEnabled = false;

                        deleteButtonAction();
                    }
                    if (isSaveEnabled) {
                        isSaveEnabled = false;

                        new PerformSaveToGallery().execute("");
                    }
                    if (camPressed) {
                        camPressed = false;
                        cameraAction();
                    }

                    if (galleryPressed) {
                        galleryPressed = false;
                        galleryAction();
                    }

                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError i) {
                super.onAdFailedToLoad(i);
                if (priority.equalsIgnoreCase("google")) {
                    fbInterstitialAdLoad();
                }
            }
        });
        requestAdmobInterstitial();
    }

    // Request an interstitial ad from the AdMob SDK.
    private void requestAdmobInterstitial() {
        if (!tinydb.getBoolean(REMOVE_ADS)) {
            if (admobInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                admobInterstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Loads a native banner into nativeBannerContainer. On error the container is hidden and, when
     * this network is primary, the AdMob native ad is tried. On load the banner is shown and both
     * the shimmer and the AdMob frame are hidden.
     */
    private void loadFbNativeBannerAd() {
        // Placement ID comes from remote config, falling back to the bundled resource
        nativeBannerAd = new NativeBannerAd(context, SharedPreferencesHelper.getInstance().getRemoteConfigValue(context, "FB_ADVANCED_NATIVE_EXPLORER_SUB_ACTIVTY_UNIT_ID", context.getResources().getString(R.string.FB_ADVANCED_NATIVE_EXPLORER_SUB_ACTIVTY_UNIT_ID)));

        // Create a native ad listener
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.d("ntv", "onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.d("ntv", "onError " + adError.getErrorMessage());
                nativeBannerContainer.setVisibility(View.GONE);
                if (priority.equalsIgnoreCase("facebook")) {
                    loadNativeAdvanceAd();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.d("ntv", "onAdLoaded");
                // Callbacks for an ad object other than the one held in nativeBannerAd are
                // ignored.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                inflateAd(nativeBannerAd);
                nativeBannerContainer.setVisibility(View.VISIBLE);
                shimmerFrameContainer.setVisibility(View.GONE);
                admobNativeFrameContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };

        // load the ad
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }

    /**
     * Builds the banner view. It clears earlier registrations, adds the inflated layout and the
     * ad-choices view, and fills in the texts. Last it registers the title and call-to-action
     * button as clickable, passing the icon view for the ad icon.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {

        // Unregister last ad
        nativeBannerAd.unregisterView();

        // Inflate the Ad view and add it into the ad container.
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.fb_native_banner_ad_layout, nativeBannerContainer, false);
        nativeBannerContainer.addView(adView);

        // Add the AdOptionsView

        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeBannerContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);

        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);

        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);

        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // A banner without a call to action hides the button with INVISIBLE, so its space stays in
        // the layout.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

}
