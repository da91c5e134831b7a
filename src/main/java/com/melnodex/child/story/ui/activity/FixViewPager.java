/*
 * A ViewPager whose page-change animation length can be scaled. At construction it uses reflection
 * to swap the pager's private mScroller for a DurationScroller built with the pager's own static
 * interpolator. If either field is not found, the exception is ignored and the default scroller
 * stays. Touch handling returns false instead of letting an IllegalArgumentException escape.
 */
package com.melnodex.child.story.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class FixViewPager extends ViewPager{
	private DurationScroller scroller = null;
	
	public FixViewPager(Context context){
		super(context);
		replaceScroller();
	}
	
	public FixViewPager(Context context, AttributeSet attrs){
		super(context, attrs);		
		replaceScroller();
	}
	
	private void replaceScroller(){
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
    		interpolatorField.setAccessible(true);
			
    		scroller = new DurationScroller(getContext(), (Interpolator)interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
		}
	}
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
        	return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
	
	/**
	 * Sets the factor applied to later scrolls; scroller is set only when the reflective swap
	 * succeeded.
	 */
	public void setScrollDurationFactor(double scrollFactor) {
        scroller.setDurationFactor(scrollFactor);
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
        	return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
	
	public class DurationScroller extends Scroller {

        private double durationFactor = 1.0;

        public DurationScroller(Context context) {
            super(context);
        }

        public void setDurationFactor(double durationFactor){
        	this.durationFactor = durationFactor;
        }
        
        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @SuppressLint("NewApi")
		public DurationScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        /**
         * Scales each scroll's duration, e.g. a factor of 2.0 turns 250 ms into 500 ms; the int
         * cast drops fractions.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
        }
    }
}
