/*
 * Extends the video history list with one fixed extra tile. A locked StoryItem is drawn as a bold
 * 缓存更多集数 entry with its own drawable and no selection icon. Every other item uses the parent
 * binding, with isRemoteCover returning false.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.StoryItem;

public class VideoCacheMoreAdapter extends VideoHistoryAdapter{


    public VideoCacheMoreAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryVideoViewHolder holder, int position) {
        StoryItem item = getItem(position);
        holder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The locked tile skips the parent bind, so click binding has to be done here.
        if (item.isLocked()) {
            holder.ivPlay.setVisibility(View.GONE);
            holder.ivCover.setImageResource(R.drawable.ic_video_down_more);
            holder.tvTitle.setText("缓存更多集数");
            bindItemClick(holder.itemView,position);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    protected boolean isRemoteCover() {
        return false;
    }
}
