/*
 * Builds a guide overlay in two steps. addHighLight records rectangles, moving each from a child
 * view's coordinates into the anchor's by the difference of their window positions. show turns the
 * recorded list into one FrameLayout, added to the anchor's root view and sized and placed to
 * cover exactly the anchor. The overlay draws the mask with an even-odd path so the rects become
 * holes, frames each rect, and hosts one inflated decor view per rect. show empties the list, so
 * the builder starts fresh for a later round.
 */
package com.pelrelio.widget.HighLight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelrelio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide overlay: show() covers the anchor with a dark mask that leaves each highlighted rect
 * clear, and places each highlight's decor layout where its callback says. A tap removes it.
 */
public class HighLight {
    private final Context context;
    /**
     * Must be set before addHighLight or show, both of which read it.
     */
    private View anchor;
    private final List<Item> items = new ArrayList<>();

    public HighLight(Context context) {
        this.context = context;
    }

    public HighLight anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    /**
     * rect is in the coordinates of the view viewId (found in the anchor); the callback gets it
     * moved into the anchor's coordinates.
     */
    public HighLight addHighLight(int viewId, RectF rect, int decorLayoutId, OnPositionCallback callback) {
        // Both views must be laid out, because window positions read before layout are zero.
        // Example: a view at window (40, 300) and an anchor at (0, 100) turn rect (0, 0, 50, 20)
        // into (40, 200, 90, 220).
        View view = anchor.findViewById(viewId);
        int[] viewAt = new int[2], anchorAt = new int[2];
        view.getLocationInWindow(viewAt);
        anchor.getLocationInWindow(anchorAt);
        // A copy, so the caller's rect is left unchanged.
        RectF inAnchor = new RectF(rect);
        inAnchor.offset(viewAt[0] - anchorAt[0], viewAt[1] - anchorAt[1]);
        items.add(new Item(inAnchor, decorLayoutId, callback));
        return this;
    }

    /**
     * Adds the overlay over the anchor in the anchor's window.
     */
    public void show() {
        // The overlay goes on the root as its last child, so it draws over the children added
        // before it.
        final ViewGroup root = (ViewGroup) anchor.getRootView();
        // The snapshot is what this overlay draws; clearing items lets the next round start empty
        // without changing this one.
        final List<Item> shown = new ArrayList<>(items);
        items.clear();
        final Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
        final FrameLayout overlay = new FrameLayout(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                Path path = new Path();
                // With EVEN_ODD, an area inside both the outer rect and one item rect is covered
                // twice and so left unfilled, and the content below shows through. Where two item
                // rects overlap, their shared part is covered three times and is filled again.
                path.setFillType(Path.FillType.EVEN_ODD);
                path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                for (Item item : shown) {
                    path.addRect(item.rect, Path.Direction.CW);
                }
                mask.setStyle(Paint.Style.FILL);
                mask.setColor(getResources().getColor(R.color.highlight_mask));
                canvas.drawPath(path, mask);
                mask.setStyle(Paint.Style.STROKE);
                // The frame is 2 dp wide, turned into pixels by the screen density: 6 px at
                // density 3.
                mask.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
                mask.setColor(getResources().getColor(R.color.highlight_frame));
                for (Item item : shown) {
                    canvas.drawRect(item.rect, mask);
                }
            }
        };
        // A FrameLayout skips onDraw by default; without this the mask never draws.
        overlay.setWillNotDraw(false);
        for (Item item : shown) {
            MarginInfo margin = new MarginInfo();
            // The callback sets the margins. Example: rightMargin 16 pins the decor 16 px from the
            // overlay's right edge; with rightMargin 0 it goes leftMargin px from the left edge.
            item.callback.onPosition(item.rect.left, item.rect.top, item.rect, margin);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | (margin.rightMargin != 0 ? Gravity.RIGHT : Gravity.LEFT);
            // Float margins are cut to whole pixels toward zero, so 12.7 gives 12.
            params.leftMargin = (int) margin.leftMargin;
            params.rightMargin = (int) margin.rightMargin;
            params.topMargin = (int) margin.topMargin;
            // The overlay as parent lets the layout's attributes resolve; the params built here
            // replace its own.
            overlay.addView(LayoutInflater.from(context).inflate(item.decorLayoutId, overlay, false), params);
        }
        // A tap anywhere removes the overlay with all its decor views. The listener makes the
        // overlay clickable, so taps do not reach the views below.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(overlay);
            }
        });

        int[] anchorAt = new int[2], rootAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        root.getLocationInWindow(rootAt);
        // The overlay takes the anchor's current size and offset within the root, so the rects,
        // which are in anchor coordinates, line up on screen. Example: an anchor at window (0,
        // 210) and a root at (0, 0) give margins 0 and 210.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(anchor.getWidth(), anchor.getHeight());
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.leftMargin = anchorAt[0] - rootAt[0];
        params.topMargin = anchorAt[1] - rootAt[1];
        root.addView(overlay, params);
    }

    /**
     * One highlight: its rect already in anchor coordinates, the decor layout to inflate, and the
     * callback that places it.
     */
    private static class Item {
        final RectF rect;
        final int decorLayoutId;
        final OnPositionCallback callback;

        Item(RectF rect, int decorLayoutId, OnPositionCallback callback) {
            this.rect = rect;
            this.decorLayoutId = decorLayoutId;
            this.callback = callback;
        }
    }

    /**
     * Margins of a decor layout in the overlay. A right margin places it from the right edge,
     * otherwise it is placed from the left; the top margin is from the top.
     */
    public static class MarginInfo {
        public float leftMargin;
        public float rightMargin;
        public float topMargin;
    }

    public interface OnPositionCallback {
        /**
         * left and top are rectF's left and top edges in the anchor; set marginInfo to place the
         * decor layout.
         */
        void onPosition(float left, float top, RectF rectF, MarginInfo marginInfo);
    }
}
