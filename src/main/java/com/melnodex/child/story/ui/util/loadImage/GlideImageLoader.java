/*
 * Implements ImageLoader2 on top of Glide. Apart from loadFile, the ImageView methods all lead
 * into the four-argument RequestOptions load. That method checks the view, URL and context, asks
 * Glide for a bitmap, and forwards success or failure to an optional ImageLoadingListener.
 * toRequestOptions turns DuoImageOptions into Glide RequestOptions, and missing options fall back
 * to defaultOptions. Static helpers build RequestOptions with a placeholder, an error image and
 * rounded corners for callers that work with Glide types directly.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melnodex.base.log.AppLog;

import java.io.File;

public class GlideImageLoader implements ImageLoader2 {

    private static final String TAG = "GlideUtils";

    @Override
    public void load(ImageView imageView, String path) {
        // The defaults are the default_story drawable as both placeholder and error image, a 2 dp
        // corner radius, and memory caching left on.
        RequestOptions options = defaultOptions();
        load(imageView, path, options);
    }

    @Override
    public void display(ImageView imageView, String path, DuoImageOptions options) {
        RequestOptions requestOptions = toRequestOptions(options);
        load(imageView, path, requestOptions);
    }

    public static RequestOptions errorOptions(int errorResId) {
        return new RequestOptions().error(errorResId);
    }

    @Override
    public void loadFile(ImageView imageView, String path, DuoImageOptions options) {
        // An empty path returns without touching the view, unlike the URL load, which still shows
        // the placeholder.
        if (imageView == null || TextUtils.isEmpty(path)) {
            return;
        }
        if (!isContextValid(imageView.getContext())) {
            return;
        }
        RequestOptions requestOptions = toRequestOptions(options);
        try {
            // No listener is attached here, so a failure only shows the error drawable, if one is
            // set.
            Glide.with(imageView.getContext()).load(new File(path)).apply(requestOptions).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.warn(TAG, "loadImageF e: " + e);
        }
    }

    /**
     * 构建glide配置
     *
     * @param placeholderId   占位图
     * @param erroredOptions  失败图
     * @param cornerRadius    圆角半径，0：不处理
     * @param skipMemoryCache 是否跳过内存缓存
     */
    private static RequestOptions buildOptions(int placeholderId, int erroredOptions, int cornerRadius, boolean skipMemoryCache) {
        // Placeholder and error are applied only for ids above zero, so 0 or -1 leave them unset.
        // A radius of 0 or less skips the rounding transform.
        RequestOptions requestOptions = new RequestOptions().skipMemoryCache(skipMemoryCache);
        if (placeholderId > 0) {
            requestOptions.placeholder(placeholderId);
        }
        if (erroredOptions > 0) {
            requestOptions.error(erroredOptions);
        }
        if (cornerRadius > 0) {
            requestOptions.transform(new RoundedCornersTransform(cornerRadius));
        }
        return requestOptions;
    }

    @Override
    public void load(ImageView imageView, String path, DuoImageOptions options, ImageLoadingListener listener) {
        RequestOptions requestOptions = toRequestOptions(options);
        load(imageView, path, requestOptions, listener);
    }

    @Override
    public void preload(Context context, final String url, final ImageLoadingListener listener) {
        if (!isContextValid(context)) {
            return;
        }
        // DiskCacheStrategy.DATA keeps the downloaded source data in Glide's disk cache. There is
        // no check on an empty url here.
        Glide.with(context).asBitmap()
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            // A preload has no view, so the listener gets null in its place.
                            listener.onLoadComplete(url, null, resource);
                        }
                        // Returning false leaves Glide's normal handling of the result in place.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadFailed(url, null);
                        }
                        return false;
                    }

                }).preload();

    }

    private RequestOptions toRequestOptions(DuoImageOptions options) {
        // Null options give the same defaults as the two-argument load.
        if (options == null) {
            return defaultOptions();
        }
        RequestOptions requestOptions = new RequestOptions();
        int mPlaceholder = options.getPlaceholderRes();
        if (mPlaceholder > 0) {
            requestOptions.placeholder(mPlaceholder);
        }
        int mError = options.getErrorRes();
        if (mError > 0) {
            requestOptions.error(mError);
        }

        // The memory-cache flag is always set explicitly, in both directions.
        if (options.isSkipMemoryCache()) {
            requestOptions.skipMemoryCache(true);
        } else {
            requestOptions.skipMemoryCache(false);
        }

        // The radius is in dp; RoundedCornersTransform multiplies it by the screen density.
        int cornerRadius = options.getCornerRadius();
        if (cornerRadius > 0) {
            requestOptions.transform(new RoundedCornersTransform(cornerRadius));
        }

        return requestOptions;
    }

    public void load(ImageView imageview, String path, RequestOptions options) {
        load(imageview, path, options, null);
    }

    public void load(final ImageView imageView, final String url, RequestOptions options, final ImageLoadingListener listener) {
        // Defaults are applied first, so the placeholder check below also works for callers that
        // passed null.
        if (options == null) {
            options = defaultOptions();
        }
        // A null view or an empty URL skips Glide. If the view exists it still gets the
        // placeholder, for example default_story under the default options.
        if (imageView == null || TextUtils.isEmpty(url)) {
            if (imageView != null && options != null && options.getPlaceholderId() > 0) {
                imageView.setImageResource(options.getPlaceholderId());
            }
            return;
        }
        // A null context, or an Activity that is finishing or destroyed, stops here before
        // Glide.with is called on it.
        if (!isContextValid(imageView.getContext())) {
            return;
        }
        try {
            // asBitmap makes the listener receive a Bitmap, which is passed to onLoadComplete
            // together with the URL and the view.
            Glide.with(imageView.getContext())
                    .asBitmap()
                    .load(url)
                    .apply(options == null ? defaultOptions() : options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadComplete(url, imageView, resource);
                            }
                            // Returning false lets Glide still put the bitmap into the ImageView
                            // after the listener has run.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadFailed(url, imageView);
                            }
                            return false;
                        }

                    })
                    .into(imageView);
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are printed and logged, and
            // the caller never sees them.
            e.printStackTrace();
            AppLog.warn(TAG, "loadImageF e: " + e);
        }

    }

    public boolean isContextValid(Context context) {
        if (null == context) {
            return false;
        }
        // Only an Activity context is checked further; any other non-null context counts as valid.
        if (context instanceof Activity) {
            boolean destroyed = isActivityDestroyed((Activity) context);
            if (destroyed) {
                return false;
            }

        }
        return true;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // isFinishing is checked on every API level. isDestroyed exists only from JELLY_BEAN_MR1
        // (API 17), so older devices rely on isFinishing alone.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    public static RequestOptions roundedOptions(int resId) {
        // Uses the same id as placeholder and error image, with a 2 dp radius.
        return buildOptions(resId, resId, 2, false);
    }

    public static RequestOptions roundedOptions(int resId, int cornerRadius) {
        return buildOptions(resId, resId, cornerRadius, false);
    }

    public static RequestOptions createOptions(int placeholderId, int erroredOptions, int cornerRadius, boolean skipMemoryCache) {
        return buildOptions(placeholderId, erroredOptions, cornerRadius, skipMemoryCache);
    }

    public static RequestOptions defaultOptions() {
        return buildOptions(DEFAULT_RES, DEFAULT_RES, DEFAUT_CORNER, DEFAULT_SKIP_MEMORY);
    }
}
