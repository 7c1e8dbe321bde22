/*
 * Keeps four corners in page coordinates, draws them shifted by the padding as a closed outline
 * with round handles, and lets the user drag them. A touch down picks the nearest handle within
 * reach; each move then clamps that corner to the page and shows a CircularView magnifier of
 * PicturePreviewActivity.mBitmap, and up or cancel removes the magnifier. getPoints and setPoints
 * copy each PointF, so callers and the view never hold the same point objects. getOrderedPoints
 * turns detected corners into keys, and isValidShape checks that an outline keeps its corners in
 * order.
 */
package com.evlera.cameraview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.evlera.cameraview.demo.PicturePreviewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/**
 * The crop outline over the page: four corner handles, keyed 0 top-left, 1 top-right,
 * 2 bottom-left and 3 bottom-right, joined by lines. The view is the page plus a padding of
 * scanPadding on each side, and points are in the page's pixels. Dragging a handle moves it
 * within the page, with a magnifier of the page around it.
 */
public class PolygonView extends FrameLayout {
    private final Map<Integer, PointF> points = new HashMap<>();
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final float handleRadius;
    private Integer dragged;
    private CircularView magnifier;

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; this turns it on so the outline is drawn.
        setWillNotDraw(false);
        padding = getResources().getDimension(R.dimen.scanPadding);
        // Handles are drawn at half this radius, so a handle on the page's edge still fits inside
        // the padding.
        handleRadius = padding;
        line.setColor(getResources().getColor(R.color.colorAccent));
        line.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        handle.setColor(Color.WHITE);
        handle.setStyle(Paint.Style.FILL);
    }

    public Map<Integer, PointF> getPoints() {
        Map<Integer, PointF> copy = new HashMap<>();
        for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
            copy.put(entry.getKey(), new PointF(entry.getValue().x, entry.getValue().y));
        }
        return copy;
    }

    public void setPoints(Map<Integer, PointF> newPoints) {
        points.clear();
        for (Map.Entry<Integer, PointF> entry : newPoints.entrySet()) {
            points.put(entry.getKey(), new PointF(entry.getValue().x, entry.getValue().y));
        }
        invalidate();
    }

    /**
     * Sorts four corners into their keys: the two highest are the top ones, left before right, and
     * the two lowest the bottom ones.
     */
    public Map<Integer, PointF> getOrderedPoints(List<PointF> corners) {
        List<PointF> byHeight = new ArrayList<>(corners);
        // Sorted by ascending y, so the first two are the highest on screen, since y grows
        // downward.
        byHeight.sort((a, b) -> Float.compare(a.y, b.y));
        Map<Integer, PointF> ordered = new HashMap<>();
        // Any count other than four gives an empty map, which isValidShape rejects.
        if (byHeight.size() != 4) {
            return ordered;
        }
        PointF topA = byHeight.get(0), topB = byHeight.get(1), bottomA = byHeight.get(2), bottomB = byHeight.get(3);
        // Ties on x keep topA on the left. For example, tops (50,10) and (20,12) sort with (50,10)
        // first, so key 0 gets (20,12) and key 1 gets (50,10).
        ordered.put(0, topA.x <= topB.x ? topA : topB);
        ordered.put(1, topA.x <= topB.x ? topB : topA);
        ordered.put(2, bottomA.x <= bottomB.x ? bottomA : bottomB);
        ordered.put(3, bottomA.x <= bottomB.x ? bottomB : bottomA);
        return ordered;
    }

    /** Four distinct corners, each top one above the bottom one below it and left of its partner. */
    public boolean isValidShape(Map<Integer, PointF> shape) {
        if (shape.size() != 4) {
            return false;
        }
        PointF topLeft = shape.get(0), topRight = shape.get(1), bottomLeft = shape.get(2), bottomRight = shape.get(3);
        // The comparisons are strict, so corners that share an x or a y fail: a top-left at
        // (10,10) with a bottom-left at (30,10) fails the y test.
        return topLeft.x < topRight.x && bottomLeft.x < bottomRight.x
                && topLeft.y < bottomLeft.y && topRight.y < bottomRight.y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() != 4) {
            return;
        }
        // These key pairs walk the outline: top-left, top-right, bottom-right, bottom-left and
        // back. Joining 1 to 2 directly would cross the outline.
        int[][] sides = {{0, 1}, {1, 3}, {3, 2}, {2, 0}};
        for (int[] side : sides) {
            PointF a = points.get(side[0]), b = points.get(side[1]);
            canvas.drawLine(a.x + padding, a.y + padding, b.x + padding, b.y + padding, line);
        }
        for (PointF point : points.values()) {
            canvas.drawCircle(point.x + padding, point.y + padding, handleRadius / 2, handle);
            canvas.drawCircle(point.x + padding, point.y + padding, handleRadius / 2, line);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The padding is removed so that touches are in page coordinates, like the points.
        float x = event.getX() - padding;
        float y = event.getY() - padding;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = nearestHandle(x, y);
                // Returning false for a touch away from every handle lets the rest of the gesture
                // go elsewhere; returning true keeps it here.
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged == null) {
                    return false;
                }
                PointF point = points.get(dragged);
                // The corner is clamped to the page, from 0 to the view size less both paddings: a
                // 1000 px wide view with 20 px padding allows x from 0 to 960.
                point.set(Math.max(0, Math.min(getWidth() - 2 * padding, x)), Math.max(0, Math.min(getHeight() - 2 * padding, y)));
                showMagnifier(point);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                if (magnifier != null) {
                    // The magnifier is removed at the end of each drag, so the next drag creates a
                    // new one.
                    removeView(magnifier);
                    magnifier = null;
                }
                return true;
            default:
                return false;
        }
    }

    private Integer nearestHandle(float x, float y) {
        Integer nearest = null;
        // Reach starts at three handle radii and shrinks to each closer match, so the nearest
        // handle within reach wins.
        float reach = 3 * handleRadius;
        for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
            float distance = (float) Math.hypot(entry.getValue().x - x, entry.getValue().y - y);
            if (distance <= reach) {
                reach = distance;
                nearest = entry.getKey();
            }
        }
        return nearest;
    }

    /** Shows the page around the point, twice as large, above it (below it near the top edge). */
    private void showMagnifier(PointF point) {
        if (PicturePreviewActivity.mBitmap == null) {
            return;
        }
        float lift = 4 * handleRadius;
        // With lift 80, a point at y 50 puts the lens at view y 50 + padding + 80, and a point at
        // y 200 puts it at 200 + padding − 80.
        PointF drawPos = new PointF(point.x + padding, point.y + padding + (point.y > lift ? -lift : lift));
        if (magnifier == null) {
            // zoomPos is in page pixels and drawPos in view pixels. The magnifier fills the whole
            // view; it is added once per drag and then updated in place.
            magnifier = new CircularView(getContext(), new PointF(point.x, point.y), drawPos, true);
            addView(magnifier, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            magnifier.zoomPos.set(point.x, point.y);
            magnifier.drawPos.set(drawPos.x, drawPos.y);
            magnifier.invalidate();
        }
    }
}
