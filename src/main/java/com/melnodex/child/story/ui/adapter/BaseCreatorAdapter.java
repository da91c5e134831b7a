/*
 * Generic list adapter that builds each row from the ItemCreator given at construction, through
 * ViewHolder.Builder, and leaves filling the row to bind, which subclasses override. The default
 * bind does nothing, so the row stays as the creator built it.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.ui.adapter.viewholder.ItemBinder;
import com.melnodex.child.story.ui.adapter.viewholder.ItemCreator;
import com.melnodex.child.story.ui.adapter.viewholder.ViewHolder;

public class BaseCreatorAdapter<T extends ItemCreator, D> extends DuoListAdapter<D> implements ItemBinder<T, D> {
    private T creator;

    protected T getCreator() {
        return creator;
    }

    public BaseCreatorAdapter(Context context, T creator) {
        super(context);
        this.creator = creator;
    }

    @Override
    public void bind(T item, D data, int position) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder.Builder<T>()
                .setCreator(creator)
                .build(context, convertView, parent);
        if (items == null || items.size() == 0) {
            return viewHolder.getRootView();
        }
        D data = getItem(position);
        // Unchecked cast: it relies on the holder's creator being of the type T passed to the
        // constructor.
        bind((T) viewHolder.getCreator(), data, position);
        return viewHolder.getRootView();
    }

}
