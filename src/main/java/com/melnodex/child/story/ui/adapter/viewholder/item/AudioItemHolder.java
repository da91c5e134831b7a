/*
 * Inflates the audio row layout and keeps its index, title, play count, download button and
 * progress, subtitle, playing icon, VIP mark, share button and container in public fields. A
 * binder then fills these fields per position. newInstance gives each row a blank holder so that
 * the views are not shared.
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

public class AudioItemHolder implements ItemCreator {

    /**
     * Every field is null until createView runs, so binders must only use holders returned from
     * ViewHolder.Builder.build.
     */
    public TextView indexText;
    public TextView title;
    public TextView playCount;
    public DuoImageView downloadButton;
    public TextView downloadProgress;
    public TextView subtitle;
    public ImageView playingIcon;
    public ImageView vipMark;
    public ImageView shareButton;
    public View container;

    @Override
    public ItemCreator newInstance() {
        return new AudioItemHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // The parent is passed only for layout params; the row is not attached here.
        View contentView = inflater.inflate(R.layout.item_list_audio, parent, false);
        this.indexText = (TextView) contentView.findViewById(R.id.item_index);
        this.title = (TextView) contentView.findViewById(R.id.item_title);
        // The layout must use a DuoImageView for download_btn, or this cast throws.
        this.downloadButton = (DuoImageView) contentView.findViewById(R.id.download_btn);
        this.downloadProgress = (TextView) contentView.findViewById(R.id.item_dl_progress);
        this.subtitle = (TextView) contentView.findViewById(R.id.item_subtitle);
        this.playingIcon = (ImageView) contentView.findViewById(R.id.icon_playing);
        this.playCount = (TextView) contentView.findViewById(R.id.tv_item_playcnt);
        this.vipMark = (ImageView) contentView.findViewById(R.id.item_vip_mark);
        this.shareButton = (ImageView) contentView.findViewById(R.id.iv_share);
        // The container is kept as a plain View, so the layout may use any view type for this id.
        this.container = contentView.findViewById(R.id.v_container);
        return contentView;
    }
}
