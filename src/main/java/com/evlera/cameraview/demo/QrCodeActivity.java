/*
 * Scans QR codes from the live camera preview or from a gallery image, then shows the decoded text
 * in a full-screen dialog, often after an interstitial ad. onCreate builds the views and starts
 * loading an interstitial from the provider named by a remote-config priority. onResume checks the
 * camera permission and opens the camera at once if a surface exists; otherwise surfaceCreated
 * opens it later. Camera results enter through handleDecode, while gallery images are copied into
 * private storage and decoded on a single-thread executor that reports to mDecodeImageCallback.
 * Every successful path sets resultText and isResultShown, stops the preview and calls
 * loadDialogWithAd, whose ad-close listeners show the dialog afterwards. Dismissing the dialog
 * recreates the activity, and a horizontal mode menu finishes it with a result naming another
 * capture mode.
 */
package com.evlera.cameraview.demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.util.PhoneModel;
import com.evlera.cameraview.utils.AppPreferences;
import com.evlera.cameraview.utils.NetworkUtil;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.evlera.discretescrollview.DiscreteScrollView;
import com.evlera.discretescrollview.transform.ScaleTransformer;
import com.evlera.qrcodescanner.camera.CameraManager;
import com.evlera.qrcodescanner.decode.CaptureActivityHandler;
import com.evlera.qrcodescanner.decode.DecodeImageCallback;
import com.evlera.qrcodescanner.decode.DecodeImageThread;
import com.evlera.qrcodescanner.decode.DecodeManager;
import com.evlera.qrcodescanner.decode.InactivityTimer;
import com.evlera.qrcodescanner.view.QrCodeFinderView;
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
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.belrivio.firebase.utils.TinyDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Implements SurfaceHolder.Callback so the camera is opened only once the preview surface exists,
 * and OnClickListener for the flash icon and the gallery header.
 */
