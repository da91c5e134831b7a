/*
 * Shows a list of strings, one title per row, and passes each row's click to bindItemClick with
 * its position.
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

public class HistorySimpleAdapter extends BaseGridAdapter<String> {

    public HistorySimpleAdapter(Context c) {
        super(c);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_his_simple, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder is cast to HistoryViewHolder. Unlike the audio adapters, there is no footer
        // branch, so every position must hold a string row.
        bindItem((HistoryViewHolder) holder, position);
    }

    private void bindItem(HistoryViewHolder holder, int position) {
        holder.titleView.setText(getItem(position));
        bindItemClick(holder.itemView ,position);
    }

    /**
     * Caches the tv_title view of item_his_simple.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) ViewHolder.findView(itemView, R.id.tv_title);
        }
    }
}
