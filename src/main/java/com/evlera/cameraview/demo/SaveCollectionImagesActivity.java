/*
 * Lets the user save a set of scanned page images as JPEG files into a named folder under a hidden
 * directory on external storage, showing the pages in a two-column grid alongside ads. onCreate
 * takes the pages from static lists on CameraActivity or CollectionImagesActivity, proposes a
 * folder name and starts a task that decodes the raw camera bytes into a parallel list of resized
 * source bitmaps. A save click may first show an interstitial, and saveImages then runs either at
 * once or from the ad's close callback. The save task writes each page with its source copy, then
 * clears the shared lists on success.
 */
package com.evlera.cameraview.demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.evlera.multipleimageselect.models.Image;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.belrivio.firebase.utils.TinyDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SaveCollectionImagesActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Relative path of the storage root; the leading dot in the folder name hides it by the usual
     * file-system convention, and every save folder is created directly inside it.
     */
    String folder_main = "/.DocScanner/";
    RecyclerView subRecyclerView;
    ImagsRecyclerViewAdapter adapter;
    private AppCompatImageView btnBack, imageViewSave,imageViewDone;
    private EditText edtFileName;
    private String tempDir;
    private Context context;
    File mainDirectory;
    private FrameLayout frameLayoutMain;
    private Toolbar toolbar;
    /**
     * Proposed folder name, set to today's date when the activity object is built and later
     * replaced by getFolders, listFolders or the stored sub-folder name.
     */
    private String newDirectoryName = getCurrentDate();
    private TextView tv_progress;
    private RelativeLayout progressbarlay;
    /**
     * bitmapsList holds the pages to show and save; bitmapSourceList is filled in the background
     * by CreateListAsynchTask from the camera bytes and is paired with bitmapsList index by index
     * when saving.
     */
    List<BitmapModel> bitmapsList, bitmapSourceList;
    /**
     * Extra read from the launching intent; the value "id_card_activity" switches the grid and the
     * save task to the IdCardActivity bitmap and the ID card file names.
     */
    private String activityStatus ;
    List<byte[]> bytesList;
    /**
     * True when saving into a folder chosen earlier, read from TinyDB; it hides the name field and
     * allows writing into a folder that already exists.
     */
    boolean isFromSubFolder;
    private String TAG = "pdfconverter";
    /**
     * Set while either background task runs, so onBackPressed shows a wait toast instead of
     * leaving.
     */
    private boolean disableBackPress = false;
    /**
     * Marks a save waiting behind an interstitial; it is set before the ad is shown so the close
     * or dismiss callback knows to run saveImages, and cleared before saving so the save runs
     * once.
     */
    private boolean isSaveDone = false;

    /************Facebook Ads*******************************/
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private InterstitialAdListener interstitialAdListener;
    /************Facebook Ads*******************************/
    /************Admob Ads*******************************/
    private com.google.android.gms.ads.InterstitialAd admobInterstitialAd;
    /************Admob Ads*******************************/
    private String priority;
    /**
     * Set by the save task when nothing was written or writing failed; it stops the move to the
     * explorer and the clearing of shared lists, and onPostExecute resets it for the next attempt.
     */
    private boolean isCheck = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_collection);
        context = SaveCollectionImagesActivity.this;
        // Remote config decides which ad network is tried first, with "facebook" as the default;
        // any other value loads AdMob first.
        priority = SharedPreferencesHelper.getInstance().getRemoteConfigValue(context, "KEY_PRIORITY", "facebook");

        toolbar = findViewById(R.id.toolbar);
        btnBack = findViewById(R.id.btnBack);
        frameLayoutMain = findViewById(R.id.frameLayoutMain);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(null);
        }

        bitmapSourceList = new ArrayList<>();
        // bytesList, and bitmapsList when it is taken from the camera, alias the static lists on
        // CameraActivity, so clearing those after a save empties them here too.
        bytesList = CameraActivity.bytesSourceList;
        // Either of the first two branches takes the camera list whenever it is non-empty; only a
        // null or empty camera list falls back to the collection list, which may itself be null.
        if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() == 1 && CameraActivity.bitmapsList.get(0).getImage() != null) {
            bitmapsList = CameraActivity.bitmapsList;
        } else if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() > 0) {
            bitmapsList = CameraActivity.bitmapsList;
        } else {
            bitmapsList = CollectionImagesActivity.collectionBitmapsList;
        }

        if (getIntent() != null)
            activityStatus = getIntent().getStringExtra("ACTIVITY_STATUS");
        TinyDB tinyDB = new TinyDB(context);
        isFromSubFolder = tinyDB.getIsFromSubFolder();
        progressbarlay = findViewById(R.id.progressbarlay);
        tv_progress = findViewById(R.id.tv_progress);
        edtFileName = findViewById(R.id.edtFileName);
        imageViewSave = findViewById(R.id.imageViewSave);
        imageViewDone = findViewById(R.id.imageViewDone);
        subRecyclerView = findViewById(R.id.subRecyclerView);
        // Two columns; setHasFixedSize tells the RecyclerView that adapter changes do not alter
        // its own size.
        subRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        subRecyclerView.setHasFixedSize(true);
        imageViewSave.setOnClickListener(this);
        imageViewDone.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        // Absolute storage root used by getFolders and listFolders; saveImages builds its target
        // path from the same root.
        mainDirectory = new File(Environment.getExternalStorageDirectory() + folder_main);
        Log.e("EffectsActivityLog", "" + mainDirectory.getAbsolutePath());
        Log.e("EffecisFromSubFolder", "" + isFromSubFolder);
        // Ads load only when the REMOVE_ADS flag is false; otherwise both interstitial fields stay
        // null and showInterstitial receives nulls.
        if (!tinyDB.getBoolean("REMOVE_ADS")) {
            if (priority.equalsIgnoreCase("facebook")) {
                fbInterstitialAdLoad();
            } else {
                admobInterstitialAddLoad();
            }
            loadNativeAdvanceAdMain();
        }
        // A new folder shows the editable name and the Done button and proposes a date-based name;
        // a sub-folder save hides the field but still writes its stored name into it, because
        // saveImages reads the folder name from that field.
        if (!isFromSubFolder) {
            imageViewSave.setVisibility(View.GONE);
            edtFileName.setVisibility(View.VISIBLE);
            imageViewDone.setVisibility(View.VISIBLE);
            Log.e("EffecisFromSubFolder", "ok1");
            getFolders();
        } else {
            imageViewSave.setVisibility(View.VISIBLE);
            imageViewDone.setVisibility(View.GONE);
            String subFolderName = tinyDB.getSubFolderName();
            newDirectoryName = subFolderName;
            edtFileName.setText(subFolderName);
            edtFileName.setSelection(edtFileName.getText().length());
            edtFileName.setVisibility(View.GONE);
            Log.e("EffecisFromSubFolder", "ok2");
        }
        adapter = new ImagsRecyclerViewAdapter(context, bitmapsList);
        subRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Decoding runs off the main thread; until it finishes bitmapSourceList may be shorter
        // than bitmapsList, and saveImages goes straight to goToHome while it is still empty.
        new CreateListAsynchTask().execute(bytesList);
        Log.e("bitmapSourceList", "" + bitmapSourceList.size());

    }

    @Override
    public void onClick(View view) {
        // Done and Save act alike: isSaveDone is set before the interstitial is offered; when no
        // ad is shown it is cleared and the save runs at once, otherwise the ad listener runs the
        // save after the ad closes.
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.imageViewDone:
                isSaveDone = true;
                boolean adShownTwo = SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd);
                if (!adShownTwo) {
                    isSaveDone = false;
                    saveImages();
                }
                break;
            case R.id.imageViewSave:
                isSaveDone = true;
                boolean adShownOne = SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd);
                if (!adShownOne) {
                    isSaveDone = false;
                    saveImages();
                }
                break;
        }
    }

    /**
     * Validates the folder name, builds the target folder and either starts the save task or, when
     * either list is empty, returns to the explorer without writing anything.
     */
    private void saveImages() {
        tempDir = edtFileName.getText().toString();
        // A blank or whitespace-only name stops here with a toast, leaving the lists untouched.
        if (tempDir == null || tempDir.trim().equals("") || tempDir.isEmpty()) {
            Toast.makeText(context, R.string.please_enter_file_name, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both branches name the folder after the text field's content inside the storage root,
        // since the first is taken only when the two names are equal.
        File subDirectory = newDirectoryName.equals(tempDir) ? new File(Environment.getExternalStorageDirectory() + "/" + folder_main
                , newDirectoryName) : new File(Environment.getExternalStorageDirectory() +
                "/" + folder_main, tempDir);

        // The source list must be non-empty as well, because the save task pairs each page at
        // index i with the source bitmap at the same index.
        if (bitmapsList != null && bitmapsList.size() > 0 && bitmapSourceList != null && bitmapSourceList.size() > 0) {
            new AsyncTaskSaveImages().execute(bitmapsList, bitmapSourceList, subDirectory);
        } else {
            goToHome();
        }
    }

    /**
     * Creates the storage root on first use and proposes today's date as folder name; when the
     * root already exists, listFolders chooses the name instead. If the root cannot be created,
     * the name field keeps whatever it had.
     */
    private void getFolders() {
        if (!mainDirectory.exists()) {
            boolean isCreated = mainDirectory.mkdir();
            if (isCreated) {
                Log.e("EffectsActivityLog", "created new main directory");
                File subDirectory = new File(Environment.getExternalStorageDirectory() +
                        "/" + folder_main, getCurrentDate());
                if (!subDirectory.exists()) {
                    newDirectoryName = getCurrentDate();
                    edtFileName.setText(newDirectoryName);
                    edtFileName.setSelection(edtFileName.getText().length());
                } else {
                    Log.e("EffectsActivityLog", " already exists sub directory");
                }
            } else {
                Log.e("EffectsActivityLog", "fail to create new main directory");
            }
        } else {
            Log.e("EffectsActivityLog", "already exists main directory");
            listFolders(new File(Environment.getExternalStorageDirectory() + folder_main));
        }
    }

    /**
     * Returns to the explorer screen matching where the user came from; CLEAR_TOP closes
     * activities above an existing instance of it, and this activity finishes in either case.
     */
    private void goToHome() {
        Intent intent;
        if (isFromSubFolder) {
            intent = new Intent(context, ExplorerSubActivity.class);
        } else {
            intent = new Intent(context, ExplorerHomeActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Grid adapter over the page list; in ID card mode it ignores the list and shows one cell with
     * IdCardActivity.bitmap_temp.
     */
    public class ImagsRecyclerViewAdapter extends RecyclerView.Adapter<ImagsRecyclerViewAdapter.ViewHolder> {

        private List<BitmapModel> bitmapModels;
        private LayoutInflater mInflater;
        private int pos;

        ImagsRecyclerViewAdapter(Context context, List<BitmapModel> data) {
            this.mInflater = LayoutInflater.from(context);
            this.bitmapModels = data;
        }

        @NonNull
        @Override
        public ImagsRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.grid_item_row, parent, false);
            return new ImagsRecyclerViewAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImagsRecyclerViewAdapter.ViewHolder holder, final int position) {
            pos = position;
            // Glide loads the Bitmap objects straight into the thumbnail; in ID card mode the
            // shared IdCardActivity bitmap replaces the list entry.
            if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                Glide.with(context)
                        .load(IdCardActivity.bitmap_temp)
                        .into(holder.thumb);
            } else {
                Glide.with(context)
                        .load(bitmapModels.get(position).getImage())
                        .into(holder.thumb);
            }
        }

        @Override
        public int getItemCount() {
            // The count must match onBindViewHolder: one cell in ID card mode, else the list size,
            // and zero for a null list so the grid stays empty.
            if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                return 1;
            } else if (bitmapModels != null) {
                return bitmapModels.size();
            }
            return 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView thumb;

            ViewHolder(View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.thumb);
            }
        }

    }

    /**
     * Formats today's date with the full month name, two-digit day and year in the default locale;
     * listFolders compares folder names against this exact string, so every caller goes through
     * this method.
     */
    private String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        String formattedDate = dateFormat.format(date);
        Log.e("formattedDate", "" + formattedDate);
        return formattedDate;
    }

    /**
     * Decodes each camera JPEG byte array into a resized bitmap and appends it to
     * bitmapSourceList, showing the progress overlay and blocking back presses meanwhile.
     */
    @SuppressLint("StaticFieldLeak")
    private class CreateListAsynchTask extends AsyncTask<List<byte[]>, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tv_progress.setText(context.getResources().getString(R.string.getting_documents));
            progressbarlay.setVisibility(View.VISIBLE);
            disableBackPress = true;
        }

        @Override
        protected Void doInBackground(List<byte[]>... arrayLists) {
            // A null byte array or an undecodable image raises NullPointerException, which ends
            // the loop early; bitmaps decoded before it stay, so the source list can end up
            // shorter than the page list.
            try {
                if (bitmapSourceList != null) {
                    if (arrayLists[0] != null && arrayLists[0].size() > 0) {
                        for (int i = 0; i < arrayLists[0].size(); i++) {
                            Bitmap bitmap = getBitmapResized(arrayLists[0].get(i));
                            bitmapSourceList.add(new BitmapModel(bitmap));
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressbarlay.setVisibility(View.GONE);
            disableBackPress = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles a result with request code 2000 whose data carries a list of Image objects under
        // "images"; only the first one's path is logged.
        if (requestCode == 2000 && resultCode == RESULT_OK) {

            if (data != null) {
                //Activity returns an array of selected images
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");

                Log.e("imagespath", images.get(0).path);
            }

        }
    }

    /**
     * Writes every page and its source copy as JPEG files into the target folder, creating it when
     * needed. Arguments come as Object in a fixed order: page list, source list, target folder.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncTaskSaveImages extends AsyncTask<Object, File, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tv_progress.setText(context.getResources().getString(R.string.saving_documents));
            progressbarlay.setVisibility(View.VISIBLE);
            disableBackPress = true;
        }

        @Override
        protected Void doInBackground(Object... objects) {
            List<BitmapModel> bitmapModels = (List<BitmapModel>) objects[0];
            List<BitmapModel> bitmapModelsSrc = (List<BitmapModel>) objects[1];
            File subDirectory = (File) objects[2];

            // A missing folder is created and filled; an existing one is filled only for a
            // sub-folder save, otherwise the save stops with an already-exists toast and nothing
            // is written.
            if (!subDirectory.exists()) {
                boolean isCreatedSub = subDirectory.mkdirs();
                if (isCreatedSub) {
                    Log.e("EffectsActivityLog", " created new sub directory");
                    try {
                        // One timestamp is shared by the collage and all ID card pages, so those
                        // names are told apart by the page index.
                        String currentTime = String.valueOf(System.currentTimeMillis());
                        try {
                            // In ID card mode the combined IdCardActivity bitmap is written first
                            // as a visible COLLAGE file at JPEG quality 100.
                            if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                                String photoName = "COLLAGE_" + currentTime + ".jpg";
                                File myPath = new File(subDirectory + File.separator + photoName);
                                FileOutputStream fos = new FileOutputStream(myPath);
                                IdCardActivity.bitmap_temp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                            }
                            try {
                                if (bitmapModels != null && bitmapModels.size() > 0) {
                                    for (int i = 0; i < bitmapModels.size(); i++) {
                                        if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                                            // Example: page index 0 at time t gives
                                            // .ID_CARD_1_t.jpg and source .SRC_1_.ID_CARD_1_t.jpg;
                                            // the leading dot hides both, unlike the collage.
                                            String photoName = ".ID_CARD_" + (i + 1) + "_" + currentTime + ".jpg";
                                            File filePath = new File(subDirectory + File.separator + photoName);
                                            String photoNameSrc = ".SRC_" + (i + 1) + "_" + photoName;
                                            File filePathSrc = new File(subDirectory + File.separator + photoNameSrc);
                                            FileOutputStream imageOutput = new FileOutputStream(filePath);
                                            bitmapModels.get(i).getImage().compress(Bitmap.CompressFormat.JPEG, 100, imageOutput);
                                            imageOutput.flush();
                                            imageOutput.close();
                                            FileOutputStream sourceOutput = new FileOutputStream(filePathSrc);
                                            bitmapModelsSrc.get(i).getImage().compress(Bitmap.CompressFormat.JPEG, 100, sourceOutput);
                                            sourceOutput.flush();
                                            sourceOutput.close();
                                        } else {
                                            // Outside ID card mode the clock is read again for
                                            // each page, giving IMG_<millis>.jpg with a hidden
                                            // .SRC_IMG_<millis>.jpg source copy beside it.
                                            String photoName = "IMG_" + System.currentTimeMillis() + ".jpg";
                                            File filePath = new File(subDirectory + File.separator + photoName);
                                            String photoNameSrc = ".SRC_" + photoName;
                                            File filePathSrc = new File(subDirectory + File.separator + photoNameSrc);
                                            FileOutputStream imageOutput = new FileOutputStream(filePath);
                                            bitmapModels.get(i).getImage().compress(Bitmap.CompressFormat.JPEG, 100, imageOutput);
                                            imageOutput.flush();
                                            imageOutput.close();
                                            FileOutputStream sourceOutput = new FileOutputStream(filePathSrc);
                                            bitmapModelsSrc.get(i).getImage().compress(Bitmap.CompressFormat.JPEG, 100, sourceOutput);
                                            sourceOutput.flush();
                                            sourceOutput.close();
                                        }
                                    }
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                failed();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            failed();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("EffectsActivity", "" + e.getMessage());
                        failed();
                    }
                    // Without a failure the user is sent to the explorer from this background
                    // thread, before onPostExecute clears the shared lists.
                    if (!isCheck) {
                        goToHome();
                    }
                } else {
                    Log.e("EffectsActivityLog", "  fail to create new sub directory");
                    failed();
                }
            } else {
                Log.e("EffectsActivityLog", " already exists sub directory");
                // Sub-folder saves add files to the existing folder with the same naming rules;
                // here goToHome runs inside the try, so any caught exception skips it.
                if (isFromSubFolder) {
                    try {
                        String currentTime = String.valueOf(System.currentTimeMillis());
                        try {
                            if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                                String photoName = "COLLAGE_" + currentTime + ".jpg";
                                File myPath = new File(subDirectory + File.separator + photoName);
                                FileOutputStream fos = new FileOutputStream(myPath);
                                IdCardActivity.bitmap_temp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                            }
                            try {
                                if (bitmapModels != null && bitmapModels.size() > 0) {
                                    for (int i = 0; i < bitmapModels.size(); i++) {
                                        if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                                            String photoName = ".ID_CARD_" + (i + 1) + "_" + currentTime + ".jpg";
                                            File filePath = new File(subDirectory + File.separator + photoName);
                                            String photoNameSrc = ".SRC_" + (i + 1) + "_" + photoName;
                                            File filePathSrc = new File(subDirectory + File.separator + photoNameSrc);
                                            FileOutputStream imageOutput = new FileOutputStream(filePath);
                                            bitmapModels.get(i).getImage().compress(Bitmap.CompressFormat.JPEG, 100, imageOutput);
                                            imageOutput.flush();
                                            imageOutput.close();
                                            FileOutputStream sourceOutput = new FileOutputStream(filePathSrc);
                                            bitmapModelsSrc.get(i).getImage().compress(Bitmap.CompressFormat.JPEG, 100, sourceOutput);
                                            sourceOutput.flush();
                                            sourceOutput.close();
                                        } else {
                                            String photoName = "IMG_" + System.currentTimeMillis() + ".jpg";
                                            File filePath = new File(subDirectory + File.separator + photoName);
                                            String photoNameSrc = ".SRC_" + photoName;
                                            File filePathSrc = new File(subDirectory + File.separator + photoNameSrc);
                                            FileOutputStream imageOutput = new FileOutputStream(filePath);
                                            bitmapModels.get(i).getImage().compress(Bitmap.CompressFormat.JPEG, 100, imageOutput);
                                            imageOutput.flush();
                                            imageOutput.close();
                                            FileOutputStream sourceOutput = new FileOutputStream(filePathSrc);
                                            bitmapModelsSrc.get(i).getImage().compress(Bitmap.CompressFormat.JPEG, 100, sourceOutput);
                                            sourceOutput.flush();
                                            sourceOutput.close();
                                        }
                                    }
                                }
                                goToHome();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                failed();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            failed();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("EffectsActivity", "" + e.getMessage());
                        failed();

                    }
                } else {
                    // A new folder under a name that already exists is refused; isCheck keeps the
                    // lists, and the toast is posted to the main thread because this runs in the
                    // background.
                    isCheck = true;
                    runOnUiThread(() -> Toast.makeText(context, context.getResources().getString(R.string.already_exists), Toast.LENGTH_SHORT).show());
                    Log.e("EffectsActivity", "can't save");
                }

            }
            return null;
        }

        /** Nothing or not all was saved: the shared image lists are kept for another attempt. */
        private void failed() {
            // runOnUiThread is needed because failed() is only called from doInBackground.
            isCheck = true;
            runOnUiThread(() -> Toast.makeText(context, context.getResources().getString(R.string.pages_not_saved), Toast.LENGTH_SHORT).show());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On success the filter statics are reset, and the shared camera lists and the
            // sub-folder flag are cleared so the next capture starts empty.
            if (!isCheck) {
                CollectionImagesActivity.FILTER = 0;
                PicturePreviewActivity.FILTER = 0;
                progressbarlay.setVisibility(View.GONE);
                disableBackPress = false;
                // A multi-page save spends one batch-mode reward point, e.g. a stored 5 becomes 4;
                // the size check reads the lists before they are cleared below.
                if (CameraActivity.bytesSourceList.size() > 1 || CameraActivity.bitmapsList.size() > 1) {
                    int points = SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context) - 1;
                    SharedPreferencesHelper.getInstance().SET_BATCH_MODE_REWARDED_POINTS(context, points);
                }
                if (CameraActivity.bytesSourceList != null)
                    CameraActivity.bytesSourceList.clear();
                if (CameraActivity.bitmapsList != null)
                    CameraActivity.bitmapsList.clear();
                new TinyDB(context).setIsFromSubFolder(false);
            }else {
                // isCheck is reset here so the next save attempt is judged on its own.
                isCheck = false;
                progressbarlay.setVisibility(View.GONE);
                disableBackPress = false;
            }
        }
    }

    /**
     * Decodes an image from a content Uri at power-of-two subsampling: a bounds-only pass reads
     * the size, and the scale doubles while both halved dimensions stay at least requiredSize.
     * Example: 4000x3000 with requiredSize 1000 halves once to 2000x1500, since halving again
     * gives 750 below 1000, so it decodes at inSampleSize 2.
     */
    public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize)
            throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        // When either dimension is below twice requiredSize, the loop exits at once and the image
        // is decoded at full size.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // The stream is opened again because the bounds pass has already consumed the first one.
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, o2);
        }
    }

    /**
     * Decodes camera JPEG bytes into a bitmap of about 1.1 million pixels with the original aspect
     * ratio: a subsampled decode first, then an exact scale.
     */
    private Bitmap getBitmapResized(byte[] bytes) {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bmpFactoryOptions.inDither = true;
        // Only the bounds are read, unsampled, so outWidth and outHeight hold the full-size
        // dimensions.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bmpFactoryOptions);
        int pixelCount = bmpFactoryOptions.outWidth * bmpFactoryOptions.outHeight;
        double requiredPixelCount = 1100000;
        // grow the scale until the scaled pixel count fits the limit
        int i = 3;
        // Example: 4000x3000 is 12,000,000 pixels; divided by 9 it is about 1.33 million, still
        // above the limit, and divided by 16 it is 750,000, so i ends at 4. Small images keep i at
        // 3.
        while ((pixelCount * (1.0 / Math.pow(i, 2.0))) > requiredPixelCount) {
            i++;
        }
        Log.d(TAG, "scale = " + i + ", orig-width: " + bmpFactoryOptions.outWidth + ", orig - height:" + bmpFactoryOptions.outHeight);
        Bitmap resizedBitmap = null;

        if (i > 1) {
            BitmapFactory.Options bmpFactoryOptions2 = new BitmapFactory.Options();
            // The decode subsamples by i - 1, e.g. 3 for the 4000x3000 example, to keep memory low
            // before the exact scale below.
            bmpFactoryOptions2.inSampleSize = i - 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bmpFactoryOptions2);
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            Log.d(TAG, "1th scale operation dimenions - width: " + width + ", height:" + height);
            // Solves x*y = 1.1 million with x/y = width/height, so the result size depends only on
            // the aspect ratio. Example: a 4:3 bitmap gives y = sqrt(1,100,000 / 1.333), about
            // 908, and x about 1211; a smaller intermediate is enlarged to the same size.
            double y = Math.sqrt(requiredPixelCount / (((double) width) / height));
            double x = (y / height) * width;
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) x, (int) y, true);
            // The intermediate bitmap is recycled right away to release its pixels before the next
            // page is decoded.
            bitmap.recycle();
            System.gc();
        } else {
            resizedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bmpFactoryOptions);

        }
        Log.d(TAG, "bitmap size - width: " + resizedBitmap.getWidth() + ", height: " + resizedBitmap.getHeight());
        return resizedBitmap;
    }

    @Override
    public void onBackPressed() {
        // The system back key is ignored with a wait toast while a background task runs, so it
        // does not leave mid-decode or mid-save; the toolbar back button is handled separately in
        // onClick.
        if (!disableBackPress)
            super.onBackPressed();
        else
            Toast.makeText(context, context.getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests a native ad and, once loaded, inflates the ad layout, fills it and replaces
     * whatever frameLayoutMain holds; load failures are ignored and any exception during setup is
     * only logged.
     */
    private void loadNativeAdvanceAdMain() {
        try {
            Log.e("frameLayoutMain", "frameLayoutMain here: " + context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_SAVE_IMAGE_ACTIVTY_UNIT_ID));
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_SAVE_IMAGE_ACTIVTY_UNIT_ID));
            builder.forUnifiedNativeAd(
                    unifiedNativeAd -> {
                        if (context != null) {
                            UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_advance_text_collections_images, null);
                            populateUnifiedNativeAdViewMain(unifiedNativeAd, unifiedNativeAdView);
                            if (frameLayoutMain != null) {
                                frameLayoutMain.removeAllViews();
                                frameLayoutMain.addView(unifiedNativeAdView);
                            }
                            Log.e("frameLayoutMain", "frameLayoutMain here");
                        } else {
                            Log.e("frameLayoutMain", "frameLayoutMain here null");
                        }
                    });
            VideoOptions videoOptions = new VideoOptions.Builder().build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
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

    /**
     * Binds headline, call-to-action and icon views before setNativeAd registers the view; a
     * missing call-to-action is made INVISIBLE, keeping its space, and the icon keeps its layout
     * visibility when the ad has none.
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

    /**
     * Creates the Facebook interstitial with a remote-config unit id, falling back to a resource,
     * and starts loading it. Its listener reloads after each dismissal, runs a pending save, and
     * on a load error falls back to AdMob only when Facebook has priority, so the two fallbacks
     * never call each other in a loop.
     */
    private void fbInterstitialAdLoad() {
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(context,
                SharedPreferencesHelper.getInstance().getRemoteConfigValue(context, "FB_INTERSTITIAL_SAVE_IMAGE_ACTIVITY_UNIT_ID", context.getResources().getString(R.string.FB_INTERSTITIAL_AD_SAVE_IMAGE_ACTIVITY_UNIT_ID)));
        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
                requestFbInterstitial();
                if (isSaveDone) {
                    isSaveDone = false;
                    saveImages();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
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

    /**
     * Loads or reloads the Facebook interstitial, skipped when ads have been removed or the ad
     * object was never created; CacheFlag.ALL asks the SDK to precache all ad assets.
     */
    private void requestFbInterstitial() {
        if (!new TinyDB(context).getBoolean("REMOVE_ADS")) {
            if (fbInterstitialAd != null) {
                fbInterstitialAd.loadAd(
                        fbInterstitialAd.buildLoadAdConfig()
                                .withAdListener(interstitialAdListener)
                                .withCacheFlags(CacheFlag.ALL)
                                .build());
            }
        }
    }

    /**
     * Creates and loads the AdMob interstitial; closing it runs a pending save, and a load failure
     * falls back to Facebook only when AdMob has priority. Unlike the Facebook ad, it is not
     * reloaded after closing.
     */
    private void admobInterstitialAddLoad() {
        admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_SAVE_IMAGE_UNIT_ID));
        admobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                if (isSaveDone) {
                    isSaveDone = false;
                    saveImages();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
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

    /**
     * Proposes the next free folder name for today. When today's folder D exists, each sibling
     * folder starting with D contributes the digits after D, and firstFreeNumber picks the suffix.
     * Example: folders D, D(1) and D(2) give digits 1 and 2, so the field shows D(3); D alone
     * gives D(1).
     */
    public void listFolders(File directory) {
        File todayFolder;
        File[] foldersListFile = new File(directory.getAbsolutePath()).listFiles();
        String newDirName = getCurrentDate();
        List<String> foldersList = new ArrayList<>();
        List<Integer> finalList = new ArrayList<>();
        todayFolder = new File(directory.getAbsolutePath() + File.separator + newDirName);
        if (foldersListFile != null && todayFolder.exists()) {
            for (File file : foldersListFile) {
                if (file.isDirectory()) {
                    foldersList.add(file.getName());
                }
            }
            try {
                for (String s : foldersList) {
                    String diff = "";
                    if (s.length() >= newDirName.length() && s.substring(0, newDirName.length()).equals(newDirName)) {
                        diff = difference(getCurrentDate(), s);
                        // Non-digit text after the date is dropped, so a folder named D copy 3
                        // counts as 3, and a suffix without digits adds nothing.
                        String strippedFileName = stripNonDigits(diff);
                        // An exact match with D returns "EMPTY" and sets D(1) here, but the name
                        // chosen after the loop replaces it.
                        if (!diff.equals("EMPTY")) {
                            if (!strippedFileName.equals(""))
                                finalList.add(Integer.valueOf(strippedFileName));
                        } else {
                            newDirectoryName = getCurrentDate() + "(1)";
                            edtFileName.setText(newDirectoryName);
                            edtFileName.setSelection(edtFileName.getText().length());
                        }
                    }
                }
                int number = firstFreeNumber(finalList);
                newDirectoryName = getCurrentDate() + "(" + number + ")";
                edtFileName.setText(newDirectoryName);
                edtFileName.setSelection(edtFileName.getText().length());
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                edtFileName.setText("");
                edtFileName.setHint(context.getResources().getString(R.string.enter_folder_name));
            }

        } else {
            // Today's folder is absent or the root could not be listed, so the plain date is
            // proposed when that folder does not exist.
            File subDirectory = new File(Environment.getExternalStorageDirectory() +
                    "/" + folder_main, getCurrentDate());
            if (!subDirectory.exists()) {
                newDirectoryName = getCurrentDate();
                edtFileName.setText(newDirectoryName);
                edtFileName.setSelection(edtFileName.getText().length());
            }
        }
    }

    /**
     * Returns the part of str2 after its common prefix with str1, the other string when one is
     * null, or the marker "EMPTY" when both match. Example: ("abc", "abc(2)") gives "(2)".
     */
    public static String difference(String str1, String str2) {
        if (str1 == null) {
            return str2;
        }
        if (str2 == null) {
            return str1;
        }
        int at = indexOfDifference(str1, str2);
        if (at == -1) {
            return "EMPTY";
        }
        return str2.substring(at);
    }

    /**
     * Returns the first index where the strings differ, the shorter length when one is a prefix of
     * the other, or -1 when they are equal. Example: ("abc", "abd") gives 2 and ("abc", "abcd")
     * gives 3.
     */
    public static int indexOfDifference(String str1, String str2) {
        // The same reference, including both null, counts as equal; equal content in different
        // objects reaches the loop and also yields -1.
        if (str1 == str2) {
            return -1;
        }
        if (str1 == null || str2 == null) {
            return 0;
        }
        int i;
        for (i = 0; i < str1.length() && i < str2.length(); ++i) {
            if (str1.charAt(i) != str2.charAt(i)) {
                break;
            }
        }
        if (i < str2.length() || i < str1.length()) {
            return i;
        }
        return -1;
    }

    /**
     * Keeps only the ASCII digits '0' to '9' (codes 48 to 57) in order, e.g. "(12)" becomes "12"
     * and "(a)" becomes an empty string.
     */
    public static String stripNonDigits(
            final CharSequence input) {
        final StringBuilder sb = new StringBuilder(
                input.length());
        for (int i = 0; i < input.length(); i++) {
            final char c = input.charAt(i);
            if (c > 47 && c < 58) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the smallest positive number not in the list. Sorting first lets one pass bump min past
     * each match, and duplicates match only once. Examples: [1, 2, 4] gives 3, [2, 3] gives 1, [1,
     * 1, 2] gives 3, and an empty list gives 1.
     */
    public int firstFreeNumber(List<Integer> numbers) {
        Integer[] sorted = new Integer[numbers.size()];
        sorted = numbers.toArray(sorted);

        Arrays.sort(sorted);

        int min = 1;
        for (int num: sorted) {
            if (num == min)
                min++;

        }
        return min;
    }
    /**
     * Releases the Facebook interstitial when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
    }
}
