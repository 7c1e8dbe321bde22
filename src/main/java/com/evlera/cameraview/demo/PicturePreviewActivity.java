/*
 * Shows one picture, finds a document's four corners in it through native code, lets the user
 * adjust that quadrilateral in a PolygonView and crops the picture to it. onCreate chooses the
 * source by the FLAG_STATUS extra. fromCamera and fromGallery read bytes from CameraActivity's
 * static lists, and recrop reads a hidden .SRC_ file. Each rotates the bitmap by its EXIF
 * orientation, scales it into the static mBitmap and calls performImageProcessing. The done
 * button, or detection in ID-card mode, starts ScanAsyncTask. It stores the crop in
 * CameraActivity.bitmapsList, then finishes or opens EffectsActivity. mBitmap must be set before
 * the toggle or a crop runs.
 */
package com.evlera.cameraview.demo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.CameraUtils;
import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.utils.BitmapUtil;
import com.evlera.cameraview.utils.FilterData;
import com.evlera.cameraview.utils.FilterItem;
import com.evlera.cameraview.widget.PolygonView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrivio.firebase.utils.TinyDB;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for its own back, toggle and done buttons, and onClick dispatches
 * on the view id.
 */
public class PicturePreviewActivity extends AppCompatActivity implements View.OnClickListener {
    public static int FILTER;
    /**
     * Corner map last produced by detection or saved from the user's outline; the fullscreen
     * toggle restores it when leaving whole-image mode.
     */
    Map<Integer, PointF> pointFs;
    int ivWidth, ivHeight;
    AppCompatImageView imageView;
    FrameLayout frameSource, topFrame;
    /**
     * Rotated bitmap scaled to the frame and shown in imageView. Every corner map here is in its
     * pixel space: the outline is sized to it, and ScanAsyncTask crops it using its own width and
     * height as the selection size.
     */
    public static Bitmap mBitmap;
    PolygonView mPolygonOutline;
    /**
     * Corners read back from the outline at crop time and handed to ScanAsyncTask.
     */
    Map<Integer, PointF> initialPoints;
    /**
     * Last crop result; doInBackground returns it, so a failed final crop hands back whatever it
     * held before.
     */
    public static Bitmap temp;
    RelativeLayout bottom_rl;
    AppCompatImageView togglePolyBtn;
    public static boolean FLAG_POLY = false;
    private AppCompatImageView overlayImageView;
    private RelativeLayout progressbarlay;
    /**
     * Set to half the display height in pixels before each decode and passed to
     * CameraUtils.decodeBitmap; for a 2400-pixel-high display it is 1200.
     */
    public static int REQUIRED_SIZE;
    /**
     * EXIF rotation in degrees from CameraUtils.getOrientation, compared later against 90, 180 and
     * 270 by the decode callbacks.
     */
    int orientation;
    /**
     * Only the value allow matters: with exactly one source and one bitmap it lets ScanAsyncTask
     * open EffectsActivity.
     */
    String FLAG_ALLOW = null;
    /**
     * True while the outline shows the whole image rather than the detected or edited corners.
     */
    boolean togglePoly = false;
    /**
     * Size of frameSource from its first layout pass; recrop scales to these static values instead
     * of asking the view.
     */
    public static int frameWidth;
    public static int frameHeight;
    Context context;
    /**
     * Index into CameraActivity's lists for this picture; defaults to 0 when the extra is absent.
     */
    int position = 0;
    /**
     * Source selector from FLAG_STATUS: camera, gallery, or any other value for recrop; RECROP
     * also makes ScanAsyncTask save the crop to disk.
     */
    private String flagStatus;
    private String activityStatus;
    /**
     * List index kept as text and parsed with Integer.parseInt where used; it is read only in
     * ID-card mode.
     */
    private String idCardCount;
    private boolean isIdCardEdit;
    private String subFolderPath;
    /**
     * Set while AsyncTaskSaveImage runs so onBackPressed does not finish in its non-dialog case
     * during the save.
     */
    private boolean disableBackPress = false;
    private RecyclerView filterRecyclerView;
    private ArrayList<FilterItem> filtersList;


    static {
        // Loads the native libraries behind the four native methods at the end of the class. A
        // load failure is only logged, so the first native call would then throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("opencv_java3");
            System.loadLibrary("ImageProcessing");
        } catch (UnsatisfiedLinkError linkError) {
            Log.e("UnsatisfiedLinkError", "1: " + linkError.toString());
        } catch (Error | Exception error) {
            Log.e("UnsatisfiedLinkError", "2: " + error.toString());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picture_crop);
        context = this;


