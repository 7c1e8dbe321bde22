/*
 * Draws a dimmed frame around a centred clear square, as four rectangles that don't overlap, and
 * an L-shaped mark at each corner; the square is recomputed from the view's size on every draw.
 */
package com.evlera.qrcodescanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The scanner's viewfinder: a clear square in the middle of a dimmed preview, with corner marks. */
public class QrCodeFinderView extends View {
    private final Paint mask = new Paint();
    private final Paint corner = new Paint();

    public QrCodeFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mask.setColor(Color.argb(120, 0, 0, 0));
        corner.setColor(Color.WHITE);
        corner.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square is 70% of the shorter side: in a 1080 by 1920 view it is 756 pixels, from 162
        // to 918 across and 582 to 1338 down.
        float side = Math.min(getWidth(), getHeight()) * 0.7f;
        RectF frame = new RectF((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
        canvas.drawRect(0, 0, getWidth(), frame.top, mask);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mask);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mask);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mask);
        float arm = side / 8;
        // Each row holds a corner and the signs that point its arms into the square; arm is an
        // eighth of the side, 94.5 pixels in that example.
        float[][] corners = {{frame.left, frame.top, 1, 1}, {frame.right, frame.top, -1, 1}, {frame.left, frame.bottom, 1, -1}, {frame.right, frame.bottom, -1, -1}};
        for (float[] c : corners) {
            canvas.drawLine(c[0], c[1], c[0] + c[2] * arm, c[1], corner);
            canvas.drawLine(c[0], c[1], c[0], c[1] + c[3] * arm, corner);
        }
    }
}
