/*
 * Inflates the row layout for the user's audio works and keeps its index, title, time, delete
 * button and upload button as TextView fields. newInstance returns a blank holder so that each row
 * has separate references for its binder.
 */
package com.melnodex.child.story.ui.adapter.viewholder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.ItemCreator;

public class MyAudioWorksHolder implements ItemCreator {
    public TextView indexText, title, time;

    public TextView deleteButton, uploadButton;


    @Override
    public ItemCreator newInstance() {
        return new MyAudioWorksHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // The parent supplies layout params only, and the list attaches the row.
        View contentView = inflater.inflate(R.layout.item_list_my_audio_works, parent, false);
        this.indexText = (TextView) contentView.findViewById(R.id.item_index);
        this.title = (TextView) contentView.findViewById(R.id.tv_item_title);
        this.time = (TextView) contentView.findViewById(R.id.tv_item_time);
        // The delete and upload buttons are cast to TextView, so the layout must declare them as
        // that type.
        this.deleteButton = (TextView) contentView.findViewById(R.id.tv_delete);
        this.uploadButton = (TextView) contentView.findViewById(R.id.tv_upload);
        return contentView;
    }
}
