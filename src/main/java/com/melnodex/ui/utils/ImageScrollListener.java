/*
 * Pauses the ImageLoader singleton while a list scrolls and resumes it when scrolling stops, then
 * forwards every scroll event to an optional wrapped listener. The two flags choose whether touch
 * scrolling and flinging pause loading. Each shorter constructor passes true for flags it omits
 * and null for an omitted listener through to the three-argument one.
 */
package com.melnodex.ui.utils;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageScrollListener implements AbsListView.OnScrollListener {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private final boolean pauseOnTouchScroll;
    private final boolean pauseOnFling;
    private final AbsListView.OnScrollListener scrollListener;

    public ImageScrollListener() {
        this(true, true);
    }

    public ImageScrollListener(AbsListView.OnScrollListener scrollListener) {
        this(true, true, scrollListener);
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.imageLoader != null) {
            // 0, 1 and 2 are AbsListView's idle, touch-scroll and fling states; idle resumes
            // regardless of the flags, so loading restarts once the list settles.
            switch (scrollState) {
                case 0:
                    this.imageLoader.resume();
                    break;
                case 1:
                    if (pauseOnTouchScroll) {
                        this.imageLoader.pause();
                    }
                    break;
                case 2:
                    if (pauseOnFling) {
                        this.imageLoader.pause();
                    }
                    break;
            }
        }
        // Forwarded after the loader is paused or resumed, and also when no loader is set.
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public ImageScrollListener(boolean pauseOnTouchScroll, boolean pauseOnFling) {
        this(pauseOnTouchScroll, pauseOnFling, null);
    }

    public ImageScrollListener(boolean pauseOnTouchScroll, boolean pauseOnFling, AbsListView.OnScrollListener scrollListener) {
        this.pauseOnTouchScroll = pauseOnTouchScroll;
        this.pauseOnFling = pauseOnFling;
        this.scrollListener = scrollListener;
    }


}
