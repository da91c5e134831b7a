/*
 * Shows audio categories as cards with cover, title, episode count and play count, and ends the
 * list with a "no more" row that follows hasMore. The base class's getItemViewType tells the rows
 * apart: type 1 is the footer, and any other type is bound as a category card. Neither setter
 * refreshes the list, so setPicParam and setHasMore only take effect on the next bind.
 */
package com.melnodex.newstory.ui.adapter.audio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.BaseGridAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.newstory.gson.bean.AudioCateBean;
import com.melnodex.ui.utils.ViewHolder;
import app.home.url.UrlUtils;

public class AudioCateAdapter extends BaseGridAdapter<AudioCateBean> {

    /**
     * Passed with each cover path to UrlUtils.withCdnHost. It stays null until setPicParam is
     * called.
     */
    private String picParam;

    /**
     * Starts true, so the footer hides its indicator until a caller reports the end of the data
     * with setHasMore(false).
     */
    private boolean hasMore = true;

    public AudioCateAdapter(Context c) {
        super(c);
    }

    public void setPicParam(String picParam) {
        this.picParam = picParam;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_cate_list, parent, false);
        return new CateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 类型1为底部“没有更多”视图
        if (getItemViewType(position) == 1) {
            // Sets GONE or VISIBLE on every bind, so a recycled footer never keeps a stale state.
            holder.itemView.findViewById(com.melnodex.lib.R.id.v_no_more_data).setVisibility(hasMore ? View.GONE : View.VISIBLE);
            return;
        }

        bindItem((CateViewHolder) holder, position);
    }

    private void bindItem(CateViewHolder holder,int position) {
        final AudioCateBean bean = getItem(position);
        // A missing bean leaves the cell INVISIBLE rather than GONE, so it still keeps its place
        // in the layout.
        if (bean == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }

        // Holders are reused, so a holder hidden earlier for a null bean would stay hidden without
        // this line.
        holder.itemView.setVisibility(View.VISIBLE);
        ImageLoaderManager.getInstance().display(holder.coverView, UrlUtils.withCdnHost(bean, bean.getPic(), picParam),
                ImageLoaderManager.roundedOptions(R.drawable.ic_audio_rec_default, 3));
        // For example, a bean with 12 tracks shows "共12集".
        holder.countsView.setText(String.format("共%d集", bean.getTracks()));
        holder.titleView.setText(bean.getName());

        holder.playCountView.setText(FormatUtils.formatCount(bean.getPlaycnt()));
        holder.playCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hot, 0, 0, 0);
        // Puts 2dp, converted to pixels, between the hot icon and the count text.
        holder.playCountView.setCompoundDrawablePadding(DensityUtil.dpToPx(2.0F));

        holder.itemView.setTag(position);
        bindItemClick(holder.itemView, position);
    }

    /**
     * Finds the four child views of item_audio_cate_list once per holder, so binding does no
     * lookups.
     */
    public static class CateViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView countsView;
        public TextView playCountView;

        public CateViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) ViewHolder.findView(itemView, R.id.iv_cover);
            titleView = (TextView) ViewHolder.findView(itemView, R.id.tv_title);
            countsView = (TextView) ViewHolder.findView(itemView, R.id.tv_counts);
            playCountView = (TextView) ViewHolder.findView(itemView, R.id.tv_play_count);
        }
    }
}
