/*
 * Draws a light grey rule under each line of text before the text is drawn, so the text lies over
 * the rules, and keeps ruling past the last line to fill the field's height.
 */
package com.evlera.cameraview.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** A text field ruled like a notepad: a line under every line of text. */
public class LinedEditText extends AppCompatEditText {
    private final Paint rule = new Paint();

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        rule.setColor(Color.LTGRAY);
        rule.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        // There are at least as many rules as text lines or as fit the height: a field 300 px tall
        // with 40 px lines gets 7 rules even with 3 lines of text.
        int lines = Math.max(getLineCount(), getHeight() / Math.max(1, lineHeight));
        // getLineBounds returns the first line's baseline, and each rule sits two stroke widths
        // below a baseline.
        int baseline = getLineBounds(0, null);
        for (int i = 0; i < lines; i++) {
            float y = baseline + i * lineHeight + rule.getStrokeWidth() * 2;
            canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, rule);
        }
        super.onDraw(canvas);
    }
}
