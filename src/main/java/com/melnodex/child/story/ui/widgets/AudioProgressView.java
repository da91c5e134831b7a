/*
 * Draws a square playback control: a pause icon when idle, or a play icon with a clockwise
 * progress arc starting at twelve o'clock. setProgress stores the position and also switches to
 * the playing state. Redraws are requested with postInvalidate. onMeasure fixes the size and the
 * two rectangles that onDraw uses.
 */
package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.util.DensityUtil;

public class AudioProgressView extends View {
    public static final int STATE_PLAY = 1;
    public static final int STATE_PAUSE = 2;

    public AudioProgressView(@NonNull Context context) {
        super(context);
        initResources();
    }

    public AudioProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public AudioProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private RectF outerRect;
    private RectF arcRect;

    private Bitmap playBitmap;
    private Bitmap pauseBitmap;

    /**
     * Starts at -1, which onDraw treats like pause, because only STATE_PLAY draws the arc.
     */
    private int state = -1;
    private int progress = 0;
    /**
     * Defaults to 1, and setDuration rejects values of zero or less, so the division in onDraw
     * never divides by zero.
     */
    private int duration = 1;

    private Paint paint;

    private void initResources() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#5ed0dc"));
        paint.setStyle(Paint.Style.STROKE);

        outerRect = new RectF();
        arcRect = new RectF();

        playBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_audio_play);
        pauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_audio_pause);
    }

    public int getProgress() {
        return this.progress;
    }

    public int getState() {
        return this.state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_PLAY) {
            canvas.drawBitmap(playBitmap, null, outerRect, null);
            // This is integer arithmetic. Progress 30 of duration 120 gives 10800 / 120 = 90
            // degrees, a quarter circle. Any fraction is dropped before the float conversion.
            float angle = 360 * progress / duration;
            canvas.drawArc(arcRect, -90, angle, false, paint);
        } else {
            canvas.drawBitmap(pauseBitmap, null, outerRect, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int value = Math.min(width, height);
        // Uses the smaller measured side for both dimensions, so the view is always square.
        setMeasuredDimension(value, value);

        int strokeWidth = DensityUtil.dip2px(getContext(), 2.0F);
        paint.setStrokeWidth(strokeWidth);
        outerRect.set(0, 0, value, value);

        // Inset the arc by half the stroke so it is not clipped
        int padding = strokeWidth / 2;
        // With a 6 px stroke the arc rectangle runs from 3 to value - 3 on each axis.
        arcRect.set(padding, padding, value - padding, value - padding);
    }

    public void setDuration(int duration) {
        if (duration <= 0) return;
        this.duration = duration;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        setState(STATE_PLAY);
        // postInvalidate lets progress updates arrive from a non-UI thread.
        postInvalidate();
    }

    public void setState(int state) {
        // Ignores a repeated state to avoid redundant redraws.
        if (this.state == state) return;
        this.state = state;
        postInvalidate();
    }
}
