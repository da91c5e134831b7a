/*
 * Shows a ranked list of strings with each row numbered from 1. The first three ranks get their
 * own colours and the rest share a default colour. Each row's click goes through bindItemClick
 * with its position.
 */
package com.melnodex.newstory.ui.adapter.audio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.BaseGridAdapter;
import com.melnodex.ui.utils.ViewHolder;

public class SearchHotAdapter extends BaseGridAdapter<String> {

    public SearchHotAdapter(Context c) {
        super(c);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_hot, parent, false);
        return new HotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder is cast to HotViewHolder, so every position must hold a string row.
        bindItem((HotViewHolder) holder, position);
    }

    private void bindItem(HotViewHolder holder, int position) {
        holder.titleView.setText(getItem(position));
        // Position 0 shows "1" and position 4 shows "5".
        holder.numberView.setText(String.valueOf(position + 1));
        // Every branch sets a colour, because a recycled holder that showed rank 1 must lose that
        // colour when bound at a lower rank.
        if (position == 0) {
            holder.numberView.setTextColor(context.getResources().getColor(R.color.search_num_1));
        } else if (position == 1) {
            holder.numberView.setTextColor(context.getResources().getColor(R.color.search_num_2));
        } else if (position == 2) {
            holder.numberView.setTextColor(context.getResources().getColor(R.color.search_num_3));
        } else {
            holder.numberView.setTextColor(context.getResources().getColor(R.color.search_num_default));
        }
        bindItemClick(holder.itemView ,position);
    }

    /**
     * Caches the title and number views of item_search_hot once per holder.
     */
    public static class HotViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView numberView;

        public HotViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) ViewHolder.findView(itemView, R.id.tv_title);
            numberView = (TextView) ViewHolder.findView(itemView, R.id.tv_number);
        }
    }
}
