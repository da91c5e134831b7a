/*
 * Keeps its own vertical offset in scrollY and feeds a pull-to-stretch gesture plus load-more to
 * outer listeners. Real scroll deltas add to scrollY. A drag at the top sets scrollY negative, and
 * release animates it back to 0; each change is reported to scrollListener, which can read it
 * through getViewScrollY. The content itself is not moved by the pull. The same scroll callback
 * calls onLoadMore when the last item becomes visible, guarded by hasMore and loadingMore, which
 * setHasMore and finishLoadMore reset.
 */
package com.melnodex.child.story.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnodex.ui.widget.PullAndLoadListView;

/**
 * 用户主页列表：下拉时的越界回弹，以及滑到底部时加载更多
 */
public class UserHomeRecycleView extends RecyclerView {
    public static int LIST_STATE_MORE = 1;
    /**
     * One shifted left by one gives 2, so the three states are 1, 2 and 3.
     */
    public static int LIST_STATE_LOADING = LIST_STATE_MORE << 1;
    public static int LIST_STATE_NO_MORE = 3;

    /**
     * Set when onLoadMore fires from scrolling and cleared only by finishLoadMore or setHasMore,
     * so scrolling starts at most one request at a time.
     */
    private boolean loadingMore = false;
    private boolean hasMore = false;
    private PullAndLoadListView.OnLoadMoreListener loadMoreListener;
    private View footerView;
    /**
     * Running sum of the dy values from onScrolled rather than a value read from the view; it goes
     * negative only during a pull, down to minus scrollOverHeight.
     */
    private int scrollY = 0;
    private int scrollOverHeight = 0;
    private boolean animating = false;
    private ValueAnimator animator = null;
    private boolean pulling = false;
    private static final int DRAG_RATIO = 4;
    private int startY = 0;
    private int minPullY = 0;
    /**
     * Receives real deltas from onScrolled, plus calls with 0, 0 whenever a pull or its animation
     * changes scrollY.
     */
    private RecyclerView.OnScrollListener scrollListener;

    public UserHomeRecycleView(Context context) {
        super(context);
        initScrollListener();
    }

