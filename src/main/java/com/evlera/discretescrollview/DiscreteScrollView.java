/*
 * Wraps a horizontal LinearLayoutManager whose smooth scroller aims each item's centre at the
 * list's centre, and pads the first and last items so they can reach that centre. When a scroll
 * goes idle, onScrollStateChanged nudges the nearest item to the exact centre; once it is there,
 * it records that item as currentPosition and reports onScrollEnd. Leaving idle reports
 * onScrollStart once, for the last recorded item. onScrolled feeds onScroll and, like layout,
 * reapplies the transformer to every child. currentPosition and scrolling are the state these
 * callbacks share.
 */
package com.evlera.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list that comes to rest with one item centred. Listeners hear when a scroll
 * starts, moves and ends on an item; the transformer restyles items by their distance from the
 * centre. scrollToPosition jumps without telling the listeners; smoothScrollToPosition glides and
 * ends with onScrollEnd.
 */
public class DiscreteScrollView extends RecyclerView {
    private final List<ScrollStateChangeListener<ViewHolder>> listeners = new ArrayList<>();
    private final LinearLayoutManager layoutManager;
    private DiscreteScrollItemTransformer transformer;
    private boolean slideOnFling = true;
    private boolean scrollEnabled = true;
    /**
     * The adapter position of the item the list last rested on, or jumped to; it stays NO_POSITION
     * until either happens.
     */
    private int currentPosition = NO_POSITION;
    /**
     * True from the first non-idle state until the settled idle, so onScrollStart fires once per
     * scroll.
     */
    private boolean scrolling;

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable T currentHolder, @Nullable T newCurrent);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                // Returning false here stops drags and flings from moving the list.
                return scrollEnabled;
            }

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        // Gives the distance that brings the view's centre onto the box's centre:
                        // a box from 0 to 1000 and a view from 100 to 300 give 500 − 200 = 300.
                        return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // This is milliseconds per pixel, 50 over the density: about 0.11 ms per
                        // pixel at 440 dpi.
                        return 50f / displayMetrics.densityDpi;
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        };
        setLayoutManager(layoutManager);
        // The first and last items get room to reach the centre.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position == 0 || position == state.getItemCount() - 1) {
                    // Measured unspecified to learn the item's own width, since the list may not
                    // have laid it out yet.
                    view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                    // Half of the leftover width: a 1080 px list and a 300 px item give 390 on the
                    // open side.
                    int side = Math.max(0, (parent.getWidth() - view.getMeasuredWidth()) / 2);
                    outRect.left = position == 0 ? side : 0;
                    outRect.right = position == state.getItemCount() - 1 ? side : 0;
                }
            }
        });
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<ViewHolder> listener) {
        listeners.add(listener);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        // Applied at once, so the visible items take the new look without waiting for a scroll.
        transformItems();
    }

    /** With false, a fling moves at most one item. */
    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    /** With false, the list ignores drags and flings; items still take taps. */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public void scrollToPosition(int position) {
        // Set directly, because this jump reports no onScrollEnd; a fling or scroll start that
        // follows still needs to know the item.
        currentPosition = position;
        // Puts the item's left edge at the list's start; the posted step then slides it by its
        // offset to the centre once it is laid out.
        layoutManager.scrollToPositionWithOffset(position, 0);
        post(() -> {
            View item = layoutManager.findViewByPosition(position);
            if (item != null) {
                scrollBy(offsetFromCentre(item), 0);
            }
            transformItems();
        });
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (!slideOnFling && currentPosition != NO_POSITION && velocityX != 0) {
            // Moves one item in the fling's direction, clamped to the ends: velocity 800 at
            // position 0 targets 1, and velocity −800 at position 0 stays at 0.
            int target = Math.max(0, Math.min(getAdapter().getItemCount() - 1, currentPosition + (velocityX > 0 ? 1 : -1)));
            smoothScrollToPosition(target);
            return true;
        }
        return super.fling(velocityX, velocityY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With scrolling off, touches pass through to the items instead of being taken as drags.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            View centred = centredItem();
            if (centred == null) {
                return;
            }
            int offset = offsetFromCentre(centred);
            // Within a pixel counts as centred; so does an item the list cannot move further.
            if (Math.abs(offset) > 1 && canScrollHorizontally(offset)) {
                // This extra scroll passes through idle again, so the check runs once more before
                // anything is reported.
                smoothScrollBy(offset, 0);
                return;
            }
            scrolling = false;
            // Recorded before the listeners run, so they and later flings see the new item.
            currentPosition = getChildAdapterPosition(centred);
            // The loop runs over a copy, so a listener added during a callback does not disturb
            // the iteration.
            for (ScrollStateChangeListener<ViewHolder> listener : new ArrayList<>(listeners)) {
                listener.onScrollEnd(getChildViewHolder(centred), currentPosition);
            }
        } else if (!scrolling) {
            scrolling = true;
            // The holder is null when that item is not among the laid-out children; then no start
            // is reported, though scrolling is still set.
            ViewHolder current = findViewHolderForAdapterPosition(currentPosition);
            if (current != null) {
                for (ScrollStateChangeListener<ViewHolder> listener : new ArrayList<>(listeners)) {
                    listener.onScrollStart(current, currentPosition);
                }
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
        View centred = centredItem();
        // Only scrolls in a drag or settling state are reported; a scroll while idle, such as
        // scrollToPosition's posted nudge, is not.
        if (getScrollState() == SCROLL_STATE_IDLE || centred == null) {
            return;
        }
        int newPosition = getChildAdapterPosition(centred);
        // This is 0 when the nearest item is centred and rises to 1 a full item width away: an
        // offset of 150 on a 300 px item gives 0.5.
        float scrollPosition = Math.min(1, Math.abs(offsetFromCentre(centred)) / (float) Math.max(1, centred.getWidth()));
        for (ScrollStateChangeListener<ViewHolder> listener : new ArrayList<>(listeners)) {
            // The current holder can be null when the last resting item is off screen.
            listener.onScroll(scrollPosition, currentPosition, newPosition, findViewHolderForAdapterPosition(currentPosition), getChildViewHolder(centred));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        transformItems();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The room for the first and last items follows the width, unknown when it was first measured.
        invalidateItemDecorations();
    }

    private int offsetFromCentre(View item) {
        // Positive when the item's centre lies to the right of the list's centre.
        return (item.getLeft() + item.getRight()) / 2 - getWidth() / 2;
    }

    @Nullable
    private View centredItem() {
        View closest = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The comparison is strict, so on a tie the child that comes earlier in child order
            // wins.
            if (closest == null || Math.abs(offsetFromCentre(child)) < Math.abs(offsetFromCentre(closest))) {
                closest = child;
            }
        }
        return closest;
    }

    private void transformItems() {
        if (transformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The position is measured in item widths: an item whose centre is 150 px left of the
            // list's centre, on a 300 px item, gets −0.5.
            transformer.transformItem(child, offsetFromCentre(child) / (float) Math.max(1, child.getWidth()));
        }
    }
}
