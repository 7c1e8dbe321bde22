/*
 * A five-star dialog whose texts, threshold and listeners come from RatingDialogBuilder. build
 * hands the builder itself to the dialog, which reads its fields in onCreate. Each change of the
 * stars is reported to both listeners, along with whether the rating reaches the threshold. Not
 * now dismisses, and Exit dismisses and also finishes the builder's context when that is an
 * Activity.
 */
package com.evlera.cameraview.rating;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.TextView;

import com.codemybrainsout.ratingdialog.BaseDialog;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/**
 * Asks for a rating with five stars. Choosing stars tells the rating listener and submits the
 * rating, each with whether it reaches the threshold; Not now closes the dialog and Exit closes the
 * screen it was shown over too.
 */
public class RatingDialog extends BaseDialog {
    /**
     * The dialog reads the builder's fields in onCreate rather than copying them at build, so
     * setters called after build but before the first show still take effect.
     */
    private final RatingDialogBuilder builder;

    private RatingDialog(Context context, RatingDialogBuilder builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
        TextView notNow = findViewById(R.id.btnNotNow);
        TextView exit = findViewById(R.id.btnExit);
        notNow.setText(builder.notNowText);
        exit.setText(builder.exitText);
        notNow.setOnClickListener(v -> dismiss());
        exit.setOnClickListener(v -> {
            dismiss();
            // Only an Activity can be finished, so with any other context Exit just closes the
            // dialog.
            if (builder.context instanceof Activity) {
                ((Activity) builder.context).finish();
            }
        });
        RatingBar stars = findViewById(R.id.ratingBar);
        stars.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            // The rating is a float compared with a whole-number threshold. With threshold 4, a
            // rating of 3.5 gives false and 4.0 gives true. An unset threshold is 0, so every
            // rating clears it.
            boolean thresholdCleared = rating >= builder.threshold;
            if (builder.ratingListener != null) {
                builder.ratingListener.onRatingSelected(rating, thresholdCleared);
            }
            if (builder.submitListener != null) {
                // Both listeners hear every change the bar reports, whatever fromUser says, and
                // the submit listener also receives the dialog itself.
                builder.submitListener.onSubmit(this, rating, thresholdCleared);
            }
        });
    }

    public static class RatingDialogBuilder {

        public interface RatingListener {
            void onRatingSelected(float rating, boolean thresholdCleared);
        }

        public interface RatingSubmitListener {
            void onSubmit(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        private final Context context;
        private RatingListener ratingListener;
        private RatingSubmitListener submitListener;
        private int threshold;
        private String notNowText;
        private String exitText;

        public RatingDialogBuilder(Context context) {
            this.context = context;
        }

        public RatingDialogBuilder setRatingListener(RatingListener ratingListener) {
            this.ratingListener = ratingListener;
            return this;
        }

        public RatingDialogBuilder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public RatingDialogBuilder setNotNowText(String notNowText) {
            this.notNowText = notNowText;
            return this;
        }

        public RatingDialogBuilder setExitText(String exitText) {
            this.exitText = exitText;
            return this;
        }

        public RatingDialogBuilder setSubmitListener(RatingSubmitListener submitListener) {
            this.submitListener = submitListener;
            return this;
        }

        public RatingDialog build() {
            // Each build makes a new dialog that shares this builder.
            return new RatingDialog(context, this);
        }
    }
}
