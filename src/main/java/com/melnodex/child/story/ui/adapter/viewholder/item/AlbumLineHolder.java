/*
 * Inflates the album row layout and keeps its avatar, title, subtitle, VIP mark and favourite
 * button in public fields for a binder to fill. newInstance returns an empty holder, so each row
 * keeps its own views.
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

public class AlbumLineHolder implements ItemCreator {

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // The parent supplies layout params only; with attachToRoot false, the list adds the row
        // itself.
        View contentView = inflater.inflate(R.layout.item_list_album_line, parent, false);
        this.avatar = (ImageView) contentView.findViewById(R.id.item_avater);
        this.title = (TextView) contentView.findViewById(R.id.item_title);
        this.favButton = (DuoImageView) contentView.findViewById(R.id.fav_btn);
        this.vipMark = (ImageView) contentView.findViewById(R.id.item_vip_mark);
        this.subtitle = (TextView) contentView.findViewById(R.id.item_subtitle);
        return contentView;
    }


    /**
     * These fields stay null until createView has run on this instance.
     */
    public ImageView avatar;
    public TextView title;
    public TextView subtitle;
    public ImageView vipMark;
    public DuoImageView favButton;


    @Override
    public ItemCreator newInstance() {
        return new AlbumLineHolder();
    }

}
