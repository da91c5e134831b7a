/*
 * Extends RecyclerView with a pull-down stretch at the top of the list and a running vertical
 * scroll position exposed through getViewScrollY. A scroll listener accumulates dy into scrollY
 * and forwards events to the single listener set through setListener. When scrollOverHeight is
 * non-zero, onTouchEvent turns downward drags at the top into extra top padding. On release a
 * ValueAnimator eases that padding back to zero while reporting the interim positions. While the
 * animator runs, scroll tracking pauses and every touch is consumed.
 */
package com.melnodex.child.story.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DuoRecycleView extends RecyclerView {

    public DuoRecycleView(Context context) {
        super(context);
        initScrollListener();
    }

    public DuoRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public DuoRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    private OnScrollListener listener;
    /**
     * Running total of dy, kept here rather than read from the view. Negative values, down to
     * -scrollOverHeight, mean the list is stretched past its top.
     */
    private int scrollY = 0;
    private int scrollOverHeight = 0;
    private boolean animating = false;


    private ValueAnimator overAnimator = null;
    /**
     * Finger travel is divided by this, so the padding grows at a quarter of the drag distance.
     */
    private static final int DRAG_DIVISOR = 4;
    private boolean pulling = false;
    private int pullStartY = 0;
    private int touchSlop = 0;

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skipped while animating, because the animator itself drives scrollY and notifies
                // the listener.
                if (!animating) {
                    scrollY += dy;
                    // Clamp example: with scrollOverHeight 60, a total of -80 is pinned to -60.
                    if (scrollY <= -scrollOverHeight) {
                        scrollY = -scrollOverHeight;
                    }
                    if (listener != null) {
                        listener.onScrolled(recyclerView, dx, dy);
                    }
                }
            }
        });
    }

    private void cancelAnimator() {
        if (overAnimator != null) {
            overAnimator.cancel();
            overAnimator.end();
            overAnimator = null;
            animating = false;
        }
    }

    public int getViewScrollY() {
        return scrollY;
    }

    // Pulling down at the top stretches the list through its top padding; on release it springs back
    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning true without calling super blocks scrolling and all other touch handling until
        // the spring-back finishes.
        if (animating)
            return true;
        // A height of 0 disables the pull feature entirely.
        if (scrollOverHeight == 0) {
            return super.onTouchEvent(e);
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getViewScrollY() <= 0 && !pulling) {
                    pulling = true;
                    pullStartY = (int) e.getY();
                    // The over-scroll glow is turned off while pulling, so it does not show
                    // alongside the padding stretch.
                    setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) e.getY();
                if (getViewScrollY() <= 0 && !pulling) {
                    pulling = true;
                    pullStartY = (int) e.getY();
                    setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
                }
                // Moving back above the start point, or scrolling away from the top, ends the pull
                // and restores the glow.
                if ((y < pullStartY || getViewScrollY() > 0) && pulling) {
                    pulling = false;
                    setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);
                }
                if (pulling && !animating && y > touchSlop) {
                    // Example: pullStartY 100 and y 300 give (300 - 100) / 4 = 50 px of top
                    // padding. y 500 gives 100, which is then capped at scrollOverHeight.
                    int k = (y - pullStartY) / DRAG_DIVISOR;
                    k = Math.min(scrollOverHeight, k);
                    setPadding(getPaddingLeft(), k, getPaddingRight(), getPaddingBottom());
                }

                break;
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        // Animates from -scrollY to 0 over 400 ms, rewriting the top padding on
                        // every frame.
                        overAnimator = ValueAnimator.ofInt(-scrollY, 0);
                        overAnimator.setTarget(this);
                        Animator anm = overAnimator.setDuration(400);
                        anm.start();
                        animating = true;
                        overAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int v = (Integer) animation.getAnimatedValue();
                                setPadding(getPaddingLeft(), v, getPaddingRight(), getPaddingBottom());
                                if (listener != null) {
                                    // scrollY mirrors the padding only when a listener exists, so
                                    // that listener sees the list moving back to the top.
                                    scrollY = -v;
                                    listener.onScrolled(DuoRecycleView.this, 0, 0);
                                }
                            }
                        });
                        overAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Resets the pull state once the padding has returned, which ends
                                // the period in which touches were consumed.
                                animating = false;
                                setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);
                                if (listener != null) {
                                    scrollY = 0;
                                    listener.onScrolled(DuoRecycleView.this, 0, 0);
                                }
                                pulling = false;
                                overAnimator = null;
                            }
                        });
                    } else {
                        setPadding(getPaddingLeft(), (-scrollOverHeight), getPaddingRight(), getPaddingBottom());
                        setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);
                        if (listener != null) {
                            scrollY = 0;
                            listener.onScrolled(DuoRecycleView.this, 0, 0);
                        }
                        pulling = false;
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Records y as the tracked total, so getViewScrollY reflects explicit scrollTo calls too.
        scrollY = y;
        super.scrollTo(x, y);
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public void setScrollOverHeight(int scrollOverHeight) {
        this.scrollOverHeight = scrollOverHeight;
    }
}
