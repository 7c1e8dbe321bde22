/*
 * A drawing surface that turns each touch gesture into one Stroke with its own Path and Paint,
 * kept in order in drawing. onTouchEvent builds the strokes and calls the PathDrawnListener at
 * their start and end. onDraw and getDrawScreenshot both paint the list through drawStrokes, so
 * the screen and the bitmap match.
 */
package com.evlera.cameraview.freedrawview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawing pad: the finger draws strokes in the paint's colour and width. getDrawScreenshot hands
 * over the drawing as a bitmap with a transparent background.
 */
public class FreeDrawView extends View {
    /**
     * All finished strokes and the one in progress, painted in insertion order so that later
     * strokes cover earlier ones.
     */
    private final List<Stroke> drawing = new ArrayList<>();
    private int paintColor = Color.BLACK;
    private float paintWidth;
    /**
     * The stroke under the finger, null between gestures.
     */
    private Stroke stroke;
    private PathDrawnListener pathDrawnListener;

    public FreeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Width is given in dp and converted to pixels, so 3 dp on a display of density 2 gives 6
        // pixels.
        setPaintWidthDp(3);
    }

    public void setPaintColor(int color) {
        // Colour is read only when a stroke begins, so strokes already drawn keep their colour,
        // and the same holds for width.
        paintColor = color;
    }

    public void setPaintWidthDp(float dp) {
        paintWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setOnPathDrawnListener(PathDrawnListener listener) {
        pathDrawnListener = listener;
    }

    public void clearDraw() {
        drawing.clear();
        stroke = null;
        invalidate();
    }

    /** The pad keeps no undo history, so there is nothing more to forget. */
    public void clearHistory() {
    }

    public void clearDrawAndHistory() {
        clearDraw();
        clearHistory();
    }

    /** Hands the drawing, at the pad's size, to the listener on the main thread. */
    public void getDrawScreenshot(DrawCreatorListener listener) {
        post(() -> {
            // Before layout the view has no size and no bitmap can be made, so the listener is
            // told of an error instead.
            if (getWidth() == 0 || getHeight() == 0) {
                listener.onDrawCreationError();
                return;
            }
            // A new ARGB_8888 bitmap starts fully transparent, and only the strokes are drawn onto
            // it.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawStrokes(new Canvas(bitmap));
            listener.onDrawCreated(bitmap);
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke = new Stroke(paintColor, paintWidth);
                stroke.path.moveTo(event.getX(), event.getY());
                // Added at touch-down so the stroke shows while it is still being drawn.
                drawing.add(stroke);
                if (pathDrawnListener != null) {
                    pathDrawnListener.onPathStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null) {
                    stroke.path.lineTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stroke != null) {
                    // The lift point becomes the stroke's last segment before the stroke is closed
                    // off.
                    stroke.path.lineTo(event.getX(), event.getY());
                    stroke = null;
                }
                if (pathDrawnListener != null) {
                    pathDrawnListener.onNewPathDrawn();
                }
                break;
            default:
                // Other actions, such as a second finger touching down, are not consumed and cause
                // no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke each : drawing) {
            canvas.drawPath(each.path, each.paint);
        }
    }

    public interface DrawCreatorListener {
        void onDrawCreated(Bitmap draw);

        void onDrawCreationError();
    }

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke(int color, float width) {
            paint.setColor(color);
            paint.setStrokeWidth(width);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
    }
}
