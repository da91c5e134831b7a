/*
 * Inflates the recent-video row layout and keeps its cover, title and two mark images as public
 * fields for a binder to set. newInstance returns a blank holder, so each row owns its own fields.
 */
package com.melnodex.child.story.ui.adapter.viewholder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.ItemCreator;
import com.melnodex.ui.widget.DuoImageView;

public class RecentVideoHolder implements ItemCreator {

    public DuoImageView cover;
    public TextView title;
    public ImageView recentMark;
    public ImageView recMark;

    @Override
    public ItemCreator newInstance() {
        return new RecentVideoHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // The parent gives layout params only; the row is not attached here.
        View contentView = inflater.inflate(R.layout.item_list_video_recent, parent, false);
        // The cover id must be a DuoImageView in this layout, or the cast throws.
        this.cover = (DuoImageView) contentView.findViewById(R.id.item_cover);
        this.title = (TextView) contentView.findViewById(R.id.item_title);
        this.recentMark = (ImageView) contentView.findViewById(R.id.item_recent_mark);
        this.recMark = (ImageView) contentView.findViewById(R.id.item_rec_mark);
        return contentView;
    }

}
