/*
 * Scales each scroll item about its centre by its distance from the middle: full size at position
 * 0, falling in a straight line to minScale one item away, and clamped there beyond. Builder sets
 * minScale on one instance before build returns it.
 */
package com.evlera.discretescrollview.transform;

import android.view.View;

import com.evlera.discretescrollview.DiscreteScrollItemTransformer;

/** Shrinks items away from the centre, down to the minimum scale one item away. */
public class ScaleTransformer implements DiscreteScrollItemTransformer {
    private float minScale = 0.8f;

    @Override
    public void transformItem(View item, float position) {
        float closeness = 1 - Math.min(1, Math.abs(position));
        // With minScale 0.8, position -0.5 gives closeness 0.5 and scale 0.9.
        float scale = minScale + (1 - minScale) * closeness;
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float minScale) {
            transformer.minScale = minScale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
