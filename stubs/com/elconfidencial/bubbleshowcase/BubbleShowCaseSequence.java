/*
 * Builders are only stored; nothing here shows them.
 */
package com.elconfidencial.bubbleshowcase;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for BubbleShowCase's sequence of bubbles. */
public class BubbleShowCaseSequence {
    private final List<BubbleShowCaseBuilder> showCases = new ArrayList<>();

    public BubbleShowCaseSequence addShowCases(List<BubbleShowCaseBuilder> builders) {
        showCases.addAll(builders);
        return this;
    }
}
