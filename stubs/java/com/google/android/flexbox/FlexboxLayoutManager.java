// Stand-in for flexbox (com.google.android.flexbox), which no registry serves for the support RecyclerView: lays items out left to right in wrapping rows.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Lays out every item at once (short lists), without scrolling; rows always start at the left. */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int flexWrap;
    private int alignItems;

    /**
     * The library's constructor starts with FlexWrap.WRAP and AlignItems.STRETCH, while this one
     * leaves both at 0, so rows don't wrap until setFlexWrap(FlexWrap.WRAP) is called.
     */
    public FlexboxLayoutManager(Context context) {
    }

    /** Only JustifyContent.FLEX_START is laid out. */
    public void setJustifyContent(int justifyContent) {
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int x = getPaddingLeft();
        int rowHeight = 0;
        List<View> row = new ArrayList<>();
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            if (flexWrap == FlexWrap.WRAP && !row.isEmpty() && x + w > right) {
                layoutRow(row, top, rowHeight);
                top += rowHeight;
                x = getPaddingLeft();
                rowHeight = 0;
                row.clear();
            }
            row.add(child);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        layoutRow(row, top, rowHeight);
    }

    private void layoutRow(List<View> row, int top, int rowHeight) {
        int x = getPaddingLeft();
        for (View child : row) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            int t = top + lp.topMargin;
            if (alignItems == AlignItems.CENTER) {
                // Any alignItems other than CENTER places items at the row's top here, so the
                // library's STRETCH, FLEX_END and BASELINE all act as FLEX_START.
                t += (rowHeight - h - lp.topMargin - lp.bottomMargin) / 2;
            }
            layoutDecorated(child, x + lp.leftMargin, t, x + lp.leftMargin + w, t + h);
            x += w + lp.leftMargin + lp.rightMargin;
        }
    }
}
