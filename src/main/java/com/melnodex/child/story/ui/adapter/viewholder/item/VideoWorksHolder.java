/*
 * Inflates the video works row layout and keeps the cover, title, time, and the delete, upload and
 * share buttons as public fields. A binder fills these fields per position. newInstance returns a
 * blank holder so that each row keeps its own references.
 */
package com.melnodex.child.story.ui.adapter.viewholder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.ItemCreator;
import com.melnodex.ui.widget.DuoImageView;

/**
 * 视频作品
 */
public class VideoWorksHolder implements ItemCreator {
    public DuoImageView cover;
    public TextView title, time;

    /**
     * All three buttons are read as TextView, so the layout must declare them with that type.
     */
    public TextView deleteButton, uploadButton, shareButton;


    @Override
    public ItemCreator newInstance() {
        return new VideoWorksHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // The parent gives layout params only, and the list attaches the row.
        View contentView = inflater.inflate(R.layout.item_video_works, parent, false);
        // The cover must be a DuoImageView in this layout, or the cast throws.
        this.cover = (DuoImageView) contentView.findViewById(R.id.iv_item_cover);
        this.title = (TextView) contentView.findViewById(R.id.tv_item_title);
        this.time = (TextView) contentView.findViewById(R.id.tv_item_time);
        this.deleteButton = (TextView) contentView.findViewById(R.id.tv_delete);
        this.uploadButton = (TextView) contentView.findViewById(R.id.tv_upload);
        this.shareButton = (TextView) contentView.findViewById(R.id.tv_share);
        return contentView;
    }
}
