/*
 * Runs a full-screen camera screen that captures or picks images in four modes chosen from a
 * horizontal text picker. The field index holds the picker position (0 QR, 1 ID card, 2 Docs, 3
 * OCR) and gates almost every branch. Camera shots arrive through cameraListener.onPictureTaken
 * and are decoded by onPictureTakenAsynch. Gallery picks return through onActivityResult and are
 * loaded by CreateListAsynchTask. Both fill the static parallel lists bytesSourceList and
 * bitmapsList, then open a preview, collection, ID card or crop screen depending on mode and list
 * sizes. During a capture the shutter, picker scroll and picker taps are locked, and onPostExecute
 * or showImagesRange unlock them.
 */
package com.evlera.cameraview.demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.CameraException;
import com.evlera.cameraview.CameraListener;
import com.evlera.cameraview.CameraLogger;
import com.evlera.cameraview.CameraView;
import com.evlera.cameraview.Flash;
import com.evlera.cameraview.Size;
import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.utils.CustomImageView;
import com.evlera.cameraview.utils.IdCardView;
import com.evlera.cameraview.utils.ScreenOverlayHelper;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.evlera.discretescrollview.DiscreteScrollView;
import com.evlera.discretescrollview.transform.ScaleTransformer;
import com.evlera.multipleimageselect.activities.AlbumSelectActivity;
import com.evlera.multipleimageselect.models.Image;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.facebook.ads.RewardedVideoAd;
import com.belrivio.firebase.utils.TinyDB;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener, ControlView.Callback {

    /**
     * Holds the bytes of the latest camera shot, written in onPictureTakenAsynch.doInBackground.
     * In this class only the camera path writes it, so a gallery pick leaves the last captured
     * value in place. Being static, it is reachable without an instance.
     */
    public static byte[] image;
    /**
     * Raw bytes of each captured or picked image, kept parallel to bitmapsList: both are appended
     * together in the same order, so entry i in one matches entry i in the other, and routing
     * tests check both sizes. It is static, recreated empty in onCreate, written in the AsyncTask
     * background steps and read on the main thread.
     */
    static List<byte[]> bytesSourceList;
    /**
     * Decoded bitmaps matching bytesSourceList entry for entry. Besides being cleared, it is
     * replaced by a fresh ArrayList in the toggleSingle and toggleMulti click cases, so any holder
     * of the earlier reference keeps the old list.
     */
    static List<BitmapModel> bitmapsList;
    private Context context;
    private AppCompatActivity activity;
    private CameraView camera;
    /**
     * Mirrors the flash state. It starts false to match the Flash.OFF set in onCreate, and
     * toggleFlash flips it on each press.
     */
    boolean FLAG_FLASH = false;
    /**
     * Set when a capture starts and reset to 0 in onPostExecute. If it is still 0 when the picture
     * callback runs, doInBackground backdates it to 300 ms before that callback.
     */
    private long mCaptureTime;
    private Size mCaptureNativeSize;
    /**
     * Guards against a second capturePicture call before the first picture arrives. capturePhoto
     * sets it, and onPictureTakenAsynch.doInBackground clears it.
     */
    private boolean mCapturingPicture;
    private FrameLayout preView;
    private RelativeLayout captureLay;
    private RelativeLayout progressbarlay;
    private TextView progress_text;
    private LinearLayout ll_batch_mode;
    private TextView tv_batch_mode;
    private IdCardView idCardView;
    private ProgressBar progressbar_capture;
    private LinearLayout recyler_ll, ll_finish;
    private AppCompatImageView capturePhoto, toggleGallery, toggleSingle, toggleMulti;
    private DiscreteScrollView discreteScrollView;
    private TextView badgeCounter;
    private CustomImageView imgPreview;
    private RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Counts shutter clicks in the current session and is capped by the check in onClick: the
     * click passes only while it is below 20. Mode switches, the single and batch toggles, and
     * every onResume reset it to 0. In batch mode it is shown on the badge.
     */
    private int badgeCount = 0;
    /**
     * True while CreateListAsynchTask loads gallery images. While it is set, onBackPressed shows a
     * wait toast instead of clearing the lists and finishing.
     */
    private boolean disableBackPress = false;
    private RewardedVideoAd rewardedVideoAd;
    private String LOGTAG = "QRCode";
    private TinyDB tinyDB;
    /**
     * Current picker position, in the order built by populateList. Its start value 2 matches the
     * initial scrollToPosition(2). onBindViewHolder compares each row against it to choose the
     * highlight colour.
     */
    private int index = 2;
    /**
     * isCapturePhoto allows one shutter click at a time: the click clears it, and onPostExecute or
     * showImagesRange set it again. isCapture is set true on every picture callback.
     */
    private boolean isCapturePhoto = true, isCapture;
    /**
     * Set true only when a non-OCR gallery result (2000) arrives. onResume reads it and resets it.
     * Every other launch of a child screen sets it false, so the next resume re-applies the
     * current mode.
     */
    private boolean onActivityResultCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware acceleration matters to onValueChanged, which refuses positive width or height
        // values when the camera view is not hardware accelerated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_camera);
        context = this;
        activity = this;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        tinyDB = new TinyDB(context);
        // The help bubble shows only until showScreenHelp stores the KEY_CAMERA_SCREEN flag, so it
        // appears on the first visit alone.
        if (!ScreenOverlayHelper.getInstance().GET_SHOWCASE_DISPLAYED(context, "KEY_CAMERA_SCREEN"))
            showScreenHelp();
        bytesSourceList = new ArrayList<>();
        bitmapsList = new ArrayList<>();
        if (bytesSourceList != null) {
            bytesSourceList.clear();
        }
        bitmapsList.clear();
        CameraLogger.setLogLevel(0);
        captureLay = findViewById(R.id.captureLay);
        progressbarlay = findViewById(R.id.progressbarlay);
        progress_text = findViewById(R.id.progress_text);
        ll_batch_mode = findViewById(R.id.ll_batch_mode);
        tv_batch_mode = findViewById(R.id.tv_batch_mode);
        idCardView = findViewById(R.id.id_card_scanner);
        progressbar_capture = findViewById(R.id.progressbar_capture);
        camera = findViewById(R.id.camera);
        toggleMulti = findViewById(R.id.toggleMulti);
        capturePhoto = findViewById(R.id.capturePhoto);
        recyler_ll = findViewById(R.id.recyler_ll);
        toggleGallery = findViewById(R.id.toggleGallery);
        toggleSingle = findViewById(R.id.toggleSingle);
        AppCompatImageView btnFinish = findViewById(R.id.btnFinish);
        ll_finish = findViewById(R.id.ll_finish);
        badgeCounter = findViewById(R.id.badgeCounter);
        preView = findViewById(R.id.preView);
        imgPreview = findViewById(R.id.imgPreview);
        btnFinish.setOnClickListener(this);
        // Ties the camera view to this activity's lifecycle. onResume and onPause also start and
        // stop it explicitly.
        camera.setLifecycleOwner(this);
        // Starts with the flash off, in step with FLAG_FLASH being false.
        camera.setFlash(Flash.OFF);
        toggleSingle.setVisibility(View.VISIBLE);
        toggleMulti.setVisibility(View.VISIBLE);
        // Click listeners
        findViewById(R.id.capturePhoto).setOnClickListener(this);
        findViewById(R.id.toggleGallery).setOnClickListener(this);
        findViewById(R.id.toggleFlash).setOnClickListener(this);
        findViewById(R.id.toggleSingle).setOnClickListener(this);
        findViewById(R.id.toggleMulti).setOnClickListener(this);

        discreteScrollView = findViewById(R.id.horizontalRecycleview);
        discreteScrollView.setSlideOnFling(false);

        // The adapter receives the four mode labels. Their positions are the values index takes.
        recyclerViewAdapter = new RecyclerViewAdapter(context, populateList());
        discreteScrollView.setAdapter(recyclerViewAdapter);

        //start on Docs mode
        discreteScrollView.scrollToPosition(2);

        // The picker drives the mode. onScrollStart and onScroll hide the bottom menu and the
        // batch label and block taps. onScrollEnd restores them, stores the new position in index
        // and applies that mode.
        discreteScrollView.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScrollStart(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                recyclerViewAdapter.isClickable = false;
                findViewById(R.id.bottom_menu).setVisibility(View.INVISIBLE);
                ll_batch_mode.setVisibility(View.GONE);
            }

            @Override
            public void onScrollEnd(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                Log.e("onScrollEnd", "onScrollEnd: " + adapterPosition);
                findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
                recyclerViewAdapter.isClickable = true;
                // index is updated before notifyDataSetChanged, so the repaint moves the highlight
                // to the item that was just settled on.
                index = adapterPosition;
                discreteScrollView.scrollToPosition(adapterPosition);
                recyclerViewAdapter.notifyDataSetChanged();
                if (adapterPosition == 1) {
                    idCardView.setVisibility(View.VISIBLE);
                }

                // isClickable was set true just above, so cases 1 to 3 apply their mode on every
                // scroll end.
                switch (index) {
                    case 0: //QR Code
                        // QR mode releases the camera view before setQrMode opens the scanner for
                        // request 101.
                        if (camera != null)
                            camera.destroy();
                        setQrMode();
                        Log.e("QRCHECK", "QrCodeActivity");
                        break;

                    case 1: //ID Card
                        if (recyclerViewAdapter.isClickable)
                            setIdCardMode();
                        break;

                    case 2: //Docs
                        Log.e("toggleSingle", "Recycler");
                        Log.e("Batchmode", "BatchmodeActivity");
                        if (recyclerViewAdapter.isClickable)
                            setDocsMode();
                        break;

                    case 3: //OCR
                        // Resetting the flag makes the next onResume call setOcrMode again.
                        onActivityResultCalled = false;
                        if (recyclerViewAdapter.isClickable)
                            setOcrMode();
                        break;
                }
            }

            @Override
            public void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newCurrent) {
                findViewById(R.id.bottom_menu).setVisibility(View.INVISIBLE);
                ll_batch_mode.setVisibility(View.GONE);
            }
        });
        // Items away from the centre shrink, down to 80% of full size.
        discreteScrollView.setItemTransformer(
                new ScaleTransformer.Builder()
                        .setMinScale(0.8f)
                        .build()
        );
    }

    /**
     * The order added here fixes what each index value means: 0 QR, 1 ID card, 2 Docs, 3 OCR.
     */
    private ArrayList<String> populateList() {
        ArrayList<String> mDataList = new ArrayList<>();
        mDataList.clear();
        mDataList.add(context.getResources().getString(R.string.qr));
        mDataList.add(context.getResources().getString(R.string.id_card));
        mDataList.add(context.getResources().getString(R.string.docs));
        mDataList.add(context.getResources().getString(R.string.ocr));
        return mDataList;
    }

    /**
     * An inner (non-static) class, so it reads the activity's index and context directly. The
     * activity toggles isClickable to block picker taps during scrolls, captures and QR mode.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        boolean isClickable = true;
        private List<String> mDataArray;
        private RecyclerView parentRecycler;
        private LayoutInflater mInflater;

        // data is passed into the constructor
        RecyclerViewAdapter(Context context, List<String> data) {
            this.mInflater = LayoutInflater.from(context);
            this.mDataArray = data;
        }

        // inflates the row layout from xml when needed
        @Override
        @NonNull
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.row_item_text, parent, false);
            return new RecyclerViewAdapter.ViewHolder(view);
        }

        // binds the data to the TextView in each row
        @Override
        public void onBindViewHolder(@NonNull RecyclerViewAdapter.ViewHolder holder, int position) {
            // The highlight comes from the activity's index, not from holder state. Any change to
            // index therefore needs notifyDataSetChanged before the rows recolour.
            if (index == position) {
                holder.menuText.setTextColor(context.getResources().getColor(R.color.selectedcolor));
            } else {
                holder.menuText.setTextColor(context.getResources().getColor(R.color.white));
            }
            holder.menuText.setText(mDataArray.get(position));
        }

        // total number of rows
        @Override
        public int getItemCount() {
            return mDataArray.size();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull @NotNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Kept for smoothScrollToPosition in ViewHolder.onClick. It stays null until the
            // adapter is attached to the picker.
            this.parentRecycler = recyclerView;
        }

        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView menuText;

            ViewHolder(View itemView) {
                super(itemView);
                menuText = itemView.findViewById(R.id.menuText);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // A tap only stores the position and scrolls to it. The mode itself is applied
                // when the scroll listener's onScrollEnd fires. Any exception here is caught and
                // printed.
                try {
                    Log.e("onClick", "onClick Called: " + getAdapterPosition());

                    // recyclerViewAdapter is the activity field assigned once in onCreate, which
                    // is this same adapter.
                    if (recyclerViewAdapter.isClickable) {
                        index = getAdapterPosition();
                        // A holder that is not bound has no position, so no scroll is attempted.
                        if (index != RecyclerView.NO_POSITION) {
                            parentRecycler.smoothScrollToPosition(getAdapterPosition());
                            RecyclerViewAdapter.this.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Points a bubble at the batch-mode toggle, then stores the KEY_CAMERA_SCREEN flag so onCreate
     * skips the bubble from then on.
     */
    private void showScreenHelp() {
        new BubbleShowCaseBuilder(activity)
                .title(context.getResources().getString(R.string.batch_mode)) //Any title for the bubble view
                .description(context.getResources().getString(R.string.bubble_message_capture_multi)) //More detailed description
                .backgroundColor(getResources().getColor(R.color.bottomcolor))
                .targetView(findViewById(R.id.toggleMulti))
                .show();

        ScreenOverlayHelper.getInstance().SET_SHOWCASE_DISPLAYED(context, "KEY_CAMERA_SCREEN", true);
    }

    private void message(String content, boolean important) {
        // Important messages stay up longer, for example the hardware-acceleration refusal in
        // onValueChanged.
        int length = important ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(this, content, length).show();
    }

    private void onPicture(byte[] imageBytes) {
        //to avoid duplicate images resides in the previous list.
        if (!bytesSourceList.contains(imageBytes)) {
            new onPictureTakenAsynch().execute(imageBytes);
        }
    }

    private void onVideo(File video) {

    }

    /**
     * Rotates by angle degrees with filtering. The output size is the bounding box of the rotated
     * source, so a 400x300 bitmap turned 90 degrees comes back 300x400. The source bitmap is left
     * as it is.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    // Writes the bitmap to a temp file and returns its content uri
    private Uri getBitmapFromUri(Bitmap bitmap) {
        // The temp folder is a dot-named folder under the external storage root. mkdir returning
        // false when it already exists is harmless, because only createTempFile's result matters.
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
        root.mkdir();
        File imageFile = null;
        try {
            // createTempFile inserts a generated part between temp and .jpg, so successive OCR
            // captures do not overwrite each other.
            imageFile = File.createTempFile("temp", ".jpg", root);
            //getting bytes from bitmap
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Written at JPEG quality 100, so the image handed to the crop screen is as close to
            // the bitmap as JPEG allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] byteArray = bytes.toByteArray();
            //writing bits in file
            FileOutputStream outputStream = new FileOutputStream(imageFile);

            outputStream.write(byteArray);

            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // imageFile is null only when createTempFile itself throws. An IOException after the file
        // exists still returns that file's uri.
        if (imageFile != null) {
            // The authority package name plus .provider must match a FileProvider configured for
            // this folder, or getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, getPackageName() + ".provider", imageFile);
        } else {
            return null;
        }
    }

    /**
     * Decodes the file at full resolution in ARGB_8888. createScaledBitmap gets the bitmap's own
     * width and height, so the size does not change. A file that cannot be decoded makes
     * decodeFile return null, and the getWidth call then throws.
     */
    private Bitmap getBitmap(String mCurrentPhotoPath) {
        File imgFile = new File(mCurrentPhotoPath);
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = true;
        Bitmap bitmapImage = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

        return Bitmap.createScaledBitmap(bitmapImage, bitmapImage.getWidth(), bitmapImage.getHeight(), true);
    }

    /**
     * Decodes the whole array at its original size in ARGB_8888. decodeByteArray returns null for
     * bytes it cannot decode.
     */
    private Bitmap getBitmapResized(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = true;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    @SuppressLint("StaticFieldLeak")
    private class onPictureTakenAsynch extends AsyncTask<byte[], Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            recyler_ll.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Bitmap doInBackground(byte[]... params) {
            // Bytes are added before the bitmap, one each per shot, which keeps the two lists at
            // equal length.
            bytesSourceList.add(params[0]);
            bitmapsList.add(new BitmapModel(getBitmapResized(params[0])));
            Log.e("Capturiure23", "Calling " + params[0] + " : " + bytesSourceList.size());
            Log.e("Capturiure23", "Calling " + params[0] + " : " + bytesSourceList.size());
            Log.e("Capturiure23s", "Calling " + getBitmapResized(params[0]) + " : " + bitmapsList.size());

            // Clearing the guard here, before onPostExecute, lets capturePhoto accept the next
            // shot as soon as decoding is done.
            mCapturingPicture = false;
            Log.e("Capturing Picture", "Inside OnPicture ");
            long callbackTime = System.currentTimeMillis();
            if (mCaptureTime == 0) mCaptureTime = callbackTime - 300;
            if (mCaptureNativeSize == null) mCaptureNativeSize = camera.getPictureSize();

            image = params[0];

            // A bitmap is returned only in Docs batch mode, where onPostExecute shows it as the
            // thumbnail. Every other mode passes null.
            if (index == 2 && !tinyDB.getIsSingleMode() && toggleMulti.isSelected() && bytesSourceList.size() > 0) {
                Bitmap bitmapFirst = BitmapFactory.decodeByteArray(params[0], 0, params[0].length);
                Log.e("CapturingPicture", "return Inside toggleMulti" + capturePhoto.isEnabled());
                return bitmapFirst;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The controls are unlocked before routing, so they are usable again whichever branch
            // follows.
            capturePhoto.setEnabled(true);
            discreteScrollView.setScrollEnabled(true);
            recyclerViewAdapter.isClickable = true;
            Log.e("Capturiure23", "index: " + index);
            // Docs single mode with exactly one image in each list opens the preview as a plain
            // start, with no result expected.
            if (index == 2 && toggleSingle.isSelected() && bytesSourceList.size() == 1 && bitmapsList.size() == 1) {
                Log.e("CapturingPicture", "return Inside toggleSingle" + capturePhoto.isEnabled());
                Intent intent = new Intent(CameraActivity.this, PicturePreviewActivity.class);
                intent.putExtra("FLAG_STATUS", "camera");
                startActivity(intent);
                recyler_ll.setVisibility(View.VISIBLE);
            } else if (index == 2 && !tinyDB.getIsSingleMode() && toggleMulti.isSelected() && bytesSourceList.size() > 0) {
                Log.e("CapturingPicture2", "return Inside toggleMulti");

                // Batch mode reveals the finish button and the last-shot preview. It hides the
                // mode toggles and gallery, so the mode cannot change mid-batch. The badge shows
                // badgeCount, the number of accepted shutter clicks.
                ll_finish.setVisibility(View.VISIBLE);
                toggleMulti.setVisibility(View.GONE);
                ll_batch_mode.setVisibility(View.GONE);
                toggleSingle.setVisibility(View.GONE);
                toggleGallery.setVisibility(View.GONE);
                preView.setVisibility(View.VISIBLE);
                imgPreview.setImageBitmap(bitmap);
                badgeCounter.setText(String.valueOf(badgeCount));
                recyler_ll.setVisibility(View.VISIBLE);
                Log.e("CapturingPicture", "return Inside toggleMulti" + capturePhoto.isEnabled());

            } else if (index == 1 && bitmapsList != null && bitmapsList.size() == 1 && bytesSourceList != null && bytesSourceList.size() == 1) {
                badgeCount = 0;
                idCardView.drawText(context.getResources().getString(R.string.back_page));

                toggleMulti.setVisibility(View.GONE);
                ll_batch_mode.setVisibility(View.GONE);
                toggleSingle.setVisibility(View.GONE);
                toggleGallery.setVisibility(View.GONE);
                Intent intent = new Intent(CameraActivity.this, PicturePreviewActivity.class);
                intent.putExtra("FLAG_STATUS", "camera");
                intent.putExtra("idCardCount", "0");
                intent.putExtra("ACTIVITY_STATUS", "id_card_activity");
                startActivityForResult(intent, 302);
                onActivityResultCalled = false;
            } else if (index == 1 && bitmapsList != null && bitmapsList.size() == 2 && bytesSourceList != null && bytesSourceList.size() == 2) {
                badgeCount = 0;
                idCardView.drawText(context.getResources().getString(R.string.front_page));

                toggleMulti.setVisibility(View.GONE);
                ll_batch_mode.setVisibility(View.GONE);
                toggleSingle.setVisibility(View.GONE);
                toggleGallery.setVisibility(View.GONE);
                Intent intent = new Intent(CameraActivity.this, PicturePreviewActivity.class);
                intent.putExtra("FLAG_STATUS", "camera");
                intent.putExtra("idCardCount", "1");
                intent.putExtra("ACTIVITY_STATUS", "id_card_activity");
                startActivityForResult(intent, 302);
                onActivityResultCalled = false;
            } else if (index == 3 && bitmapsList != null && bitmapsList.size() == 1) {

                recyler_ll.setVisibility(View.VISIBLE);
                Uri ocrUri = getBitmapFromUri(bitmapsList.get(0).getImage());
                // Without the temp file there is nothing to crop, and the controls are unlocked.
                if (ocrUri != null) {
                    nextStep(ocrUri);
                } else {
                    showImagesRange();
                }
            }
            // Capture timing is cleared so the next callback starts fresh.
            mCaptureTime = 0;
            mCaptureNativeSize = null;
            // In OCR mode the capture overlay stays up while the crop screen opens. It is hidden
            // when the crop result (UCrop.REQUEST_CROP, an error with UCrop.RESULT_ERROR) arrives.
            if (index != 3) {
                captureLay.setVisibility(View.GONE);
            }
            // Re-allows the shutter click that onClick blocked.
            isCapturePhoto = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFinish:
                // Disabled so a double tap cannot open two screens. onResume enables it again.
                findViewById(R.id.btnFinish).setEnabled(false);
                proceedNextActivityCamera();
                break;
            case R.id.capturePhoto:
                Log.e("badgeCountValue", "BADGE COUNT : " + badgeCount);
                // The click passes while badgeCount is below 20 and no capture is running. For
                // example, the 20th click sees 19 and raises it to 20, and the 21st click gets the
                // toast instead.
                if (badgeCount < 20 && isCapturePhoto) {
                    recyler_ll.setVisibility(View.INVISIBLE);
                    badgeCount++;
                    isCapturePhoto = false;
                    captureLay.setVisibility(View.VISIBLE);
                    progressbar_capture.setVisibility(View.VISIBLE);

                    // Locks the shutter, picker scroll and picker taps until onPostExecute,
                    // showImagesRange or a camera error unlocks them.
                    capturePhoto.setEnabled(false);
                    discreteScrollView.setScrollEnabled(false);
                    recyclerViewAdapter.isClickable = false;

                    // Adding to an existing sub folder counts its pages. Without REMOVE_ADS, a
                    // folder of 15 pages allows badgeCount up to 5, so the sixth click, at
                    // badgeCount 6, is refused. With REMOVE_ADS the ceiling is 100 minus the
                    // count. A refused click still leaves badgeCount raised.
                    if (tinyDB.getIsFromSubFolder()) {
                        int getImageCount = tinyDB.getSubFolderCount();
                        if (!tinyDB.getBoolean("REMOVE_ADS")) {
                            if (badgeCount <= (20 - getImageCount)) {
                                capturePhoto();
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.cant_capture_more_images), Toast.LENGTH_SHORT).show();
                                showImagesRange();
                            }
                        } else {
                            if (badgeCount <= (100 - getImageCount)) {
                                capturePhoto();
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.cant_capture_more_images), Toast.LENGTH_SHORT).show();
                                showImagesRange();
                            }
                        }
                    } else {
                        capturePhoto();
                    }
                } else {
                    Toast.makeText(context, R.string.cant_more_than_twenty_images, Toast.LENGTH_SHORT).show();
                    showImagesRange();
                }
                break;
            case R.id.toggleGallery: {
                // The gallery button stays disabled until a picker result, or a cancel, re-enables
                // it in onActivityResult.
                toggleGallery.setEnabled(false);
                recyler_ll.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(context, AlbumSelectActivity.class);

                // minLimit is set by up to three ifs, and the last matching one wins: 2 for ID
                // card, otherwise 1 for OCR, single mode or Docs.
                if (index == 1)
                    intent.putExtra("minLimit", 2);

                if (index == 3 || toggleSingle.isSelected())
                    intent.putExtra("minLimit", 1);

                if (index == 2)
                    intent.putExtra("minLimit", 1);

                // ID card asks for exactly two images under request 303. OCR or single mode asks
                // for one under 2000. Everything else goes through the batch limits below.
                if (index == 1) {
                    intent.putExtra("limit", 2);
                    startActivityForResult(intent, 303);
                    onActivityResultCalled = false;
                } else if (index == 3 || toggleSingle.isSelected()) {
                    intent.putExtra("limit", 1);
                    startActivityForResult(intent, 2000);
                    onActivityResultCalled = false;
                } else {
                    // Batch gallery limit without REMOVE_ADS is 20 minus the images already in the
                    // sub folder, so 12 images leaves 8. At 20 or more without REMOVE_ADS the
                    // subscription screen opens instead of the picker.
                    // Only a folder being added to has pages already; a new document starts at 0.
                    int getImageCount = tinyDB.getIsFromSubFolder() ? tinyDB.getSubFolderCount() : 0;
                    if (getImageCount < 20) {
                        if (!tinyDB.getBoolean("REMOVE_ADS")) {
                            if (index == 2 && toggleSingle.isSelected()) {
                                intent.putExtra("limit", 1);
                                startActivityForResult(intent, 2000);
                                onActivityResultCalled = false;
                            } else if (index == 2 && toggleMulti.isSelected()) {
                                intent.putExtra("limit", (20 - getImageCount));
                                startActivityForResult(intent, 2000);
                                onActivityResultCalled = false;
                            }
                        } else {
                            // getImageCount is below 20 on this path, so 100 minus it exceeds 80
                            // and the limit set is 20.
                            if (100 - getImageCount <= 20) {
                                intent.putExtra("limit", (100 - getImageCount));
                            } else {
                                intent.putExtra("limit", 20);
                            }
                            startActivityForResult(intent, 2000);
                            onActivityResultCalled = false;
                        }
                    } else {
                        // Twenty or more existing pages without REMOVE_ADS opens the subscription
                        // screen (request 999) instead of the picker. With REMOVE_ADS the picker
                        // opens capped at 20.
                        if (!tinyDB.getBoolean("REMOVE_ADS")) {
                            Intent intentSub = new Intent(context, SubscriptionActivity.class);
                            startActivityForResult(intentSub, 999);
                        } else {
                            intent.putExtra("limit", 20);
                            startActivityForResult(intent, 2000);
                            onActivityResultCalled = false;
                        }
                    }
                }
                break;
            }
            case R.id.toggleFlash:
                toggleFlash();
                break;
            // Stores single mode in TinyDB, which setDocsMode later reads to restore it. It then
            // empties the lists and updates the toggle visuals through toggleSingle().
            case R.id.toggleSingle:
                Log.e("toggleSingle", "toggleSingle Seklectes");
                TinyDB.getInstance(CameraActivity.this).setIsSingleMode(true);
                badgeCount = 0;
                if (bytesSourceList != null && bytesSourceList.size() > 0) {
                    bytesSourceList.clear();
                }
                if (bitmapsList != null && bitmapsList.size() > 0) {
                    bitmapsList.clear();
                }
                // The static field now points to a new list. Any holder of the earlier reference
                // keeps the old, cleared list.
                bitmapsList = new ArrayList<>();
                toggleSingle();
                break;
            case R.id.toggleMulti:
                badgeCount = 0;
                if (bytesSourceList != null && bytesSourceList.size() > 0) {
                    bytesSourceList.clear();
                }
                if (bitmapsList != null && bitmapsList.size() > 0) {
                    bitmapsList.clear();
                }
                bitmapsList = new ArrayList<>();
                // Stores batch mode in TinyDB, so the next setDocsMode, for example on resume,
                // reopens batch mode.
                TinyDB.getInstance(CameraActivity.this).setIsSingleMode(false);
                toggleMulti();
                idCardView.setVisibility(View.GONE);
                break;
        }
    }

    //Will capture Image and navigate user to next activity
    private void proceedNextActivityCamera() {
        if (bytesSourceList.size() == 1 && bitmapsList.size() == 1) {
            Intent intent = new Intent(CameraActivity.this, PicturePreviewActivity.class);
            intent.putExtra("FLAG_STATUS", "camera");
            intent.putExtra("FLAG_ALLOW","allow");
            startActivity(intent);
        } else {
            Intent intent = new Intent(CameraActivity.this, CollectionImagesActivity.class);
            intent.putExtra("FLAG_STATUS", "camera");
            startActivity(intent);
        }
    }

    /**
     * Returns the screen to its idle capture state, undoing the locks set by the shutter click. It
     * is used when a click is refused, the camera is missing or has failed, or the OCR temp file
     * cannot be written.
     */
    private void showImagesRange() {
        isCapturePhoto = true;
        progressbar_capture.setVisibility(View.GONE);
        capturePhoto.setEnabled(true);
        discreteScrollView.setScrollEnabled(true);
        recyclerViewAdapter.isClickable = true;
        captureLay.setVisibility(View.GONE);
        recyler_ll.setVisibility(View.VISIBLE);
    }

    /**
     * Flips FLAG_FLASH and applies it when a camera is present. The icon and toast update even
     * when the camera is null, for example after a camera error.
     */
    public void toggleFlash() {
        if (FLAG_FLASH)
            FLAG_FLASH = false;
        else
            FLAG_FLASH = true;

        if (FLAG_FLASH) {
            if (camera != null) {
                camera.setFlash(Flash.ON);
            }
            ((AppCompatImageView) findViewById(R.id.toggleFlash)).setImageResource(R.drawable.ic_camera_flash_filled);
            Toast.makeText(getApplicationContext(), context.getResources()
                    .getString(R.string.flash_on), Toast.LENGTH_SHORT).show();
        } else {
            if (camera != null) {
                camera.setFlash(Flash.OFF);
            }
            ((AppCompatImageView) findViewById(R.id.toggleFlash)).setImageResource(R.drawable.ic_camera_flash_off);
            Toast.makeText(getApplicationContext(), context.getResources()
                    .getString(R.string.flash_off), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the visuals for single mode and empties the shared lists. It does not touch TinyDB:
     * the click handler stores the mode, and setDocsMode calls this to restore it.
     */
    public void toggleSingle() {

        toggleMulti.setSelected(false);

        if (bytesSourceList != null && bytesSourceList.size() > 0) {
            bytesSourceList.clear();
        }
        if (bitmapsList != null && bitmapsList.size() > 0) {
            bitmapsList.clear();
        }
        badgeCount = 0;

        toggleSingle.setImageResource(R.drawable.single_select_filled);
        toggleSingle.setSelected(true);

        Toast.makeText(getApplicationContext(), context.getResources()
                .getString(R.string.single_mode), Toast.LENGTH_SHORT).show();
        toggleMulti.setImageResource(R.drawable.ic_batch_mode);

        ll_batch_mode.setVisibility(View.GONE);
    }

    /**
     * Updates the visuals for batch mode, empties the shared lists, and shows the remaining batch
     * credits read from SharedPreferencesHelper. Storing the mode is left to the caller.
     */
    public void toggleMulti() {

        if (bytesSourceList != null && bytesSourceList.size() > 0) {
            bytesSourceList.clear();
        }
        if (bitmapsList != null && bitmapsList.size() > 0) {
            bitmapsList.clear();
        }
        badgeCount = 0;

        toggleSingle.setImageResource(R.drawable.ic_single_mode);
        toggleSingle.setSelected(false);

        Toast.makeText(getApplicationContext(), context.getResources()
                .getString(R.string.batch_mode), Toast.LENGTH_SHORT).show();
        toggleMulti.setImageResource(R.drawable.multi_select_filled);
        toggleMulti.setSelected(true);

        ll_batch_mode.setVisibility(View.VISIBLE);
        tv_batch_mode.setText(context.getResources().getString(R.string.remaining_batch_credits) +
                SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context));
    }

    @Override
    public void onBackPressed() {
        if (camera != null) {
            camera.stop();
        }
        if (!disableBackPress) {
            // Clearing the sub-folder flag means later limits stop counting that folder's existing
            // pages.
            new TinyDB(CameraActivity.this).setIsFromSubFolder(false);
            if (bytesSourceList != null) {
                bytesSourceList.clear();
            }
            if (bitmapsList != null) {
                bitmapsList.clear();
            }
            finish();
        } else {
            Toast.makeText(CameraActivity.this, context.getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a capture whose picture arrives through cameraListener.onPictureTaken. A request made
     * while one is pending returns silently. The controls the caller locked then stay locked until
     * the pending shot's onPostExecute.
     */
    private void capturePhoto() {
        if (camera != null) {
            if (mCapturingPicture) {
                Log.e("Capturing Picture", "captuing pictue");
                return;
            }
            mCapturingPicture = true;
            mCaptureTime = System.currentTimeMillis();
            // Records the start time and picture size. onPostExecute clears both afterwards.
            mCaptureNativeSize = camera.getPictureSize();

            message(context.getResources().getString(R.string.capturing_picture), false);

            camera.capturePicture();
        } else {
            showImagesRange();
        }
    }

    @Override
    public boolean onValueChanged(Control control, Object value, String name) {
        if (!camera.isHardwareAccelerated() && (control == Control.WIDTH || control == Control.HEIGHT)) {
            if ((int) (value) > 0) {
                message(context.getResources().getString(R.string.hardware_accelerate), true);
                return false;
            }
        }
        control.applyValue(camera, value);
        message(context.getResources().getString(R.string.changed) + control.getName() + context.getResources().getString(R.string.to) + name, false);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean valid = true;

        // valid ends true only if every entry is PERMISSION_GRANTED. An empty grantResults array
        // also leaves it true. Once granted, the camera the permission waited for starts.
        for (int grantResult : grantResults) {
            valid = valid && (grantResult == PackageManager.PERMISSION_GRANTED);
        }
        if (valid && camera != null && !camera.isStarted()) {
            camera.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 101) {
            // A QR screen returning no data closes this screen too. The steps below still run with
            // result left null.
            if (intent == null) {
                finish();
            }
            String result = null;
            if (intent != null) {
                result = intent.getStringExtra("GOT_RESULT");
            }
            Log.d(LOGTAG, "Have scan result in your app activity :" + result);
            if (result != null) {
                toggleGallery.setEnabled(true);
                recyler_ll.setVisibility(View.VISIBLE);
                progressbar_capture.setVisibility(View.GONE);
                recyclerViewAdapter.isClickable = true;
                capturePhoto.setEnabled(true);
                discreteScrollView.setScrollEnabled(true);
                // The QR screen may ask to jump to another mode. index is set before the scroll so
                // the highlight and the mode logic see the new position.
                switch (result) {

                    case "action_ocr":
                        index = 3;
                        discreteScrollView.smoothScrollToPosition(3);
                        recyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case "action_docs":
                        index = 2;
                        discreteScrollView.smoothScrollToPosition(2);
                        recyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case "action_id_card":
                        index = 1;
                        discreteScrollView.smoothScrollToPosition(1);
                        recyclerViewAdapter.notifyDataSetChanged();
                        break;
                }
            }
            // On cancel only the gallery button and the mode bar are restored.
            if (resultCode == RESULT_CANCELED) {
                toggleGallery.setEnabled(true);
                recyler_ll.setVisibility(View.VISIBLE);
            }
        }

        if (requestCode == 2000) {
            if ((resultCode == RESULT_OK) && (intent != null)) {
                toggleGallery.setEnabled(true);
                recyler_ll.setVisibility(View.VISIBLE);
                ArrayList<Image> imageArrayList = intent.getParcelableArrayListExtra("images");

                // OCR crops only the first picked image. Its path is wrapped through the same
                // FileProvider authority, and any failure, such as an empty list, is caught and
                // printed.
                if (index == 3) {
                    try {
                        Log.e("imageArrayList23", "" + imageArrayList.get(0).path);
                        File file = new File(imageArrayList.get(0).path);
                        Uri contentUri = FileProvider.getUriForFile(context, getPackageName() + ".provider", file);
                        nextStep(contentUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // This flag stops the onResume that follows from running setDocsMode, which
                    // would clear the lists the task is about to fill.
                    onActivityResultCalled = true;
                    new CreateListAsynchTask().execute(imageArrayList);
                }
            }
            if (resultCode == RESULT_CANCELED) {
                toggleGallery.setEnabled(true);
                recyler_ll.setVisibility(View.VISIBLE);
            }
        }

        // Every crop result, whatever its code, hides the capture overlay and unlocks the shutter
        // and picker. Success opens the reward screen with the cropped image's uri string.
        if (requestCode == UCrop.REQUEST_CROP) {
            Log.d("getUrionResult", "here -1 : " + resultCode);
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
            captureLay.setVisibility(View.GONE);
            capturePhoto.setEnabled(true);
            discreteScrollView.setScrollEnabled(true);
            recyclerViewAdapter.isClickable = true;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Uri resultUri = UCrop.getOutput(intent);
                    if (resultUri != null) {
                        String imageUri = resultUri.toString();
                        Intent rewardIntent = new Intent(context, RewardActivity.class);
                        rewardIntent.putExtra("imageUri", imageUri);
                        startActivity(rewardIntent);
                    }
                    Log.d("getUrionResult", "" + resultUri);
                }
            }
        }

        // On a crop error the gallery button and mode bar are also restored, on top of the
        // unlocking done in the block above.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            captureLay.setVisibility(View.GONE);
            Throwable e = UCrop.getError(intent);
            Log.e("CameraActivity", "Crop error: " + e);

            capturePhoto.setEnabled(true);
            discreteScrollView.setScrollEnabled(true);
            recyclerViewAdapter.isClickable = true;

            toggleGallery.setEnabled(true);
            recyler_ll.setVisibility(View.VISIBLE);
        }

        // After an ID card side preview the controls are unlocked. Only a confirmed preview with
        // both sides present opens IdCardActivity. After the first side it just waits for the
        // second shot.
        if (requestCode == 302) {
            capturePhoto.setEnabled(true);
            discreteScrollView.setScrollEnabled(true);
            recyclerViewAdapter.isClickable = true;
            recyler_ll.setVisibility(View.VISIBLE);
            if (resultCode == RESULT_OK && (bytesSourceList.size() > 1 && bitmapsList.size() > 1)) {
                Intent idCardIntent = new Intent(CameraActivity.this, IdCardActivity.class);
                idCardIntent.putExtra("FLAG_STATUS", "camera");
                startActivity(idCardIntent);

                idCardView.drawText(context.getResources().getString(R.string.front_page));
            }
            if (resultCode == RESULT_CANCELED) {
                toggleGallery.setEnabled(true);
                recyler_ll.setVisibility(View.VISIBLE);
            }
        }

        // Picked ID card images are loaded by CreateListAsynchTask, whose onPostExecute opens
        // IdCardActivity when index is 1.
        if (requestCode == 303) {
            if ((resultCode == RESULT_OK) && (intent != null)) {
                toggleGallery.setEnabled(true);
                recyler_ll.setVisibility(View.VISIBLE);

                ArrayList<Image> images = intent.getParcelableArrayListExtra("images");
                if (images.size() > 0) {
                    new CreateListAsynchTask().execute(images);
                }
            }
            if (resultCode == RESULT_CANCELED) {
                toggleGallery.setEnabled(true);
                recyler_ll.setVisibility(View.VISIBLE);
            }
        }

        if (requestCode == 999) {
            if ((resultCode == RESULT_OK) && (intent != null)) {
                String result = intent.getStringExtra("GOT_RESULT");
                // recreate rebuilds the activity, and onCreate then starts the static lists empty
                // again.
                if (result.equals("subscribed")) {
                    recreate();
                }
            }
        }
    }

    /**
     * The single step after an OCR image is chosen or captured: it hands the uri to the crop
     * screen.
     */
    private void nextStep(Uri uri) {
        cropImage(uri);
    }

    private void cropImage(Uri sourceUri) {
        // Every crop writes to the same cache file, so each result replaces the previous one. The
        // outcome arrives in onActivityResult as UCrop.REQUEST_CROP, with UCrop.RESULT_ERROR for an
        // error.
        File file = new File(getCacheDir(), "test.jpg");
        Uri destinationUri = Uri.fromFile(file);
        UCrop.Options options = new UCrop.Options();

        // The cropped output uses JPEG quality 80, while the temp source from getBitmapFromUri was
        // written at 100.
        options.setCompressionQuality(80);

        options.setToolbarColor(ContextCompat.getColor(this, R.color.bottomcolor));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.bottomcolor));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.ucrop_icon_unselect_color));
        options.setToolbarWidgetColor(getResources().getColor(R.color.ucrop_icon_unselect_color));
        options.setToolbarTitle(context.getResources().getString(R.string.crop_photo));
        // Free-style cropping lets the crop frame take any aspect ratio instead of a fixed one.
        options.setFreeStyleCropEnabled(true);
        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
        .start(CameraActivity.this);
        Log.e("sourceUri", "" + sourceUri.toString());
        Log.e("destinationUri", "" + destinationUri.toString());
    }

    @SuppressLint("StaticFieldLeak")
    private class CreateListAsynchTask extends AsyncTask<ArrayList<Image>, Void, Void> {

        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<Image>... params) {
            if (bytesSourceList != null && bytesSourceList.size() > 0) {
                bytesSourceList.clear();
            }
            if (bitmapsList != null && bitmapsList.size() > 0) {
                bitmapsList.clear();
            }
            // For each picked path the file bytes and a full-size decode are appended in the same
            // order, so the lists stay parallel. A file that cannot be decoded makes getBitmap
            // throw.
            if (params[0].size() > 0) {
                for (int i = 0; i < params[0].size(); i++) {
                    Log.e("imageArrayListpath", "" + params[0].get(i).path);
                    bytesSourceList.add(fullyReadFileToBytes(params[0].get(i).path));
                    bitmapsList.add(new BitmapModel(getBitmap(params[0].get(i).path)));
                }

                Log.e("imageArrayListsize", "" + params[0].size());
                Log.e("bytesSourceListsize", "" + bytesSourceList.size());
                Log.e("bitmapsListsize", "" + bitmapsList.size());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbarlay.setVisibility(View.VISIBLE);
            disableBackPress = true;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressbarlay.setVisibility(View.GONE);
            disableBackPress = false;
            // ID card opens its screen without checking sizes. The picker was asked for exactly
            // two images through minLimit and limit 2.
            if (index == 1) {
                Intent intent = new Intent(CameraActivity.this, IdCardActivity.class);
                startActivity(intent);
            } else {
                Log.e("SIZESARE", "BYTELIST_SIZE: " + bytesSourceList.size() + "  BITMAPLIST_SIZE: " + bitmapsList.size());
                // Docs mode with exactly one image opens the single preview, whether single or
                // batch is stored. Batch with more than one opens the collection screen. Any other
                // combination opens nothing.
                if ((index == 2 && tinyDB.getIsSingleMode() && toggleSingle.isSelected() &&
                        bytesSourceList.size() == 1 && bitmapsList.size() == 1)
                        || (index == 2 && !tinyDB.getIsSingleMode() && toggleMulti.isSelected() &&
                        bytesSourceList.size() == 1 && bitmapsList.size() == 1)) {

                    Intent intent = new Intent(CameraActivity.this, PicturePreviewActivity.class);
                    intent.putExtra("FLAG_STATUS", "gallery");
                    intent.putExtra("FLAG_ALLOW","allow");
                    startActivity(intent);
                } else if (index == 2 && !tinyDB.getIsSingleMode() && toggleMulti.isSelected() &&
                        bytesSourceList.size() > 1 && bitmapsList.size() > 1) {
                    Log.e("Cameraact", "yes ");
                    proceedNextActivityGallery();
                }
            }
        }
    }

    private void proceedNextActivityGallery() {
        Intent intent = new Intent(CameraActivity.this, CollectionImagesActivity.class);
        intent.putExtra("FLAG_STATUS", "gallery");
        startActivity(intent);
    }

    /**
     * Reads the whole file into an array sized from its length, which is cast to int, so this
     * handles files under 2 GB. A missing file has length 0, so after the logged exception an
     * empty array comes back.
     */
    byte[] fullyReadFileToBytes(String filePath) {
        File f = new File(filePath);
        byte[] bytes;
        int size = (int) f.length();
        bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("IOExceptionBytes", "" + e.toString());
        }

        return bytes;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.removeCameraListener(cameraListener);
            camera.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.btnFinish).setEnabled(true);
        badgeCount = 0;
        if (camera != null) {
            camera.start();
            camera.addCameraListener(cameraListener);
        }
        // onActivityResult runs before onResume. When a gallery batch was picked, the flag is set
        // at the 2000 result, and skipping setDocsMode here keeps it from clearing the shared
        // lists that CreateListAsynchTask is filling. The flag is reset here, so the next return
        // (from the preview or editor the pick opened) re-applies the current mode.
        boolean afterGalleryPick = onActivityResultCalled;
        onActivityResultCalled = false;
        if (!afterGalleryPick) {
            Log.e("toggleSingle", "OnResume");

            if (index == 2) {
                tv_batch_mode.setText(context.getResources().getString(R.string.remaining_batch_credits) +
                        SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context));
                setDocsMode();
            } else if (index == 3) {
                setOcrMode();
            }
        }

        // The batch credit label is refreshed on every resume in Docs mode, including the resume
        // right after a gallery pick.
        if (index == 2) {
            tv_batch_mode.setText(context.getResources().getString(R.string.remaining_batch_credits) +
                    SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context));

        }

        progress_text.setText(context.getResources().getString(R.string.processing_documents));
    }

    @Override
    protected void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        if (camera != null) {
            camera.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shared listener that onResume attaches and onPause detaches. It feeds captured bytes into
     * onPicture and handles camera failures.
     */
    public CameraListener cameraListener = new CameraListener() {

        @Override
        public void onCameraError(@NonNull CameraException exception) {
            super.onCameraError(exception);
            // closeCameraDevice sets camera to null, which is why capture, flash and lifecycle
            // calls check it. A capture in flight ends here, so the controls are unlocked.
            closeCameraDevice();
            showImagesRange();
        }

        @Override
        public void onCameraClosed() {
            super.onCameraClosed();
        }

        @Override
        public void onPictureTaken(byte[] imageBytes) {
            isCapture = true;
            onPicture(imageBytes);
            progressbar_capture.setVisibility(View.GONE);
        }

        @Override
        public void onVideoTaken(File video) {
            super.onVideoTaken(video);
            onVideo(video);
        }
    };

    @MainThread
    private void closeCameraDevice() {
        if (camera != null) {
            camera.destroy();
            camera = null;
        }
    }

    /**
     * Locks the shutter, picker scroll and taps, clears the lists and hides the Docs and ID card
     * controls, then opens the QR screen for request 101. Only a 101 result carrying GOT_RESULT
     * lifts the locks.
     */
    private void setQrMode() {
        progressbar_capture.setVisibility(View.VISIBLE);

        recyclerViewAdapter.isClickable = false;
        capturePhoto.setEnabled(false);
        discreteScrollView.setScrollEnabled(false);
        badgeCount = 0;

        if (bytesSourceList != null) {
            bytesSourceList.clear();
        }
        if (bitmapsList != null) {
            bitmapsList.clear();
        }
        toggleSingle.setVisibility(View.GONE);
        toggleMulti.setVisibility(View.GONE);
        ll_batch_mode.setVisibility(View.GONE);
        idCardView.setVisibility(View.GONE);
        ll_finish.setVisibility(View.GONE);
        preView.setVisibility(View.GONE);

        Intent intent = new Intent(CameraActivity.this, QrCodeActivity.class);
        startActivityForResult(intent, 101);
        onActivityResultCalled = false;
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        progressbar_capture.setVisibility(View.GONE);
    }

    /**
     * The frame label starts on the front page. Deselecting both toggles keeps the Docs-only
     * routes, which test toggle selection, from matching in ID card mode.
     */
    private void setIdCardMode() {
        idCardView.drawText(context.getResources().getString(R.string.front_page));
        badgeCount = 0;
        if (bytesSourceList != null) {
            bytesSourceList.clear();
        }
        if (bitmapsList != null) {
            bitmapsList.clear();
        }
        toggleSingle.setSelected(false);
        toggleMulti.setSelected(false);

        toggleSingle.setVisibility(View.GONE);
        toggleMulti.setVisibility(View.GONE);
        ll_batch_mode.setVisibility(View.GONE);
        idCardView.setVisibility(View.VISIBLE);
        toggleGallery.setVisibility(View.VISIBLE);
        ll_finish.setVisibility(View.GONE);
        preView.setVisibility(View.GONE);
    }

    /**
     * Restores the stored single or batch choice through toggleSingle or toggleMulti, which also
     * empty the lists and reset badgeCount. The ID card frame is hidden at the end.
     */
    private void setDocsMode() {
        if (bytesSourceList != null) {
            bytesSourceList.clear();
        }
        if (bitmapsList != null) {
            bitmapsList.clear();
        }
        idCardView.setVisibility(View.VISIBLE);
        if (TinyDB.getInstance(CameraActivity.this).getIsSingleMode())
            toggleSingle();
        else
            toggleMulti();
        idCardView.setVisibility(View.GONE);
        toggleMulti.setVisibility(View.VISIBLE);
        toggleSingle.setVisibility(View.VISIBLE);
        toggleGallery.setVisibility(View.VISIBLE);
        ll_finish.setVisibility(View.GONE);
        preView.setVisibility(View.GONE);
    }

    /**
     * Resets the count, empties the lists and deselects both toggles, leaving only the shutter and
     * gallery for OCR.
     */
    private void setOcrMode() {
        badgeCount = 0;
        if (bytesSourceList != null) {
            bytesSourceList.clear();
        }
        if (bitmapsList != null) {
            bitmapsList.clear();
        }
        toggleSingle.setSelected(false);
        toggleMulti.setSelected(false);

        toggleGallery.setVisibility(View.VISIBLE);
        toggleSingle.setVisibility(View.GONE);
        toggleMulti.setVisibility(View.GONE);
        ll_batch_mode.setVisibility(View.GONE);
        idCardView.setVisibility(View.GONE);
        ll_finish.setVisibility(View.GONE);
        preView.setVisibility(View.GONE);
    }
}
