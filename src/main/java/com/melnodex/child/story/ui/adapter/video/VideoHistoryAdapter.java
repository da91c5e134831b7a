/*
 * Binds watched videos into rows from item_video_his, each with a title, a cover and an ivPlay
 * icon that doubles as the selection checkbox in select mode. The cover goes through
 * loadWithFallback with a fallback icon from getCollectIcon. isRemoteCover is the hook subclasses
 * override to change the flag passed there, as VideoCacheMoreAdapter does.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import app.home.url.UrlUtils;

public class VideoHistoryAdapter extends BaseAudioAdapter<VideoHistoryAdapter.HistoryVideoViewHolder>{

    public VideoHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected void updateSelectState(HistoryVideoViewHolder holder, int position) {
        StoryItem item = getItem(position);
        // Every row is selectable here; the icon shows whether item.pinned is set.
        if (selectMode) {
            holder.ivPlay.setVisibility(View.VISIBLE);
            holder.ivPlay.setImageResource(item.pinned ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
        } else {
            holder.ivPlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryVideoViewHolder holder, int i) {
        StoryItem item = getItem(i);
        CommonBean bean = item.getBean();
        updateSelectState(holder,i);
        holder.tvTitle.setText(item.getTitle());
        // The URL joins bean.cdnhost and bean.mImgUrl. isRemoteCover() is read on each bind, so an
        // override takes effect for every row.
        ImageLoaderManager.getInstance().loadWithFallback(ImageLoaderManager.getCollectIcon(bean,isRemoteCover()), holder.ivCover, UrlUtils.getTotalUrl(bean.cdnhost, bean.mImgUrl));
        bindItemClick(holder.itemView,i);
    }

    @NonNull
    @Override
    public HistoryVideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_his, viewGroup, false);
        return new HistoryVideoViewHolder(view);
    }

    /**
     * Returns true by default. A subclass that returns false changes the argument passed to
     * getCollectIcon for all its rows.
     */
    protected boolean isRemoteCover() {
        return true;
    }

    class HistoryVideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivPlay;
        public ImageView ivCover;
        public TextView tvTitle;

        public HistoryVideoViewHolder(View view) {
            super(view);
            ivPlay = (ImageView) view.findViewById(R.id.iv_play);
            ivCover = (ImageView) view.findViewById(R.id.iv_cover);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
