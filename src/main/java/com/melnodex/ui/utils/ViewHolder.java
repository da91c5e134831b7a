/*
 * Wraps an item's root view and caches child lookups by id, so repeated getView calls skip
 * findViewById after the first hit. The inflating constructors create the root from a layout. The
 * static findView is an uncached cast helper.
 */
package com.melnodex.ui.utils;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewHolder {

    private View convertView;
    private SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public ViewHolder(Context context, int layoutId) {
        this(context, null, layoutId);
    }

    public ViewHolder(Context context, ViewGroup root, int layoutId) {
        // With attachToRoot false the parent only supplies layout params, leaving the caller to
        // attach the returned view.
        this(LayoutInflater.from(context).inflate(layoutId, root, false));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, @IdRes int id) {
        return (T) parent.findViewById(id);
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * get the child view with in the ItemView
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View childView = views.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            // Misses are not cached, so a later call searches again.
            if (childView != null)
                views.put(id, childView);
        }
        return childView == null ? null : (T) childView;
    }
}
