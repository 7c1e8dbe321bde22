package com.codemybrainsout.ratingdialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/**
 * The base of the rating dialog; it only passes the context to AppCompatDialog.
 */
public class BaseDialog extends AppCompatDialog {
    public BaseDialog(Context context) {
        super(context);
    }
}
