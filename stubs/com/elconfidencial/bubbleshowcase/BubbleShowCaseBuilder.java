/*
 * A plain PopupWindow shown below the target stands in for the bubble. Without a target, show
 * displays nothing and returns null. The popup appears only on a later post, and only if the
 * activity is not finishing and the target is attached.
 */
package com.elconfidencial.bubbleshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** Stand-in for BubbleShowCase: a small popup with the title and description below the target view. */
public class BubbleShowCaseBuilder {
    private final Activity activity;
    private String title = "";
    private String description = "";
    private int backgroundColor = Color.DKGRAY;
    private View targetView;

    public BubbleShowCaseBuilder(Activity activity) {
        this.activity = activity;
    }

    public BubbleShowCaseBuilder title(String title) {
        this.title = title;
        return this;
    }

    public BubbleShowCaseBuilder description(String description) {
        this.description = description;
        return this;
    }

    public BubbleShowCaseBuilder backgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public BubbleShowCaseBuilder targetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /** Shows the bubble; a tap on it closes it. Nothing shows without a target. */
    public PopupWindow show() {
        if (targetView == null) {
            return null;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(title);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        text.append("\n").append(description);
        TextView bubble = new TextView(activity);
        bubble.setText(text);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(backgroundColor);
        bubble.setPadding(24, 16, 24, 16);
        PopupWindow popup = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        bubble.setOnClickListener(v -> popup.dismiss());
        targetView.post(() -> {
            if (!activity.isFinishing() && targetView.getWindowToken() != null) {
                popup.showAsDropDown(targetView);
            }
        });
        return popup;
    }
}
