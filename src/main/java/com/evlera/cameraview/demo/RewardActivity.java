/*
 * Runs text recognition on one image and gates cloud recognition behind a stored point balance. On
 * creation it reads the image location and its source from the intent, shows a mode dialog, loads
 * an AdMob interstitial unless ads were removed, and starts the billing client. The mode dialog's
 * dismissal reaches onDismiss, which either starts on-device recognition or, when online, opens a
 * points dialog. A successful cloud scan spends one point; points are earned by buying a
 * consumable item (+30) or by watching a rewarded video, tried first through Unity Ads polled once
 * a second and then through AdMob. A failed or empty result opens a dialog for picking or shooting
 * a new image, which UCrop crops before on-device recognition runs again.
 */
package com.evlera.cameraview.demo;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.evlera.cameraview.utils.CheckInternetConnection;
import com.evlera.cameraview.utils.DialogHelper;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.belrivio.firebase.utils.TinyDB;
import com.cylator.ScanImageActivity;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RewardActivity extends AppCompatActivity implements DialogHelper.DialogHelperDismissListener, BillingProcessor.IBillingHandler {

    /**
     * Product id used by billingProcessor.purchase, isPurchased and consumePurchase; onCreate also
     * checks it to set the OCR_CREDITS_PURCHASED flag.
     */
    public final static String PURCHASING_ID = "purchase_ocr_credits";
    /**
     * TinyDB key under which onCreate records whether the billing client reports PURCHASING_ID as
     * owned.
     */
    public final static String OCR_CREDITS_PURCHASED = "OCR_CREDITS_PURCHASED";
    /**
     * imageUri is the image to recognize and is replaced by the crop output after a re-pick. A
     * status of "activityCamera" makes the preview and processImage touch the first entry of
     * CameraActivity.bitmapsList.
     */
    private String imageUri, status;
    /**
     * Mode chosen in the mode dialog. It is kept so that later dialogs (after a purchase, a reward
     * or a failed ad) resume processImage in the same mode.
     */
    private int position;
    private RelativeLayout progressbarlay;
    private BillingProcessor billingProcessor;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Captured once per activity instance, so every camera capture started by selectImage in this
     * instance targets the same file name.
     */
    private String currentTime = String.valueOf(System.currentTimeMillis());
    private String resultText;
    private AlertDialog alertForPicture, alertReward;
    private AppCompatImageView image_preview;
    private boolean disableBackPress;

    private Activity context;

    /**
     * Set in onResume and cleared in onDestroy. Dialogs are shown only while it is true.
     */
    private boolean visible=false;
    TinyDB tinyDB;
    /**
     * Destination of the camera capture. It is also stored in TinyDB under "URI" so
     * onActivityResult can rebuild it when the field is null.
     */
    Uri outputFileUri;
    private InterstitialAd admobInterstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;

    /**
     * Remote-config value, with "facebook" passed as the default. It is handed to
     * SharedPreferencesHelper.showInterstitial together with both interstitial objects after a
     * successful scan.
     */
    private String priority;

    private RewardedAd rewardedAd;
    /**
     * Set by onUserEarnedReward and read and reset in onRewardedAdClosed, so the outcome of an
     * AdMob rewarded ad is settled only when the ad closes.
     */
    private boolean rewardEarned = false;

    private int admobCounter = 0;
    private TextView progressText;
    /**
     * The Unity polling loop is kept in fields so back navigation and onDestroy can cancel a
     * pending poll.
     */
    private Runnable runnable;
    private Handler handler;
    /**
     * Kept so the previous listener can be removed before a new one is added and again in
     * onDestroy.
     */
    private IUnityAdsListener unityAdsListener;
    /**
     * Polls made in the current Unity wait. It is reset to 0 when the ad is shown or when the wait
     * gives up.
     */
    private int unityCounter = 0;
    boolean unityAdInterrupted;
    private boolean isUnityAdsError;
    /**
     * Never reset, so the single-failure limit in createAndLoadAdmobRewardedAdOCR covers the whole
     * activity instance.
     */
    private int admobRewardedErrorCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        context = this;

        // Read before any ad can be shown, since processImage passes it to showInterstitial.
        priority = SharedPreferencesHelper.getInstance().getRemoteConfigValue(context, "KEY_PRIORITY","facebook");
        tinyDB = new TinyDB(context);

        // status decides whether the camera bitmap list or imageUri is the image source.
        if (getIntent() != null) {
            imageUri = getIntent().getStringExtra("imageUri");
            status = getIntent().getStringExtra("status");
        }
        progressbarlay = findViewById(R.id.progressbarlay_video);
        progressText = findViewById(R.id.progressText);
        image_preview = findViewById(R.id.imgPreview);

        // Registered before the dialog is shown so that its dismissal reaches onDismiss.
        DialogHelper.setListenerDismiss(this);
        DialogHelper.showOcrDialog(context);

        // When REMOVE_ADS is set, admobInterstitialAd stays null and is passed as null to
        // showInterstitial.
        if (!(tinyDB.getBoolean("REMOVE_ADS"))) {
            admobInterstitialAddLoad();
        }

        // The billing client is initialized here and released in onDestroy; this activity receives
        // its purchase callbacks.
        billingProcessor = new BillingProcessor(context, getResources().getString(R.string.LICENSE_KEY), this);
        billingProcessor.initialize();
        // The flag is rewritten on every launch from the billing client's ownership state for the
        // product.
        if (billingProcessor.isPurchased(PURCHASING_ID)) {
            tinyDB.putBoolean(OCR_CREDITS_PURCHASED,true);
        }else{
            tinyDB.putBoolean(OCR_CREDITS_PURCHASED,false);
        }

    }

    /**
     * Runs on-device or cloud text recognition on imageUri and routes the outcome. A success goes
     * through an optional interstitial to startNextActivity; a failure or an unreadable file leads
     * to showDialogForPicture. Any position other than POSITION_ON_DEVICE selects the cloud
     * recognizer and costs one point on success.
     */
    private void processImage(int position) {

        Log.e("REWARD_ACT", "processImagePosition: " + position);
        // The bitmap read here is not kept. An IOException from the URI path finishes the activity
        // with a toast before any recognizer is created.
        if (status != null && !status.isEmpty() && status.equals("activityCamera")) {
            CameraActivity.bitmapsList.get(0).getImage();
        } else {
            try {
                MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imageUri));
            } catch (IOException e) {
                e.printStackTrace();
                finish();
                Toast.makeText(context, "Can't read image", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The progress overlay stays visible until the success handler, the failure handler or the
        // null-image branch hides it.
        progressText.setText(context.getResources().getString(R.string.extracting_text));
        progressbarlay.setVisibility(View.VISIBLE);
        FirebaseVisionImage image = null;
        try {
            // Recognition reads from imageUri even when status is "activityCamera". An IOException
            // leaves image null, which the branch below sends to the retry dialog.
            image = FirebaseVisionImage.fromFilePath(context, Uri.parse(imageUri));
        } catch (IOException e) {
            e.printStackTrace();
        }
        FirebaseVisionTextRecognizer detector;
        // For example, POSITION_ON_DEVICE selects the offline recognizer, and any other value
        // selects the cloud one.
        if (position == DialogHelper.POSITION_ON_DEVICE) {
            detector = FirebaseVision.getInstance()
                    .getOnDeviceTextRecognizer();//only offline
            Log.e("REWARD_ACT", "processImagePosition==20: " + position);
        } else {
            detector = FirebaseVision.getInstance()
                    .getCloudTextRecognizer();
            Log.e("REWARD_ACT", "processImagePosition!=20: " + position);
        }
        if (image != null) {
            // The callback runs asynchronously. The text is stored in a field because
            // startNextActivity may instead be called later from the interstitial's onAdClosed.
            detector.processImage(image).addOnSuccessListener(firebaseVisionText -> {
                resultText = firebaseVisionText.getText();
                // Only cloud scans spend a point: with 5 points, a cloud scan leaves 4 and an
                // on-device scan leaves 5. The decrement comes before any check for empty text.
                if (position != DialogHelper.POSITION_ON_DEVICE) {
                    int points = SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context);
                    SharedPreferencesHelper.getInstance().SET_OCR_REWARDED_POINTS(context, points - 1);
                }
                // If showInterstitial returns true, navigation waits for the interstitial's
                // onAdClosed, which calls startNextActivity. Otherwise navigation happens right
                // away.
                if (!SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd)) {
                    startNextActivity();
                }
                progressbarlay.setVisibility(View.GONE);
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d("rslterro", "Error : " + e.toString());
                    Toast.makeText(context, context.getResources().getString(R.string.failed_to_scan), Toast.LENGTH_SHORT).show();
                    progressbarlay.setVisibility(View.GONE);
                    // Marks the failure; both buttons of showDialogForPicture clear the flag
                    // again.
                    SharedPreferencesHelper.getInstance().SET_IS_FAILED(context, true);
                    // No dialog is opened once finish has been called.
                    if (!isFinishing()) {
                        showDialogForPicture();
                    }

                }
            });

        } else {
            Log.d("rslterror", "Error");
            progressbarlay.setVisibility(View.GONE);
            if (!isFinishing()) {
                showDialogForPicture();
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        // Uses the same source choice as processImage. Because imageUri is replaced by the crop
        // output, returning from UCrop shows the cropped image.
        if (status != null && !status.isEmpty() && status.equals("activityCamera")) {
            image_preview.setImageBitmap(CameraActivity.bitmapsList.get(0).getImage());
        } else {
            image_preview.setImageURI(Uri.parse(imageUri));
        }
    }

    /**
     * Opens ScanImageActivity with the recognized text and closes this activity. Null or empty
     * text opens the retry dialog instead.
     */
    private void startNextActivity() {
        if (resultText != null && !resultText.isEmpty()) {
            Intent intent = new Intent(context, ScanImageActivity.class);
            intent.putExtra("resultText", resultText);
            startActivity(intent);

            finish();
        }else {
            if (!isFinishing()) {
                showDialogForPicture();
            }
        }
    }

    /**
     * Shows the point balance with buttons to buy credits, watch a video (only below 30 points) or
     * continue. Continuing with at least one point runs processImage in the given mode; with zero
     * points it shows a toast and finishes.
     */
    private void showDialogForReward(int position) {

        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);

        String scanText = context.getResources().getString(R.string.one_scan_consumes);

        // The balance is read when the dialog is built, so it reflects purchases and rewards made
        // before the dialog reopens.
        String adRemainText = String.valueOf(SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context));
        String remainingPoints = context.getResources().getString(R.string.ocr_points_remaining) +
                "<font color=\"#1ABC9C\"><bold>" + adRemainText + "</bold></font>";
        // The title and message are HTML strings rendered by Html.fromHtml, so the balance and the
        // cost hint appear colored.
        String rewardText = context.getResources().getString(R.string.select_option_get_more_ocr_points) + "<br>" +"<font color=\"#A1A3A5\"> " + scanText + " </font></br>";

        alertDialogBuilder.setTitle(Html.fromHtml(remainingPoints));
        alertDialogBuilder
                .setMessage(Html.fromHtml(rewardText))
                .setPositiveButton(context.getResources().getString(R.string.get_points), (dialog, which) -> {
                    showItemPurchasingDialog("buyCredits");
                })
                .setNegativeButton("Ok", (dialog, which) -> {
                    if (SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(this.context) > 0) {
                        processImage(position);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.zero_points_left), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
        // The free-points button is offered only while the balance is under 30, the same bound the
        // watch button and ocrRewardEarnedSuccess check. A balance of 29 shows it; 30 hides it.
        if (SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context) < 30) {
            alertDialogBuilder
                    .setNeutralButton(context.getResources().getString(R.string.free_points), (dialog, which) -> {
                        showItemPurchasingDialog("going_to_watch");
                    });
        }

        // Not cancelable, so the user must choose one of the buttons.
        alertDialogBuilder.setCancelable(false);
        alertReward = alertDialogBuilder.create();
        if (visible&&!isFinishing()) {
            alertReward.show();
        }

        // AlertDialog creates its button views when shown, so recoloring comes after show.
        alertReward.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
        alertReward.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
        alertReward.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.selectedcolor));

    }

    /**
     * Callback from the mode dialog. It saves the mode for later resumes and starts on-device
     * recognition at once. Cloud mode needs a connection: when online the points dialog opens, and
     * when offline a toast appears and the mode dialog reopens.
     */
    @Override
    public void onDismiss(int position, String textSpeed, String textVoice) {
        this.position = position;
        if (position == DialogHelper.POSITION_ON_DEVICE) {
            Log.e("REWARD_ACT", "position onDismiss: " + position);
            processImage(position);
        } else {
            CheckInternetConnection checkInternetConnection = new CheckInternetConnection();
            if (checkInternetConnection.isInternetAvailable(context)) {
                if (!isFinishing()) {
                    showDialogForReward(position);
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.no_internet_lang), Toast.LENGTH_SHORT).show();
                DialogHelper.showOcrDialog(context);
            }
        }

    }

    /**
     * Asks for confirmation before leaving instead of calling super. Confirming cancels any
     * pending Unity poll and then finishes; cancelling only dismisses the dialog.
     */
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);

        // set title
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.changes_not_saved));

        // set dialog message
        alertDialogBuilder
                .setMessage(context.getResources().getString(R.string.sure_to_go_back))
                .setPositiveButton(context.getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (handler != null) {
                            handler.removeCallbacks(runnable);
                        }
                        finish();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        if (visible) {
            alertDialog.show();
        }

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
    }


    /**
     * Request code for the permission request made from showDialogForPicture. PERMISSIONS lists
     * storage write and camera, both checked before selectImage runs.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, CAMERA};


    /**
     * Handles three kinds of result. The billing client gets first refusal, request code 1 comes
     * from selectImage's chooser, and UCrop.REQUEST_CROP carries the cropped image, which replaces
     * imageUri and reruns recognition on device.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only results the billing client doesn't claim are passed to super.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // A result with no data, or no data Uri, is treated as a camera capture stored at
                // outputFileUri. A gallery pick returns its Uri in data.
                boolean isCamera = true;
                if (data != null && data.getData() != null) {
                    String action = data.getAction();
                    isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
                if (isCamera) {
                    // The field is null when this instance didn't run selectImage, for example
                    // after recreation; the copy saved under "URI" restores it.
                    if (outputFileUri == null) {
                        outputFileUri = Uri.parse(tinyDB.getString("URI"));
                    }
                    if (outputFileUri == null) {
                        return;
                    }
                    // Both sources go through nextStep, which crops before recognition.
                    nextStep(outputFileUri);
                } else {
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri == null)
                        return;
                    nextStep(selectedImageUri);
                }

            }

        }
        if (requestCode == UCrop.REQUEST_CROP) {
            Log.d("getUrionResult", "here -1 : " + resultCode);
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    final Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        imageUri = resultUri.toString();
                        // A cropped image is always recognized on device, whatever mode was chosen
                        // earlier, so no point is spent.
                        processImage(DialogHelper.POSITION_ON_DEVICE);
                    }
                    Log.d("getUrionResult", "" + resultUri);
                }
            }

        }
        // Crop errors are only logged.
        if (resultCode == UCrop.RESULT_ERROR) {
            Log.e("Croppp", "Crop error: " + UCrop.getError(data));
        }

        return;
    }

    /**
     * Shown when recognition fails or finds no text, and not cancelable. Both buttons clear the
     * failed flag. "Select another image" first requests storage and camera permissions when they
     * are missing on newer devices; "no" finishes the activity.
     */
    private void showDialogForPicture() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.error_on_ocr));

        // set dialog message
        alertDialogBuilder
                .setMessage(context.getResources().getString(R.string.unable_to_extract_text))
                .setPositiveButton(context.getResources().getString(R.string.select_another_image), (dialog, id) -> {
                    SharedPreferencesHelper.getInstance().SET_IS_FAILED(context, false);
                    // LOLLIPOP_MR1 is API 22, so the permission check runs on API 23 and later,
                    // where runtime permissions exist.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // Ask for Permissions First time
                        if (!hasPermissions(context, PERMISSIONS)) {
                            //  First time asking permission
                            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
                        } else {
                            // If permission is already granted and user selects it from options menu
                            selectImage();
                        }
                    } else {
                        // for below SDK 6
                        selectImage();
                    }

                })
                .setCancelable(false)
                .setNegativeButton(context.getResources().getString(R.string.no), (dialog, id) -> {
                    SharedPreferencesHelper.getInstance().SET_IS_FAILED(context, false);
                    finish();
                });

        // create alert dialog
        alertForPicture = alertDialogBuilder.create();

        if (visible&&!isFinishing()) {
            alertForPicture.show();
        }

        alertForPicture.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
        alertForPicture.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
    }

    /**
     * Builds a chooser whose main intent is a gallery pick, with one explicit camera intent per
     * installed camera app added as extra entries. Each camera intent writes to outputFileUri, a
     * FileProvider Uri for a file in the public Pictures folder. The result returns to
     * onActivityResult with request code 1.
     */
    private void selectImage() {
        // Determine Uri of camera image to save.
        String fileName = "img_" + currentTime + ".jpg";
        File root = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), fileName);
        // getUriForFile needs a FileProvider declared with this authority. The Uri is saved under
        // "URI" so onActivityResult can recover it.
        outputFileUri = FileProvider.getUriForFile(context, getPackageName() + ".provider", root);
        if(outputFileUri != null){
            tinyDB.putString("URI", String.valueOf(outputFileUri));

        }

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(
                captureIntent, 0);
        // Each camera app gets its own copy with an explicit component, so it appears as a
        // separate entry in the chooser.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            intent.setPackage(packageName);
            if (outputFileUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            }
            cameraIntents.add(intent);
        }
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);
        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent,
                context.getResources().getString(R.string.select_source));
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        startActivityForResult(chooserIntent, 1);

    }
    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array returns true.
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

    private void nextStep(Uri uri) {

        cropImage(uri);

    }

    /**
     * Starts UCrop from uri into the fixed cache file test.jpg, so each crop overwrites the
     * previous one. The result arrives in onActivityResult under UCrop.REQUEST_CROP. Free-style
     * cropping lets the user choose any rectangle, and the output is saved at quality 80.
     */
    private void cropImage(Uri uri) {
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "test.jpg"));
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(80);
        options.setToolbarColor(ContextCompat.getColor(this, R.color.bottomcolor));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.bottomcolor));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.ucrop_icon_unselect_color));
        options.setToolbarWidgetColor(context.getResources().getColor(R.color.ucrop_icon_unselect_color));
        options.setToolbarTitle("Crop Photo");
        options.setFreeStyleCropEnabled(true);
        UCrop.of(uri, destinationUri).withOptions(options).start(this);

        Log.e("sourceUri", "" + uri.toString());
        Log.e("destinationUri", "" + destinationUri.toString());
    }

    /**
     * Destroys ad objects, releases the billing client, dismisses open dialogs, cancels Unity
     * polling and unregisters the Unity listener before calling super.
     */
    @Override
    protected void onDestroy() {
        // Cleared first so no dialog is shown from a callback during teardown.
        visible = false;
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        if (alertForPicture != null && alertForPicture.isShowing()) {
            alertForPicture.dismiss();
        }
        if (alertReward != null && alertReward.isShowing()) {
            alertReward.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        UnityAds.removeListener(unityAdsListener);
        super.onDestroy();
    }

    /**
     * Creates the AdMob interstitial shown after a successful scan. Closing it preloads another
     * and calls startNextActivity, so the scan result opens only after the ad is dismissed.
     */
    private void admobInterstitialAddLoad() {
        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_OCR_REWARD_ACTIVITY_UNIT_ID));
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                requestAdmobInterstitial();
                startNextActivity();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d("Croppp", "onAdFailedToLoad: " + loadAdError);
            }
        });

        requestAdmobInterstitial();

    }

    private void requestAdmobInterstitial() {
        // REMOVE_ADS is rechecked on every request, so a flag set after onCreate stops further
        // loads.
        TinyDB tinyDB = new TinyDB(context);
        if (!(tinyDB.getBoolean("REMOVE_ADS"))) {
            if (admobInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                admobInterstitialAd.loadAd(adRequest);
            }
        }
    }


    /**
     * Billing callback after a purchase. When the product is owned, 30 points are added (3 becomes
     * 33) and the "purchased" dialog opens; its OK button consumes the product and resumes
     * recognition.
     */
    @Override
    public void onProductPurchased(@NonNull String s, @Nullable TransactionDetails transactionDetails) {
        Log.d("onProductPurchased", "onProductPurchased: " + transactionDetails.purchaseInfo.purchaseData);
        if (String.valueOf(billingProcessor.isPurchased(PURCHASING_ID)).equals("true")) {
            int points = SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context);
            SharedPreferencesHelper.getInstance().SET_OCR_REWARDED_POINTS(context, points + 30);
            Toast.makeText(context, context.getResources().getString(R.string.purchased_succesfully), Toast.LENGTH_SHORT).show();
            showItemPurchasingDialog("purchased");
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int i, @Nullable Throwable throwable) {

    }

    @Override
    public void onBillingInitialized() {
    }

    /**
     * Builds one of four dialogs keyed by purchasing. "buyCredits" starts the purchase flow;
     * "purchased" and "videoWatched" show the new balance and resume processImage with the saved
     * mode. "going_to_watch" starts the rewarded ad or, via "later", returns to the points dialog.
     */
    private void showItemPurchasingDialog(String purchasing) {
        Log.e("onUnityAds", "onUnityAdsFinish5: ");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);

        if (purchasing.equals("buyCredits")) {
            String messageText = context.getResources().getString(R.string.going_to_purchase) +
                    "<font color=\"#1ABC9C\"><bold> " + 30 + " </bold></font>" + context.getResources().getString(R.string.ocr_credits);
            alertDialogBuilder.setTitle(context.getResources().getString(R.string.ocr_credits_ex))
                    .setMessage(Html.fromHtml(messageText))
                    .setPositiveButton(context.getResources().getString(R.string.purchase), (dialog, which) -> {
                        billingProcessor.purchase(this, PURCHASING_ID);
                    })
                    .setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                    });
        } else if (purchasing.equals("purchased")) {
            String adRemainText = String.valueOf(SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context));
            String messageText = context.getResources().getString(R.string.cong_you_have_purchased) +
                    "<font color=\"#1ABC9C\"><bold>" + adRemainText + "</bold></font>" + context.getResources().getString(R.string.ocr_credits);
            alertDialogBuilder.setTitle(context.getResources().getString(R.string.purchased_succesfully))
                    .setMessage(Html.fromHtml(messageText))
                    .setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> {
                        // The product is consumed only when the user confirms, which lets it be
                        // bought again.
                        billingProcessor.consumePurchase(PURCHASING_ID);
                        processImage(position);
                    });
        } else if (purchasing.equals("videoWatched")) {
            String adRemainText = String.valueOf(SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context));
            String messageText = context.getResources().getString(R.string.congo_you_have_earned) +
                    "<font color=\"#1ABC9C\"><bold>" + adRemainText + "</bold></font> " + context.getResources().getString(R.string.ocr_credits);
            alertDialogBuilder.setTitle(context.getResources().getString(R.string.thankyou_for_watching_video))
                    .setMessage(Html.fromHtml(messageText))
                    .setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> processImage(position));
        } else if (purchasing.equals("going_to_watch")) {
            alertDialogBuilder.setTitle(context.getResources().getString(R.string.watch_video_for))
                    .setMessage(context.getResources().getString(R.string.you_will_rewarded))
                    .setPositiveButton(context.getResources().getString(R.string.watch), (dialog, which) -> {
                        // The cap is rechecked at click time because the balance may have changed
                        // since the dialog was built.
                        if (SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context) < 30) {
                            createAndLoadUnityRewardedAdOCR();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.avail), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.later), (dialog, which) -> {
                        if (!isFinishing()) {
                            showDialogForReward(position);
                        }
                    });
        }
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (visible) {
            alertDialog.show();
        }
        // The null check covers dialogs with no negative button ("purchased" and "videoWatched"),
        // where recoloring is skipped.
        if (alertDialog != null && alertDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null && alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows the progress overlay, initializes Unity Ads and starts the one-second poll for the OCR
     * placement. The listener grants the reward when a view completes and reports failure when it
     * is skipped. Once the poll gives up, the AdMob rewarded path takes over.
     */
    private void createAndLoadUnityRewardedAdOCR() {

        String placementId_ocr = context.getResources().getString(R.string.placementId_ocr);
        progressbarlay.setVisibility(View.VISIBLE);
        // Initialization is requested on every watch attempt; readiness is detected by the poll
        // rather than awaited here.
        UnityAds.initialize(this, context.getResources().getString(R.string.unityGameID), context.getResources().getBoolean(R.bool.isTestMode));
        handler = new Handler();

        // Polls once a second (up to 15 tries) for the Unity ad, then falls back to AdMob
        runnable = new Runnable() {
            @Override
            public void run() {
                Log.e("onUnityAds", "handler1: ");

                unityCounter++;
                // The counter is incremented before the check, so readiness is tested on runs 1 to
                // 14 and run 15 falls back, about 15 seconds after the start.
                if (unityCounter < 15) {
                    Log.e("onUnityAds", "unityCounter:<15 " + unityCounter);
                    if (UnityAds.isReady(placementId_ocr)) {
                        Log.e("onUnityAds", "unityCounter: " + unityCounter);
                        UnityAds.show(RewardActivity.this, placementId_ocr);
                        // Reset so that a later attempt gets a fresh polling window.
                        unityCounter = 0;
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
                    createAndLoadAdmobRewardedAdOCR();
                }
            }
        };

        handler.postDelayed(runnable, 1000);

        // Removing the earlier listener first keeps repeated watch attempts from leaving several
        // listeners that would each grant the reward.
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
                if (finishState == UnityAds.FinishState.COMPLETED) {
                    Log.e("onUnityAds", "onUnityAdsFinish2: " + finishState + " COM " + placementId + " actual " + placementId_ocr);
                    // Only the OCR placement counts; finishes of other placements are ignored.
                    if (placementId.equals(placementId_ocr)) {
                        Log.e("onUnityAds", "onUnityAdsFinish3: " + finishState);
                        ocrRewardEarnedSuccess();
                    }
                } else if (finishState == UnityAds.FinishState.SKIPPED) {
                    if (placementId.equals(placementId_ocr)) {
                        // Do not reward user as video was skipped

                        ocrRewardEarnedFail();
                    }
                } else if (finishState == UnityAds.FinishState.ERROR) {
                    // An error occurred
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

    /**
     * Hides the overlay, adds 5 points if the balance is under 30 and shows the reward dialog. The
     * cap is checked before adding, so 27 becomes 32; at 30 the balance stays 30 but the dialog
     * still appears.
     */
    private void ocrRewardEarnedSuccess() {
        progressbarlay.setVisibility(View.GONE);
        int points = SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context);
        if (points < 30) {
            points = points + 5;
            SharedPreferencesHelper.getInstance().SET_OCR_REWARDED_POINTS(context, points);
        }
        showItemPurchasingDialog("videoWatched");
    }

    /**
     * Called for a skipped Unity video, a failed or skipped AdMob load, or an AdMob ad closed
     * without reward. It returns to the points dialog with the saved mode.
     */
    private void ocrRewardEarnedFail() {
        progressbarlay.setVisibility(View.GONE);
        Log.e("onAdmobAds", "initAdmobRewardedAd: batchModeRewardEarnedFail: " + admobCounter);
        Toast.makeText(context, context.getResources().getString(R.string.didnt_watch_comp_video), Toast.LENGTH_SHORT).show();
        if (!isFinishing()) {
            showDialogForReward(position);
        }
    }


    /**
     * AdMob fallback: loads a rewarded ad and shows it as soon as it loads. A load failure
     * increments admobRewardedErrorCounter, shows a retry toast and reports failure.
     */
    public void createAndLoadAdmobRewardedAdOCR() {
        progressbarlay.setVisibility(View.VISIBLE);
        this.rewardedAd = new RewardedAd(this, context.getString(R.string.ADMOB_REWARDED_AD_UNIT_ID));

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                showAdmobRewardedVideo();
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
                admobRewardedErrorCounter++;
                Toast.makeText(context, context.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                disableBackPress = true;

                progressbarlay.setVisibility(View.GONE);
                ocrRewardEarnedFail();

            }
        };
        // After one failed load no further AdMob rewarded load is made, and the offer fails at once.
        if (admobRewardedErrorCounter < 1) {
            this.rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

        } else {
            ocrRewardEarnedFail();
        }
    }

    /**
     * Shows the loaded ad. The outcome is settled in onRewardedAdClosed from rewardEarned: closing
     * after earning gives success, and closing early gives failure.
     */
    private void showAdmobRewardedVideo() {
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.

                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    disableBackPress = false;
                    // The flag is reset before granting, so a later ad in this instance starts
                    // unrewarded.
                    if (rewardEarned) {
                        rewardEarned = false;
                        ocrRewardEarnedSuccess();
                    } else {
                        ocrRewardEarnedFail();
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // User earned reward.
                    rewardEarned = true;
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Ad failed to display.

                }
            };
            // The overlay is hidden just before showing the ad, so it isn't left on screen after
            // the ad closes.
            progressbarlay.setVisibility(View.GONE);
            rewardedAd.show(RewardActivity.this, adCallback);
        }
    }
}
