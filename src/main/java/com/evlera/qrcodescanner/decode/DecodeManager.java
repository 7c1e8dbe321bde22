/*
 * Builds the scanner's two notices as alert dialogs on the given context.
 */
package com.evlera.qrcodescanner.decode;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** The scanner's dialogs. */
public class DecodeManager {

    public interface OnRefreshCameraListener {
        void refresh();
    }

    /**
     * OK only closes this notice; nothing is retried.
     */
    public void showPermissionDeniedDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.qr_code_notice)
                .setMessage(R.string.qr_code_permission_denied)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** OK scans again. */
    public void showCouldNotReadQrCodeFromScanner(Context context, OnRefreshCameraListener listener) {
        // Not cancelable, so back or an outside tap can't close it; the only way out is OK, which
        // calls refresh so the caller can resume scanning.
        new AlertDialog.Builder(context)
                .setTitle(R.string.qr_code_notice)
                .setMessage(R.string.qr_code_could_not_read)
                .setPositiveButton(R.string.ok, (dialog, which) -> listener.refresh())
                .setCancelable(false)
                .show();
    }
}
