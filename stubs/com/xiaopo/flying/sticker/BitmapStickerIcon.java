package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the sticker library's BitmapStickerIcon: an icon drawn at one corner of the
 * selected sticker (0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom), with its event.
 */
public class BitmapStickerIcon {
    static final int RADIUS = 30;
    private final Drawable drawable;
    private final int position;
    private StickerIconEvent iconEvent;
    private float x;
    private float y;

    public BitmapStickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    /** Draws the icon centred on its corner of the sticker. */
    void draw(Canvas canvas, Sticker sticker) {
        float[] corners = sticker.corners();
        x = corners[2 * position];
        y = corners[2 * position + 1];
        drawable.setBounds((int) x - RADIUS, (int) y - RADIUS, (int) x + RADIUS, (int) y + RADIUS);
        drawable.draw(canvas);
    }

    boolean isHit(float touchX, float touchY) {
        return Math.hypot(touchX - x, touchY - y) <= RADIUS;
    }
}
