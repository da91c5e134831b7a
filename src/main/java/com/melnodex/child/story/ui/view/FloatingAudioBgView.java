/*
 * Draws a round floating audio badge: an optional icon bitmap stretched over the whole view, with
 * a progress arc drawn on top that starts at the top (270°) and sweeps clockwise in proportion to
 * progress. onSizeChanged computes the arc and icon bounds from the view width, and setProg sets
 * the sweep and redraws.
 */
package com.melnodex.child.story.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.util.DensityUtil;

public class FloatingAudioBgView extends View {
    private Bitmap icon;
    private Paint bitmapPaint;
    private Rect iconSrcRect;

    private Paint ringPaint;
    /**
     * The stroke width defaults to 1dp, and half of it is subtracted from the arc inset.
     */
    private int viewSize, progressWidth = DensityUtil.dip2px(1f);
    private RectF iconDstRect, arcBounds;
    private boolean hideIcon = false;// 是否不画图标

    private float progressSweep = 0f;

    public FloatingAudioBgView(Context context) {
        super(context);
        initPaints();
    }

    public FloatingAudioBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FloatingAudioBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_playing_float);
        iconSrcRect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        iconDstRect = new RectF();

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(getResources().getColor(R.color.playing_audio_color));
        ringPaint.setStrokeWidth(progressWidth);
        ringPaint.setStyle(Paint.Style.STROKE);

        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hideIcon) {
            canvas.drawBitmap(icon, iconSrcRect, iconDstRect, bitmapPaint);
        }
        float startAngle = 270f,
                sweepAngle = progressSweep;

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, ringPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewSize = w;
        // The inset is 5/32 of the width minus half the stroke, or 3/32 when the icon is hidden;
        // for width 64 and stroke 2 the margin is 10 - 1 = 9, so the arc box spans 9 to 55.
        int margin = viewSize * 5 / 32 - progressWidth / 2;
        if (hideIcon) {
            margin = viewSize * 3 / 32 - progressWidth / 2;
        }
        arcBounds.set(margin, margin, viewSize - margin, viewSize - margin);
        iconDstRect.set(0, 0, viewSize, viewSize);
    }

    public void setProg(long tot, long prog) {
        if (tot <= 0) {
            return;
        }
        // The multiplication happens before the division in long arithmetic, so tot 3 and prog 1
        // give 120 rather than 0, truncated to whole degrees.
        progressSweep = 360 * prog / tot;
        invalidate();
    }

    public void setProgWidth(int stroke) {
        // This changes only the paint; arcBounds keeps its old inset until the next onSizeChanged,
        // and no redraw is requested.
        progressWidth = stroke;
        if (ringPaint != null) {
            ringPaint.setStrokeWidth(progressWidth);
        }
    }

    public void setHideIcon(boolean hide) {
        // The new value is applied to the margin only at the next onSizeChanged and to the icon at
        // the next draw; nothing is invalidated here.
        hideIcon = hide;
    }
}
