/*
 * Shows the front and back images of an ID card and offers edit, done, delete, save-to-gallery and
 * share actions on them. The images come from CameraActivity's static lists. When started with
 * status "subActivity", the activity first reloads both sides and their source bytes into those
 * lists, from hidden files in subFolderPath named after the COLLAGE_ file it was opened for;
 * otherwise it shows what the lists already hold and hides delete, save and share. Editing opens
 * CollectionImagesActivity with request code 101, and for a reopened card the return triggers
 * AsyncTaskSaveImages to rewrite the collage and side files. Delete, save and share first try an
 * interstitial ad, and a flag keeps the pending action so the ad's dismiss or close callback can
 * run it afterwards.
 */
package com.evlera.cameraview.demo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.utils.IdCardImageView;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.belrivio.firebase.utils.TinyDB;
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class IdCardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the latest capture of ll_capture. The done button sets it just before starting
     * SaveCollectionImagesActivity, and onPreExecute sets it before the background task compresses
     * it into the COLLAGE_ file, so that task always writes a fresh capture.
     */
    public static Bitmap bitmap_temp;
    /**
     * Set when the edit screen is launched. onActivityResult uses it, together with a
     * "subActivity" status, to decide whether the edited card must be written back to disk.
     */
    private boolean isEditEnabled = false;
    /**
     * Pending-action flags for share, delete and save. Each is set before an interstitial is
     * offered, and is read in the ad dismiss or close callbacks so the action runs once the ad
     * goes away.
     */
    private boolean isShareEnabled = false, isDeleteEnabled = false, isSaveEnabled = false;
    /**
     * subFolderPath is the folder that holds all the card's files. imgPathG is the image that is
     * deleted, copied to the gallery and shared. All three come from intent extras and stay null
     * when the status is not "subActivity".
     */
    private String subFolderPath, imgPath, imgPathG;
    /**
     * True only between onPreExecute and onPostExecute of AsyncTaskSaveImages. onBackPressed reads
     * it.
     */
    private boolean disableBackPress;
    private IdCardImageView front_page;
    private IdCardImageView back_page;
    private String TAG = "IDCARD";
    private Context context;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private InterstitialAd admobInterstitialAd;
    /**
     * priority decides which ad network loads first: "facebook" selects the com.facebook.ads
     * interstitial, and any other value selects the Google Mobile Ads one. fileName is the card's
     * base name, shared by all of its hidden files.
     */
    private String priority, fileName;
    private InterstitialAdListener interstitialAdListener;
    private AppCompatTextView btn_edit;
    private LinearLayout ll_capture;
    private RelativeLayout progressbarlay;
    private TextView tv_progress;

    private RelativeLayout rl_header;
    private String status;
    /**
     * Filled from the edit screen's GOT_RESULT extra and only logged.
     */
    private String result = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card);
        context = this;
        // Falls back to "facebook" when the remote config value is missing, so the
        // com.facebook.ads interstitial is the default first choice.
        priority = SharedPreferencesHelper.getInstance().getRemoteConfigValue(context, "KEY_PRIORITY", "facebook");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressbarlay = findViewById(R.id.progressbarlay);
        tv_progress = findViewById(R.id.tv_progress);
        ll_capture = findViewById(R.id.ll_capture);
        rl_header = findViewById(R.id.rl_header);
        btn_edit = findViewById(R.id.btn_edit);
        AppCompatTextView btn_save = findViewById(R.id.btn_save);
        AppCompatTextView btn_delete = findViewById(R.id.btn_delete);
        AppCompatImageView btn_share = findViewById(R.id.btn_share);
        AppCompatImageView btn_done = findViewById(R.id.btn_done);
        AppCompatImageView btnBack = findViewById(R.id.btnBack);
        front_page = findViewById(R.id.front_page);
        back_page = findViewById(R.id.back_page);
        btnBack.setOnClickListener(this);
        btn_done.setOnClickListener(this);
        btn_edit.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        // No interstitial is created when the REMOVE_ADS flag is set. The later showInterstitial
        // calls then receive null ads.
        if (!new TinyDB(context).getBoolean("REMOVE_ADS")) {

            if (priority.equalsIgnoreCase("facebook")) {
                fbInterstitialAdLoad();
            } else {
                admobInterstitialAddLoad();
            }
        }

        try {
            Intent intent = getIntent();
            status = intent.getStringExtra("status");
            // "subActivity" means an existing saved card is being reopened, so its files are read
            // back from disk instead of using the lists CameraActivity left behind.
            if (status != null && !status.isEmpty() && status.equals("subActivity")) {
                String imageUri = intent.getStringExtra("imgPath");
                imgPath = intent.getStringExtra("imgPath");
                imgPathG = intent.getStringExtra("imgPathG");
                srcFileName = intent.getStringExtra("getImgName");
                subFolderPath = intent.getStringExtra("subFolderPath");
                Log.e("IdCardActivity", "" + imageUri);
                Log.e("IdCardActivity", "" + imgPathG);
                Log.e("IdCardActivity", "" + srcFileName);
                Log.e("IdCardActivity", "" + subFolderPath);
                Log.e("IdCardActivity", "" + fileName);
                // The done button only applies to a newly captured card. A reopened card is saved
                // through the edit flow instead.
                btn_done.setVisibility(View.GONE);
                // Drops the first eight characters, the length of the "COLLAGE_" prefix that
                // AsyncTaskSaveImages writes. For example, "COLLAGE_doc1.jpg" gives "doc1.jpg",
                // and side 1 is then read from ".ID_CARD_1_doc1.jpg".
                fileName =  srcFileName.substring(8);
                // Replaces the shared lists outright, so index 0 always holds the front and index
                // 1 the back for setBitmaps and the edit screen.
                CameraActivity.bytesSourceList = new ArrayList<>();
                CameraActivity.bitmapsList = new ArrayList<>();
                CameraActivity.bytesSourceList.add(0,fullyReadFileToBytes(1));
                CameraActivity.bytesSourceList.add(1,fullyReadFileToBytes(2));
                CameraActivity.bitmapsList.add(0,new BitmapModel(getBitmapFromFile(1)));
                CameraActivity.bitmapsList.add(1,new BitmapModel(getBitmapFromFile(2)));

            } else {
                btn_delete.setVisibility(View.GONE);
                btn_save.setVisibility(View.GONE);
                btn_share.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any failure here, such as a missing extra, is logged and then skipped. setBitmaps
            // still runs with whatever the lists hold.
            Log.e("imgPathERROR",e.getMessage());
        }


        // Runs on both paths. For a new capture it shows the bitmaps already placed in
        // CameraActivity.bitmapsList.
        setBitmaps();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the edit button, which onClick disables so the edit screen cannot be launched
        // twice before it opens.
        btn_edit.setEnabled(true);
    }

    /**
     * Shows list index 0 on front_page and index 1 on back_page, each turned 90 degrees by
     * PhotoProcessing.rotate. A side whose index is absent keeps its current image, so a one-item
     * list fills only the front.
     */
    private void setBitmaps() {
        try {

            if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() > 0 && SharedPreferencesHelper.getInstance().indexExists(CameraActivity.bitmapsList, 0)) {
                Bitmap bitmap = CameraActivity.bitmapsList.get(0).getImage();
                front_page.setImageBitmap(PhotoProcessing.rotate(bitmap, 90));
            }
            if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() > 0 && SharedPreferencesHelper.getInstance().indexExists(CameraActivity.bitmapsList, 1)) {
                Bitmap bitmap = CameraActivity.bitmapsList.get(1).getImage();
                back_page.setImageBitmap(PhotoProcessing.rotate(bitmap, 90));
            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the edited side image i, where 1 is the front and 2 the back, as
     * ".ID_CARD_<i>_<fileName>". BitmapFactory.decodeFile returns null when the file is missing or
     * cannot be decoded.
     */
    private Bitmap getBitmapFromFile(int i) {

        File file = new File(subFolderPath, ".ID_CARD_" + i + "_" + fileName);
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        return BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
    }

    /**
     * Reads the raw source bytes for side i from ".SRC_<i>_.ID_CARD_<i>_<fileName>". For a missing
     * file, length() is 0 and opening it throws, which is caught, so the result is an empty array
     * rather than an exception.
     */
    byte[] fullyReadFileToBytes(int i) {

        File file = new File(subFolderPath, ".SRC_" + i + "_"+".ID_CARD_" + i + "_" + fileName);
        File f = new File(String.valueOf(file));
        // The length is cast to int and the buffer is sized from it before a single read call
        // fills it.
        int size = (int) f.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    @Override
    public void onBackPressed() {
        // Back waits while the save task runs.
        if (disableBackPress) {
            Toast.makeText(context, context.getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
            return;
        }
        // Empties the shared static lists so the next capture or reopened card starts with no
        // leftover images.
        if (CameraActivity.bytesSourceList != null)
            CameraActivity.bytesSourceList.clear();
        if (CameraActivity.bitmapsList != null)
            CameraActivity.bitmapsList.clear();
        finish();
    }

    /**
     * Draws v into a new ARGB_8888 bitmap of width by height. Both must be positive, because
     * Bitmap.createBitmap rejects zero or negative sizes. Calling layout first forces v to exactly
     * that size, even when it has not been laid out yet.
     */
    public Bitmap loadBitmapFromView(View v, int width, int height) {

        Bitmap screenShot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenShot);
        v.layout(0, 0, width, height);
        Drawable bgDrawable = v.getBackground();

        // When there is no background drawable, the canvas is filled with white so the captured
        // card has an opaque backdrop under the view's content.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        v.draw(canvas);
        return screenShot;
    }

    /**
     * Name of the COLLAGE_ file the card was opened from. delete and onCreate derive every other
     * file name from it, and the done button clears it.
     */
    private String srcFileName;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btn_edit:
                // Disabled until onResume, so repeated taps cannot stack several edit screens.
                btn_edit.setEnabled(false);
                isEditEnabled = true;
                Intent editIntent = new Intent(context, CollectionImagesActivity.class);
                editIntent.putExtra("FLAG_STATUS", "camera");
                editIntent.putExtra("ACTIVITY_STATUS", "id_card_activity");
                // Request code 101 is the one onActivityResult checks.
                startActivityForResult(editIntent, 101);
                break;
            case R.id.btn_done:
                // Captures the card at the header's current size. This needs the layout to have
                // been measured, which holds once the user can tap.
                bitmap_temp = loadBitmapFromView(ll_capture, rl_header.getWidth(), rl_header.getHeight());
                Intent saveIntent = new Intent(context, SaveCollectionImagesActivity.class);
                saveIntent.putExtra("ACTIVITY_STATUS", "id_card_activity");
                startActivity(saveIntent);
                srcFileName = null;
                break;
            case R.id.btn_delete:
                alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                AlertDialog alert = alertDialogBuilder.setTitle("Delete File").setMessage("Are you sure you want to delete?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isDeleteEnabled = true;
                                // When showInterstitial returns false, the delete runs at once.
                                // Otherwise the ad callbacks run it after dismissal, because
                                // isDeleteEnabled is set.
                                if (!SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd)) {
                                    isEditEnabled = false;
                                    delete();
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
                alert.show();
                Button negbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                // The buttons exist only after show(), which is why they are coloured after the
                // dialog is displayed.
                negbutton.setTextColor(getResources().getColor(R.color.selectedcolor));

                Button posButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                posButton.setTextColor(getResources().getColor(R.color.selectedcolor));
                break;
            case R.id.btn_save:
                alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                AlertDialog saveAlert = alertDialogBuilder.setTitle("Save Picture").setMessage("Are you want to save pic in gallery?")
                        .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isSaveEnabled = true;
                                // As with delete, when showInterstitial returns false the copy
                                // runs immediately and the flag is cleared, so a later ad
                                // dismissal does not repeat it.
                                if (!SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd)) {
                                    isSaveEnabled = false;
                                    saveInGallery();
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
                saveAlert.show();
                Button saveNegButton = saveAlert.getButton(DialogInterface.BUTTON_NEGATIVE);
                saveNegButton.setTextColor(getResources().getColor(R.color.selectedcolor));

                Button savePosButton = saveAlert.getButton(DialogInterface.BUTTON_POSITIVE);
                savePosButton.setTextColor(getResources().getColor(R.color.selectedcolor));
                break;
            case R.id.btn_share:
                isShareEnabled = true;
                // Share follows the same pattern: it runs now when no interstitial is shown, or
                // from the dismiss or close callback otherwise.
                if (!SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd)){
                    isShareEnabled = false;
                    shareDocument();
                }
                break;
        }
    }

    private AlertDialog.Builder alertDialogBuilder;

    /**
     * Removes imgPathG, then both the source and the edited image for sides 1 and 2. It then opens
     * ExplorerSubActivity and finishes, even when a step threw.
     */
    private void delete() {
        try {
            Log.e("delimgPathG", "" + imgPathG);
            File fileForgrid = new File(imgPathG);
            if (fileForgrid.exists()) {
                fileForgrid.delete();
            }
            for (int i = 1; i < 3; i++) {
                // For "COLLAGE_doc1.jpg" and i = 1 this gives ".SRC_1_.ID_CARD_1_doc1.jpg", the
                // same name fullyReadFileToBytes reads.
                File srcFile = new File(subFolderPath + File.separator + modifyfileName(srcFileName,".SRC_" + i + "_.ID_CARD_"+i+"_"));
                Log.d("srcFile", "getImgName: " + srcFile.getAbsolutePath());
                if (srcFile.exists()) {
                    srcFile.delete();
                }
                // For the same name and i = 2 this gives ".ID_CARD_2_doc1.jpg", the file
                // getBitmapFromFile(2) decodes.
                File file = new File(subFolderPath + File.separator +  modifyfileName(srcFileName,".ID_CARD_"+i+"_"));
                Log.d("srcFile", "getImgName: " + file.getAbsolutePath());
                if (file.exists()) {
                    file.delete();
                }
            }

            Toast.makeText(context, "Pic deleted!", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        Intent i = new Intent(context, ExplorerSubActivity.class);
        startActivity(i);
        finish();
    }


    /**
     * Replaces only the first "COLLAGE_" with the given prefix. A name without that prefix is
     * returned unchanged, so the prefix is not applied to it.
     */
    private String modifyfileName(String getImgName,String fileName){
        if ( getImgName.startsWith("COLLAGE_") ){
            return getImgName.replaceFirst("COLLAGE_",fileName);
        }
        return getImgName;
    }

    /**
     * Copies imgPathG into the public Pictures "Doc Scanner" folder under the same file name, then
     * asks the media scanner to index the copy so it shows up in the gallery.
     */
    private void saveInGallery() {
        try {
            File dirLocation = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/Doc Scanner");
            if (!dirLocation.exists()) {
                dirLocation.mkdirs();
            }
            File sourcePath = new File(imgPathG);
            // An existing file with that name in the gallery folder is overwritten by the
            // FileOutputStream.
            File destinationPath = new File(dirLocation + File.separator + sourcePath.getName());
            try (InputStream in = new FileInputStream(sourcePath);
                 OutputStream out = new FileOutputStream(destinationPath)) {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            // The scan runs asynchronously. The toast below appears before the scan completes, and
            // the callback only logs the path and URI.
            MediaScannerConnection.scanFile(context,
                    new String[]{destinationPath.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
            Toast.makeText(context, "Pic saved in gallery!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void shareDocument() {
        try {
            File file = new File(imgPathG);
            // The authority must match a FileProvider declared for this package as packageName +
            // ".provider". Otherwise getUriForFile throws, and the failure is logged here.
            Uri fileUri = FileProvider.getUriForFile(context, getPackageName() + ".provider", file);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Gives the receiving app temporary read access to the content URI. Without it the
            // receiver could not open the shared file.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }


    /**
     * Creates the com.facebook.ads interstitial with a unit ID from remote config, using the
     * string resource as the default, and starts its first load.
     */
    private void fbInterstitialAdLoad() {
        // Instantiate an InterstitialAd object.
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(context, SharedPreferencesHelper.getInstance().getRemoteConfigValue(context, "FB_INTERSTITIAL_EXPLORER_SUB_ACTIVITY_UNIT_ID", context.getResources().getString(R.string.FB_INTERSTITIAL_AD_EXPLORER_SUB_ACTIVITY_UNIT_ID)));
        // Set listeners for the Interstitial Ad
        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
                // Loads the next interstitial right away so one is ready for the following action,
                // then runs whichever action flag is still pending.
                requestFbInterstitial();
                if (isShareEnabled) {
                    isShareEnabled = false;
                    shareDocument();
                }
                if (isDeleteEnabled) {
                    isDeleteEnabled = false;
                    delete();
                }
                if (isSaveEnabled) {
                    isSaveEnabled = false;
                    saveInGallery();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                if (priority.equalsIgnoreCase("facebook")) {
                    admobInterstitialAddLoad();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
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
     * Loads with every cache flag set, and does nothing once ads are removed or before the ad
     * object exists.
     */
    private void requestFbInterstitial() {
        if (!new TinyDB(context).getBoolean("REMOVE_ADS")) {
            if (fbInterstitialAd != null) {
                fbInterstitialAd.loadAd(fbInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).withCacheFlags(CacheFlag.ALL).build());
            }
        }
    }

    /**
     * Creates the Google Mobile Ads interstitial with the unit ID from resources, and starts its
     * first load.
     */
    private void admobInterstitialAddLoad() {
        // Create the InterstitialAd and set it up.
        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_EXPLORER_SUB_ACTIVITY_UNIT_ID));
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }


            @Override
            public void onAdClosed() {

                // Mirrors the dismiss handler of the other network: it reloads first, then runs
                // any pending share, delete or save.
                requestAdmobInterstitial();
                if (isShareEnabled) {
                    isShareEnabled = false;
                    shareDocument();
                }
                if (isDeleteEnabled) {
                    isDeleteEnabled = false;
                    delete();
                }
                if (isSaveEnabled) {
                    isSaveEnabled = false;
                    saveInGallery();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Falls back to the com.facebook.ads interstitial only when priority is "google".
                // With priority "facebook" this network is already the fallback, and other values
                // get no fallback.
                if (priority.equalsIgnoreCase("google")) {
                    fbInterstitialAdLoad();
                }
            }
        });
        requestAdmobInterstitial();
    }

    private void requestAdmobInterstitial() {
        if (!new TinyDB(context).getBoolean("REMOVE_ADS")) {
            if (admobInterstitialAd != null) {
                // Create an ad request.
                AdRequest adRequest = new AdRequest.Builder().build();
                // Load the interstitial ad.
                admobInterstitialAd.loadAd(adRequest);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the edit screen's request code 101 with RESULT_OK is handled. A cancelled edit
        // leaves both the views and the disk unchanged.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            String result = null;
            try {
                if (data != null) {
                    result = data.getStringExtra("GOT_RESULT");

                    this.result = data.getStringExtra("GOT_RESULT");
                }
                Log.d("RESULT_OK", "Have scan result in your app activity :" + IdCardActivity.this.result + "  :  " + result);
                // Refreshes both views from CameraActivity.bitmapsList before the save, so the
                // capture taken in onPreExecute shows the edited sides.
                setBitmaps();

                if (isEditEnabled && (status != null && !status.isEmpty() && status.equals("subActivity"))) {
                    // The edited side bitmaps are passed from
                    // CollectionImagesActivity.collectionBitmapsList, and the target folder from
                    // subFolderPath.
                    new AsyncTaskSaveImages().execute(CollectionImagesActivity.collectionBitmapsList, new File(subFolderPath));
                }
            } catch (Exception e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
    }

    /**
     * Writes a reopened, edited card back to disk. It takes the list of side bitmaps and the
     * target folder, writes the collage capture as COLLAGE_<fileName>, then writes each side as
     * .ID_CARD_<n>_<fileName>.
     */
    private class AsyncTaskSaveImages extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            List<BitmapModel> fullImageBitmapsList = (List<BitmapModel>) params[0];
            File directory = (File) (params[1]);
            // Nothing is written when the folder no longer exists; the task just returns.
            if (directory.exists()) {
                Log.e("EffectsActivityLog", " created new sub directory");
                try {
                    try {
                        // Prepends the prefix that onCreate strips with substring(8). A reopened
                        // "doc1.jpg" card is saved back as "COLLAGE_doc1.jpg".
                        String fileName = "COLLAGE_"+ IdCardActivity.this.fileName;
                        final File collageFile = new File(directory + File.separator + fileName);
                        if (collageFile.exists()) {
                            if (collageFile.delete())
                                Log.e("collageFileDeleted", "collageFileDeleted");
                        }
                        try (OutputStream outputStream = new FileOutputStream(collageFile)) {
                            // Encodes as JPEG at quality 100, the highest quality setting, for the
                            // collage.
                            bitmap_temp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.flush();
                        }

                        for (int i = 0; i < fullImageBitmapsList.size(); i++) {
                            // Index 0 becomes ".ID_CARD_1_" and index 1 becomes ".ID_CARD_2_",
                            // matching the 1-based numbers getBitmapFromFile and delete use.
                            String imageFileName = ".ID_CARD_" + (i +1)+ "_" + IdCardActivity.this.fileName;
                            File file = new File(directory + File.separator + imageFileName);
                            if (file.exists()) {
                                file.delete();
                            }
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                // Replaces the side's edited image. The .SRC_ source files are not
                                // touched by this task.
                                fullImageBitmapsList.get(i).getImage().compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            }

                            // From API 24 the Pictures directory is rescanned with
                            // MEDIA_SCANNER_SCAN_FILE; older versions scan the whole external
                            // storage the same way (ACTION_MEDIA_MOUNTED is the system's own).
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                Uri contentUri = Uri.fromFile(f);
                                mediaScanIntent.setData(contentUri);
                                IdCardActivity.this.sendBroadcast(mediaScanIntent);
                            } else {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                            }
                        }

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("EffectsActivity", "" + e.getMessage());
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // View drawing has to happen on the UI thread, so the card is captured here, before
            // the background work writes it.
            bitmap_temp = loadBitmapFromView(ll_capture, rl_header.getWidth(), rl_header.getHeight());
            // Shows the progress overlay and blocks back presses until onPostExecute restores
            // both.
            tv_progress.setText("Saving Documents");
            progressbarlay.setVisibility(View.VISIBLE);
            disableBackPress = true;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the writes, even when they failed inside doInBackground,
            // so the overlay always hides and back works again.
            progressbarlay.setVisibility(View.GONE);
            disableBackPress = false;
        }
    }
}
