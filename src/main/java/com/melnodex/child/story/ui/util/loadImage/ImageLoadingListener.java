/*
 * Callback base class with empty methods, so callers override only the events they need; of these,
 * GlideImageLoader calls onLoadComplete and onLoadFailed.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.graphics.Bitmap;
import android.view.View;

public class ImageLoadingListener {
    public void onLoadStarted(String uri, View view) {

    }

    public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    public void onLoadCancelled(String s, View imageView) {

    }

    public void onLoadFailed(String s, View imageView) {

    }
}
