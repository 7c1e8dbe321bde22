package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Stand-in for the sticker library's StickerIconEvent: what a touch on a sticker's icon does. */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, Sticker sticker, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
