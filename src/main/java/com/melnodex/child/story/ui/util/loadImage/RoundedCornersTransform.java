/*
 * A Glide bitmap transformation that first center-crops to the target size through CenterCrop,
 * then redraws the result with rounded corners whose radius is given in dp.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class RoundedCornersTransform extends CenterCrop {

    /**
     * Radius in pixels, kept in a static field that every instance shares.
     */
    private static float radius;

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    public RoundedCornersTransform() {
        // The default radius is 4 dp.
        this(4);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    public RoundedCornersTransform(int radius) {
        // Converts dp to pixels with the system display density; for example, 2 at density 3.0
        // gives 6 px.
        this.radius = radius * Resources.getSystem().getDisplayMetrics().density;
    }

    private static Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }
        // Reuses a pooled bitmap of the same size when one is available, and otherwise allocates a
        // new one. ARGB_8888 keeps an alpha channel for the area outside the corners.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (null == result) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader fills the rounded rectangle with the source pixels, and anti-aliasing smooths
        // the curved edges.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }
}