    public UserHomeRecycleView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);

        initScrollListener();
    }

    public UserHomeRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    private void initScrollListener() {

        // Tracks the scroll offset and triggers load more at the end of the list.
        addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // During the spring-back the animation owns scrollY, so real deltas are neither
                // added nor forwarded; the load-more check below still runs.
                if (!animating) {
                    scrollY += dy;
                    if (scrollY <= -scrollOverHeight) {
                        scrollY = -scrollOverHeight;
                    }
                    if (scrollListener != null) {
                        scrollListener.onScrolled(recyclerView, dx, dy);
                    }
                }

                if (!hasMore || loadMoreListener == null || loadingMore) {// 已经在加载更多
                    return;
                }
                // Both a layout manager and an adapter are needed to compare the last visible
                // position with the item count.
                LayoutManager manager = getLayoutManager();
                if (manager == null) {
                    return;
                }

                Adapter adapter = getAdapter();
                if (adapter == null) {
                    return;
                }

                // 目前有两种,LinearLayoutManager 和 StaggeredGridLayoutManager
                if (manager instanceof LinearLayoutManager) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) manager)
                            .findLastVisibleItemPosition();
                    // For example, with 20 items loading starts once position 19 is visible; a
                    // list of 0 or 1 items never triggers it.
                    if (adapter.getItemCount() > 1
                            && lastVisibleItemPosition >= adapter.getItemCount() - 1) {
                        loadingMore = true;
                        loadMoreListener.onLoadMore();
                    }
                }

                if (manager instanceof StaggeredGridLayoutManager) {
                    int last_index = 0;
                    // Sized for two spans, matching the two-column check below.
                    int[] last_positions = new int[2];
                    ((StaggeredGridLayoutManager) manager)
                            .findLastVisibleItemPositions(last_positions);
                    // 取第二列的位置（为 0 时取第一列），用来判断是否需要加载
                    if (last_positions[1] != 0) {
                        // For example, last positions {18, 19} with 20 items give last_index 20,
                        // which reaches the count and triggers loading; when the second value is
                        // 0, the first one plus one is used.
                        last_positions[1] += 1;
                        last_index = last_positions[1];
                    } else
                        last_index = ++last_positions[0];
                    // The listener is called when a scroll event reaches the end while hasMore is
                    // true and loadingMore is false; loadingMore then blocks repeats until cleared.
                    if (last_index >= adapter.getItemCount()) {
                        loadingMore = true;
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Stops a running release animation; cancel also delivers onAnimationEnd, so that end state is
     * applied before the fields are cleared here.
     */
    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator.end();
            animator = null;
            animating = false;
        }
    }

    public void finishLoadMore() {
        loadingMore = false;
        // footerView is never assigned here, so it is only shown when it has been set.
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls the listener directly, without checking or setting loadingMore, so it works even while
     * a scroll-triggered load is pending.
     */
    public void loadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Returns the tracked offset, the value outer listeners read after each onScrolled call.
     */
    public int getViewScrollY() {
        return this.scrollY;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches are swallowed until the spring-back ends, so the list cannot scroll
        // mid-animation.
        if (animating) {
            return true;
        }
        // With a height of 0 the pull is disabled and touches go straight to RecyclerView.
        if (scrollOverHeight == 0) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull starts only when the tracked offset is at or above 0, i.e. at the top of
                // the list or already pulled.
                if ((getViewScrollY()) <= 0 && !pulling) {
                    pulling = true;
                    startY = (int) event.getY();
                    setOverScrollMode(OVER_SCROLL_NEVER);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final int y = (int) event.getY();
                if ((getViewScrollY()) <= 0 && !pulling) {
                    pulling = true;
                    startY = (int) event.getY();
                    setOverScrollMode(OVER_SCROLL_NEVER);
                }
                // Moving above startY, or scrolling away from the top, ends the pull and restores
                // the edge effect.
                if (y >= startY && (getViewScrollY()) <= 0) {
                } else if (pulling) {
                    pulling = false;
                    setOverScrollMode(OVER_SCROLL_ALWAYS);
                }
                if (!pulling || animating) {
                } else if (y > this.minPullY) {
                    // For example, with height 120 a 200 px drag gives 50, so scrollY becomes -50;
                    // a 600 px drag is capped at -120.
                    int v = Math.min(this.scrollOverHeight, (y - startY) / DRAG_RATIO);
                    scrollY = -v;
                    if (scrollListener != null)
                        scrollListener.onScrolled(UserHomeRecycleView.this, 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        // Animates the positive pulled amount back to 0, e.g. 50 to 0 over 400 ms,
                        // with scrollY following as its negative. Unlike the list view, it returns
                        // to 0 rather than to a hidden height.
                        animator = ValueAnimator.ofInt(-this.scrollY, 0);
                        animator.setTarget(this);
                        animator.setDuration(400).start();
                        animating = true;
                        animator
                                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(
                                            ValueAnimator animation) {
                                        int currentValue = (Integer) animation
                                                .getAnimatedValue();
                                        scrollY = -currentValue;
                                        if (scrollListener != null)
                                            scrollListener.onScrolled(UserHomeRecycleView.this, 0, 0);
                                    }
                                });
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The end state zeroes scrollY and reports it once more, so the
                                // listener sees the final offset.
                                animating = false;
                                setOverScrollMode(OVER_SCROLL_ALWAYS);
                                scrollY = 0;
                                if (scrollListener != null)
                                    scrollListener.onScrolled(UserHomeRecycleView.this, 0, 0);
                                pulling = false;
                                animator = null;
                            }
                        });

                    } else {
                        // Without animation the offset snaps straight to 0 with the same end
                        // state.
                        setOverScrollMode(OVER_SCROLL_ALWAYS);
                        scrollY = 0;
                        if (scrollListener != null)
                            scrollListener.onScrolled(UserHomeRecycleView.this, 0, 0);
                        pulling = false;
                    }
                }
                break;
        }
        // Events not swallowed during the animation still reach RecyclerView, so real scrolling
        // and the pull tracking run together.
        return super.onTouchEvent(event);
    }

    /**
     * Replaces any earlier listener. This single slot is separate from the listeners RecyclerView
     * keeps for addOnScrollListener.
     */
    public void setListener(RecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnLoadMoreListener(PullAndLoadListView.OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Only enables the pull handling and the clamp; unlike the list view, no padding is changed.
     */
    public void setScrollOverHeight(int scrollOverHeight) {
        this.scrollOverHeight = scrollOverHeight;
    }

    /**
     * Also clears loadingMore, so calling it after a page arrives allows the next load; the state
     * passed on is 1 or 3.
     */
    public void setHasMore(boolean has) {
        loadingMore = false;
        hasMore = has;
        setLoadState(hasMore ? LIST_STATE_MORE : LIST_STATE_NO_MORE);
    }

    /**
     * Receives LIST_STATE_MORE or LIST_STATE_NO_MORE from setHasMore; being protected, a subclass
     * can react to it.
     */
    protected void setLoadState(int state) {

    }
}
