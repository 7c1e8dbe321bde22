package com.codemybrainsout.ratingdialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A dialog, not an activity; it only passes the context to AppCompatDialog.
 */
public class BaseActivity extends AppCompatDialog {
    public BaseActivity(Context context) {
        super(context);
    }
}
