/*
 * Lists audio tracks as numbered rows with a title, a play count and an optional album line,
 * followed by a footer (view type 1) whose "no more" indicator follows hasMore. The row number is
 * the adapter position plus one, so numbers follow the order in which the base class returns
 * items. setHasMore does not refresh the list; it takes effect the next time the footer is bound.
 */
package com.melnodex.newstory.ui.adapter.audio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.BaseGridAdapter;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.newstory.gson.bean.AudioBean;
import com.melnodex.ui.utils.ViewHolder;

public class AudioListAdapter2 extends BaseGridAdapter<AudioBean> {

    /**
     * Starts true, so the footer hides its indicator until setHasMore(false).
     */
    private boolean hasMore = true;

    public AudioListAdapter2(Context c) {
        super(c);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_n, parent, false);
        return new AudioViewHolder(view);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 类型1为底部“没有更多”视图
        if (getItemViewType(position) == 1) {
            // Both states are set on every bind, so a recycled footer never keeps the old one.
            holder.itemView.findViewById(com.melnodex.lib.R.id.v_no_more_data).setVisibility(hasMore ? View.GONE : View.VISIBLE);
            return;
        }

        bindItem((AudioViewHolder) holder, position);
    }

    private void bindItem(AudioViewHolder holder, int position) {
        final AudioBean bean = getItem(position);
        // A null bean leaves an invisible placeholder that keeps the row's height.
        if (bean == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }

        holder.itemView.setVisibility(View.VISIBLE);
        holder.titleView.setText(bean.getName());
        holder.playCountView.setText(FormatUtils.formatCount(bean.getPlaycnt()));
        // TextUtils.isEmpty treats null and "" the same, so both hide the album line. The else
        // branch must restore VISIBLE because a recycled row may have been hidden.
        if (TextUtils.isEmpty(bean.getAlbum())) {
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(bean.getAlbum());
        }

        // Numbering starts at one: position 0 shows "1" and position 9 shows "10".
        holder.indexView.setText(position + 1 + "");

        holder.itemView.setTag(position);
        bindItemClick(holder.itemView, position);
    }

    /**
     * Finds the four row views of item_audio_n once per holder.
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        public TextView indexView;
        public TextView titleView;
        public TextView descView;
        public TextView playCountView;

        public AudioViewHolder(View itemView) {
            super(itemView);
            indexView = (TextView) ViewHolder.findView(itemView, R.id.tv_index);
            titleView = (TextView) ViewHolder.findView(itemView, R.id.tv_title);
            descView = (TextView) ViewHolder.findView(itemView, R.id.tv_des);
            playCountView = (TextView) ViewHolder.findView(itemView, R.id.tv_play_count);
        }
    }
}
