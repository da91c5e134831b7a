/*
 * Holds image-loading settings created through the nested Builder, which collects values with
 * chained setters and copies them into a new options object in build(). The private constructor
 * takes every field from the builder, so the builder's defaults are the ones that take effect.
 * GlideImageLoader.toRequestOptions reads the placeholder, error, memory-cache and corner settings
 * from it to make Glide options.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;

public class DuoImageOptions {

    private int placeholderRes;
    private int errorRes;
    private int cornerRadius;
    private Dimensions size;
    private boolean centerCrop = false;
    private boolean fitCenter = false;
    private boolean forceReload = false;
    /**
     * The constructor always overwrites this field, so the effective default is the builder's
     * false.
     */
    private boolean animate = true;
    private boolean skipMemoryCache = false;
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DEFAULT;
    private int quality;


    public boolean isFitCenter() {
        return fitCenter;
    }

    public boolean isAnimate() {
        return animate;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public Dimensions getSize() {
        return size;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public boolean isForceReload() {
        return forceReload;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public enum DiskCacheStrategy {
        All, NONE, SOURCE, RESULT, DEFAULT
    }


    public int getQuality() {
        return quality;
    }

    private DuoImageOptions(Builder builder) {
        this.centerCrop = builder.centerCrop;
        this.errorRes = builder.errorRes;
        this.placeholderRes = builder.placeholderRes;
        this.size = builder.size;
        this.animate = builder.animate;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.diskCacheStrategy = builder.diskCacheStrategy;
        this.fitCenter = builder.fitCenter;
        this.forceReload = builder.forceReload;
        this.quality = builder.quality;
        this.cornerRadius = builder.cornerRadius;
    }

    public static final class Builder {

        private Dimensions size;
        /**
         * -1 means no resource; GlideImageLoader applies placeholder and error ids only when they
         * are above zero.
         */
        private int placeholderRes = -1;
        private int errorRes = -1;
        private boolean centerCrop = false;
        private boolean fitCenter = false;
        private boolean forceReload = false;
        private boolean animate = false;
        private boolean skipMemoryCache = false;
        private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DEFAULT;
        /**
         * This quality applies when setQuality is never called; the setter is annotated to accept
         * zero or more.
         */
        private int quality = 15;
        private int cornerRadius = 0;

        public Builder setQuality(@IntRange(from = 0) int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setFitCenter(boolean fitCenter) {
            this.fitCenter = fitCenter;
            return this;
        }

        public Builder setAnimate(boolean animate) {
            this.animate = animate;
            return this;
        }

        public Builder setPlaceholderRes(@DrawableRes int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        /**
         * The arguments go to Dimensions in this order; see Dimensions for how its getters map
         * them back.
         */
        public Builder setSize(int width, int height) {
            this.size = new Dimensions(width, height);
            return this;
        }

        /**
         * The setter takes no argument, so once it is called on a builder, forceReload cannot be
         * turned back off on that builder.
         */
        public Builder setForceReload() {
            this.forceReload = true;
            return this;
        }

        public Builder setCornerRadius(int radius) {
            this.cornerRadius = radius;
            return this;
        }

        public Builder setSkipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        public Builder setErrorRes(@DrawableRes int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        public Builder setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return this;
        }

        public Builder setCenterCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        /**
         * Each call makes a new options object from the builder's current values, so one builder
         * can produce several.
         */
        public DuoImageOptions build() {
            return new DuoImageOptions(this);
        }
    }

    /**
     * Stores the size pair from setSize. The constructor's first parameter lands in the height
     * field, and getWidth returns that field, so setSize(100, 50) gives getWidth() 100 and
     * getHeight() 50.
     */
    public static final class Dimensions {

        private int height = 0;
        private int width = 0;

        public Dimensions(int height, int width) {
            this.height = height;
            this.width = width;
        }

        public int getHeight() {
            return width;
        }

        public int getWidth() {
            return height;
        }
    }
}
