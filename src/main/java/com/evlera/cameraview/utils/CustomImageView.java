/*
 * Draws the image as usual, then strokes a white rectangle along the view's edges, four
 * density-independent pixels wide, on top of it.
 */
package com.evlera.cameraview.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The last capture's thumbnail on the camera screen, framed in white. */
public class CustomImageView extends AppCompatImageView {
    private final Paint frame = new Paint();

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.WHITE);
        // The width is given in dp and turned into pixels; the stroke is centred on the view's
        // edges, so about half of it falls outside and is clipped.
        frame.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is drawn after super, so the frame lies over the picture.
        canvas.drawRect(0, 0, getWidth(), getHeight(), frame);
    }
}
