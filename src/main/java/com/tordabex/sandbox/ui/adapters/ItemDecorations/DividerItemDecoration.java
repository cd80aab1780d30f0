/*
 * Reserves space above every row but the first and paints the divider drawable into that space,
 * spanning the list's width inside its padding.
 */
package com.tordabex.sandbox.ui.adapters.ItemDecorations;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable between the rows of a vertical list, at its intrinsic height.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only rows after the first get the gap; a view without an adapter position (-1) gets
        // none, matching the check in onDraw.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = divider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // the first row has no divider above it
            if (parent.getChildAdapterPosition(child) <= 0) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // A row whose top is at 200 px, with no top margin and a 2 px divider, gets the
            // divider drawn from 198 to 200, inside the gap reserved by getItemOffsets.
            int bottom = child.getTop() - params.topMargin;
            divider.setBounds(left, bottom - divider.getIntrinsicHeight(), right, bottom);
            divider.draw(canvas);
        }
    }
}
