/*
 * A ViewPager whose page-change animation runs through SpeedScroller, installed by replacing the
 * parent's private scroller via reflection. The touch overrides refuse events when there is
 * nothing to page. They also turn an IndexOutOfBoundsException from the parent into a plain false.
 * setDurationn adjusts the scroller's minimum duration.
 */
package com.melnodex.child.story.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.melnodex.base.log.AppLog;

import java.lang.reflect.Field;

public class ScrollerViewPager extends ViewPager {

    public ScrollerViewPager(Context context) {
        super(context);
        initScroller();
    }

    public ScrollerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();

    }

    // Replaces ViewPager's private scroller so the page switch duration can be controlled
    private void initScroller() {
        try {
            // Relies on the parent's private field names. If the lookup or assignment throws, the
            // exception is swallowed and the default scroller stays in use.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field sInterpolator = ViewPager.class
                    .getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);
            // Reuses the parent's own static interpolator, so only the timing changes, not the
            // easing curve.
            speedScroller = new SpeedScroller(getContext(),
                    (Interpolator) sInterpolator.get(null));
            mScroller.set(this, speedScroller);

        } catch (Exception e) {
        }
    }

    /**
     * This null initializer runs before the constructor body, so it does not overwrite the
     * assignment made in initScroller.
     */
    private SpeedScroller speedScroller = null;

    public class SpeedScroller extends Scroller {
        private int duration = 1000;

        public SpeedScroller(Context context) {
            super(context);
        }

        public SpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @SuppressLint("NewApi")
        public SpeedScroller(Context context, Interpolator interpolator,
                             boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        // Uses at least the configured duration, or twice the requested one if longer
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int iduration) {
            AppLog.warn("TAG_VIEWPAGER", "duration: " + iduration);
            // Example: with the default 1000 ms, a request of 300 gives max(1000, 600) = 1000 ms,
            // and a request of 700 gives 1400 ms.
            super.startScroll(startX, startY, dx, dy, Math.max(this.duration, iduration * 2));
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        try {
            // With no adapter or no pages there is nothing to drag, so the event is declined
            // instead of reaching the parent.
            if (getAdapter() == null || getAdapter().getCount() == 0) {
                return false;
            }
            // Item 0 with no children means the pages are not laid out yet, so the event is
            // declined.
            if (getCurrentItem() == 0 && getChildCount() == 0) {
                return false;
            }
            return super.onInterceptTouchEvent(arg0);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (getAdapter() == null || getAdapter().getCount() == 0) {
                return false;
            }
            if (getCurrentItem() == 0 && getChildCount() == 0) {
                return false;
            }
            return super.onTouchEvent(ev);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    public void setDurationn(int t) {
        // Sets the minimum duration applied to later page scrolls.
        speedScroller.setDuration(t);
    }
}
