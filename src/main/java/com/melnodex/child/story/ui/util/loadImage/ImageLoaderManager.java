/*
 * Provides one shared ImageLoader2 that forwards every interface call to an inner loader. That
 * loader is a GlideImageLoader unless setLoader swaps it. Static helpers build rounded
 * DuoImageOptions and choose a local collection icon, and loadWithFallback shows such an icon
 * instead of a remote image when one applies.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

public class ImageLoaderManager implements ImageLoader2 {

    private ImageLoader2 loader;

    /**
     * The instance is created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    private static final int TYPE_PRIMARY = 1;
    private static final int TYPE_SECONDARY = 2;

    private int loaderType = TYPE_SECONDARY;

    private ImageLoaderManager() {
        if (loaderType == TYPE_PRIMARY) {
            loader = new GlideImageLoader();
        } else {
            loader = new GlideImageLoader();
        }
    }

    @Override
    public void display(ImageView imageView, String path, DuoImageOptions options) {
        loader.display(imageView, path, options);
    }

    /**
     * Null is ignored, so the delegate is never null after construction.
     */
    public void setLoader(ImageLoader2 loader) {
        if (loader != null) {
            this.loader = loader;
        }
    }

    @Override
    public void load(ImageView imageView, String path) {
        loader.load(imageView, path);
    }

    public void load4(ImageView imageView, String path) {
        load(imageView, path);
    }

    @Override
    public void loadFile(ImageView imageView, String path, DuoImageOptions options) {
        loader.loadFile(imageView, path, options);
    }

    @Override
    public void load(ImageView imageView, String path, DuoImageOptions options, ImageLoadingListener listener) {
        loader.load(imageView, path, options, listener);
    }

    @Override
    public void preload(Context context, String imgUrl, ImageLoadingListener listener) {
        loader.preload(context, imgUrl, listener);
    }

    public static DuoImageOptions roundedOptions(int placeResId) {
        return roundedOptions(placeResId, DEFAUT_CORNER);
    }

    /**
     * A placeholder of 0 or less stays at the builder's -1, which GlideImageLoader treats as none.
     * The radius is always set, and 0 turns rounding off.
     */
    public static DuoImageOptions roundedOptions(int placeResId, int mCornerRadius) {
        DuoImageOptions.Builder builder = new DuoImageOptions.Builder();
        if (placeResId > 0) {
            builder.setPlaceholderRes(placeResId);
        }
        builder.setCornerRadius(mCornerRadius);
        return builder.build();
    }

    /**
     * A nonzero local id is shown directly and the URL is ignored; otherwise the URL loads with
     * the default options. imageView must not be null when a local id is given.
     */
    public void loadWithFallback(int localResId, ImageView imageView, String url) {
        if (localResId != RES_NULL) {
            imageView.setImageResource(localResId);
        } else {
            loader.load(imageView, url);
        }
    }

    /**
     * cbean must be non-null. When isTextWrapped is true, the string mParentId is compared with
     * "29" and "27"; otherwise the number mRid is compared with 29 and 27. Any other value returns
     * RES_NULL, so for example mRid 30 gives 0.
     */
    public static int getCollectIcon(CommonBean cbean, boolean isTextWrapped) {
        if (isTextWrapped) {
            if (TextUtils.equals(cbean.mParentId, "29")) {
                return R.drawable.ic_erge_coll;
            } else if (TextUtils.equals(cbean.mParentId, "27")) {
                return R.drawable.ic_story_coll;
            }
        } else {
            if (cbean.mRid == 29) {
                return R.drawable.ic_erge_coll;
            } else if (cbean.mRid == 27) {
                return R.drawable.ic_story_coll;
            }
        }
        return RES_NULL;
    }
}
