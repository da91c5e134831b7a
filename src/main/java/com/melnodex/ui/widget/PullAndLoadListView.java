/*
 * Adds a load-more footer to DuoListView. When the last row is reached during a scroll, the load
 * listener fires. The loadingMore flag allows one call per batch, and setHasMore (or its aliases)
 * clears it and shows or hides the footer.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * DuoListView with a "loading more" footer: while more data exists, reaching the last row calls
 * OnLoadMoreListener once, until the next setHasMore.
 */
public class PullAndLoadListView extends DuoListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    private boolean hasMore = false;
    /**
     * Set when the listener fires, and cleared only by setHasMore, so a scroll can't fire a second
     * load while one is pending.
     */
    private boolean loadingMore = false;
    private LinearLayout footerContent;

    public PullAndLoadListView(Context context) {
        super(context);
        initFooter();
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter();
    }

    public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter();
    }

    // The content sits in a wrapper so that hiding it leaves a footer row of zero height.
    private void initFooter() {
        Context context = getContext();
        // Ten dp of padding, used above and below the footer and between the spinner and the text.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setPadding(0, pad, 0, pad);
        footerContent.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText("正在加载...");
        text.setPadding(pad, 0, 0, 0);
        footerContent.addView(text);
        // Only the inner content is hidden, so the footer row remains in the list with zero
        // height.
        footerContent.setVisibility(GONE);
        FrameLayout footer = new FrameLayout(context);
        footer.addView(footerContent, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // isSelectable false keeps the footer out of selection and item clicks.
        addFooterView(footer, null, false);
    }

    @Override
    protected void onListScroll(int first, int visibleCount, int totalCount) {
        // totalCount includes the footer row, so the check passes once the footer is visible.
        // Example: 20 rows plus the footer give 21; with first 15 and 6 visible, 21 >= 21 triggers
        // a load.
        if (hasMore && !loadingMore && loadMoreListener != null && totalCount > 0
                && first + visibleCount >= totalCount) {
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Clearing the flag permits the next load. Passing false also hides the footer and stops
        // further loads.
        loadingMore = false;
        footerContent.setVisibility(hasMore ? VISIBLE : GONE);
    }

    /**
     * Alias of setHasMore.
     */
    public void setLoadMoreEnabled(boolean hasMore) {
        setHasMore(hasMore);
    }

    public void onLoadFinished(boolean hasMore) {
        setHasMore(hasMore);
    }

    /**
     * There is no pull-to-refresh header; every caller turns refreshing off.
     */
    public void setRefreshable(boolean refreshable) {
    }

    public void updateItem(int position) {
        refreshItem(position);
    }

    public void onDataPositionChanged(int position) {
        refreshItem(position);
    }
}
