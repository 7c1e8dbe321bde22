/*
 * Shows text extracted from a scan and lets the user copy, share, edit and save it, with
 * interstitial ads placed before most of those actions. onCreate puts the same text into two
 * views: a read-only TextView and a lined EditText that replaces it during edit mode, and
 * editingMod records which of the two is showing. Each ad-gated action sets a pending flag and
 * asks SharedPreferencesHelper.showInterstitial for an ad. When that call returns false the action
 * runs at once; otherwise the AdMob listener's onAdClosed runs it. Saving renders the TextView to
 * a JPEG and writes the text to a .txt file in a hidden folder on external storage, then opens the
 * explorer screen and closes this task's activities.
 */
package com.cylator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import com.evlera.cameraview.demo.ExplorerSubActivity;
import com.evlera.cameraview.demo.R;
import com.evlera.cameraview.utils.LinedEditText;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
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
import com.belrivio.firebase.utils.TinyDB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

/**
 * Copy, save and edit taps arrive through onClick below. Share, OK, back and the editor itself use
 * their own anonymous listeners set in onCreate.
 */
public class ScanImageActivity extends AppCompatActivity implements View.OnClickListener {

    TinyDB tinyDB;
    Toolbar toolbar;
    LinearLayout ll_container;
    TextView tv_extracted_text;
    private ScrollView scrollView;
    Context context;
    LinedEditText editTextExtracted;
    String resultText;
    /**
     * Appended to the external storage root, so saves land under <root>/.DocScanner/. The leading
     * dot marks the folder as hidden to file browsers that follow the Unix dot-file convention.
     */
    String folder_main = "/.DocScanner/";
    /**
     * Captured once, when the activity object is built. Every save that is not for a "subActivity"
     * file uses this same value as the base name of both the .jpg and the .txt.
     */
    String fileNameTime = String.valueOf(System.currentTimeMillis());
    /**
     * True while the EditText is shown for editing. onResume reads it to restore the OK/share
     * buttons, and the editor's click listener reads it to decide whether to bring the keyboard
     * back.
     */
    Boolean editingMod = false;
    static String TAG = "ScanImageActivity";
    AppCompatTextView btnCopy, btnEdit, btnTranslate, btnSave;
    /**
     * Remote-config value read in onCreate, with "facebook" as the default. It is passed to every
     * showInterstitial call.
     */
    private String priority;
    private InterstitialAd admobInterstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private AppCompatImageView btn_ok, btn_share, btnBack;
    private RelativeLayout progressbarlay;
    private FrameLayout frameLayoutMain;
    private String status;
    private String srcFileName;
    private String fileName;
    private String imgPath;
    private String imageUri;
    private String imgPathG;
    /**
     * txtFolder is the subfolder name under folder_main where saveInGallery writes both files.
     */
    private String txtFolder = ".Text Folder", subFolderPath;
    /**
     * Pending-action flags. Each one is set just before an interstitial is requested and is
     * cleared either at once, when no ad is shown, or in onAdClosed. isEditClicked is the
     * exception: Edit sets it and nothing here clears it, so after the first edit every back press
     * goes through backDialog.
     */
    private boolean isEditEnabled = false, isEditClicked = false;
    private boolean isCopyEnabled = false, isSaveEnabled = false, isDiscard = false;
    private boolean isShareEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_image);
        try {
            context = ScanImageActivity.this;
            priority = SharedPreferencesHelper.getInstance().getRemoteConfigValue(context, "KEY_PRIORITY","facebook");
            btn_share = findViewById(R.id.btn_share);
            btn_ok = findViewById(R.id.btn_ok);
            btnBack = findViewById(R.id.btnBack);
            // A view keeps only one click listener, so the anonymous listener set on btnBack
            // further down replaces this one.
            btnBack.setOnClickListener(this);
            progressbarlay = findViewById(R.id.progressbarlay);
            scrollView = findViewById(R.id.scrollView);
            ll_container = findViewById(R.id.ll_container);
            toolbar = findViewById(R.id.toolbar);
            btnCopy = findViewById(R.id.btnCopy);
            btnEdit = findViewById(R.id.btnEdit);
            btnSave = findViewById(R.id.btnSave);
            btnTranslate = findViewById(R.id.btnTranslate);
            editTextExtracted = findViewById(R.id.textExtracted);
            tv_extracted_text = findViewById(R.id.tv_extracted_text);
            btnCopy.setOnClickListener(this);
            btnSave.setOnClickListener(this);
            btnEdit.setOnClickListener(this);
            btnTranslate.setOnClickListener(this);
            // Stays hidden until one of the text branches at the end of onCreate fills the views
            // and shows it again.
            scrollView.setVisibility(View.GONE);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            // status decides the text source below. With "subActivity", imageUri is a path to a
            // text file. In every other case resultText supplies the text.
            Intent intent = getIntent();
            if (intent != null) {
                imageUri = intent.getStringExtra("imageUri");
                status = intent.getStringExtra("status");
                resultText = intent.getStringExtra("resultText");
                imgPath = intent.getStringExtra("imgPath");
                imgPathG = intent.getStringExtra("imgPathG");
                srcFileName = intent.getStringExtra("getImgName");
                subFolderPath = intent.getStringExtra("subFolderPath");
                // saveInGallery uses fileName only in the "subActivity" case, to overwrite the
                // file that was opened.
                fileName = srcFileName;
                Log.e("ScanImageActivityLog", "" + imgPath);
                Log.e("ScanImageActivityLog", "" + imgPathG);
                Log.e("ScanImageActivityLog", "" + srcFileName);
                Log.e("ScanImageActivityLog", "" + subFolderPath);
                Log.e("ScanImageActivityLog", "" + fileName);
            }

            ViewCompat.setElevation(toolbar, 10.0f);
            editTextExtracted.setDrawingCacheEnabled(true);
            tv_extracted_text.setDrawingCacheEnabled(true);
            frameLayoutMain = findViewById(R.id.frameLayoutMain);
            editTextExtracted.setVerticalScrollBarEnabled(true);
            tinyDB = new TinyDB(context);
            // Both the interstitial and the native ad are skipped when REMOVE_ADS is set.
            // admobInterstitialAd then stays null, and that null is what gets passed to
            // showInterstitial.
            if (!tinyDB.getBoolean("REMOVE_ADS")) {
                admobInterstitialAddLoad();
                loadNativeAdvanceAdMain();
            }

            // In edit mode, tapping the editor again brings back the keyboard and focus, which may
            // have been dismissed.
            editTextExtracted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editingMod) {
                        editTextExtracted.setFocusable(true);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        Objects.requireNonNull(imm).showSoftInput(editTextExtracted, 0);
                        editTextExtracted.requestFocus();
                        editTextExtracted.requestFocusFromTouch();
                    }
                }
            });

            // Share is deferred when an ad shows: isShareEnabled stays true, and onAdClosed calls
            // shareText.
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShareEnabled = true;
                    boolean adShow = SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd);
                    if (!adShow) {
                        isShareEnabled = false;
                        shareText();
                    }
                }
            });

            // Same rule as onBackPressed. The screen closes directly only if Edit was never tapped
            // and a status extra was supplied; any other case asks for confirmation first.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEditClicked && status != null)
                        finish();
                    else
                        backDialog();
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The return value is ignored, so edit mode ends at once whether or not an
                        // ad shows. isEditEnabled stays true here, so if an AdMob ad did show,
                        // onAdClosed repeats these same exit steps with the same result.
                        SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd);
                        btn_share.setVisibility(View.VISIBLE);
                        btn_ok.setVisibility(View.GONE);
                        ActivityCompat.invalidateOptionsMenu(ScanImageActivity.this);
                        editingMod = false;
                        ll_container.setVisibility(View.VISIBLE);
                        editTextExtracted.setFocusable(false);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editTextExtracted.getWindowToken(), 0);
                        editTextExtracted.clearFocus();
                        // Confirming copies the editor's text into the TextView, which is what
                        // saving, sharing via the dialog and Discard treat as the last confirmed
                        // text.
                        tv_extracted_text.setText(editTextExtracted.getText().toString());
                        editTextExtracted.setVisibility(View.GONE);
                        tv_extracted_text.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Runs outside the try above. Every branch fills both views the same way and makes the
        // scroll view visible.
        if (status != null) {
            if (status.equals("subActivity")) {
                // Each getTextFromFile call opens and reads the file again, so this branch reads
                // it three times.
                Log.e("extractedetxt", "" + getTextFromFile(new File(imageUri)));
                editTextExtracted.setText(getTextFromFile(new File(imageUri)));
                // Puts the cursor after the last character, so typing in edit mode appends to the
                // text.
                editTextExtracted.setSelection((editTextExtracted.getText().length()));
                tv_extracted_text.setText(getTextFromFile(new File(imageUri)));
                scrollView.setVisibility(View.VISIBLE);
            } else {
                // A null or empty resultText shows the localized "no text extracted" message
                // instead. That message then becomes ordinary text that can be copied, shared or
                // saved.
                if (resultText != null && !resultText.isEmpty()) {
                    editTextExtracted.setText(resultText);
                    editTextExtracted.setSelection((editTextExtracted.getText().length()));
                    tv_extracted_text.setText(resultText);
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    editTextExtracted.setText(context.getResources().getString(R.string.no_text_extracted));
                    editTextExtracted.setSelection((editTextExtracted.getText().length()));
                    tv_extracted_text.setText(context.getResources().getString(R.string.no_text_extracted));
                    scrollView.setVisibility(View.VISIBLE);
                }

            }
        } else {
            if (resultText != null && !resultText.isEmpty()) {
                editTextExtracted.setText(resultText);
                editTextExtracted.setSelection((editTextExtracted.getText().length()));
                tv_extracted_text.setText(resultText);
                scrollView.setVisibility(View.VISIBLE);
            } else {
                editTextExtracted.setText(context.getResources().getString(R.string.no_text_extracted));
                editTextExtracted.setSelection((editTextExtracted.getText().length()));
                tv_extracted_text.setText(context.getResources().getString(R.string.no_text_extracted));
                scrollView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Reads the file line by line and appends '\n' after every line, even the last. A file holding
     * "a", a newline and "b" therefore gives "a\nb\n", and an empty file gives "". If reading
     * fails, the IOException is logged and whatever was read so far is returned, which can be "".
     */
    private String getTextFromFile(File file) {
        StringBuilder text = new StringBuilder();
        String line;
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');

            }
            br.close();
        } catch (IOException e) {
            Log.e("gotException", "Exception: " + e.getMessage());
        }
        // String.valueOf on a StringBuilder gives the same result as toString().
        return String.valueOf(text);
    }

    /**
     * With no status extra, back always shows the dialog, even if nothing was edited.
     */
    @Override
    public void onBackPressed() {
        if (!isEditClicked && status != null)
            finish();
        else
            backDialog();
    }

    /**
     * Positive is labelled "discard" and negative "save changes". Either choice may first show an
     * interstitial, and the flags it sets let onAdClosed finish the job after the ad.
     */
    private void backDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);

        builder.setTitle(context.getResources().getString(R.string.changes_not_saved))
                .setMessage(context.getResources().getString(R.string.sure_go_back_without_saving)).setPositiveButton(context.getResources().getString(R.string.discard), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // btn_ok is visible only in edit mode. There, Discard leaves the editing state,
                // puts the last confirmed text back in the editor and stays on this screen.
                if (btn_ok.getVisibility() == View.VISIBLE) {
                    try {
                        editingMod = false;
                        isEditEnabled = false;
                        editTextExtracted.setText(tv_extracted_text.getText().toString());
                        editTextExtracted.setVisibility(View.GONE);
                        tv_extracted_text.setVisibility(View.VISIBLE);
                        btn_share.setVisibility(View.VISIBLE);
                        btn_ok.setVisibility(View.GONE);
                        ActivityCompat.invalidateOptionsMenu(ScanImageActivity.this);
                        ll_container.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        Objects.requireNonNull(imm).hideSoftInputFromWindow(editTextExtracted.getWindowToken(), 0);
                        editTextExtracted.clearFocus();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                } else {
                    // Outside edit mode, Discard leaves the screen. When an ad shows, isDiscard
                    // makes onAdClosed call finish once the ad is dismissed.
                    isDiscard = true;
                    SharedPreferencesHelper.getInstance().SET_IS_FAILED(context, true);
                    boolean adShow = SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd);
                    if (!adShow) {
                        isDiscard = false;
                        finish();
                    }
                }
            }
        }).setNegativeButton(context.getResources().getString(R.string.save_changes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Saving goes through the same deferral as the Save button. saveInGallery copies
                // the editor's text first if editing is still on.
                isSaveEnabled = true;
                boolean adShow = SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd);
                if (!adShow) {
                    isSaveEnabled = false;
                    saveInGallery();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        // AlertDialog creates its buttons only when shown, so the colors can only be set after
        // show(); getButton returns null before that.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
    }

    /**
     * Writes a JPEG of tv_extracted_text and a .txt of its text into <external
     * root>/.DocScanner/.Text Folder. It records that folder in tinyDB, then opens
     * ExplorerSubActivity and closes this task's activities. If the text file cannot be written, a
     * toast appears and the screen stays open.
     */
    private void saveInGallery() {

        try {
            // Saving from edit mode keeps the edits.
            if (editingMod) {
                tv_extracted_text.setText(editTextExtracted.getText().toString());
            }
            // mkdirs return values are not checked. A folder that cannot be created shows up later
            // as an exception from the file writes.
            File appFolder = new File(Environment.getExternalStorageDirectory() + folder_main);
            if (!appFolder.exists())
                appFolder.mkdirs();

            File textFolder = new File(Environment.getExternalStorageDirectory() + folder_main, txtFolder);
            if (!textFolder.exists()) {
                textFolder.mkdirs();
            }
            // Measuring with UNSPECIFIED in both directions lets the TextView take its full
            // natural size, without the screen's limits. Laying it out at that size means
            // takeScreenShot captures the whole text, not just the part visible on screen.
            tv_extracted_text.setDrawingCacheEnabled(true);
            tv_extracted_text.setFocusable(true);
            tv_extracted_text.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            tv_extracted_text.layout(0, 0, tv_extracted_text.getMeasuredWidth(), tv_extracted_text.getMeasuredHeight());

            if (!appFolder.exists()) {
                appFolder.mkdirs();
            }
            if (!textFolder.exists()) {
                textFolder.mkdirs();
            }
            String nameWithoutExtension;
            File imageFile, textFile;
            // Example for "subActivity" with fileName "notes.txt": dotIndex is 5, so the files are
            // "IMG_TXT_notes.jpg" and "notes.txt" in the text folder. Both are deleted first and
            // then written again. indexOf finds the first dot, so "a.b.txt" gives the base name
            // "a".
            if (status != null) {
                if (status.equals("subActivity")) {
                    int dotIndex = fileName.indexOf(".");
                    if (dotIndex != -1) {
                        nameWithoutExtension = fileName.substring(0, dotIndex);
                    } else {
                        nameWithoutExtension = null;
                    }
                    imageFile = new File(textFolder + File.separator + "IMG_TXT_" + nameWithoutExtension + ".jpg");
                    Log.e("foundException", "here2 " + imageFile.getName());
                    if (imageFile.exists())
                        imageFile.delete();
                    textFile = new File(textFolder + File.separator + fileName);
                    Log.e("foundException", "here4 " + textFile.getName());
                    if (textFile.exists())
                        textFile.delete();
                } else {
                    // Example in every other case with fileNameTime T: the files are
                    // "IMG_TXT_T.jpg" and "T.txt". FileWriter truncates an existing file, so a
                    // second save from the same instance overwrites the first.
                    imageFile = new File(textFolder + File.separator + "IMG_TXT_" + fileNameTime + ".jpg");
                    Log.e("foundException", "here1 " + imageFile.getName());
                    textFile = new File(textFolder + File.separator + fileNameTime + ".txt");
                    Log.e("foundException", "here3" + textFile.getName());
                }
            } else {
                imageFile = new File(textFolder + File.separator + "IMG_TXT_" + fileNameTime + ".jpg");
                Log.e("foundException", "here1 " + imageFile.getName());
                textFile = new File(textFolder + File.separator + fileNameTime + ".txt");
                Log.e("foundException", "here3" + textFile.getName());
            }
            // The screenshot comes before the text file. A failure while writing the image is only
            // printed there and does not stop the text from being saved.
            takeScreenShot(imageFile);
            try {
                FileWriter fileWriter = new FileWriter(textFile);
                // Writes the TextView's text, not the editor's. In edit mode the two were synced
                // at the top of this method.
                fileWriter.append("" + tv_extracted_text.getText());
                fileWriter.flush();
                fileWriter.close();
                // These tinyDB values are set only after the text file has been written.
                tinyDB.setSubFolderPath(textFolder.getAbsolutePath());
                tinyDB.setSubFolderName(".Text Folder");
            } catch (IOException e) {
                Log.e("foundException", e.getMessage());
                Toast.makeText(context, context.getResources().getString(R.string.text_couldnt), Toast.LENGTH_LONG).show();
                return;
            }

            // finishAffinity closes this activity and the ones below it with the same affinity, so
            // back from the explorer screen does not return here.
            Intent i = new Intent(context, ExplorerSubActivity.class);
            i.putExtra("isFromResultActivity", true);
            startActivity(i);
            finishAffinity();
            runOnUiThread(() -> Toast.makeText(context, textFile.getName() + context.getResources().getString(R.string.saved_in), Toast.LENGTH_LONG).show());

        } catch (Exception e) {
            Log.e("doInBackground", e.getMessage());
        }

    }

    /**
     * Re-syncs the OK/share buttons with editingMod when the screen comes back, for example after
     * an interstitial.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (editingMod) {
                btn_share.setVisibility(View.GONE);
                btn_ok.setVisibility(View.VISIBLE);
            } else {
                btn_ok.setVisibility(View.GONE);
                btn_share.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Shares the editor's text, which outside edit mode matches the TextView, through the system
     * chooser. If the text has length zero, a toast is shown and no chooser opens.
     */
    private void shareText() {
        try {
            String textToShare = String.valueOf(editTextExtracted.getText());
            if (textToShare.length() > 0) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Extracted Text");
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.empty_text), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Releases the Audience Network interstitial, if one exists, then empties a temp folder under
     * external storage.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        try {
            //clear old data
            File dir = new File(Environment.getExternalStorageDirectory() + "/DocScanner/.Temp");
            if (dir.exists()) {
                // Deletes only the entries directly inside .Temp. File.delete fails on a non-empty
                // subfolder, and that result is ignored. If list() returns null, the resulting
                // NullPointerException is logged by the catch below.
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Copy and save follow the flag-then-ad pattern. Edit has no ad and switches to edit mode at
     * once.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCopy) {
            isCopyEnabled = true;
            boolean adShow = SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd);
            if (!adShow) {
                isCopyEnabled = false;
                copyToClipBoard();
            }
        } else if (id == R.id.btnSave) {
            isSaveEnabled = true;
            boolean adShow = SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd);
            if (!adShow) {
                isSaveEnabled = false;
                saveInGallery();
            }
        } else if (id == R.id.btnEdit) {
            // isEditEnabled lets a later onAdClosed leave edit mode. isEditClicked makes back
            // confirm from now on.
            isEditEnabled = true;
            isEditClicked = true;
            editDocument();
        }
    }

    private void copyToClipBoard() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the editor's current text, which may hold unconfirmed edits in edit mode,
            // under the clip label "TextScanner".
            ClipData clip = ClipData.newPlainText("TextScanner", editTextExtracted.getText());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(this, context.getResources().getString(R.string.text_copied_to_clip), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Toast.makeText(this, context.getResources().getString(R.string.text_couldnt), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renders tv_extracted_text at its current laid-out width and height and writes it as a JPEG
     * at quality 90. An IOException is printed and the method returns normally.
     */
    public void takeScreenShot(File file) {

        tv_extracted_text.setDrawingCacheEnabled(true);
        // loadBitmapFromView passes these sizes to Bitmap.createBitmap, which needs both to be
        // positive. That is why saveInGallery lays the view out first.
        Bitmap b = loadBitmapFromView(tv_extracted_text, tv_extracted_text.getWidth(), tv_extracted_text.getHeight());
        tv_extracted_text.setDrawingCacheEnabled(false);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap of the given size. The view's background, or plain
     * white when it has none, goes under the view's own content, so areas the view leaves
     * transparent come out opaque in the JPEG.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Re-lays out the view at exactly the bitmap's size before drawing, so the view and the
        // canvas match.
        v.layout(0, 0, width, height);
        Drawable drawable = v.getBackground();
        if (drawable != null) {
            drawable.draw(c);
        } else {
            c.drawColor(Color.WHITE);
        }
        v.draw(c);
        return b;
    }

    /**
     * Swaps the TextView for the EditText, hides the action row (ll_container), shows OK in place
     * of share, and forces the keyboard open.
     */
    private void editDocument() {
        try {
            tv_extracted_text.setVisibility(View.GONE);
            editTextExtracted.setVisibility(View.VISIBLE);
            editingMod = true;
            btn_share.setVisibility(View.GONE);
            btn_ok.setVisibility(View.VISIBLE);
            ActivityCompat.invalidateOptionsMenu(this);
            ll_container.setVisibility(View.GONE);
            editTextExtracted.setFocusable(true);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which OK, Discard
            // and onAdClosed do.
            Objects.requireNonNull(inputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            editTextExtracted.requestFocus();
            editTextExtracted.requestFocusFromTouch();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * Creates the AdMob interstitial, attaches the listener that runs deferred actions, and starts
     * the first load. Only this ad's listener is shown here, so deferred actions run only after an
     * AdMob ad closes.
     */
    private void admobInterstitialAddLoad() {

        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_SAVE_OCR_TEXT_IMAGE_ACTIVITY_UNIT_ID));
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed");
                Log.d(TAG, "isSaveEnabled: " + isSaveEnabled + " isEditEnabled: " + isEditEnabled + " " + "isShareEnabled: " + isShareEnabled +
                        " isCopyEnabled: " + isCopyEnabled);

                // Save is handled alone and no new ad is requested, because saveInGallery leaves
                // the screen on success.
                if (isSaveEnabled) {
                    isSaveEnabled = false;
                    saveInGallery();
                } else {
                    // Requests the next ad before running the pending actions, so a later tap can
                    // show another one.
                    requestAdmobInterstitial();

                    // isEditEnabled is set when editing starts and cleared by Discard. Closing any ad
                    // while it is still set leaves edit mode the same way btn_ok does, and copies
                    // the edited text into tv_extracted_text.
                    if (isEditEnabled) {
                        isEditEnabled = false;
                        btn_share.setVisibility(View.VISIBLE);
                        btn_ok.setVisibility(View.GONE);
                        ActivityCompat.invalidateOptionsMenu(ScanImageActivity.this);

                        editingMod = false;
                        ll_container.setVisibility(View.VISIBLE);
                        editTextExtracted.setFocusable(false);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editTextExtracted.getWindowToken(), 0);
                        editTextExtracted.clearFocus();
                        tv_extracted_text.setText(editTextExtracted.getText().toString());
                        editTextExtracted.setVisibility(View.GONE);
                        tv_extracted_text.setVisibility(View.VISIBLE);
                    }
                    // More than one flag can be set at the same time. They run in this order:
                    // share, copy, then discard, which finishes the activity.
                    if (isShareEnabled) {
                        isShareEnabled = false;
                        shareText();
                    }
                    if (isCopyEnabled) {
                        isCopyEnabled = false;
                        copyToClipBoard();
                    }
                    if (isDiscard) {
                        isDiscard = false;
                        finish();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });
        requestAdmobInterstitial();
    }

    /**
     * Reads REMOVE_ADS again on every call through a fresh TinyDB, so once that flag is set, no
     * further ads are requested.
     */
    private void requestAdmobInterstitial() {

        TinyDB tinyDB = new TinyDB(context);
        if (!tinyDB.getBoolean("REMOVE_ADS")) {
            if (admobInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                admobInterstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Hides the keyboard for whichever view has focus in the given activity. Only the window token
     * is needed, which is why a new View stands in when nothing is focused.
     */
    public static void hideKeyboard(AppCompatActivity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Loads one native ad and places it in frameLayoutMain. Any exception while building the
     * request is printed and the frame is left unchanged.
     */
    private void loadNativeAdvanceAdMain() {
        try {

            Log.e("frameLayoutMain", "frameLayoutMain here: " + context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_SAVE_TEXT_IMAGE_UNIT_ID));
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_SAVE_TEXT_IMAGE_UNIT_ID));
            builder.forUnifiedNativeAd(
                    unifiedNativeAd -> {
                        // Each loaded ad is inflated from native_advance_text_add_sign, filled in,
                        // and replaces everything in frameLayoutMain, so at most one native ad
                        // view is shown.
                        if (context != null) {
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_advance_text_add_sign, null);
                            populateUnifiedNativeAdViewMain(unifiedNativeAd, adView);
                            frameLayoutMain.removeAllViews();
                            frameLayoutMain.addView(adView);
                            Log.e("frameLayoutMain", "frameLayoutMain here");
                        } else
                            Log.e("frameLayoutMain", "frameLayoutMain here null");
                    });
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            builder.withNativeAdOptions(adOptions);
            // The failure callback is empty, so a failed load leaves frameLayoutMain as its layout
            // defines it.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                }
            }).build();


            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adLoader.loadAd(adRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("shr", "ad crash : " + ex.toString());
        }

    }

    private void populateUnifiedNativeAdViewMain(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // With no icon, the icon view keeps whatever visibility the layout gives it.
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        VideoController vc = nativeAd.getVideoController();

        // Apps can check the VideoController's hasVideoContent property to determine if the
        // NativeAd has a video asset.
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
     * A Runnable that cancels an AsyncTask only if it is RUNNING when run() executes. Pending or
     * finished tasks are left alone.
     */
    public class TaskCanceler implements Runnable {
        private AsyncTask task;

        public TaskCanceler(AsyncTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                // Passing true allows the thread running the task to be interrupted.
                task.cancel(true);
            }

        }
    }

}
