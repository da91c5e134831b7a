/*
 * Shows audio categories in a grid of cards with cover, title and play count, followed by a footer
 * row (view type 1) that reports when no more data exists. When the adapter is attached to a
 * RecyclerView that uses a GridLayoutManager, it installs a span lookup: type 2 cards fill one
 * column each, and the footer or any other type fills a whole row. The lookup is installed only in
 * onAttachedToRecyclerView, so the layout manager has to be set before this adapter.
 */
package com.melnodex.newstory.ui.adapter.audio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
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

public class AudioGridAdapter extends BaseGridAdapter<AudioCateBean> {

    /**
     * Passed with each cover path to UrlUtils.withCdnHost. It stays null until setPicParam is
     * called.
     */
    private String picParam;

    /**
     * Starts true, so the footer's indicator is left alone until setHasMore(false).
     */
    private boolean hasMore = true;

    public AudioGridAdapter(Context c) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gridview_rec, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 类型1为底部“没有更多”视图
        if (getItemViewType(position) == 1) {
            // This only ever switches the indicator on. While hasMore is true, the footer keeps
            // whatever visibility its layout or an earlier bind left it with.
            if (!hasMore) {
                holder.itemView.findViewById(com.melnodex.lib.R.id.v_no_more_data).setVisibility(View.VISIBLE);
            }
            return;
        }

        bindGridItem((GridViewHolder) holder, position);
    }

    private void bindGridItem(GridViewHolder holder, int position) {
        final AudioCateBean bean = getItem(position);
        // A null bean leaves an INVISIBLE cell that still takes up its grid slot.
        if (bean == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }

        // Holders are reused, so a cell hidden for a null bean must be made visible again here.
        holder.itemView.setVisibility(View.VISIBLE);
        ImageLoaderManager.getInstance().display(holder.coverView, UrlUtils.withCdnHost(bean, bean.getPic(), picParam),
                ImageLoaderManager.roundedOptions(R.drawable.ic_audio_rec_default, 3));
        holder.titleView.setText(bean.getName());
        holder.playCountView.setText(FormatUtils.formatCount(bean.getPlaycnt()));
        // These cards use the play-count icon, where AudioCateAdapter cards use the hot icon.
        holder.playCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count, 0, 0, 0);
        holder.playCountView.setCompoundDrawablePadding(DensityUtil.dpToPx(2.0F));
        holder.itemView.setTag(position);
        bindItemClick(holder.itemView, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Any other layout manager gets no span lookup.
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager)lm;
            // For example, with a span count of 3, three type 2 cards share a row, while the
            // footer returns 3 and sits alone on its own row.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 普通条目占一格，其余占满一行
                    if (AudioGridAdapter.this.getItemViewType(position) == 2) {
                        return 1;
                    }
                    return gridManager.getSpanCount();
                }
            });
        }
    }

    /**
     * Holds the item_gridview_rec card views. Here the title comes from item_title, not tv_title.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView playCountView;

        public GridViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) ViewHolder.findView(itemView, R.id.iv_cover);
            titleView = (TextView) ViewHolder.findView(itemView, R.id.item_title);
            playCountView = (TextView) ViewHolder.findView(itemView, R.id.tv_play_count);
        }
    }
}
