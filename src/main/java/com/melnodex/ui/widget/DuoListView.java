/*
 * ListView that computes its scroll offset in pixels from the heights of rows it has seen. It
 * installs its own scroll listener to do this, calls the onListScroll hook for subclasses, and
 * passes events on to an optional outside listener.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnodex.ui.utils.ViewUtils;

/**
 * ListView that tracks its scroll offset in pixels (scrollTop, from the heights of the rows seen so
 * far) and reports changes to an OnScrollChangedListener.
 */
public class DuoListView extends ListView {

    public interface OnScrollChangedListener {
        void onScrollChanged(DuoListView listView, int firstVisibleItem, int top, int dx, int dy);
    }

    /**
     * Pixels scrolled from the top of row 0, as worked out by trackScroll.
     */
    protected int scrollTop = 0;
    protected int firstVisibleItem = 0;
    /**
     * Last known height of each adapter position (headers included), filled in as rows come on
     * screen.
     */
    private final SparseIntArray itemHeights = new SparseIntArray();
    private OnScrollChangedListener scrollChangedListener;
    private OnScrollListener extScrollListener;

    public DuoListView(Context context) {
        super(context);
        initScroll();
    }

    public DuoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroll();
    }

    public DuoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroll();
    }

    private void initScroll() {
        // This internal listener does the tracking. Outside code must use setOnExtScrollListener,
        // because a plain setOnScrollListener call would replace it and stop the tracking.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (extScrollListener != null) {
                    extScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // Tracking runs first, so the hook and the outside listener see the updated
                // scrollTop.
                trackScroll(first);
                onListScroll(first, visibleCount, totalCount);
                if (extScrollListener != null) {
                    extScrollListener.onScroll(view, first, visibleCount, totalCount);
                }
            }
        });
    }

    private void trackScroll(int first) {
        View firstChild = getChildAt(0);
        if (firstChild == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            // Records the height of every visible row, keyed by adapter position.
            itemHeights.put(first + i, getChildAt(i).getHeight());
        }
        // The amount of the first row that has scrolled above the top edge.
        int top = -firstChild.getTop();
        for (int i = 0; i < first; i++) {
            // Rows never laid out count as 0. Example: first = 2, heights 100 and 120 and a
            // first-child top of -30 give 30 + 220 = 250.
            top += itemHeights.get(i);
        }
        int dy = top - scrollTop;
        firstVisibleItem = first;
        scrollTop = top;
        // Only vertical change is reported; dx is always 0 and no call is made when dy is 0.
        if (dy != 0 && scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(this, first, top, 0, dy);
        }
    }

    /**
     * Hook for subclasses, called on every scroll event after tracking.
     */
    protected void onListScroll(int first, int visibleCount, int totalCount) {
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    public void setOnExtScrollListener(OnScrollListener listener) {
        this.extScrollListener = listener;
    }

    /**
     * Rebinds the row of the given adapter position if it is on screen.
     */
    public void refreshItem(int position) {
        ListAdapter adapter = getAdapter();
        // ListView wraps the adapter once headers or footers exist, so the caller's adapter is
        // unwrapped first.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ViewUtils.refreshItem(this, (BaseAdapter) adapter, position);
        }
    }
}