        // Reads the launch extras; absent string extras stay null, while position falls back to 0
        // and isIdCardEdit to false.
        Intent intent = getIntent();
        if (intent != null) {
            if (getIntent().getStringExtra("FLAG_ALLOW") != null) {
                FLAG_ALLOW = getIntent().getStringExtra("FLAG_ALLOW");
            }
            position = getIntent().getIntExtra("FLAG_POSITION", 0);
            flagStatus = getIntent().getStringExtra("FLAG_STATUS");
            activityStatus = getIntent().getStringExtra("ACTIVITY_STATUS");
            imgPathG = getIntent().getStringExtra("imgPathG");
            subFolderPath = getIntent().getStringExtra("subFolderPath");
            // idCardCount is read only for the ID-card flow; elsewhere it stays null.
            if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                idCardCount = getIntent().getStringExtra("idCardCount");
            }
            if (getIntent().hasExtra("isIdCardEdit")) {
                isIdCardEdit = getIntent().getBooleanExtra("isIdCardEdit", false);
            }
        }

        topFrame = findViewById(R.id.topFrame);
        overlayImageView = findViewById(R.id.overlayImageView);
        bottom_rl = findViewById(R.id.bottom_rl);
        progressbarlay = findViewById(R.id.progressbarlay);
        togglePolyBtn = findViewById(R.id.togglePoly);
        imageView = findViewById(R.id.image);
        mPolygonOutline = findViewById(R.id.polygon_outline);
        frameSource = findViewById(R.id.frame_source);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.togglePoly).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);

        filterRecyclerView = findViewById(R.id.horizontalRecycleview);

        // ID-card mode hides the controls and shows the progress overlay, because the crop starts
        // by itself once corners are found. The preview comes from bitmapsList at idCardCount
        // through Glide with disk caching off, and a bad index or number is only printed.
        if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
            bottom_rl.setVisibility(View.INVISIBLE);
            topFrame.setVisibility(View.INVISIBLE);
            progressbarlay.setVisibility(View.VISIBLE);
            overlayImageView.setVisibility(View.VISIBLE);

            try {
                if (idCardCount != null) {
                    Log.e("DiskIdCount", idCardCount + "");
                    Glide.with(context)
                            .load(CameraActivity.bitmapsList.get(Integer.parseInt(idCardCount)).getImage())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(overlayImageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Pairs nameArray[i] with drawableArray[i]; the loop runs over drawableArray, so nameArray
        // needs at least as many entries.
        filtersList = new ArrayList<>();
        for (int i = 0; i < FilterData.drawableArray.length; i++) {
            filtersList.add(new FilterItem(FilterData.nameArray[i], FilterData.drawableArray[i]));
        }

        // Records the frame size on the first layout and then removes itself, so later layouts
        // leave frameWidth and frameHeight alone.
        frameSource.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                frameWidth = frameSource.getWidth();
                frameHeight = frameSource.getHeight();
                frameSource.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // FLAG_STATUS is required, since equals is called on it; any value other than camera or
        // gallery, RECROP included, goes to recrop.
        if (flagStatus.equals("camera")) {
            fromCamera();
        } else if (flagStatus.equals("gallery")) {
            fromGallery();
        } else {
            recrop();
        }
    }

    /**
     * Runs corner detection on the scaled bitmap, shows the result in the outline, and in ID-card
     * mode crops at once; any Exception thrown on the way is logged.
     */
    public void performImageProcessing(Bitmap bitmap) {
        try {
            pointFs = getEdgePoints(bitmap);
            mPolygonOutline.setPoints(pointFs);
            mPolygonOutline.setVisibility(View.VISIBLE);
            // The outline is the bitmap plus scanPadding on every side, centred in the frame: a
            // 1000x750 bitmap with 16 pixels of padding gives a 1032x782 outline.
            int padding = (int) getResources().getDimension(R.dimen.scanPadding);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmap.getWidth() + 2 * padding, bitmap.getHeight() + 2 * padding);
            layoutParams.gravity = Gravity.CENTER;
            mPolygonOutline.setLayoutParams(layoutParams);

            if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                // ID cards are cropped straight away with the detected points
                initialPoints = mPolygonOutline.getPoints();
                // Only a map with exactly four keys passes, which is what ScanAsyncTask indexes.
                boolean pointsValid = isScanPointsValid(initialPoints);
                if (pointsValid) {
                    try {
                        new ScanAsyncTask(initialPoints).execute();
                    } catch (Exception e) {
                        Log.e("PicturePreviewActivity", e.toString());
                    }
                }
            }

            Log.e("Polywidth", "" + mPolygonOutline.getWidth());
            Log.e("Polyheight", "" + mPolygonOutline.getHeight());

        } catch (Exception e) {
            Log.e("PicturePreviewActivity", e.toString());
        }
    }

    /**
     * Native detection first, then ordering and a shape check, so a rejected shape becomes the
     * four bitmap corners.
     */
    private Map<Integer, PointF> getEdgePoints(Bitmap tempBitmap) {
        List<PointF> pointFList = getContourEdgePoints(tempBitmap);
        return orderedValidEdgePoints(tempBitmap, pointFList);
    }

    private List<PointF> getContourEdgePoints(Bitmap tempBitmap) {
        // getPoints returns eight floats, the four x values and then the four y values; for
        // {10,90,12,88,5,6,70,72} the list becomes (10,5), (90,6), (12,70), (88,72).
        float[] point = getPoints(tempBitmap);
        float x1 = point[0];
        float x2 = point[1];
        float x3 = point[2];
        float x4 = point[3];
        float y1 = point[4];
        float y2 = point[5];
        float y3 = point[6];
        float y4 = point[7];
        List<PointF> pointFList = new ArrayList<>();
        pointFList.add(new PointF(x1, y1));
        pointFList.add(new PointF(x2, y2));
        pointFList.add(new PointF(x3, y3));
        pointFList.add(new PointF(x4, y4));
        return pointFList;
    }

    private Map<Integer, PointF> orderedValidEdgePoints(Bitmap tempBitmap, List<PointF> pointFList) {
        // PolygonView assigns the corners to keys; if it rejects the shape, the whole bitmap is
        // outlined instead.
        Map<Integer, PointF> pointFMap = mPolygonOutline.getOrderedPoints(pointFList);
        if (!mPolygonOutline.isValidShape(pointFMap)) {
            pointFMap = getOutlinePoints(tempBitmap);
        }
        return pointFMap;
    }

    /**
     * Keys 0 to 3 are top-left, top-right, bottom-left and bottom-right, the order ScanAsyncTask
     * and getScannedBitmap index. An 800x600 bitmap gives (0,0), (800,0), (0,600) and (800,600).
     */
    private Map<Integer, PointF> getOutlinePoints(Bitmap tempBitmap) {
        Map<Integer, PointF> outlinePoints = new HashMap<>();
        outlinePoints.put(0, new PointF(0, 0));
        outlinePoints.put(1, new PointF(tempBitmap.getWidth(), 0));
        outlinePoints.put(2, new PointF(0, tempBitmap.getHeight()));
        outlinePoints.put(3, new PointF(tempBitmap.getWidth(), tempBitmap.getHeight()));
        return outlinePoints;
    }

    /**
     * Only counts keys; where the corners lie is not checked here.
     */
    private boolean isScanPointsValid(Map<Integer, PointF> points) {
        return points.size() == 4;
    }

    /**
     * Scales by densityDpi over the 160-dpi baseline: 100 dp at 480 dpi gives 300 pixels.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * With exactly one source and one bitmap, leaving would drop the only capture, so the user
     * confirms first; otherwise it finishes unless a save is running.
     */
    @Override
    public void onBackPressed() {
        if (CameraActivity.bytesSourceList != null
                && (CameraActivity.bitmapsList != null)
                && CameraActivity.bytesSourceList.size() == 1 && CameraActivity.bitmapsList.size() == 1) {
            showBackDialog();
        } else {
            if (!disableBackPress) {
                finish();
            }
        }
    }

    /**
     * Confirming clears both static lists before finishing, so the calling screen finds no
     * capture; No only closes the dialog.
     */
    private void showBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        builder.setTitle(context.getResources().getString(R.string.go_back))
                .setMessage(context.getResources().getString(R.string.sure_go_back_without_saving))
                .setPositiveButton(context.getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (CameraActivity.bytesSourceList != null) {
                            CameraActivity.bytesSourceList.clear();
                        }
                        if (CameraActivity.bitmapsList != null) {
                            CameraActivity.bitmapsList.clear();
                        }
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Button colours are set after show, because getButton returns null until the dialog has
        // been created.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
    }


    @Override
    public void onClick(View v) {
        // Same crop path as the ID-card branch of performImageProcessing, using whatever corners
        // the user left in the outline.
        if (v.getId() == R.id.done) {   // CROP AND NEXT :

            initialPoints = mPolygonOutline.getPoints();
            boolean pointsValid = isScanPointsValid(initialPoints);
            if (pointsValid) {
                try {
                    new ScanAsyncTask(initialPoints).execute();
                } catch (Exception e) {
                    Log.e("PicturePreviewActivity", e.toString());
                }
            }
        } else if (v.getId() == R.id.back) {
            // Same single-capture test as onBackPressed, with the dialog guarding the only
            // capture.
            if (CameraActivity.bytesSourceList != null
                    && CameraActivity.bitmapsList != null
                    && CameraActivity.bytesSourceList.size() == 1 && CameraActivity.bitmapsList.size() == 1) {
                showBackDialog();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.togglePoly) {
            // Saves the current outline into pointFs unless it equals the whole-bitmap rectangle.
            // Leaving fullscreen then brings back the user's last outline rather than the full
            // frame. mBitmap must already be set.
            try {
                Map<Integer, PointF> polyMap = mPolygonOutline.getPoints();
                Map<Integer, PointF> pointFMap = getOutlinePoints(mBitmap);
                if (!compareMap(polyMap, pointFMap)) {
                    pointFs = mPolygonOutline.getPoints();
                }
            } catch (Exception e) {
                Log.e("PicturePreviewActivity", e.toString());
            }

            // Flips the mode and its icon. The block below then shows the rectangle for fullscreen
            // or restores pointFs, and skips the restore while pointFs is still null.
            if (!togglePoly) {
                Log.e("TogglePoly:", "Changing to big poly after storing points");
                togglePolyBtn.setImageResource(R.drawable.ic_fullscreen_filled);
                togglePoly = true;
            } else {
                Log.e("TogglePoly:", "Changing to small poly after storing points");
                togglePolyBtn.setImageResource(R.drawable.ic_fullscreen);
                togglePoly = false;
            }

            if (togglePoly) {
                Log.e("TogglePoly:", "Changed to big poly after storing points");
                togglePolyBtn.setImageResource(R.drawable.ic_fullscreen_filled);

                try {
                    // Rebuilt from mBitmap on each switch, so it matches the size of the image
                    // being shown.
                    Map<Integer, PointF> pointFMap = getOutlinePoints(mBitmap);
                    togglePolygonView(pointFMap);
                } catch (Exception e) {
                    Log.e("PicturePreviewActivity", e.toString());
                }

            } else {
                if (pointFs != null) {
                    togglePolygonView(pointFs);
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        View view = findViewById(R.id.done);
        view.setEnabled(true);
    }

    /**
     * Two corner maps are equal when both are non-null and every key of each has the same x and y
     * in the other, checked in both directions; a null map gives false. An outline still at
     * getOutlinePoints of an 800x600 bitmap compares true. A key missing from the other map leads
     * to a logged exception that ends that loop.
     */
    public boolean compareMap(Map<Integer, PointF> m1, Map<Integer, PointF> m2) {
        if (m1 != null && m2 != null) {

            try {
                for (Integer i : m1.keySet()) {
                    PointF p1 = m1.get(i);
                    PointF p2 = m2.get(i);
                    if (p1.x != p2.x || p1.y != p2.y) {
                        return false;
                    }
                }
            } catch (Exception e) {
                Log.e("PicturePreviewActivity", e.toString());
            }

            try {
                for (Integer i : m2.keySet()) {
                    PointF p1 = m2.get(i);
                    PointF p2 = m1.get(i);
                    if (p1.x != p2.x || p1.y != p2.y) {
                        return false;
                    }
                }
            } catch (Exception e) {
                Log.e("PicturePreviewActivity", e.toString());
            }

            return true;
        } else {
            return false;
        }

    }

    /**
     * Same placement as performImageProcessing, but sized from mBitmap, so mBitmap has to be set
     * first.
     */
    private void togglePolygonView(Map<Integer, PointF> points) {
        mPolygonOutline.setPoints(points);
        mPolygonOutline.setVisibility(View.VISIBLE);
        int padding = (int) getResources().getDimension(R.dimen.scanPadding);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mBitmap.getWidth() + 2 * padding, mBitmap.getHeight() + 2 * padding);
        layoutParams.gravity = Gravity.CENTER;
        mPolygonOutline.setLayoutParams(layoutParams);
    }

    public static void setImage(@Nullable byte[] b) {
        WeakReference<byte[]> bs = null;
        if (b != null) {
            bs = new WeakReference<>(b);
        }
    }

    /**
     * Maps points from a selWidth by selHeight space onto original's pixels before the native
     * crop. With original 2000 wide and selWidth 1000, xRatio is 2, so x 150 becomes 300.
     * ScanAsyncTask passes mBitmap's own size, so there the ratios are 1.
     */
    private Bitmap getScannedBitmap(Bitmap original, Map<Integer, PointF> points, int selWidth, int selHeight) {
        int width = original.getWidth();
        int height = original.getHeight();
        float xRatio = (float) width / selWidth;
        float yRatio = (float) height / selHeight;

        float x1 = (points.get(0).x * xRatio);
        float x2 = (points.get(1).x * xRatio);
        float x3 = (points.get(2).x * xRatio);
        float x4 = (points.get(3).x * xRatio);
        float y1 = (points.get(0).y * yRatio);
        float y2 = (points.get(1).y * yRatio);
        float y3 = (points.get(2).y * yRatio);
        float y4 = (points.get(3).y * yRatio);
        return getScannedBitmap(original, x1, y1, x2, y2, x3, y3, x4, y4);
    }


    /**
     * Decodes the camera capture for this slot through CameraUtils' callback form and sets up the
     * outline inside the callback; a null entry finishes the activity at once.
     */
    public void fromCamera() {
        try {
            Log.e("position", position + "");
            byte[] b;

            // ID-card mode takes the capture at idCardCount instead of position.
            if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                b = CameraActivity.bytesSourceList.get(Integer.parseInt(idCardCount));
            } else {
                b = CameraActivity.bytesSourceList.get(position);
            }
            if (b == null) {
                Log.e("B[]", "b is null");
                finish();
                return;
            }

            // Stored before decoding because the callback reads the field when it runs.
            orientation = CameraUtils.getOrientation(b);

            float density = getResources().getDisplayMetrics().density;
            // screenHeightDp times density, rounded. For example, 800dp at density 2.75 gives 2200.
            int screenHeightPx = (int) (getResources().getConfiguration().screenHeightDp * density + 0.5f);
            int screenWidthPx = (int) (getResources().getConfiguration().screenWidthDp * density + 0.5f);


            // These two feed only the log line below; decoding uses the rounded pixel sizes above.
            int screenHeight = (int) convertDpToPixel(screenHeightPx, PicturePreviewActivity.this.getApplicationContext());
            int screenWidth = (int) convertDpToPixel(screenWidthPx, PicturePreviewActivity.this.getApplicationContext());
            REQUIRED_SIZE = getResources().getDisplayMetrics().heightPixels / 2;

            Log.v("WnH:", screenWidth + "," + screenHeight);

            CameraUtils.decodeBitmap(b, screenWidthPx, screenHeightPx, REQUIRED_SIZE, new CameraUtils.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    //flip image

                    Bitmap flipBitmap = bitmap;
                    // Rotation by EXIF degrees: 90 applies getFlipRightBitmap once, 270 applies
                    // getFlipLeftBitmap once, and 180 applies getFlipRightBitmap twice. Any other
                    // value keeps the bitmap.
                    if (orientation != 0) {
                        if (orientation == 90) {
                            flipBitmap = getFlipRightBitmap(bitmap);
                        } else if (orientation == 270) {
                            flipBitmap = getFlipLeftBitmap(bitmap);
                        } else if (orientation == 180) {
                            flipBitmap = getFlipRightBitmap(getFlipRightBitmap(bitmap));
                        }
                    }

                    try {
                        // Scaled to frameSource's size as it is at the moment the callback runs.
                        mBitmap = BitmapUtil.getScaledBitmap(flipBitmap, frameSource.getWidth(), frameSource.getHeight(), 0);


                        imageView.setImageBitmap(mBitmap);

                        ivWidth = mBitmap.getWidth();
                        ivHeight = mBitmap.getHeight();


                        try {
                            performImageProcessing(mBitmap);
                        } catch (Exception e) {
                            Log.e("PicturePreviewActivity", e.toString());
                        }
                    } catch (Exception e) {
                        Log.e("PicturePreviewActivity", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("PicturePreviewActivity", e.toString());
        }

    }

    /**
     * Unlike fromCamera, this always reads position and decodes synchronously. It then defers
     * rotation and scaling to a layout listener, so the measured frame size is available.
     */
    public void fromGallery() {
        try {
            byte[] b = CameraActivity.bytesSourceList.get(position);

            if (b == null) {
                Log.e("B[]", "b is null");
                finish();
                return;
            }

            orientation = CameraUtils.getOrientation(b);

            float density = getResources().getDisplayMetrics().density;
            int screenHeightPx = (int) (getResources().getConfiguration().screenHeightDp * density + 0.5f);
            int screenWidthPx = (int) (getResources().getConfiguration().screenWidthDp * density + 0.5f);

            int screenHeight = (int) convertDpToPixel(screenHeightPx, PicturePreviewActivity.this.getApplicationContext());
            int screenWidth = (int) convertDpToPixel(screenWidthPx, PicturePreviewActivity.this.getApplicationContext());
            REQUIRED_SIZE = getResources().getDisplayMetrics().heightPixels / 2;


            Log.e("Orientation: ", orientation + "");
            Bitmap decodedBitmap = CameraUtils.decodeBitmap(b, screenWidthPx, screenHeightPx, REQUIRED_SIZE);
            Log.e("Bitmap:", "Returned");

            // A failed decode returns here, leaving the image and outline empty.
            if (decodedBitmap == null) {
                return;
            }

            // Flip and scale once the frame has been measured
            frameSource.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.e("Orientation: ", orientation + "");
                    // decodedBitmap can be read inside the listener because it is never
                    // reassigned, which makes it effectively final.
                    Bitmap flipBitmap = decodedBitmap;
                    if (orientation != 0) {
                        if (orientation == 90) {
                            flipBitmap = getFlipRightBitmap(decodedBitmap);
                        } else if (orientation == 270) {
                            flipBitmap = getFlipLeftBitmap(decodedBitmap);
                        } else if (orientation == 180) {
                            flipBitmap = getFlipRightBitmap(getFlipRightBitmap(decodedBitmap));
                        }
                    }


                    // Uses measured sizes, which the layout pass has filled in by the time this
                    // listener runs.
                    mBitmap = BitmapUtil.getScaledBitmap(flipBitmap, frameSource.getMeasuredWidth(), frameSource.getMeasuredHeight(), 0);


                    imageView.setImageBitmap(mBitmap);

                    ivWidth = mBitmap.getWidth();
                    ivHeight = mBitmap.getHeight();


                    performImageProcessing(mBitmap);


                    // Removed after the first full run so later layouts do not redo the rotation,
                    // scaling and detection.
                    frameSource.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The array is sized from File.length() and filled by a single read call. A file that cannot
     * be read, or not in full, gives null.
     */
    byte[] fullyReadFileToBytes(String path) {
        File f = new File(path);
        int size = (int) f.length();
        byte bytes[] = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
            int read = buf.read(bytes, 0, bytes.length);
            buf.close();
            if (read != bytes.length) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bytes;
    }

    public void orientation(Uri uri) {
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(uri);
            ExifInterface exif = new ExifInterface(is);
            exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Path of the stored edited image: recrop derives the hidden source file from its name, and
     * AsyncTaskSaveImage overwrites it.
     */
    private String imgPathG;

    /**
     * Rebuilds the outline from the untouched source kept beside the edited image, so a new crop
     * starts from the full picture rather than the earlier crop.
     */
    private void recrop() {
        try {
            File file = new File(imgPathG);
            File parentFile = new File(subFolderPath);
            String fileName=file.getName();
            // Keeps the name up to its first dot: scan_3.jpg gives scan_3, read as .SRC_scan_3.jpg
            // in subFolderPath, and img.v2.jpg gives img. A name without a dot makes substring
            // throw; the outer catch prints it and the screen stays empty.
            int dotIndex = fileName.indexOf(".");
            fileName=fileName.substring(0, dotIndex);

            // the untouched source image is kept next to the edited one as ".SRC_<name>.jpg"
            String sourcePath = parentFile + File.separator + ".SRC_" + fileName + ".jpg";

            Log.e("checkingpaths"," "+imgPathG);
            Log.e("checkingpaths"," "+subFolderPath);
            Log.e("checkingpaths"," "+sourcePath);
            Log.e("checkingpaths"," "+fileName);
            byte[] b = fullyReadFileToBytes(sourcePath);
            if (b == null) {
                Log.e("B[]", "b is null");
                finish();
                return;
            }

            // Stored before decoding because the callback reads it.
            orientation = CameraUtils.getOrientation(b);

            float density = getResources().getDisplayMetrics().density;
            int screenHeightPx = (int) (getResources().getConfiguration().screenHeightDp * density + 0.5f);
            int screenWidthPx = (int) (getResources().getConfiguration().screenWidthDp * density + 0.5f);
            int screenHeight = (int) convertDpToPixel(screenHeightPx, PicturePreviewActivity.this.getApplicationContext());
            int screenWidth = (int) convertDpToPixel(screenWidthPx, PicturePreviewActivity.this.getApplicationContext());
            REQUIRED_SIZE = getResources().getDisplayMetrics().heightPixels / 2;

            Log.v("WnH:", screenWidth + "," + screenHeight);

            CameraUtils.decodeBitmap(b, screenWidthPx, screenHeightPx, REQUIRED_SIZE, new CameraUtils.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    //flip image
                    Bitmap flipBitmap = bitmap;
                    // Same rotation rules as fromCamera without the outer zero check; 0 fails all
                    // three tests and keeps the bitmap.
                    if (orientation == 90) {
                        flipBitmap = getFlipRightBitmap(bitmap);
                    } else if (orientation == 270) {
                        flipBitmap = getFlipLeftBitmap(bitmap);
                    } else if (orientation == 180) {
                        flipBitmap = getFlipRightBitmap(getFlipRightBitmap(bitmap));
                    }
                    try{
                        // Scales to the static frame size from onCreate's layout listener; until
                        // that listener runs, the fields still hold what an earlier instance
                        // stored, or 0.
                        mBitmap = BitmapUtil.getScaledBitmap(flipBitmap, frameWidth, frameHeight, 0);


                        imageView.setImageBitmap(mBitmap);

                        ivWidth = mBitmap.getWidth();
                        ivHeight = mBitmap.getHeight();


                        try {
                            performImageProcessing(mBitmap);
                        } catch (Exception e) {
                            Log.e("PicturePreviewActivity", e.toString());
                        }
                    }catch (Exception e){
                        Log.e("PicturePreviewActivity", e.toString());
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two passes over the URI: the first reads only the bounds, and the second decodes with a
     * power-of-two sample size. Each pass opens a new stream because the first one is consumed.
     */
    public static Bitmap decodeUri(Context context, Uri selectedImage, int REQUIRED_SIZE) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Halves while both halves stay at or above REQUIRED_SIZE. 4000x3000 with 1200 halves once
        // to 2000x1500 and then stops, because 1000 and 750 are below 1200; it decodes with
        // inSampleSize 2.
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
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


    public Matrix getMatrix() {
        return imageView.getImageMatrix();
    }

    public Drawable getDrawableForView() {
        return imageView.getDrawable();
    }

    /**
     * Takes four corners in bitmap's pixels, in the same order as map keys 0 to 3, and returns the
     * bitmap this class keeps as the crop.
     */
    public native Bitmap getScannedBitmap(Bitmap bitmap, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4);

    /**
     * Returns eight floats, x values first and then y values, as getContourEdgePoints reads them.
     */
    public native float[] getPoints(Bitmap bitmap);

    public native Bitmap getFlipLeftBitmap(Bitmap bitmap);

    public native Bitmap getFlipRightBitmap(Bitmap bitmap);

    /**
     * Crops off the UI thread, first publishing crops of shrinking quadrilaterals and then the
     * final one; onPostExecute routes the result by mode.
     */
    private class ScanAsyncTask extends AsyncTask<Void, Bitmap, Bitmap> {

        private Map<Integer, PointF> points;
        int sWidth, sHeight;

        public ScanAsyncTask(Map<Integer, PointF> points) {
            this.points = points;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The sizes are read on the UI thread before the background work starts.
            sWidth = mBitmap.getWidth();
            sHeight = mBitmap.getHeight();
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Map<Integer, PointF> pointF_final = new HashMap<>();
            // Starts at the whole-bitmap corners in key order 0 to 3. With sWidth 1000 and point 0
            // at x 100, x1 steps 0, 20, 40, 60, 80 and reaches 100 after five passes, one crop per
            // pass.
            float x1 = 0, x2 = sWidth, x3 = 0, x4 = sWidth;
            float y1 = 0, y2 = 0, y3 = sHeight, y4 = sHeight;
            // move the corners from the full frame towards the chosen points in steps of a fifth
            while (x1 < points.get(0).x || x2 > points.get(1).x || x3 < points.get(2).x || x4 > points.get(3).x || y1 < points.get(0).y || y2 < points.get(1).y || y3 > points.get(2).y || y4 > points.get(3).y) {
                // Each pass crops mBitmap to the current corners; passing sWidth and sHeight as
                // the selection size makes the ratios 1.
                pointF_final.put(0, new PointF(x1, y1));
                pointF_final.put(1, new PointF(x2, y2));
                pointF_final.put(2, new PointF(x3, y3));
                pointF_final.put(3, new PointF(x4, y4));

                publishProgress(getScannedBitmap(mBitmap, pointF_final, sWidth, sHeight));
                x1 = x1 + (points.get(0).x / 5);
                x2 = x2 - ((sWidth - points.get(1).x) / 5);
                x3 = x3 + (points.get(2).x / 5);
                x4 = x4 - ((sWidth - points.get(3).x) / 5);

                y1 = y1 + (points.get(0).y / 5);
                y2 = y2 + (points.get(1).y / 5);
                y3 = y3 - ((sHeight - points.get(2).y) / 5);
                y4 = y4 - ((sHeight - points.get(3).y) / 5);
            }

            try {
                // A failed final crop is logged, and temp keeps its earlier value, which is
                // returned.
                temp = getScannedBitmap(mBitmap, points, sWidth, sHeight);
            } catch (Exception e) {
                Log.e("PicturePreviewActivity", e.toString());
            }

            return temp;
        }

        @Override
        protected void onPostExecute(Bitmap croppedBitmap) {
            super.onPostExecute(croppedBitmap);

            try {
                temp = croppedBitmap;

                // ID-card capture or ID-card edit with non-empty lists: the crop goes to position
                // for an edit or to idCardCount otherwise, then the activity finishes with
                // RESULT_OK.
                if (((activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) || isIdCardEdit)
                        && CameraActivity.bytesSourceList != null && CameraActivity.bytesSourceList.size() > 0
                        && CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() > 0) {
                    if (isIdCardEdit) {
                        CameraActivity.bitmapsList.set(position, new BitmapModel(croppedBitmap));
                    } else {
                        CameraActivity.bitmapsList.set(Integer.parseInt(idCardCount), new BitmapModel(croppedBitmap));
                        Log.e("idCardCount2", idCardCount + "");
                        Log.e("idCardCount1", "called");
                    }

                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                } else if (CameraActivity.bytesSourceList != null
                        && CameraActivity.bitmapsList != null
                        && CameraActivity.bytesSourceList.size() == 1 && CameraActivity.bitmapsList.size() == 1
                        && new TinyDB(context).getIsSingleMode()) {

                    // Single capture in single mode as read from TinyDB: the crop replaces slot
                    // position and EffectsActivity opens at index 0, while this activity stays
                    // open.
                    CameraActivity.bitmapsList.set(position, new BitmapModel(croppedBitmap));
                    Intent effectsIntent = new Intent(context, EffectsActivity.class);
                    effectsIntent.putExtra("FLAG_POSITION", 0);
                    context.startActivity(effectsIntent);
                } else if (CameraActivity.bytesSourceList != null
                        && CameraActivity.bitmapsList != null
                        && CameraActivity.bytesSourceList.size() == 1 && CameraActivity.bitmapsList.size() == 1
                        && FLAG_ALLOW != null
                        && !FLAG_ALLOW.isEmpty()
                        && FLAG_ALLOW.equals("allow")) {

                    // Same as the branch above, taken when FLAG_ALLOW is allow instead of single
                    // mode.
                    CameraActivity.bitmapsList.set(position, new BitmapModel(croppedBitmap));
                    Intent effectsIntent = new Intent(context, EffectsActivity.class);
                    effectsIntent.putExtra("FLAG_POSITION", 0);
                    context.startActivity(effectsIntent);
                } else if (CameraActivity.bytesSourceList != null
                        && CameraActivity.bitmapsList != null
                        && CameraActivity.bytesSourceList.size() > 0 && CameraActivity.bitmapsList.size() > 0
                        && !new TinyDB(context).getIsSingleMode()
                        || flagStatus.equals("gallery")
                ) {
                    // Reached in multi mode with non-empty lists or, since && binds tighter than
                    // ||, for any gallery source alone, which is why bitmapsList is checked again
                    // here.
                    if (CameraActivity.bitmapsList != null) {
                        CameraActivity.bitmapsList.set(position, new BitmapModel(croppedBitmap));
                    }
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                }

                // Runs after whichever branch above was taken: in RECROP mode the crop is also
                // written to disk.
                if (flagStatus.equals("RECROP")) {
                    new AsyncTaskSaveImage().execute(croppedBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the crop over imgPathG as a JPEG at quality 100 and asks the media scanner to index
     * it. Back presses are blocked while it runs.
     */
    private class AsyncTaskSaveImage extends AsyncTask<Bitmap, Void, Void> {
        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            Bitmap b = bitmaps[0];
            Log.e("EffectsActivityLog", " created new sub directory");
            try {
                File imgfile = new File(imgPathG);
                FileOutputStream output = new FileOutputStream(imgfile);
                b.compress(Bitmap.CompressFormat.JPEG, 100, output);
                output.flush();
                output.close();

                // From KitKat on, the Pictures directory is scanned, and on older releases the
                // external storage root; the saved file itself is scanned in either case.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imgfile)));
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("EffectsActivity", e.toString() + "");
            }
            // The activity finishes whether the write succeeded or not.
            finish();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown until onPostExecute, and disableBackPress keeps onBackPressed from finishing
            // in its non-dialog case meanwhile.
            progressbarlay.setVisibility(View.VISIBLE);
            disableBackPress = true;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            progressbarlay.setVisibility(View.GONE);
            disableBackPress = false;
        }
    }
}
