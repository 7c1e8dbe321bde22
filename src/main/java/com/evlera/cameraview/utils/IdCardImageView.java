package com.evlera.cameraview.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** A side of an ID card: as tall as an ID-1 card is for its width. */
public class IdCardImageView extends AppCompatImageView {
    private static final float CARD_RATIO = 85.6f / 54f;

    public IdCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, Math.round(width / CARD_RATIO));
    }
}
