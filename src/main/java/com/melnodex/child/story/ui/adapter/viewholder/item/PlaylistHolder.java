/*
 * Inflates the playlist row layout and keeps the index, title, playing icon, download button and
 * download progress in public fields. A binder fills these fields per position. newInstance
 * returns an empty holder, so each recycled row keeps its own view references.
 */
package com.melnodex.child.story.ui.adapter.viewholder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.ItemCreator;

public class PlaylistHolder implements ItemCreator {

    public TextView indexText;
    public TextView title;
    public ImageView playingIcon;
    public ImageView downloadButton;
    public TextView downloadProgress;


    @Override
    public ItemCreator newInstance() {
        return new PlaylistHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // attachToRoot is false, so the list adds the returned row itself.
        View contentView = inflater.inflate(R.layout.item_list_playlist, parent, false);
        this.indexText = (TextView) contentView.findViewById(R.id.item_index);
        this.title = (TextView) contentView.findViewById(R.id.item_title);
        this.playingIcon = (ImageView) contentView.findViewById(R.id.icon_playing);
        // Here the download button is a plain ImageView, unlike the DuoImageView used in the audio
        // row.
        this.downloadButton = (ImageView) contentView.findViewById(R.id.download_btn);
        this.downloadProgress = (TextView) contentView.findViewById(R.id.item_dl_progress);
        return contentView;
    }

}
