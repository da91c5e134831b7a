/*
 * A pull-and-load list that keeps a band of height scrollOverHeight hidden above its top with a
 * negative top padding. onTouchEvent runs a pulling/animating state machine: at the top a downward
 * drag sets the top padding, and on release the padding animates back to minus scrollOverHeight.
 * The inherited scrollTop and firstVisibleItem are re-reported to an outer listener, both from the
 * wrapper scroll listener and from each animation frame. Nothing changes until setScrollOverHeight
 * gives a nonzero height.
 */
package com.melnodex.child.story.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnodex.base.log.AppLog;
import com.melnodex.ui.widget.DuoListView;
import com.melnodex.ui.widget.PullAndLoadListView;

public class UserHomeListView extends PullAndLoadListView {
    private boolean animating = false;
    private static final int DRAG_RATIO = 4;
    private int scrollOverHeight = 0;
    private ValueAnimator animator = null;
    private boolean pulling = false;
    private int startY = 0;
    private int minPullY = 0;
    private DuoListView.OnScrollChangedListener scrollChangedListener;

    public UserHomeListView(Context context) {
        super(context);
        initScrollListener();
    }

    public UserHomeListView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    public UserHomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the release animation runs, every touch is consumed and never reaches the parent
        // list, so the list cannot be scrolled until onAnimationEnd clears the flag.
        if (animating) {
            return true;
        }
        // With no hidden band set, touches go straight to the parent list.
        if (scrollOverHeight == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppLog.warn("lxpmoon", "ACTION_DOWN:" + scrollTop);
                // A pull can begin only when the list is at or past its top (scrollTop <= 0). The
                // edge effect is turned off for the drag and turned back on when the pull ends.
                if (scrollTop <= 0 && !pulling) {
                    pulling = true;
                    startY = (int) event.getY();
                    setOverScrollMode(OVER_SCROLL_NEVER);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final int y = (int) event.getY();
                AppLog.warn("lxpmoon", "ACTION_MOVE:" + scrollTop);
                // Repeated on MOVE so that a drag which started lower in the list becomes a pull
                // once it reaches the top, with startY taken at that moment.
                if (scrollTop <= 0 && !pulling) {
                    pulling = true;
                    startY = (int) event.getY();
                    setOverScrollMode(OVER_SCROLL_NEVER);
                }
                // Moving above startY, or the list leaving its top, ends the pull and restores
                // over-scroll; the empty branch keeps an ongoing pull.
                if (y >= startY && scrollTop <= 0) {
                } else if (pulling) {
                    pulling = false;
                    setOverScrollMode(OVER_SCROLL_ALWAYS);
                }
                if (!pulling || animating) {
                } else if (y > this.minPullY) {
                    // Pull the list down through its top padding, damped by DRAG_RATIO
                    int v = Math.min(this.scrollOverHeight, (y - startY) / DRAG_RATIO);
                    // For example, with scrollOverHeight 120 a drag of 200 px gives 50 px of top
                    // padding, and a drag of 600 px gives 150, capped at 120; the other three
                    // paddings are kept.
                    setPadding(this.getPaddingLeft(), v, this.getPaddingRight(),
                            this.getPaddingBottom());
                }
                break;
            case MotionEvent.ACTION_UP:
                AppLog.warn("lxpmoon", "ACTION_UP:" + scrollTop);
                // Only a release that ends an active pull springs back; other releases just reach
                // the parent.
                if (pulling) {
                    // Property animation needs API 11; on older devices the band is hidden at once
                    // in the else branch.
                    if (Build.VERSION.SDK_INT >= 11) {
                        // Animates from -scrollTop to -scrollOverHeight in 400 ms; each frame sets
                        // the top padding and reports the matching scrollTop to the listener.
                        animator = ValueAnimator.ofInt(-this.scrollTop, scrollOverHeight * (-1));
                        animator.setTarget(this);
                        animator.setDuration(400).start();
                        // Set right after start and cleared only in onAnimationEnd, which also
                        // clears pulling and drops the animator.
                        animating = true;
                        animator
                                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                    @Override
                                    public void onAnimationUpdate(
                                            ValueAnimator animation) {
                                        int currentValue = (Integer) animation
                                                .getAnimatedValue();
                                        // Unlike the drag, each frame also zeroes the left, right
                                        // and bottom padding.
                                        setPadding(0, currentValue, 0, 0);
                                        if (scrollChangedListener != null) {
                                            // scrollTop follows the animation only when an outer
                                            // listener is set, e.g. from 0 up to 120 while the
                                            // padding goes from 0 to -120.
                                            scrollTop = -currentValue;
                                            scrollChangedListener.onScrollChanged(UserHomeListView.this,
                                                    firstVisibleItem, scrollTop, 0, 0);
                                        }
                                    }
                                });
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The end state reports scrollTop as 0 and restores over-scroll,
                                // the same as the no-animation branch.
                                animating = false;
                                setOverScrollMode(OVER_SCROLL_ALWAYS);
                                if (scrollChangedListener != null) {
                                    scrollTop = 0;
                                    scrollChangedListener.onScrollChanged(UserHomeListView.this,
                                            firstVisibleItem, scrollTop, 0, 0);
                                }
                                pulling = false;
                                animator = null;
                            }
                        });

                    } else {
                        // Without animation the band is hidden at once, and the same end state as
                        // onAnimationEnd is applied.
                        UserHomeListView.this.setPadding(this.getPaddingLeft(),
                                scrollOverHeight * (-1), this.getPaddingRight(),
                                this.getPaddingBottom());
                        setOverScrollMode(OVER_SCROLL_ALWAYS);
                        if (scrollChangedListener != null) {
                            scrollTop = 0;
                            scrollChangedListener.onScrollChanged(UserHomeListView.this,
                                    firstVisibleItem, scrollTop, 0, 0);
                        }
                        pulling = false;
                    }
                }
                break;
        }
        // Every event not swallowed during the animation still reaches the parent list, so normal
        // scrolling runs alongside the pull tracking.
        return super.onTouchEvent(event);
    }

    /**
     * Keeps the caller's listener instead of handing it to the parent. The parent holds the
     * wrapper from initScrollListener, which forwards to this one.
     */
    @Override
    public void setOnScrollChangedListener(
            DuoListView.OnScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    /**
     * Hides the band at once with a top padding of minus its height, e.g. 120 gives -120; left,
     * right and bottom padding become 0.
     */
    public void setScrollOverHeight(View headBackView, int scrollOverHeight) {
        this.scrollOverHeight = scrollOverHeight;
        this.setPadding(0, scrollOverHeight * (-1), 0, 0);
    }

    /**
     * Installed through super so the overriding setter cannot replace it; outer listeners only
     * ever receive events relayed by this wrapper.
     */
    private void initScrollListener() {
        super.setOnScrollChangedListener(new DuoListView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(DuoListView listView, int firstVisibleItem,
                                 int top, int dx, int dy) {
                // Real scroll events are dropped during the spring-back, because the animation
                // reports its own values.
                if (!animating) {
                    AppLog.warn("lxpmoon", "onScrollChanged:" + scrollTop);
                    // Clamps scrollTop at minus the band height, e.g. -150 becomes -120 for a
                    // height of 120. The forwarded values are this view's firstVisibleItem and
                    // scrollTop, not the received arguments.
                    if (scrollTop <= -scrollOverHeight) {
                        scrollTop = -scrollOverHeight;
                    }

                    if (scrollChangedListener != null) {
                        scrollChangedListener.onScrollChanged(listView,
                                UserHomeListView.this.firstVisibleItem, scrollTop,
                                dx, dy);
                    }
                }
            }
        });
    }

    /**
     * Stops a running release animation; cancel also delivers onAnimationEnd, so the listener's
     * end state is applied before the fields are cleared here.
     */
    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator.end();
            animator = null;
            animating = false;
        }
    }
}
