/*
 * A ViewPager whose swipe paging can be turned off at run time with setNoScroll.
 */
package com.melnodex.child.story.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    private boolean noScroll = false;//是否禁止滑动

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, neither intercepting nor handling touches leaves them to the children
        // and stops paging by drag; page changes made from code are not blocked here.
        if (noScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (noScroll) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }

    }


    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
}
