/*
 * Wraps content in a layout that turns a double tap into a floating heart and a like callback,
 * while single taps reach the click listener only after a 200 ms wait. onTouchEvent compares each
 * press with the previous one in lastTapTime. The wrapped click listener waits one interval and
 * fires only if no newer press came and no heart is on screen. Each heart is a new ImageView added
 * at the touch point, scaled in, then faded, grown and moved up before it is removed, with
 * activeLikeCount tracking how many are alive.
 */
package com.melnodex.child.story.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;

import frame.base.core.callback.Callback;

import java.util.Random;

public class LikeLayout extends RelativeLayout {

    /**
     * Milliseconds between two presses for them to count as a double tap, and also the delay
     * before a single click is passed on.
     */
    private final static int DOUBLE_TAP_INTERVAL = 200;
    private Drawable likeDrawable = getResources().getDrawable(R.drawable.icon_like_heart);
    private long lastTapTime = 0;
    private View.OnClickListener clickListener;
    private Callback<Object> likeListener;
    private int activeLikeCount = 0;
    private boolean likeEnabled = true;

    public LikeLayout(Context context) {
        this(context, null);
    }

    public LikeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!likeEnabled) {
            return super.onTouchEvent(event);
        }
        // A press within 200 ms of the previous one spawns a heart and consumes the down without
        // the base class seeing it; lastTapTime is updated in both branches, so a third quick
        // press counts as another double tap. Example: presses at 1000 and 1150 ms give a heart at
        // the second, and the click posted by the first press is dropped because lastTapTime
        // changed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long current = System.currentTimeMillis();
            if (current - lastTapTime < DOUBLE_TAP_INTERVAL) {
                spawnHeart(event.getX(), event.getY());
                if (likeListener != null) {
                    likeListener.call(null, null);
                }
                lastTapTime = current;
                return true;
            }

            lastTapTime = current;
        }

        return super.onTouchEvent(event);
    }

    public void setLikeEnable(boolean enabled) {
        likeEnabled = enabled;
    }

    /**
     * Keeps the listener instead of installing it, so clicks go through the delayed wrapper set up
     * in setupClickListener.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.clickListener = l;
    }


    public void setOnLikeListener(Callback<Object> callback) {
        this.likeListener = callback;
    }

    private void spawnHeart(float x, float y) {
        activeLikeCount++;
        int w = likeDrawable.getIntrinsicWidth();
        int h = likeDrawable.getIntrinsicHeight();

        // The margins put the heart's bottom centre on the touch point, e.g. a 60 by 60 drawable
        // at (200, 300) gets margins 170 and 240.
        RelativeLayout.LayoutParams l = new LayoutParams(w, h);
        l.leftMargin = (int) (x - w / 2);
        l.topMargin = (int) (y - h);

        ImageView heart = new ImageView(getContext());
        // Matrix scale type lets the random tilt apply to the image without rotating the view
        // itself.
        heart.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        matrix.postRotate(randomRotation());
        heart.setImageMatrix(matrix);
        heart.setImageDrawable(likeDrawable);
        heart.setLayoutParams(l);
        addView(heart);

        AnimatorSet enter = createEnterAnimator(heart);
        AnimatorSet exit = createExitAnimator(heart);

        enter.start();
        // Exit starts when enter ends, and the heart is removed and uncounted only after exit
        // ends, about 600 ms after the tap.
        enter.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                exit.start();
            }
        });

        exit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(heart);
                activeLikeCount--;
            }
        });
    }

    private AnimatorSet createEnterAnimator(ImageView heart) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(heart, "scaleX", 1.2f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(heart, "scaleY", 1.2f, 1.0f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(scaleX, scaleY);
        animSet.setDuration(100);
        return animSet;
    }

    private AnimatorSet createExitAnimator(ImageView heart) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(heart, "alpha", 1f, 0.1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(heart, "scaleX", 1.0f, 2.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(heart, "scaleY", 1.0f, 2.0f);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(heart, "translationY", 0.0f, -150.0f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(alpha, scaleX, scaleY, translateY);
        animSet.setDuration(500);
        return animSet;
    }

    /**
     * nextInt(20) gives 0 to 19, so the tilt is -10 to 9 degrees.
     */
    private float randomRotation() {
        Random random = new Random();
        return random.nextInt(20) - 10;
    }


    private void setupClickListener() {
        // Lets hearts that grow or rise past their own bounds still be drawn.
        setClipChildren(false);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (clickListener == null) {
                    return;
                }
                // Clicks made while any heart is still animating are dropped; otherwise the click
                // is held one interval and fired only if no press came meanwhile and still no
                // heart is active.
                if (activeLikeCount == 0) {
                    final long time = lastTapTime;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (clickListener != null && time == lastTapTime && activeLikeCount == 0) {
                                clickListener.onClick(v);
                            }
                        }
                    }, DOUBLE_TAP_INTERVAL);
                }
            }
        });
    }
}
