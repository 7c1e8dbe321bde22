package com.evlera.cameraview.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/**
 * Asks how to read the text of a picture: in the cloud (position 0, needs the internet and OCR
 * credits) or on the device (position 20, free). The answer goes to the listener.
 */
public class DialogHelper {
    public static final int POSITION_CLOUD = 0;
    public static final int POSITION_ON_DEVICE = 20;

    public interface DialogHelperDismissListener {
        void onDismiss(int position, String textSpeed, String textVoice);
    }

    private static DialogHelperDismissListener listener;

    public static void setListenerDismiss(DialogHelperDismissListener dismissListener) {
        listener = dismissListener;
    }

    public static void showOcrDialog(Context context) {
        String[] choices = {context.getString(R.string.ocr_cloud), context.getString(R.string.ocr_on_device)};
        new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle)
                .setTitle(R.string.ocr_mode)
                .setItems(choices, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDismiss(which == 0 ? POSITION_CLOUD : POSITION_ON_DEVICE, "", "");
                    }
                })
                .show();
    }
}
