/*
 * Decodes the source picture, builds a title bar and a FrameView in code, and on OK cuts the
 * frame's rectangle from the picture and writes it to the destination; a decode or write failure
 * ends the screen with RESULT_ERROR. This stub offers no rotating or scaling of the picture, which
 * uCrop's screen has, and its result carries only the output URI, while uCrop also returns the
 * crop's aspect ratio, size and offset.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen: a title bar in the options' colours with Cancel and OK, and
 * the picture under a crop frame whose corners the user drags (any proportions). OK writes the
 * part inside the frame as a JPEG at the options' quality to the destination and returns it; a
 * failure returns RESULT_ERROR with the error.
 */
public class UCropActivity extends Activity {
    private Uri destination;
    private Bitmap picture;
    private FrameView frameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        int toolbarColor = intent.getIntExtra(UCrop.Options.TOOLBAR_COLOR, Color.DKGRAY);
        int textColor = intent.getIntExtra(UCrop.Options.TOOLBAR_WIDGET_COLOR, Color.WHITE);
        getWindow().setStatusBarColor(intent.getIntExtra(UCrop.Options.STATUS_BAR_COLOR, toolbarColor));
        // The picture is decoded at full size here; uCrop samples large pictures down before
        // showing them.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            fail(e);
            return;
        }

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(toolbarColor);
        TextView title = new TextView(this);
        title.setText(intent.getStringExtra(UCrop.Options.TOOLBAR_TITLE));
        title.setTextColor(textColor);
        title.setTextSize(18);
        title.setPadding(32, 0, 0, 0);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button cancel = barButton(android.R.string.cancel, textColor);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button done = barButton(android.R.string.ok, textColor);
        done.setOnClickListener(v -> crop(intent.getIntExtra(UCrop.Options.QUALITY, 90)));
        bar.addView(cancel);
        bar.addView(done);
        frameView = new FrameView(this, picture, intent.getIntExtra(UCrop.Options.ACTIVE_WIDGET_COLOR, Color.WHITE));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(frameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private Button barButton(int text, int color) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(color);
        button.setBackground(null);
        return button;
    }

    /**
     * Cropping and compressing run on the main thread in this stub; uCrop does this work in a
     * background task.
     */
    private void crop(int quality) {
        try (OutputStream out = getContentResolver().openOutputStream(destination)) {
            // The frame's edges are rounded, not its size, so that the part stays inside the picture.
            Rect edges = new Rect();
            frameView.frame.round(edges);
            Bitmap part = picture == null ? null : Bitmap.createBitmap(picture, edges.left, edges.top, edges.width(), edges.height());
            if (part == null || !part.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("cannot write " + destination);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
            finish();
        } catch (IOException | RuntimeException e) {
            fail(e);
        }
    }

    private void fail(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }

    /** The picture, fitted in the view, with the crop frame over it; the area outside the frame is dimmed. */
    static class FrameView extends ImageView {
        /** The frame in the picture's pixels; at first the whole picture. */
        final RectF frame = new RectF();
        private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint shade = new Paint();
        private final float reach;
        /** The corner being dragged: bit 1 set for a right corner, bit 2 for a bottom one; -1 for none. */
        private int corner = -1;

        FrameView(Context context, Bitmap picture, int color) {
            super(context);
            if (picture != null) {
                // Shown at one picture pixel to one drawable unit, so that the frame is in pixels.
                picture.setDensity(Bitmap.DENSITY_NONE);
                frame.set(0, 0, picture.getWidth(), picture.getHeight());
            }
            setImageBitmap(picture);
            float density = getResources().getDisplayMetrics().density;
            reach = 32 * density;
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(2 * density);
            line.setColor(color);
            shade.setColor(0x99000000);
        }

        private RectF shown() {
            RectF shown = new RectF(frame);
            getImageMatrix().mapRect(shown);
            shown.offset(getPaddingLeft(), getPaddingTop());
            return shown;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            RectF shown = shown();
            canvas.drawRect(0, 0, getWidth(), shown.top, shade);
            canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shade);
            canvas.drawRect(0, shown.top, shown.left, shown.bottom, shade);
            canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shade);
            canvas.drawRect(shown, line);
            for (int i = 0; i < 4; i++) {
                canvas.drawCircle((i & 1) == 0 ? shown.left : shown.right, (i & 2) == 0 ? shown.top : shown.bottom, reach / 4, line);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                RectF shown = shown();
                corner = -1;
                float nearest = reach;
                for (int i = 0; i < 4; i++) {
                    float distance = (float) Math.hypot(event.getX() - ((i & 1) == 0 ? shown.left : shown.right),
                            event.getY() - ((i & 2) == 0 ? shown.top : shown.bottom));
                    if (distance < nearest) {
                        nearest = distance;
                        corner = i;
                    }
                }
                return corner >= 0;
            }
            if (corner < 0 || getDrawable() == null) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                Matrix toPicture = new Matrix();
                getImageMatrix().invert(toPicture);
                float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
                toPicture.mapPoints(point);
                if ((corner & 1) == 0) {
                    frame.left = Math.max(0, Math.min(point[0], frame.right - 1));
                } else {
                    frame.right = Math.min(getDrawable().getIntrinsicWidth(), Math.max(point[0], frame.left + 1));
                }
                if ((corner & 2) == 0) {
                    frame.top = Math.max(0, Math.min(point[1], frame.bottom - 1));
                } else {
                    frame.bottom = Math.min(getDrawable().getIntrinsicHeight(), Math.max(point[1], frame.top + 1));
                }
                invalidate();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                corner = -1;
            }
            return true;
        }
    }
}
