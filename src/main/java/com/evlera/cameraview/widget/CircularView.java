/*
 * Draws a circular magnifier over the bitmap held by PicturePreviewActivity, stretching it from
 * screen edges with a clamping shader; whenever zooming is set, each onDraw shifts that shader so
 * zoomPos shows at double size around drawPos.
 */
package com.evlera.cameraview.widget;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;

import androidx.appcompat.widget.AppCompatImageView;

import com.evlera.cameraview.demo.PicturePreviewActivity;

public class CircularView extends AppCompatImageView {
    BitmapShader mShader;
    Paint mPaint;
    Matrix matrix;
    PointF drawPos;
    PointF zoomPos;
    boolean zooming;

    public CircularView(Context context, PointF zoomPos, PointF drawPos, boolean zooming) {
        super(context);
        this.zoomPos = zoomPos;
        this.drawPos = drawPos;
        this.zooming = zooming;
        matrix = new Matrix();
        mShader = new BitmapShader(PicturePreviewActivity.mBitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        mPaint = new Paint();
        mPaint.setShader(mShader);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircle(canvas);
    }

    // Draws the area around zoomPos, magnified twice, in a circle centred on drawPos.
    public void drawCircle(Canvas canvas) {
        if (zooming) {
            // Without the reset, the post operations would pile onto the last frame's transform.
            matrix.reset();
            // Scaling about zoomPos keeps that point fixed; the translate then moves it onto
            // drawPos, e.g. zoomPos (100,100), drawPos (200,50): source (110,100) becomes
            // (120,100), then (220,50).
            matrix.postScale(2, 2, zoomPos.x, zoomPos.y);
            matrix.postTranslate(drawPos.x - zoomPos.x, drawPos.y - zoomPos.y);
            mPaint.getShader().setLocalMatrix(matrix);
            // A 50-pixel radius at double scale shows 25 source pixels around zoomPos.
            canvas.drawCircle(drawPos.x, drawPos.y, 50.0F, mPaint);
        }
    }
}
