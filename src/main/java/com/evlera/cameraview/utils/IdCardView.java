package com.evlera.cameraview.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ID-card guide over the camera: a card-shaped frame standing on its long side, its top to the
 * left, with the side to capture written in it, so that IdCardActivity's quarter turn shows it upright.
 */
public class IdCardView extends View {
    /** Width to height of an ID-1 card, 85.6 mm by 54 mm. */
    private static final float CARD_RATIO = 85.6f / 54f;
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public IdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(3 * density);
        frame.setColor(Color.WHITE);
        label.setColor(Color.WHITE);
        label.setTextSize(20 * density);
        label.setTextAlign(Paint.Align.CENTER);
    }

    public void drawText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = Math.min(getHeight() * 0.75f, getWidth() * 0.85f * CARD_RATIO);
        float width = height / CARD_RATIO;
        RectF card = new RectF((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        canvas.drawRoundRect(card, 24, 24, frame);
        canvas.save();
        canvas.rotate(-90, card.centerX(), card.centerY());
        canvas.drawText(text, card.centerX(), card.centerY(), label);
        canvas.restore();
    }
}
