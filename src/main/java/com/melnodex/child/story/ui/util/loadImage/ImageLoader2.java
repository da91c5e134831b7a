/*
 * Declares the image-loading operations the UI calls, plus the default values its implementations
 * share.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.content.Context;
import android.widget.ImageView;

import com.melnodex.child.story.R;

public interface ImageLoader2 {
    /**
     * 0 means no local drawable. ImageLoaderManager uses it as the "none" value for icon lookups
     * and for the fallback load.
     */
    int RES_NULL = 0;
    /**
     * Corner radius in dp used by the default and rounded options.
     */
    int DEFAUT_CORNER = 2;
    int DEFAULT_RES = R.drawable.default_story;
    boolean DEFAULT_SKIP_MEMORY = false;

    void load(ImageView imageView, String path);

    void loadFile(ImageView imageView, String path, DuoImageOptions options);

    void load(ImageView imageView, String path, DuoImageOptions options, ImageLoadingListener callback);

    void preload(Context context, String imgUrl, ImageLoadingListener listener);

    void display(ImageView imageView, String path, DuoImageOptions options);

}
