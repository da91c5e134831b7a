/*
 * Turns the framework SeekBar on its side. Width and height are swapped wherever the base class
 * measures or lays out, and the canvas is rotated before drawing. Touches go to its own handler
 * rather than the base one, so it maps the vertical position to progress and calls the listener
 * itself.
 */
package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the bottom is 0, the top is getMax(). Drags reach the listener as
 * changes from the user.
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * Kept here and not handed to the base class, so the base class never fires callbacks of its
     * own. Every callback comes from onTouchEvent and trackTouch.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped so the base class lays its track out along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as if lying on its side, then swaps the result so the reported size is upright.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The rotation turns the horizontal track upright, and the translation by the height moves
        // it back into view, so the start of the track ends up at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // super is deliberately not called; see the listener field.
        listener = l;
    }

    /**
     * Sets the progress and moves the thumb, which the rotated bar doesn't do by itself.
     */
    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        // Replaying a size change with the current width and height makes the base class place the
        // thumb again for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero height would otherwise divide by zero in trackTouch.
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            // A cancelled gesture ends tracking without changing progress.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    private void trackTouch(MotionEvent event) {
        // The y value is measured from the top, so it is inverted. With max 100, height 400 and y
        // = 100: 100 - 25 = 75. A touch dragged above or below the bar is clamped to the range 0
        // to max.
        int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
        progress = Math.max(0, Math.min(getMax(), progress));
        setProgressAndThumb(progress);
        if (listener != null) {
            listener.onProgressChanged(this, progress, true);
        }
    }
}
