package com.github.appintro;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Stand-in for AppIntro's page transitions. */
public enum AppIntroPageTransformerType {
    /** The page leaving shrinks and fades. */
    Zoom;

    ViewPager.PageTransformer transformer() {
        return (View page, float position) -> {
            float scale = Math.max(0.85f, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(Math.max(0f, 1 - Math.abs(position)));
        };
    }
}
