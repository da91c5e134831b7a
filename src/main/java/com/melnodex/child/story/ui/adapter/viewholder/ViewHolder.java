/*
 * Pairs a row view with the ItemCreator that built it and stores the pair as the view's tag, so a
 * recycled view gets its creator back. Builder.build inflates a new row from a fresh copy of the
 * template creator when no view is passed in. Otherwise it reads the holder from the view's tag.
 */
package com.melnodex.child.story.ui.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder<T extends ItemCreator> {

    private T creator;
    private View rootView;

    private ViewHolder(T creator) {
        this.creator = creator;
    }

    public void bind(View rootView) {
        this.rootView = rootView;
        rootView.setTag(this);
    }

    public View getRootView() {
        return rootView;
    }

    public T getCreator() {
        return creator;
    }

    public static class Builder<T extends ItemCreator> {
        private T creator;

        public Builder setCreator(T creator) {
            this.creator = creator;
            return this;
        }

        public ViewHolder<T> build(Context context, View view, ViewGroup parent) {
            View rootView = view;
            ViewHolder holder;
            if (rootView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // The template creator is never inflated itself. Each new row clones it so that
                // rows do not share field references.
                T newCreator = (T) creator.newInstance();
                rootView = newCreator.createView(parent, inflater);
                holder = new ViewHolder(newCreator);
            } else {
                // A recycled view is expected to carry the holder set by bind when the view was
                // first built.
                holder = (ViewHolder) rootView.getTag();
            }
            holder.bind(rootView);
            return holder;
        }

    }
}
