/*
 * Lets the user place signatures and text on a page image and save the result. The source image is
 * shown behind a StickerView. Strokes drawn on a FreeDrawView are captured as a bitmap and added
 * as a drawable sticker, and typed text in a chosen asset font and colour is added as a text
 * sticker. Click handling switches between a main, a signature and a text panel by toggling
 * visibility, and isUpdate tells the done handlers to replace an existing sticker instead of
 * adding one. Saving, drawing and text entry may first show an interstitial; a pending-action flag
 * records which step to run once that ad is closed.
 */
package com.evlera.cameraview.demo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.evlera.cameraview.freedrawview.FreeDrawView;
import com.evlera.cameraview.freedrawview.PathDrawnListener;
import com.evlera.cameraview.utils.ColorSeekBar;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddSignatureActivity extends AppCompatActivity
        implements FreeDrawView.DrawCreatorListener, PathDrawnListener, View.OnClickListener {
    public static final int PERM_RQST_CODE = 110;
    private static final String TAG = AddSignatureActivity.class.getSimpleName();
    /**
     * Display names for the font spinner; the position of each name must match the index branches
     * in the spinner listener.
     */
    List<String> Font_Display;
    /**
     * Selected font index, used to restore the spinner selection; it is 0 on a fresh start.
     */
    int fnt;
    /**
     * Signature sticker opened for editing by IconEvent; while isUpdate is true, the signature
     * colour slider tints its drawable.
     */
    DrawableSticker drawableSticker;
    ImageView image_signature;
    /**
     * Current text colour applied to new or edited text stickers; it stays black until the text
     * slider moves.
     */
    int colorExtract = Color.BLACK;
    Typeface typeface;
    private Activity context;
    private RelativeLayout rl_signature, rl_text, rl_main, progressbarlay;
    private FrameLayout frameLayoutMain;
    private LinearLayout ll_done_text, ll_close_text, ll_done_sign, ll_close_sign;
    private EditText edt_text;
    private StickerView stickerView;
    private TextSticker sticker;
    private AppCompatImageView btn_clear, btnBack, btn_done;
    private ColorSeekBar textColorSeekBar, signatureColorSeekBar;
    private FreeDrawView mFreeDrawView;
    /**
     * True from the moment IconEvent opens an existing sticker until a done handler runs. It makes
     * doneText and doneSign call replace instead of adding, and makes the signature slider
     * recolour the open sticker.
     */
    private boolean isUpdate;
    private TextView btn_draw_sign, btn_draw_text;
    private Spinner spinner;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private InterstitialAd admobInterstitialAd;
    /**
     * Remote-config value with default "facebook", passed to every showInterstitial call.
     */
    private String priority;
    /**
     * When true, the system back press is ignored entirely.
     */
    private boolean disableBackPress = false;
    /**
     * The three flags below record an action deferred behind an interstitial; onAdClosed runs
     * whichever one is set and clears it.
     */
    private boolean isSaveDone = false;
    private boolean isDrawSign = false;
    private boolean isDrawText = false;
    private ImageView srcImageView;
    /**
     * imgPath is the image shown behind the stickers; imgPathG is the file saveDone writes to.
     */
    private String imgPath, imgPathG;

    String Item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_signature);
        // Must run first: it sets context and finds every view that the code below uses, including
        // the TinyDB lookup and the seek bars.
        initViews();

        // Fills Font_Display before the spinner adapter below is built from it.
        populateListData();


        // Ads load only while the REMOVE_ADS flag is false; otherwise both interstitial fields
        // stay null.
        if (!new TinyDB(context).getBoolean("REMOVE_ADS")) {
            loadNativeAdvanceAdMain();
            admobInterstitialAddLoad();

        }

        // Updates the live preview in the edit field and remembers the colour for the sticker that
        // doneText builds.
        this.textColorSeekBar.setOnColorChangeListener(
                (position, oldColor, color) -> {
                    edt_text.setTextColor(color);
                    colorExtract = color;

                });

        // Every change sets the paint colour for new strokes; when an existing signature is open
        // for editing, it also tints that sticker's drawable.
        this.signatureColorSeekBar.setOnColorChangeListener(
                (position, oldColor, color) -> {
                    mFreeDrawView.setPaintColor(color);
                    if (isUpdate) {
                        // The Handler is created on the main thread, so the tint runs on the UI
                        // thread after the slider callback returns.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // changeDrawableColor mutates and returns the same drawable, so
                                // the sticker and the preview image end up sharing one tinted
                                // instance.
                                Drawable drawable = changeDrawableColor(AddSignatureActivity.this, drawableSticker.getDrawable(), color);
                                drawableSticker.setDrawable(drawable);
                                image_signature.setImageDrawable(drawable);
                            }
                        });
                    }

                });

        BitmapStickerIcon deleteIcon =
                new BitmapStickerIcon(
                        ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),
                        0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon =
                new BitmapStickerIcon(
                        ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
                        3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon =
                new BitmapStickerIcon(
                        ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp),
                        1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        BitmapStickerIcon editIcon =
                new BitmapStickerIcon(
                        ContextCompat.getDrawable(this, R.drawable.ic_edit_black_24dp),
                        2);
        editIcon.setIconEvent(new IconEvent());


        // The sticker view draws only the icons in this list on a selected sticker.
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        stickerView.setBackgroundColor(Color.WHITE);
        // Stickers stay movable; the constrained setting keeps them within the view's bounds.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);


        // Default text sticker; the update branch of doneText writes the edited text into this
        // instance and passes it to replace.
        sticker = new TextSticker(this);

        // The callbacks only log; all editing goes through the icon events and the panel buttons.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerAdded");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerEditClicked(@NonNull Sticker sticker) {


            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDeleted");

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDragFinished");

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerTouchedDown");

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerZoomFinished");

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerFlipped");

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Log.d(TAG, "onDoubleTapped: double tap will be with two click");

            }
        });


        // Plain default typeface; the spinner normally reports its initial selection, which
        // replaces it with the font for fnt.
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

        ArrayAdapter<String> fontAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Font_Display);
        fontAdapter.setDropDownViewResource(R.layout.text_view);
        spinner.setAdapter(fontAdapter);
        spinner.setSelection(fnt);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int fontIndex, long id) {
                // Forces the collapsed spinner label to black, whatever colour the item layout
                // uses.
                if (parent.getChildAt(0) != null) {

                    ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);

                }
                fnt = fontIndex;
                // Maps the position to an asset font; an index above 4 leaves the typeface
                // unchanged. For example, picking "Stadella" (index 4) loads fonts/Stadella.ttf.
                if (fontIndex == 0) {
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/AutoSignature.ttf");
                    Item = "ABOVE_PERSONAL.ttf";
                } else if (fontIndex == 1) {
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/EnglandSignature.ttf");
                    Item = "Allison_Tessa_Oblique.ttf";
                } else if (fontIndex == 2) {
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/EnglandSignatureItalic.ttf");
                    Item = "Amatic_Bold.ttf";
                } else if (fontIndex == 3) {
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/PhotographSignature.ttf");
                    Item = "AmaticSC_Regular.ttf";
                } else if (fontIndex == 4) {
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/Stadella.ttf");
                    Item = "Android_Nation_Bold.ttf";
                }

                // Shows the chosen font in the edit field as a preview.
                edt_text.setTypeface(typeface);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Reads the intent paths, binds every view, routes all button clicks to onClick and loads the
     * source image into the background view.
     */
    private void initViews() {
        context = this;
        priority = SharedPreferencesHelper.getInstance().getRemoteConfigValue(context, "KEY_PRIORITY", "facebook");
        // saveDone builds a File from imgPathG, so the launching intent must supply that extra.
        if (getIntent() != null) {
            imgPathG = getIntent().getStringExtra("imgPathG");
            imgPath = getIntent().getStringExtra("imgPath");
        }
        btnBack = findViewById(R.id.btnBack);
        btn_draw_sign = findViewById(R.id.btn_draw_sign);
        frameLayoutMain = findViewById(R.id.frameLayoutMain);
        btn_draw_text = findViewById(R.id.btn_draw_text);
        btn_done = findViewById(R.id.btn_done);
        progressbarlay = findViewById(R.id.progressbarlay);
        spinner = findViewById(R.id.spinner);
        textColorSeekBar = findViewById(R.id.colorSlider);
        signatureColorSeekBar = findViewById(R.id.colorSlider2);
        edt_text = findViewById(R.id.edt_text);
        image_signature = findViewById(R.id.image_signature);
        srcImageView = findViewById(R.id.srcImageView);
        rl_signature = findViewById(R.id.rl_signature);
        rl_text = findViewById(R.id.rl_text);
        rl_main = findViewById(R.id.rl_main);
        stickerView = findViewById(R.id.sticker_view);
        mFreeDrawView = findViewById(R.id.draw_signature);
        // Stroke width of 3.5 dp; drawSign sets it again each time the signature panel opens.
        mFreeDrawView.setPaintWidthDp(3.5f);
        ll_done_text = findViewById(R.id.ll_done_text);
        ll_close_text = findViewById(R.id.ll_close_text);
        ll_done_sign = findViewById(R.id.ll_done_sign);
        ll_close_sign = findViewById(R.id.ll_close_sign);
        btn_clear = findViewById(R.id.btn_clear);


        btn_done.setOnClickListener(this);
        ll_done_text.setOnClickListener(this);
        ll_close_text.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        ll_done_sign.setOnClickListener(this);
        ll_close_sign.setOnClickListener(this);
        btn_draw_text.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        btn_draw_sign.setOnClickListener(this);


        // Both Glide caches are skipped, so a file rewritten at the same path is read fresh rather
        // than served from cache.
        Glide.with(this)
                .load(imgPath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(srcImageView);

    }


    /**
     * SRC_IN keeps the drawable's alpha and replaces its colour. A black stroke on a transparent
     * background becomes a stroke in newColor, and the background stays transparent. The given
     * drawable is changed in place.
     */
    public static Drawable changeDrawableColor(Context context, Drawable icon, int newColor) {
        icon.setColorFilter(new PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN));
        return icon;
    }

    /**
     * The insertion order fixes each name's index, which the spinner listener maps to a font file.
     */
    private void populateListData() {

        Font_Display = new ArrayList<String>();
        Font_Display.add(0, "Auto Signature");
        Font_Display.add(1, "England Signature");
        Font_Display.add(2, "England Signature Italic");
        Font_Display.add(3, "Photograph Signature");
        Font_Display.add(4, "Stadella");

    }

    /**
     * Asynchronous: FreeDrawView reports back through onDrawCreated or onDrawCreationError on this
     * listener.
     */
    private void takeAndShowScreenshot() {
        mFreeDrawView.getDrawScreenshot(this);
    }


    /**
     * Wraps the captured strokes in a new drawable sticker and adds it. The local variable hides
     * the drawableSticker field, so the field is left unchanged.
     */
    @Override
    public void onDrawCreated(Bitmap draw) {
        Log.e("onDrawCreated", "onDrawCreated");
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), draw);

        DrawableSticker drawableSticker = new DrawableSticker(bitmapDrawable);
        rl_signature.setVisibility(View.GONE);
        stickerView.setVisibility(View.VISIBLE);
        stickerView.addSticker(drawableSticker, 24);

    }

    @Override
    public void onDrawCreationError() {

    }

    /**
     * Hides the colour slider while a stroke is in progress; onNewPathDrawn shows it again once
     * the stroke ends.
     */
    @Override
    public void onPathStart() {
        Log.e("onDrawCreated", "onPathStart");

        signatureColorSeekBar.setVisibility(View.GONE);
    }

    @Override
    public void onNewPathDrawn() {
        Log.e("onDrawCreated", "onNewPathDrawn");
        signatureColorSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * Does not call super, so a back press never finishes the activity directly; the dialog
     * decides.
     */
    public void onBackPressed() {
        if (!disableBackPress) {
            showBackDialog();
        }
    }

    /**
     * Save runs through the same interstitial gate as the done button. Back finishes with no
     * result set.
     */
    private void showBackDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        builder.setTitle(context.getResources().getString(R.string.save_changes))
                .setMessage(context.getResources().getString(R.string.sure_go_back_without_saving))
                .setPositiveButton(context.getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        isSaveDone = true;
                        if (!SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd)) {
                            isSaveDone = false;
                            saveDone();
                        }

                    }
                }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        // Dialog buttons exist only after show(), so they are recoloured afterwards.
        final AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.selectedcolor));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                goBack();
                break;
            // If showInterstitial returns false, the flag is cleared and the save runs at once.
            // Otherwise the flag stays set for onAdClosed to act on.
            case R.id.btn_done:


                isSaveDone = true;
                if (!SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd)) {
                    isSaveDone = false;
                    saveDone();
                }

                break;
            // Same deferral pattern as saving, using isDrawSign.
            case R.id.btn_draw_sign:

                isDrawSign = true;
                if (!SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd)) {
                    isDrawSign = false;
                    drawSign();
                }

                break;
            // Same deferral pattern, using isDrawText.
            case R.id.btn_draw_text:


                isDrawText = true;
                if (!SharedPreferencesHelper.getInstance().showInterstitial(priority, fbInterstitialAd, admobInterstitialAd)) {
                    isDrawText = false;
                    drawText();
                }

                break;
            case R.id.ll_done_text:
                doneText();
                break;
            case R.id.ll_close_text:
                closeSignAndText();
                break;
            case R.id.ll_done_sign:
                doneSign();
                break;

            case R.id.ll_close_sign:
                closeSignAndText();
                break;
            // Runs every clear operation the draw view offers, wiping both the strokes and their
            // history.
            case R.id.btn_clear:

                if (mFreeDrawView != null) {
                    mFreeDrawView.clearDraw();
                    mFreeDrawView.clearDrawAndHistory();
                    mFreeDrawView.clearHistory();
                }

                break;
        }


    }


    /**
     * Opens the text panel with an empty field and hides the main controls; isUpdate is left
     * false, so doneText will add a new sticker.
     */
    private void drawText() {
        btnBack.setVisibility(View.GONE);
        rl_main.setVisibility(View.GONE);
        rl_text.setVisibility(View.VISIBLE);
        rl_signature.setVisibility(View.GONE);
        btn_done.setVisibility(View.GONE);
        edt_text.setText("");
    }

    /**
     * Opens the signature panel for a new drawing. It registers the stroke listener, resets the
     * width, and clears any earlier strokes and history so each signature starts empty. It also
     * shows the draw view instead of the edit preview.
     */
    private void drawSign() {
        btnBack.setVisibility(View.GONE);
        rl_main.setVisibility(View.GONE);
        rl_text.setVisibility(View.GONE);
        image_signature.setVisibility(View.GONE);
        btn_clear.setVisibility(View.VISIBLE);
        rl_signature.setVisibility(View.VISIBLE);
        mFreeDrawView.setVisibility(View.VISIBLE);
        btn_done.setVisibility(View.GONE);
        mFreeDrawView.setOnPathDrawnListener(this);
        mFreeDrawView.setPaintWidthDp(3.5f);
        mFreeDrawView.clearDrawAndHistory();
    }

    /**
     * Finishes at once with no dialog and no result, unlike the system back press.
     */
    private void goBack() {
        finish();
    }

    /**
     * Discards the open panel by returning to the main controls; nothing is added and isUpdate is
     * left as it is.
     */
    private void closeSignAndText() {
        hideLayouts();

    }

    /**
     * The update branch replaces the sticker even when the text is empty. The add branch requires
     * non-empty text and otherwise shows a toast and keeps the panel open.
     */
    private void doneText() {

        if (isUpdate) {
            isUpdate = false;
            sticker.setText(edt_text.getText().toString());
            sticker.setTextColor(colorExtract);
            sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            sticker.setTypeface(typeface);

            // Called after text, colour, alignment and typeface are all set, so the size is
            // computed from the final values.
            sticker.resizeText();

            // replace swaps the sticker view's currently selected sticker for this one.
            stickerView.replace(sticker);
            stickerView.invalidate();

            hideLayouts();
        } else {
            if (edt_text != null && !edt_text.getText().toString().isEmpty()) {
                TextSticker textSticker = new TextSticker(this);
                textSticker.setText(edt_text.getText().toString());
                textSticker.setTextColor(colorExtract);
                textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                textSticker.setTypeface(typeface);

                textSticker.resizeText();


                // Adds the newly built text sticker to the sticker view.
                stickerView.addSticker(textSticker);
                hideLayouts();


            } else {
                Toast.makeText(this, "Try again", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * In the update branch, the open sticker (already tinted by the slider) replaces the selected
     * one. Otherwise the panels close and a bitmap of the strokes is requested, which arrives in
     * onDrawCreated.
     */
    private void doneSign() {
        if (isUpdate) {
            isUpdate = false;
            stickerView.replace(drawableSticker);
            stickerView.invalidate();
            hideLayouts();
        } else {
            hideLayouts();
            takeAndShowScreenshot();
        }


    }

    /**
     * Writes the sticker view to imgPathG, reports success, returns RESULT_OK to the caller and
     * closes.
     */
    private void saveDone() {

        File pageFile = new File(imgPathG);
        stickerView.save(pageFile);


        Toast.makeText(AddSignatureActivity.this, "File saved successfully", Toast.LENGTH_SHORT).show();


        setResult(RESULT_OK);
        finish();
    }

    /**
     * Returns to the main panel. The close buttons, both done handlers and the path through
     * onDrawCreated all share it.
     */
    private void hideLayouts() {
        btnBack.setVisibility(View.VISIBLE);
        rl_main.setVisibility(View.VISIBLE);
        btn_done.setVisibility(View.VISIBLE);
        btn_clear.setVisibility(View.GONE);
        rl_text.setVisibility(View.GONE);
        rl_signature.setVisibility(View.GONE);
    }

    /**
     * Reopens the matching panel for an existing sticker on touch-down and sets isUpdate. A
     * drawable sticker is shown in the preview image instead of the draw view, so the slider can
     * recolour it. For a text sticker, only its text is copied into the edit field, not its colour
     * or typeface.
     */
    public class IconEvent implements StickerIconEvent {
        @Override
        public void onActionDown(StickerView stickerView, Sticker sticker, MotionEvent event) {

            if (sticker instanceof DrawableSticker) {
                stickerView.replace(sticker);
                stickerView.invalidate();
                isUpdate = true;
                drawableSticker = (DrawableSticker) sticker;
                image_signature.setImageDrawable(drawableSticker.getDrawable());
                mFreeDrawView.setVisibility(View.GONE);
                image_signature.setVisibility(View.VISIBLE);
                rl_signature.setVisibility(View.VISIBLE);
                rl_text.setVisibility(View.GONE);
                rl_main.setVisibility(View.GONE);
                btn_done.setVisibility(View.GONE);

            } else if (sticker instanceof TextSticker) {
                isUpdate = true;
                stickerView.replace(sticker);
                stickerView.invalidate();
                TextSticker textSticker = (TextSticker) sticker;
                String text = textSticker.getText();
                edt_text.setText(text);
                rl_text.setVisibility(View.VISIBLE);
                rl_main.setVisibility(View.GONE);
                btn_done.setVisibility(View.GONE);
                rl_signature.setVisibility(View.GONE);
                Log.e("onStickerClicked", "onStickerClicked: " + text + " : " + textSticker.getTypeface());
            }


        }

        @Override
        public void onActionMove(StickerView stickerView, MotionEvent event) {

        }

        @Override
        public void onActionUp(StickerView stickerView, MotionEvent event) {

        }
    }

    /**
     * Only the Facebook interstitial is destroyed explicitly here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }

    }

    /**
     * Creates the interstitial with its unit id and starts the first load. Its listener drives the
     * deferred actions.
     */
    private void admobInterstitialAddLoad() {
        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_ADD_SIGN_UNIT_ID));
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            // Requests the next ad first, then runs the pending action. The checks go save, then
            // draw sign, then draw text; each click sets only one flag.
            @Override
            public void onAdClosed() {

                requestAdmobInterstitial();
                if (isSaveDone) {
                    isSaveDone = false;
                    saveDone();

                } else if (isDrawSign) {
                    isDrawSign = false;
                    drawSign();
                } else if (isDrawText) {
                    isDrawText = false;
                    drawText();
                }
            }


            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        requestAdmobInterstitial();
    }

    /**
     * Skips loading when ads are removed or the interstitial was never created.
     */
    private void requestAdmobInterstitial() {
        if (!new TinyDB(context).getBoolean("REMOVE_ADS") && admobInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            admobInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Loads one native ad into frameLayoutMain. Any exception while building the request is logged
     * and the screen continues without an ad.
     */
    private void loadNativeAdvanceAdMain() {
        try {
            Log.e("frameLayoutMain", "frameLayoutMain here: " + context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_EXPLORER_HOME_ACTIVTY_UNIT_ID));

            AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_ADD_SIGNATURE_ACTIVTY_UNIT_ID));
            builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                            if (context != null) {
                                final UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                        .inflate(R.layout.native_advance_text_add_sign, null);
                                populateUnifiedNativeAdViewMain(unifiedNativeAd, adView);
                                // Clearing first means a later load replaces the shown ad instead
                                // of stacking a second one.
                                frameLayoutMain.removeAllViews();
                                frameLayoutMain.addView(adView);
                                Log.e("frameLayoutMain", "frameLayoutMain here");
                            } else {
                                Log.e("frameLayoutMain", "frameLayoutMain here null");
                            }


                        }
                    });
            VideoOptions videoOptions =
                    new VideoOptions.Builder().build();
            NativeAdOptions adOptions =
                    new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader =
                    builder
                            .withAdListener(
                                    new AdListener() {
                                        @Override
                                        public void onAdFailedToLoad(LoadAdError errorCode) {

                                        }
                                    })
                            .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("shr", "ad crash : " + e.toString());
        }
    }

    /**
     * Binds the headline, call-to-action and icon views before setNativeAd registers the view. A
     * missing call-to-action is made INVISIBLE, so it keeps its space. The icon is made visible
     * only when the ad supplies one.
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

        // Video callbacks are attached only for video ads, and they just call through to super.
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

}
