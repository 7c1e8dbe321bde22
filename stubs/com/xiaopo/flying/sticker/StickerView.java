/*
 * Keeps the stickers in drawing order, picks the topmost one under the finger on a down, and
 * passes later moves and ups either to the icon hit on that down or to a drag of the picked
 * sticker. Only one finger is followed here, while the library's StickerView also zooms and
 * rotates a sticker with two fingers and reports double taps.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sticker library's StickerView: a FrameLayout that draws its stickers over its
 * content. A touch selects the top sticker under the finger and drags it; the selected sticker
 * shows a border and the icons, whose events delete, flip or zoom it. save(File) writes the
 * content with its stickers, without border and icons, as a JPEG.
 */
public class StickerView extends FrameLayout {
    /** Flags of where addSticker places a sticker; 24 is the right-bottom corner. */
    public static final int CENTER = 1, TOP = 2, LEFT = 4, RIGHT = 8, BOTTOM = 16;

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private OnStickerOperationListener listener;
    private Sticker current;
    private BitmapStickerIcon touchedIcon;
    private boolean locked;
    private boolean constrained;
    private boolean showSelection = true;
    private float downX, downY, lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public void addSticker(Sticker sticker) {
        addSticker(sticker, CENTER);
    }

    /** Adds the sticker, shrunk to fit half the view, at the given place, and selects it. */
    public void addSticker(Sticker sticker, int position) {
        if (getWidth() == 0) {
            post(() -> addSticker(sticker, position));
            return;
        }
        // The scale is capped at 1, so a small sticker keeps its size, while the library scales
        // every added sticker to half the view and so enlarges small ones too.
        float scale = Math.min(1, Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight()));
        float width = sticker.getWidth() * scale;
        float height = sticker.getHeight() * scale;
        float x = (position & LEFT) != 0 ? 0 : (position & RIGHT) != 0 ? getWidth() - width : (getWidth() - width) / 2;
        float y = (position & TOP) != 0 ? 0 : (position & BOTTOM) != 0 ? getHeight() - height : (getHeight() - height) / 2;
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate(x, y);
        stickers.add(sticker);
        current = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /** Puts the sticker in the place of the selected one. */
    public boolean replace(Sticker sticker) {
        if (current == null) {
            return false;
        }
        if (sticker != current) {
            sticker.matrix.set(current.matrix);
            stickers.set(stickers.indexOf(current), sticker);
            current = sticker;
        }
        invalidate();
        return true;
    }

    void removeCurrentSticker() {
        if (current != null) {
            stickers.remove(current);
            if (listener != null) {
                listener.onStickerDeleted(current);
            }
            current = null;
            invalidate();
        }
    }

    void flipCurrentSticker() {
        if (current != null) {
            RectF bounds = current.bounds();
            current.matrix.postScale(-1, 1, bounds.centerX(), bounds.centerY());
            if (listener != null) {
                listener.onStickerFlipped(current);
            }
            invalidate();
        }
    }

    /** Scales the selected sticker about its centre by how much farther the finger is from it. */
    void zoomCurrentSticker(MotionEvent event) {
        // This only scales; the library's zoom icon also rotates the sticker by the finger's turn
        // around its centre.
        if (current != null) {
            RectF bounds = current.bounds();
            double before = Math.hypot(lastX - bounds.centerX(), lastY - bounds.centerY());
            double after = Math.hypot(event.getX() - bounds.centerX(), event.getY() - bounds.centerY());
            if (before > 0) {
                float scale = (float) (after / before);
                current.matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                listener.onStickerZoomFinished(current);
            }
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While unlocked, every touch is taken from the children; the library takes a down only
        // when it lands on a sticker or an icon.
        return !locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                touchedIcon = null;
                if (current != null) {
                    for (BitmapStickerIcon icon : icons) {
                        if (icon.isHit(x, y)) {
                            touchedIcon = icon;
                        }
                    }
                }
                if (touchedIcon != null) {
                    if (touchedIcon.getIconEvent() != null) {
                        touchedIcon.getIconEvent().onActionDown(this, current, event);
                    }
                } else {
                    current = null;
                    for (int i = stickers.size() - 1; i >= 0 && current == null; i--) {
                        if (stickers.get(i).contains(x, y)) {
                            current = stickers.get(i);
                        }
                    }
                    if (current != null && listener != null) {
                        listener.onStickerTouchedDown(current);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedIcon != null) {
                    if (touchedIcon.getIconEvent() != null) {
                        touchedIcon.getIconEvent().onActionMove(this, event);
                    }
                } else if (current != null) {
                    move(x - lastX, y - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchedIcon != null) {
                    if (touchedIcon.getIconEvent() != null) {
                        touchedIcon.getIconEvent().onActionUp(this, event);
                    }
                    touchedIcon = null;
                } else if (current != null && listener != null) {
                    if (Math.hypot(x - downX, y - downY) < touchSlop) {
                        listener.onStickerClicked(current);
                    } else {
                        listener.onStickerDragFinished(current);
                    }
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Moves the selected sticker; when constrained, its centre stays within the view. */
    private void move(float dx, float dy) {
        current.matrix.postTranslate(dx, dy);
        if (constrained) {
            RectF bounds = current.bounds();
            float cx = Math.max(0, Math.min(getWidth(), bounds.centerX()));
            float cy = Math.max(0, Math.min(getHeight(), bounds.centerY()));
            current.matrix.postTranslate(cx - bounds.centerX(), cy - bounds.centerY());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (showSelection && current != null) {
            float[] c = current.corners();
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                    c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas, current);
            }
        }
    }

    /** Writes the view's content with its stickers to the file as a JPEG. */
    public void save(File file) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        showSelection = false;
        draw(new Canvas(bitmap));
        showSelection = true;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("StickerView", "save failed: " + e);
        }
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerEditClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        /**
         * Never called in this stub, which detects no double tap; the library calls it when a
         * sticker is tapped twice.
         */
        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
