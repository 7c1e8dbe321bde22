/*
 * Turns the height of a touch into progress and draws it as a white bar that fills up from the
 * bottom of a translucent track. Every touch event goes through setProgress, so progress stays
 * clamped to 0..1 and the view redraws. The listener then hears start plus a first progress on
 * down, progress on each move, and stop on up or cancel.
 */
package com.evlera.cameraview.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider: progress 0 at the bottom to 1 at the top. Dragging reports start, each move
 * and stop; setting the progress from code reports nothing.
 */
public class VerticalSlider extends View {

    public interface OnProgressChangeListener {
        void onProgress(float progress);

        void onProgressStart(float progress);

        void onProgressStop(float progress);
    }

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private OnProgressChangeListener listener;

    public VerticalSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.argb(90, 255, 255, 255));
        fill.setColor(Color.WHITE);
    }

    public void setProgress(float progress) {
        // Touches beyond the ends clamp here: a finger above the top gives 1, one below the bottom
        // gives 0.
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public void setOnSliderProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The y axis runs downward, so progress is 1 minus the touch's share of the height: y 50
        // on a 200 px view gives 0.75. The max keeps an unmeasured zero height from dividing by
        // zero.
        setProgress(1 - event.getY() / Math.max(1, getHeight()));
        if (listener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onProgressStart(progress);
                    listener.onProgress(progress);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onProgress(progress);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onProgressStop(progress);
                    break;
            }
        }
        // Every event is consumed, so the moves and the up that end the gesture keep arriving
        // here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getWidth() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, track);
        // The fill starts at height times (1 − progress): progress 0.75 on a 200 px view starts it
        // at y 50.
        canvas.drawRoundRect(0, getHeight() * (1 - progress), getWidth(), getHeight(), radius, radius, fill);
    }
}
