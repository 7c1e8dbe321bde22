/*
 * Packs source, destination and options into the intent that starts UCropActivity, and reads its
 * result. The free-style flag is stored but never read here, so the frame always takes any
 * proportions, while uCrop keeps its aspect ratio unless free style is on.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the uCrop library: starts {@link UCropActivity}, a small crop screen that writes
 * the part of the picture inside its frame to the destination at the options' quality and returns it.
 */
public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    static final String EXTRA_INPUT_URI = "source";
    static final String EXTRA_OUTPUT_URI = "destination";
    static final String EXTRA_ERROR = "error";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.extras);
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {
        static final String QUALITY = "quality";
        static final String TOOLBAR_COLOR = "toolbarColor";
        static final String STATUS_BAR_COLOR = "statusBarColor";
        static final String ACTIVE_WIDGET_COLOR = "frameColor";
        static final String TOOLBAR_WIDGET_COLOR = "toolbarTextColor";
        static final String TOOLBAR_TITLE = "title";
        static final String FREE_STYLE_CROP = "freeStyle";
        final Bundle extras = new Bundle();

        public void setCompressionQuality(int quality) {
            extras.putInt(QUALITY, quality);
        }

        public void setToolbarColor(int color) {
            extras.putInt(TOOLBAR_COLOR, color);
        }

        public void setStatusBarColor(int color) {
            extras.putInt(STATUS_BAR_COLOR, color);
        }

        public void setActiveWidgetColor(int color) {
            extras.putInt(ACTIVE_WIDGET_COLOR, color);
        }

        public void setToolbarWidgetColor(int color) {
            extras.putInt(TOOLBAR_WIDGET_COLOR, color);
        }

        public void setToolbarTitle(String title) {
            extras.putString(TOOLBAR_TITLE, title);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            extras.putBoolean(FREE_STYLE_CROP, enabled);
        }
    }
}
