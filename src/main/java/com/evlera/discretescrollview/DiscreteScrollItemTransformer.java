package com.evlera.discretescrollview;

import android.view.View;

/** Changes an item by its distance from the centre: 0 at the centre, -1 or 1 one item away. */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
