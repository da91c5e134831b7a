/*
 * Reuses every view lookup from VideoHolder but inflates its own layout through the getLayoutId
 * override; createView only delegates to the parent class.
 */
package com.melnodex.child.story.ui.adapter.viewholder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.ItemCreator;

public class VideoErgeHolder extends VideoHolder {

    @Override
    public ItemCreator newInstance() {
        // This override is needed, otherwise clones made by ViewHolder.Builder would be plain
        // VideoHolder instances that inflate the base layout.
        return  new VideoErgeHolder();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_list_video_erge;
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return super.createView(parent,inflater);
    }
}
