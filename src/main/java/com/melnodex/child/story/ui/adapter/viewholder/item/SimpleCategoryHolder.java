/*
 * Inflates the simple category row layout and keeps the index text, title and favourite button in
 * public fields. newInstance returns a fresh holder so that each row's binder works on separate
 * views.
 */
package com.melnodex.child.story.ui.adapter.viewholder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.ItemCreator;

public class SimpleCategoryHolder implements ItemCreator {

    public TextView indexText;
    public TextView title;
    public ImageView favButton;

    @Override
    public ItemCreator newInstance() {
        return new SimpleCategoryHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // attachToRoot is false, so the list attaches the row after createView returns.
        View contentView = inflater.inflate(R.layout.item_simple_category, parent, false);
        this.indexText = (TextView) contentView.findViewById(R.id.item_index);
        this.title = (TextView) contentView.findViewById(R.id.item_title);
        // favButton is an ImageView here, while the album row expects a DuoImageView for the same
        // id.
        this.favButton = (ImageView) contentView.findViewById(R.id.fav_btn);
        return contentView;
    }
}
