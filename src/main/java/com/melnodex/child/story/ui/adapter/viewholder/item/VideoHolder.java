/*
 * Inflates a video row and keeps its avatar, title, subtitle, play count, download controls, VIP
 * mark and share view in public fields. The layout comes from getLayoutId, so a subclass can swap
 * the layout and keep these lookups. newInstance returns a fresh holder for each row.
 */
package com.melnodex.child.story.ui.adapter.viewholder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.ItemCreator;

public class VideoHolder implements ItemCreator {

    public ImageView avatar;
    public TextView title;
    public TextView subtitle;
    public TextView playCount;
    public View downloadButton;
    public TextView downloadText;
    public TextView downloadProgress;
    public ImageView vipMark;
    public View shareButton;
    public View downloadContainer;

    @Override
    public ItemCreator newInstance() {
        return new VideoHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // Whatever layout a subclass returns must provide these ids with compatible types, or the
        // casts below throw. A missing id leaves its field null.
        View contentView = inflater.inflate(getLayoutId(), parent, false);
        this.avatar = (ImageView) contentView.findViewById(R.id.item_avater);
        this.title = (TextView) contentView.findViewById(R.id.item_title);
        this.subtitle = (TextView) contentView.findViewById(R.id.item_subtitle);
        // The download button, download container and share view are kept as plain View, so any
        // view type with these ids is accepted.
        this.downloadButton = contentView.findViewById(R.id.download_btn);
        this.downloadContainer = contentView.findViewById(R.id.v_download);
        this.downloadProgress = (TextView) contentView.findViewById(R.id.item_dl_progress);
        this.playCount = (TextView) contentView.findViewById(R.id.item_playcnt);
        this.vipMark = (ImageView) contentView.findViewById(R.id.item_vip_mark);
        this.downloadText = (TextView) contentView.findViewById(R.id.tv_download);
        this.shareButton = contentView.findViewById(R.id.v_share);
        return contentView;
    }

    /**
     * Subclasses override this to inflate a different row layout while reusing createView.
     */
    protected int getLayoutId() {
        return R.layout.item_list_video;
    }
}