public class QrCodeActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Message codes for WeakHandler.handleMessage; a MSG_DECODE_SUCCEED message is expected to
     * carry a zxing Result in msg.obj, or null for a failed read.
     */
    public static final int MSG_DECODE_SUCCEED = 1;
    public static final int MSG_DECODE_FAIL = 2;

    /**
     * Text shown by showQrDialog. Each decode path sets it before calling loadDialogWithAd, and
     * the ad-close listeners read it later, so it must already hold the result when an
     * interstitial is shown.
     */
    private String resultText = null;
    private CaptureActivityHandler mCaptureActivityHandler;
    /**
     * Shows the permission-denied and could-not-read dialogs used throughout the activity.
     */
    private final DecodeManager mDecodeManager = new DecodeManager();
    private InactivityTimer mInactivityTimer;
    private QrCodeFinderView mQrCodeFinderView;
    private SurfaceView mSurfaceView;
    private MediaPlayer mMediaPlayer;
    private AppCompatImageView mIvFlashLight;
    /**
     * Created in initData and shut down in onDestroy. Its single thread runs a DecodeImageThread
     * for each picked gallery image, so two picks are decoded one after the other, never in
     * parallel.
     */
    private ExecutorService mQrCodeExecutor;
    /**
     * True means the next tap on the flash icon turns the light on; turnFlashlightOn and
     * turnFlashLightOff flip it and keep the icon in step.
     */
    private boolean mNeedFlashLightOpen = true;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to choose between
     * opening the camera now and waiting for the surface callback.
     */
    private boolean mHasSurface;
    /**
     * Recomputed on every onResume: true only when the ringer mode is normal, so silent and
     * vibrate modes get no beep.
     */
    private boolean mPlayBeep;
    private boolean mVibrate;
    /**
     * Written by checkPermission on every onResume; when it is false, onResume shows the
     * permission dialog and returns before touching the camera.
     */
    private boolean mPermissionOk;

    //recyclerview
    private DiscreteScrollView discreteScrollView;
    private RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Adapter position of the selected mode. The scroll listener, the adapter's binding and the
     * ViewHolder click all share it; binding the item at index 1, 2 or 3 finishes the activity
     * through goBack.
     */
    private int index = 0;
    /**
     * Cleared while the mode menu scrolls, and set again at scroll end and in onResume.
     */
    private boolean isClickable = false;
    private boolean isCopyEnabled;
    private InterstitialAd admobInterstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private InterstitialAdListener interstitialAdListener;
    /**
     * Remote-config provider name, defaulting to "facebook". With "facebook", the Facebook
     * interstitial loads first and AdMob is the fallback on error. Any other value loads AdMob
     * first, and only "google" adds a Facebook fallback when AdMob fails to load.
     */
    private String priority;
    private Context context;
    /**
     * Set in onCreate after initView and initData; loadDialogWithAd uses it for the connectivity
     * check and onActivityResult uses it for its toast.
     */
    private Context mApplicationContext;
    private ProgressBar progressbar_capture;
    /**
     * Becomes true once a result is being displayed, and it keeps onResume and surfaceCreated from
     * reopening the camera under the dialog (for example after an ad closes). Nothing resets it;
     * the recreate on dialog dismissal builds a fresh instance where it starts false again.
     */
    private boolean isResultShown = false;

    // rewinds the beep so it can be played again
    private final MediaPlayer.OnCompletionListener mBeepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Passed to each DecodeImageThread that runs on mQrCodeExecutor; both branches move their UI
     * work onto the main thread through runOnUiThread.
     */
    private DecodeImageCallback mDecodeImageCallback = new DecodeImageCallback() {
        @Override
        public void decodeSucceed(Result result) {
            // Stores the raw result in the same preferences singleton that handleDecode writes to,
            // so both input paths leave the last result in one place.
            AppPreferences.getInstance().setScanResult(result);
            resultText = result.getText();
            Log.d("QRScannerQRCodeActivity", "Decoded the image successfully :" + result.getText());
            // The preview is stopped before loadDialogWithAd so that the camera does not keep
            // scanning while the ad or the dialog is in front.
            runOnUiThread(() -> {
                if (CameraManager.get() != null) {
                    CameraManager.get().stopPreview();
                }
                isResultShown = true;
                loadDialogWithAd();
            });
        }

        @Override
        public void decodeFail(int type, String reason) {
            Log.d("QRScannerQRCodeActivity", "Something went wrong decoding the image :" + reason);
            runOnUiThread(() -> {
                // Error dialog for an unreadable image; its only button dismisses it and leaves
                // the activity as it was.
                AlertDialog.Builder builder = new AlertDialog.Builder(QrCodeActivity.this, R.style.CustomRewardDialogStyle);
                builder.setTitle("Scan Error")
                        .setMessage("QR Code could not be scanned")
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
            });
        }
    };

    private static Intent createIntent(Context context) {
        return new Intent(context, QrCodeActivity.class);
    }

    /**
     * Starts the scanner with a plain startActivity from any context.
     */
    public static void launch(Context context) {
        context.startActivity(createIntent(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before the content view is set, which is why this
        // comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        // initView must run first: it reads priority, which the ad-loading branch below needs, and
        // it shows the progress bar that the end of this method hides.
        initView();
        initData();

        mApplicationContext = getApplicationContext();

        // A true REMOVE_ADS flag in TinyDB skips interstitial loading here, as it does in every ad
        // request method below.
        TinyDB tinyDB = new TinyDB(QrCodeActivity.this);
        boolean isInAppPurchased = tinyDB.getBoolean("REMOVE_ADS");
        if (!isInAppPurchased) {
            if (priority.equalsIgnoreCase("facebook")) {
                fbInterstitialAdLoad();
            } else {
                admobInterstitialAddLoad();
            }
        }
        progressbar_capture.setVisibility(View.GONE);

    }

    /**
     * Three outcomes. No camera hardware finishes the activity with a fade. Hardware without the
     * CAMERA permission shows the background view in place of the finder. Hardware with the
     * permission only sets mPermissionOk.
     */
    private void checkPermission() {
        if (checkCameraHardWare(this)) {
            if (!hasCameraPermission()) {
                findViewById(R.id.qr_code_view_background).setVisibility(View.VISIBLE);
                mQrCodeFinderView.setVisibility(View.GONE);
                mPermissionOk = false;
            } else {
                mPermissionOk = true;
            }
        } else {
            mPermissionOk = false;
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    /**
     * Caches the activity as context and reads priority, then wires the flash icon, the gallery
     * header and the mode menu. The surface flag starts false until surfaceCreated fires.
     */
    private void initView() {
        this.context = this;

        priority = SharedPreferencesHelper.getInstance().getRemoteConfigValue(context, "KEY_PRIORITY", "facebook");

        progressbar_capture = findViewById(R.id.progressbar_capture);
        progressbar_capture.setVisibility(View.VISIBLE);
        View headerView = findViewById(R.id.qr_code_header_black_pic);

        mIvFlashLight = findViewById(R.id.qr_code_iv_flash_light);
        mQrCodeFinderView = findViewById(R.id.qr_code_view_finder);
        mSurfaceView = findViewById(R.id.qr_code_preview_view);

        mHasSurface = false;

        mIvFlashLight.setOnClickListener(this);
        headerView.setOnClickListener(this);

        //Recycler view
        discreteScrollView = findViewById(R.id.horizontalRecycleview);
        // Turns off slide-on-fling, so a fling moves the menu by a single item.
        discreteScrollView.setSlideOnFling(false);
        recyclerViewAdapter = new RecyclerViewAdapter(context, populateList());
        discreteScrollView.setAdapter(recyclerViewAdapter);
        discreteScrollView.scrollToPosition(0);
        // The bottom menu is hidden while the mode list moves and shown again when it stops. A
        // stop on position 0 (QR) keeps the scanner open, while a stop on 1, 2 or 3 returns that
        // mode through goBack.
        discreteScrollView.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScrollStart(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                isClickable = false;
                findViewById(R.id.bottom_menu).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollEnd(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                Log.e("onScrollEnd", "onScrollEnd");
                // isClickable is set true just before the switch below reads it, so each case with
                // a mode action calls goBack whenever scrolling ends on it.
                findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
                isClickable = true;
                index = adapterPosition;
                // Rebinding all items recolors the selected label. Because onBindViewHolder also
                // calls goBack for index 1 to 3, the rebind itself finishes the activity on those
                // positions.
                discreteScrollView.scrollToPosition(index);
                recyclerViewAdapter.notifyDataSetChanged();

                switch (index) {
                    case 0:
                        break;
                    case 1:
                        if (isClickable) {
                            goBack("action_id_card");
                        }
                        break;
                    case 2:
                        if (isClickable) {
                            goBack("action_docs");
                        }
                        break;
                    case 3:
                        if (isClickable) {
                            goBack("action_ocr");
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(float scrollPosition, int currentIndex, int newIndex, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newCurrent) {
                findViewById(R.id.bottom_menu).setVisibility(View.INVISIBLE);
            }
        });
        // Items away from the center shrink down to 80% of their size as they scroll.
        discreteScrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());
    }

    /**
     * CameraManager.init must run before any CameraManager.get() call, including the one in
     * turnFlashLightOff during onResume.
     */
    private void initData() {
        CameraManager.init(this);
        mInactivityTimer = new InactivityTimer(this);
        // A single-thread executor, so gallery decodes queue up behind one another.
        mQrCodeExecutor = Executors.newSingleThreadExecutor();

        new WeakHandler(this);
    }

    /**
     * Checks the CAMERA permission for this package only. Nothing here asks for the permission;
     * callers show the permission-denied dialog when it is missing.
     */
    private boolean hasCameraPermission() {
        return getPackageManager().
                checkPermission(Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs on every return to the foreground, after onPause has closed the camera driver, so the
     * camera and the beep player are set up again here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isClickable = true;
        checkPermission();
        // Without the permission the method returns before any camera call, so neither the camera
        // nor the beep is set up.
        if (!mPermissionOk) {

            mDecodeManager.showPermissionDeniedDialog(this);
            return;
        }

        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        // The driver was closed in onPause, so the flash state and icon are reset to off to match.
        turnFlashLightOff();

        // the camera is only opened here while no result dialog is showing
        if (mHasSurface && !isResultShown) {
            // Opens the camera only when the surface already exists and no result is showing; if a
            // result is showing, the camera is not opened at all.
            initCamera(surfaceHolder);
        } else {
            // The callback makes surfaceCreated open the camera later. The push-buffers type is
            // required for camera preview on older Android versions and is ignored on newer ones.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        mPlayBeep = true;

        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            mPlayBeep = false;
        }
        initBeepSound();

        // Vibration is always enabled, regardless of the ringer mode.
        mVibrate = true;


    }

    /**
     * The decode handler is quit synchronously and dropped before the driver closes, so initCamera
     * builds a fresh handler on the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != mCaptureActivityHandler) {
            mCaptureActivityHandler.quitSynchronously();
            mCaptureActivityHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        if (null != mInactivityTimer) {
            mInactivityTimer.shutdown();
        }
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        // ExecutorService.shutdown lets an already queued image decode finish but accepts no new
        // ones.
        if (mQrCodeExecutor != null) {
            mQrCodeExecutor.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Takes a camera decode result. The inactivity timer is reset and the beep and vibration fire
     * even when the result is null.
     */
    public void handleDecode(Result rawResult) {
        mInactivityTimer.onActivity();

        playBeepSoundAndVibrate();

        // A null result shows the could-not-read dialog, and its refresh action restarts the
        // preview and decoding.
        if (null == rawResult) {
            mDecodeManager.showCouldNotReadQrCodeFromScanner(this,
                    new DecodeManager.OnRefreshCameraListener() {
                        @Override
                        public void refresh() {
                            QrCodeActivity.this.restartPreview();
                        }
                    });
        } else {
            AppPreferences.getInstance().setScanResult(rawResult);
            // ResultParser picks a parsed type such as a URI or a contact, and getDisplayResult
            // formats it as readable text. handleResult then treats an empty string the same as a
            // failed read.
            ParsedResult result = ResultParser.parseResult(rawResult);
            String content = result.getDisplayResult();
            handleResult(content);
        }
    }

    //adding contact directly
    public void addAsContactConfirmed(Result rawResult) {
        // The cast requires rawResult to parse as an address-book result (for example a vCard or
        // MECARD); any other content throws ClassCastException here.
        final AddressBookParsedResult result = (AddressBookParsedResult) ResultParser.parseResult(rawResult);

        // Each field is logged as its Arrays.toString form, so a missing array appears as the text
        // "null".
        Log.e("vCard", Arrays.toString(result.getPhoneTypes()));
        String PHONE_NUMBER = "" + Arrays.toString(result.getPhoneNumbers());
        Log.e("vCard", PHONE_NUMBER);
        String EMAIL_ADDRESSES = "" + Arrays.toString(result.getEmails());
        Log.e("vCard", EMAIL_ADDRESSES);
        String postalAddress = "" + Arrays.toString(result.getAddresses());
        Log.e("vCard", postalAddress);
        String addressTypes = "" + Arrays.toString(result.getAddressTypes());
        Log.e("vCard", addressTypes);
        String emailTypes = "" + Arrays.toString(result.getEmailTypes());
        Log.e("vCard", emailTypes);
        String names = "" + Arrays.toString(result.getNames());
        Log.e("vCard", names);
        String url = "" + Arrays.toString(result.getURLs());
        Log.e("vCard", url);
        String nickName = "" + Arrays.toString(result.getNicknames());
        Log.e("vCard", nickName);
        String notes = "" + result.getOrg();
        Log.e("vCard", notes);

        // Builds an ACTION_INSERT intent for the contacts app with the fields pre-filled; the user
        // confirms the save in that app.
        Intent shareIntent = new Intent(Intent.ACTION_INSERT);
        shareIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // Multiple names are joined with spaces, so ["Ann", "Lee"] becomes the single NAME "Ann
        // Lee". Addresses and emails are joined the same way into one extra each.
        if (result.getNames() != null && result.getNames().length != 0)
            shareIntent.putExtra(ContactsContract.Intents.Insert.NAME, TextUtils.join(" ", result.getNames()));

        if (result.getAddresses() != null && result.getAddresses().length != 0) {
            shareIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, TextUtils.join(" ", result.getAddresses()));
        }

        if (result.getPhoneNumbers() != null && result.getPhoneNumbers().length != 0) {

            List<PhoneModel> phoneModels = new ArrayList<>();
            // Types and numbers are read as parallel arrays indexed by the types' length, so
            // numbers must have at least as many entries. A code without types, such as a MECARD,
            // has a null type for each number.
            String[] phoneTypes = result.getPhoneTypes() != null ? result.getPhoneTypes() : new String[result.getPhoneNumbers().length];
            for (int i = 0; i < phoneTypes.length; i++) {
                phoneModels.add(new PhoneModel(phoneTypes[i], result.getPhoneNumbers()[i]));
                Log.e("phoneModels", phoneModels.get(i).getPhonetype() + " : " + phoneModels.get(i).getPhoneNo());
                // CELL numbers go to SECONDARY_PHONE, FAX numbers to TERTIARY_PHONE, and untyped
                // numbers to PHONE; any other type, such as WORK, adds no extra. putExtra replaces
                // the earlier value, so with two untyped numbers only the last one stays as PHONE.
                if ( phoneTypes[i] != null){
                    if (phoneTypes[i].equals("CELL")){
                        shareIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, result.getPhoneNumbers()[i]);
                    }else if (phoneTypes[i].equals("FAX")){
                        shareIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, result.getPhoneNumbers()[i]);
                    }
                }
                else {
                    shareIntent.putExtra(ContactsContract.Intents.Insert.PHONE, result.getPhoneNumbers()[i]);
                }
            }
        }
        if (result.getEmails() != null && result.getEmails().length != 0) {
            shareIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, TextUtils.join(" ", result.getEmails()));
        }
        if (result.getOrg() != null && !result.getOrg().isEmpty()) {
            shareIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, result.getOrg());
        }
        startActivity(shareIntent);
    }

    /**
     * Opens the driver on the surface, then reveals the finder and preview. The handler is created
     * only after the driver is open and only if none exists, which keeps a single decode loop.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            // An IOException is treated as a missing camera: a toast is shown and the activity
            // finishes.
            Toast.makeText(this, getString(R.string.qr_code_camera_not_found),
                    Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
            return;
        } catch (RuntimeException e) {
            // A RuntimeException from opening, such as the camera being unavailable, shows the
            // permission dialog and leaves the activity open without a handler.
            e.printStackTrace();
            mDecodeManager.showPermissionDeniedDialog(this);
            return;
        }
        mQrCodeFinderView.setVisibility(View.VISIBLE);
        mSurfaceView.setVisibility(View.VISIBLE);
        findViewById(R.id.qr_code_view_background).setVisibility(View.GONE);

        // The handler survives until onPause, so a second initCamera call in the same resume
        // reuses it.
        if (mCaptureActivityHandler == null) {
            mCaptureActivityHandler = new CaptureActivityHandler(this);
        }
    }

    /**
     * Called from the could-not-read dialog's refresh action. If the handler is null (for example
     * after onPause), only the surface visibility changes.
     */
    private void restartPreview() {
        mSurfaceView.setVisibility(View.VISIBLE);
        if (null != mCaptureActivityHandler) {
            mCaptureActivityHandler.restartPreviewAndDecode();
        }
    }

    private boolean checkCameraHardWare(Context context) {
        return context.getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    /**
     * The flag check keeps the camera from being opened twice when onResume has already done so,
     * and isResultShown keeps it closed under the result dialog.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        if (!mHasSurface && !isResultShown) {
            mHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }


    /**
     * Clearing the flag makes the next onResume register for the callback instead of opening the
     * camera on a surface that is gone.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    /**
     * Returns null before initCamera has succeeded and after onPause.
     */
    public Handler getCaptureActivityHandler() {
        return mCaptureActivityHandler;
    }


    /**
     * The player is built once and reused across resumes, and released at destroy. If preparing
     * throws IOException, it is released and stays null, and playBeepSoundAndVibrate skips the
     * sound.
     */
    private void initBeepSound() {
        if (mPlayBeep && null == mMediaPlayer) {
            // The hardware volume keys then adjust the music stream, which is the same stream the
            // beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(mBeepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            // The descriptor is also closed when the try block exits; the explicit close below
            // happens after setDataSource has already taken the data.
            try (file) {
                mMediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                // The beep plays at 10% of the stream volume on both channels.
                mMediaPlayer.setVolume(0.1f, 0.1f);
                mMediaPlayer.prepare();
            } catch (IOException e) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * Plays the prepared beep (the completion listener rewinds it) and vibrates for 200 ms when
     * vibration is enabled.
     */
    private void playBeepSoundAndVibrate() {
        if (mPlayBeep && null != mMediaPlayer) {
            mMediaPlayer.start();
        }
        if (mVibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (null != vibrator) {
                vibrator.vibrate(200L);
            }
        }
    }


    /**
     * The request code 0 sends the picked image to the matching branch in onActivityResult.
     */
    private void openSystemAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 0);
    }


    /**
     * Both flash methods go through CameraManager.get(), so they rely on the init call made in
     * initData.
     */
    private void turnFlashlightOn() {
        mNeedFlashLightOpen = false;
        mIvFlashLight.setImageResource(R.drawable.ic_camera_flash_filled);
        CameraManager.get().setFlashLight(true);
    }

    private void turnFlashLightOff() {
        mNeedFlashLightOpen = true;
        mIvFlashLight.setImageResource(R.drawable.ic_camera_flash);
        CameraManager.get().setFlashLight(false);
    }

    /**
     * Handles the display text from a camera result. Empty or null text shows the could-not-read
     * dialog with a preview restart; otherwise the same steps as the gallery path lead into
     * loadDialogWithAd.
     */
    private void handleResult(String content) {
        if (TextUtils.isEmpty(content)) {
            mDecodeManager.showCouldNotReadQrCodeFromScanner(this, new DecodeManager.OnRefreshCameraListener() {
                @Override
                public void refresh() {
                    QrCodeActivity.this.restartPreview();
                }
            });
        } else {
            Log.d("QRScannerQRCodeActivity", "Got scan result from user loaded image :" + content);
            resultText = content;
            isResultShown = true;

            if (CameraManager.get() != null)
                CameraManager.get().stopPreview();
            loadDialogWithAd();
        }

    }

    /**
     * When there is no network, the dialog is shown directly. When online, showInterstitial
     * reports whether an ad was shown; if it was, the dialog waits for that ad's close listener
     * (onInterstitialDismissed or onAdClosed).
     */
    private void loadDialogWithAd() {
        if (!NetworkUtil.getConnectivityStatus(mApplicationContext)) {
            if (CameraManager.get() != null) {
                CameraManager.get().stopPreview();
            }
            // The isFinishing check stops a dialog window from being attached to an activity that
            // is going away.
            if (!isFinishing()) {
                showQrDialog(QrCodeActivity.this, resultText);
            }
        } else {
            boolean isAdShown = SharedPreferencesHelper.getInstance().showInterstitial(priority,fbInterstitialAd, admobInterstitialAd);
            if(!isAdShown){
                if (CameraManager.get() != null) {
                    CameraManager.get().stopPreview();
                }
                if (!isFinishing()) {
                    showQrDialog(QrCodeActivity.this, resultText);
                }
            }
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled picker, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0: {
                // Copies the picked content into private storage, because DecodeImageThread takes
                // a file path rather than a URI.
                String path = getFilePathForN(data.getData(), context);
                if (null != path && !TextUtils.isEmpty(path) && mQrCodeExecutor != null) {
                    mQrCodeExecutor.execute(new DecodeImageThread(path, mDecodeImageCallback));
                } else {
                    Toast.makeText(mApplicationContext, "Unable to scan", Toast.LENGTH_SHORT).show();
                }
            }
            break;

            // Request code 1 closes the scanner with the same fade used elsewhere.
            case 1: {
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Turns a document URI into a MediaStore file path in two queries. The first reads column 0 of
     * the first row as the document id and keeps the text after its last colon, so "image:42"
     * gives "42". The second looks up that _ID among external images and reads its DATA column.
     */
    public String getPathFromUri(Uri uri) {
        String path = null;
        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String document_id = cursor.getString(0);
                document_id = document_id.substring(document_id.lastIndexOf(":") + 1);


                cursor.close();

                cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                }
            }
        } catch (CursorIndexOutOfBoundsException e) {
            // An empty cursor throws when its first row is read; the exception is caught here and
            // the method returns null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }




    /**
     * The flash icon toggles the light. The header opens the gallery only when the camera
     * permission is granted; otherwise it shows the permission-denied dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.qr_code_iv_flash_light) {
            if (mNeedFlashLightOpen) {
                turnFlashlightOn();
            } else {
                turnFlashLightOff();
            }
        } else if (id == R.id.qr_code_header_black_pic) {
            if (!hasCameraPermission()) {

                mDecodeManager.showPermissionDeniedDialog(this);

            } else {
                openSystemAlbum();
            }
        }
    }

    /**
     * Disables the flash and gallery controls so that no further taps act while finishing, then
     * returns RESULT_OK with GOT_RESULT set to "action_id_card", "action_docs" or "action_ocr".
     */
    private void goBack(String value) {
        findViewById(R.id.qr_code_header_black_pic).setEnabled(false);
        findViewById(R.id.qr_code_iv_flash_light).setEnabled(false);

        Intent intent = new Intent();
        intent.putExtra("GOT_RESULT", value);
        setResult(RESULT_OK, intent);

        finish();
        overridePendingTransition(0, android.R.anim.fade_out);

    }

    /**
     * mContext must be an AppCompatActivity because of the cast below. The dialog stays on an
     * outside touch but closes with the back key. A null resultText means nothing is shown.
     */
    @SuppressLint("InflateParams")
    public void showQrDialog(Context mContext, String resultText) {
        if (!((AppCompatActivity) mContext).isFinishing()) {
            Dialog qrDialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            qrDialog.setCanceledOnTouchOutside(false);
            qrDialog.setCancelable(true);
            View dialogView = getLayoutInflater().inflate(R.layout.layout_qr_dialog, null);

            qrDialog.setContentView(dialogView);
            FrameLayout nativeAdContainer = qrDialog.findViewById(R.id.admobNativeFrameContainer);
            // The native ad goes into the dialog's frame unless REMOVE_ADS is set; if the ad fails
            // to load, the frame stays empty.
            TinyDB tinyDB = new TinyDB(QrCodeActivity.this);
            boolean isInAppPurchased = tinyDB.getBoolean("REMOVE_ADS");
            if (!isInAppPurchased) {
                lloadNativeAdvanceAd(nativeAdContainer);
            }

            if (resultText != null) {
                try {

                    TextView result_text = qrDialog.findViewById(R.id.result_text);
                    // The text view takes the field this.resultText, while the null check above
                    // uses the parameter.
                    result_text.setText(this.resultText);

                    Button btnOpen = qrDialog.findViewById(R.id.btn_Open);
                    Button btnCopy = qrDialog.findViewById(R.id.btn_Copy);
                    Button btnShare = qrDialog.findViewById(R.id.btn_Share);

                    btnOpen.setOnClickListener(view -> {
                        String url = result_text.getText().toString().replaceAll("\\s+", "");
                        if (isURL(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // A link without a scheme, such as "www.example.com", opens over http.
                            intent.setData(Uri.parse(url.contains("://") ? url : "http://" + url));
                            startActivity(intent);
                        } else {
                            Toast.makeText(QrCodeActivity.this, "Not a url", Toast.LENGTH_SHORT).show();
                        }
                    });

                    btnCopy.setOnClickListener(view -> {
                        isCopyEnabled = true;
                        copyToClipBoard(result_text);
                    });

                    // Shares the shown text as plain text through the system chooser.
                    btnShare.setOnClickListener(view -> {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, result_text.getText().toString());
                        startActivity(Intent.createChooser(intent, "Share via"));
                    });


                    // Recreating on dismissal builds a fresh instance with isResultShown false, so
                    // the camera opens again and scanning resumes.
                    qrDialog.setOnDismissListener(dialogInterface -> {
                        recreate();
                    });

                    qrDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    // A BadTokenException means the window token was no longer valid; the error is
                    // logged and no dialog appears.
                    Log.e("WindowManagerBad ", e.toString());
                }

            }


        }

    }

    private boolean isURL(String url) {
        Pattern p = Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(url);
        return m.find();
    }

    /**
     * Places the text on the clipboard with the label "TextScanner". Any exception shows the
     * failure toast in place of the success toast.
     */
    private void copyToClipBoard(TextView result) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("TextScanner", result.getText().toString());
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
            Toast.makeText(this, "Text has been copied to clipboard", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Log.e("ContentValues", ex.getMessage());
            Toast.makeText(this, "Text could'nt copied", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The unit id comes from remote config, with a string resource as the default. The listener
     * must be assigned before requestFbInterstitial, since that method passes this field into the
     * load config.
     */
    private void fbInterstitialAdLoad() {
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(context, SharedPreferencesHelper.getInstance()
                .getRemoteConfigValue(context,
                        "FB_INTERSTITIAL_QR_ACTIVITY_UNIT_ID", context.getResources().getString(R.string.FB_INTERSTITIAL_AD_QR_ACTIVITY_UNIT_ID)));
        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("ContentValues", "Interstitial ad dismissed.");
                // Dismissing an ad loads the next one at once, then shows the result dialog that
                // loadDialogWithAd was waiting on.
                requestFbInterstitial();
                if (CameraManager.get() != null) {
                    CameraManager.get().stopPreview();
                }
                if (!isFinishing()) {
                    showQrDialog(QrCodeActivity.this, resultText);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                if (priority.equalsIgnoreCase("facebook")) {
                    // Falls back to AdMob only when Facebook was the first choice. Since priority
                    // holds one value, at most one of the two fallbacks can fire, so a failure
                    // never bounces between providers.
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
     * Does nothing when ads are removed or when no Facebook ad object exists yet. CacheFlag.ALL
     * asks for all of the ad's media to be cached at load time.
     */
    private void requestFbInterstitial() {
        //load the interstitial ad here
        TinyDB tinyDB = new TinyDB(context);
        boolean isInAppPurchased = tinyDB.getBoolean("REMOVE_ADS");
        if (!isInAppPurchased) {
            if (fbInterstitialAd != null) {
                com.facebook.ads.InterstitialAd interstitialAd = fbInterstitialAd;

                interstitialAd.loadAd(
                        interstitialAd.buildLoadAdConfig()
                                .withAdListener(interstitialAdListener)
                                .withCacheFlags(CacheFlag.ALL)
                                .build());
            }

        }
    }

    /**
     * Uses only the string-resource unit id. Its close listener mirrors onInterstitialDismissed:
     * it reloads an ad, stops the preview and shows the dialog.
     */
    private void admobInterstitialAddLoad() {
        admobInterstitialAd = new InterstitialAd(this);
        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_QR_ACTIVITY_UNIT_ID));
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                requestAdmobInterstitial();
                if (CameraManager.get() != null) {
                    CameraManager.get().stopPreview();
                }
                if (!isFinishing()) {
                    showQrDialog(QrCodeActivity.this, resultText);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (priority.equalsIgnoreCase("google")) {
                    // Falls back to Facebook only when the priority is "google".
                    fbInterstitialAdLoad();
                }
                Log.d("ContentValues", "onAdFailedToLoad: " + loadAdError);
            }
        });
        requestAdmobInterstitial();
    }

    /**
     * Sends a fresh AdMob request unless ads are removed or the AdMob ad object has not been
     * created.
     */
    private void requestAdmobInterstitial() {
        TinyDB tinyDB = new TinyDB(this);
        boolean isInAppPurchased = tinyDB.getBoolean("REMOVE_ADS");
        if (!isInAppPurchased) {
            if (admobInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                admobInterstitialAd.loadAd(adRequest);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The order sets the positions used by the menu switches: 0 QR, 1 ID card, 2 Docs, 3 OCR.
     */
    private ArrayList<String> populateList() {
        ArrayList<String> list = new ArrayList<>();
        list.clear();
        list.add("QR");
        list.add("ID card");
        list.add("Docs");
        list.add("OCR");
        return list;
    }

    /**
     * An inner class, so that it can read the activity's index and call goBack while binding.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        private List<String> mDataArray;
        private LayoutInflater mInflater;
        private RecyclerView parentRecycler;

        RecyclerViewAdapter(Context context, List<String> data) {
            mInflater = LayoutInflater.from(context);
            this.mDataArray = data;

        }

        @NonNull
        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = mInflater.inflate(R.layout.row_item_text, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerViewAdapter.ViewHolder viewHolder, int position) {
            // Binding the selected item colors it; when that item is at position 1, 2 or 3,
            // binding also finishes the activity through goBack.
            if (index == position) {
                viewHolder.menuText.setTextColor(context.getResources().getColor(R.color.selectedcolor));
                switch (index) {
                    case 0:
                        break;
                    case 1:
                        goBack("action_id_card");
                        break;
                    case 2:
                        goBack("action_docs");
                        break;
                    case 3:
                        goBack("action_ocr");
                        break;
                    default:
                        break;
                }
            } else {
                viewHolder.menuText.setTextColor(context.getResources().getColor(R.color.white));
            }


            viewHolder.menuText.setText(mDataArray.get(position));
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView menuText;

            ViewHolder(View itemView) {
                super(itemView);
                menuText = itemView.findViewById(R.id.menuText);
                itemView.setOnClickListener(this);
            }

            /**
             * Tapping an item selects it and rebinds every item, so a tap on a mode other than QR
             * finishes the activity during that rebind.
             */
            @Override
            public void onClick(View view) {
                // parentRecycler is set in onAttachedToRecyclerView, which runs when the adapter
                // is attached; item clicks rely on it being set by then.
                index = getAdapterPosition();
                parentRecycler.scrollToPosition(getAdapterPosition());
                notifyDataSetChanged();


            }
        }

        @Override
        public int getItemCount() {
            return mDataArray.size();
        }

        @Override
        public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            parentRecycler = recyclerView;
        }

    }


    /**
     * A Handler implementation class
     */
    private class WeakHandler extends Handler {
        /**
         * Holds the activity weakly, while the handling code itself works on the enclosing
         * instance.
         */
        private WeakReference<QrCodeActivity> mWeakQrCodeActivity;

        /**
         * The no-argument Handler constructor binds to the looper of the calling thread, which
         * here is the main thread running initData.
         */
        public WeakHandler(QrCodeActivity qrCodeActivity) {
            new DecodeManager();
            mWeakQrCodeActivity = new WeakReference<>(qrCodeActivity);
        }

        /**
         * For MSG_DECODE_SUCCEED, mirrors mDecodeImageCallback: a null result shows the scan-error
         * dialog, and a real one stops the preview and goes to loadDialogWithAd. It does not store
         * the result in AppPreferences.
         */
        @Override
        public void handleMessage(Message msg) {
            QrCodeActivity qrCodeActivity = mWeakQrCodeActivity.get();
            switch (msg.what) {
                case MSG_DECODE_SUCCEED: {
                    Result result = (Result) msg.obj;
                    if (null == result) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(QrCodeActivity.this, R.style.CustomRewardDialogStyle);
                        builder.setTitle("Scan Error")
                                .setMessage("QR Code could not be scanned")
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));

                    } else {
                        resultText = result.getText();
                        if (CameraManager.get() != null) {
                            CameraManager.get().stopPreview();
                        }
                        isResultShown = true;
                        loadDialogWithAd();
                    }
                    break;
                }

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }


    /**
     * Requests one native ad. When it arrives, a fresh ad view is inflated, filled in and added to
     * the dialog's frame; load failures are ignored.
     */
    private void lloadNativeAdvanceAd(FrameLayout frameLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_QR_ACTIVTY_UNIT_ID));
        builder.forUnifiedNativeAd(
                nativeAd -> {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.native_advance_text_qr, null);
                    populateUnifiedNativeAdView(nativeAd, adView);
                    if (frameLayout != null) {
                        frameLayout
                                .addView(adView);
                    }
                });
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        // Both the mute-this-ad request and the AdChoices placement are set here, in the
        // bottom-right corner.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()

                // Methods in the NativeAdOptions.Builder class can be
                // used here to specify individual options settings.
                .setRequestCustomMuteThisAd(true)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)

                .build()).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The asset views are registered before setNativeAd, which the Mobile Ads SDK expects so that
     * clicks and impressions are tracked on those views.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing call to action hides the button but keeps its space, while a missing icon
        // removes the icon view from the layout.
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


        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getVideoController();

        // Video callbacks are attached only when the ad contains video.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    // Publishers should allow native ads to complete video playback before
                    // refreshing or replacing them with another ad in the same UI location.
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Copies the content behind uri into the app's files directory under its display name, and
     * returns that file's path or null. A later pick with the same display name overwrites the
     * earlier copy, since FileOutputStream truncates the file.
     */
    public String getFilePathForN(Uri uri, Context context) {
        Uri returnUri = uri;
        File file = null;
        // The cursor is closed when this block ends. A null cursor or a null name leaves file
        // null, and the method then returns null after reading the stream without writing it
        // anywhere.
        try (Cursor returnCursor = context.getContentResolver().query(returnUri, null, null, null, null)) {
            /*
             * Get the column indexes of the data in the Cursor,
             * move to the first row in the Cursor and get the display name.
             */
            int nameIndex = 0;
            if (returnCursor != null) {
                nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                returnCursor.moveToFirst();
            }
            String name = null;
            if (returnCursor != null) {
                name = (returnCursor.getString(nameIndex));
            }

            if (name != null) {
                // keep only the last path segment so the copy stays inside the files dir
                file = new File(context.getFilesDir(), new File(name).getName());
            }


        }
        String inputPath;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = file != null ? new FileOutputStream(file) : null) {
            int read = 0;
            int maxBufferSize = 1024 * 1024;
            int bytesAvailable = 0;
            if (inputStream != null) {
                bytesAvailable = inputStream.available();
            }

            // The buffer is capped at 1 MiB. For example, 300,000 bytes available gives a
            // 300,000-byte buffer, and 5 MB available gives 1,048,576; a stream that reports none
            // available gets 8 KiB. The loop reads until -1, so larger content is copied in chunks.
            int bufferSize = bytesAvailable > 0 ? Math.min(bytesAvailable, maxBufferSize) : 8192;

            final byte[] buffers = new byte[bufferSize];
            if (inputStream != null) {
                while ((read = inputStream.read(buffers)) != -1) {
                    if (outputStream != null) {
                        outputStream.write(buffers, 0, read);
                    }

                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            // A partial copy is not decoded.
            return null;
        }
        // A path is returned only when a target file was created and the copy finished without an
        // exception.
        inputPath = file != null ? file.getPath() : null;
        return inputPath;
    }

}
