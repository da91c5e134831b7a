/*
 * Image cropper built on an ImageView with a MATRIX scale type. layoutCrop fits the frame to the
 * view and sets a starting matrix. Zoom, rotate and drag then change that same matrix around the
 * frame, and getCropImage replays it onto an output bitmap. The mask, the frame and the hint are
 * drawn in onDraw after the image.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * Shows an image under a centred crop frame with the aspect of the output size. The image is
 * dragged by touch, zoomed and rotated around the frame centre, and getCropImage renders what the
 * frame covers at the output size as JPEG bytes.
 */
public class CropImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final RectF cropRect = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * outWidth and outHeight set the frame's aspect and the output size. bmpWidth and bmpHeight
     * are used only for the starting fit.
     */
    private int outWidth, outHeight, bmpWidth, bmpHeight;
    private String errorHint;
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // MATRIX makes ImageView draw with the matrix set through setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        hintPaint.setColor(Color.WHITE);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCropAndBmpSize(int outWidth, int outHeight, int bmpWidth, int bmpHeight) {
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.bmpWidth = bmpWidth;
        this.bmpHeight = bmpHeight;
        // Does nothing until the view has a size; onSizeChanged then runs it again.
        layoutCrop();
    }

    public void setErrorHint(String hint) {
        errorHint = hint;
        invalidate();
    }

    public void setImageZoom(boolean zoomOut) {
        float factor = zoomOut ? 0.9f : 1.1f;
        // Scaling about the frame centre keeps the point under the centre fixed. Each call changes
        // the size by 10%.
        matrix.postScale(factor, factor, cropRect.centerX(), cropRect.centerY());
        setImageMatrix(matrix);
    }

    public void setImageRotate(boolean left) {
        // Quarter turns are made about the frame centre, so the image stays under the frame.
        matrix.postRotate(left ? -90 : 90, cropRect.centerX(), cropRect.centerY());
        setImageMatrix(matrix);
    }

    /**
     * Null when there is no image or no frame yet.
     */
    public byte[] getCropImage() {
        Drawable drawable = getDrawable();
        // An empty cropRect means layoutCrop hasn't run with a size and output dimensions yet.
        if (drawable == null || cropRect.isEmpty() || outWidth <= 0 || outHeight <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The frame has the output aspect, so one factor maps both of its sides onto the output. A
        // 900-pixel-wide frame with outWidth 400 gives 0.444.
        float scale = outWidth / cropRect.width();
        canvas.scale(scale, scale);
        // Applied in reverse order to each point: the image matrix puts it in view coordinates,
        // the translation makes the frame's top-left the origin, and the scale fits the frame to
        // the output.
        canvas.translate(-cropRect.left, -cropRect.top);
        canvas.concat(matrix);
        drawable.draw(canvas);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG at quality 90. The bitmap is recycled once its bytes have been written to the
        // stream.
        out.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        out.recycle();
        return bos.toByteArray();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Laying out again on each size change also resets the matrix, so any drag, zoom or
        // rotation is lost.
        layoutCrop();
    }

    // The frame takes 90% of the view at the output aspect; the image starts centred, just covering it.
    private void layoutCrop() {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0 || outWidth <= 0 || outHeight <= 0) {
            return;
        }
        // Example: a 1000x800 view with 400x300 output gives s = min(2.25, 2.4) = 2.25. That makes
        // a 900x675 frame from (50, 62.5) to (950, 737.5).
        float s = Math.min(w * 0.9f / outWidth, h * 0.9f / outHeight);
        float cw = outWidth * s, ch = outHeight * s;
        cropRect.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        if (bmpWidth > 0 && bmpHeight > 0) {
            // The larger ratio makes the image cover the frame. A 2000x1000 bitmap takes max(0.45,
            // 0.675) = 0.675 and becomes 1350x675.
            float scale = Math.max(cw / bmpWidth, ch / bmpHeight);
            matrix.setScale(scale, scale);
            // Centres the scaled image on the frame. In the example it is moved to (-175, 62.5).
            matrix.postTranslate(cropRect.centerX() - bmpWidth * scale / 2,
                    cropRect.centerY() - bmpHeight * scale / 2);
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Returning true on down is what brings the following move events here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves by the change since the last event, in view coordinates. lastX and lastY
                // are then updated so the next move is relative to this one.
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                setImageMatrix(matrix);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            if (errorHint != null) {
                // With no image, only the hint is shown, centred horizontally with its baseline at
                // mid-height.
                canvas.drawText(errorHint, getWidth() / 2f, getHeight() / 2f, hintPaint);
            }
            return;
        }
        if (cropRect.isEmpty()) {
            return;
        }
        int w = getWidth(), h = getHeight();
        // Four rects that don't overlap shade everything outside the frame. The top and bottom
        // ones span the full width, and the side ones run only between them.
        canvas.drawRect(0, 0, w, cropRect.top, maskPaint);
        canvas.drawRect(0, cropRect.bottom, w, h, maskPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, w, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect, framePaint);
    }
}
