/*
 * Base for the StoryItem list adapters, adding a select mode, per-item selection through
 * StoryItem.pinned, and payload-based partial rebinds on top of BaseListAdapter. Subclasses
 * implement updateSelectState, which runs from their own full bind and also alone when a row is
 * rebound with PAYLOAD_SELECTED_STATE.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;

import java.util.List;

public abstract class BaseAudioAdapter<T extends RecyclerView.ViewHolder> extends BaseListAdapter<T, StoryItem> {

    public static final int PAYLOAD_SELECTED_STATE = 1;

    protected boolean selectMode;

    public BaseAudioAdapter(Context context) {
        super(context);
    }

    /**
     * Flips pinned and returns the new value. When the flag is true, only this row is notified
     * with the selection payload, so onBindViewHolder redraws just the checkbox.
     */
    public boolean toggleSelect(int position, boolean notifyDateSetChanged) {
        StoryItem item = getItem(position);
        item.pinned = !item.pinned;
        if (notifyDateSetChanged) {
            notifyItemChanged(position, PAYLOAD_SELECTED_STATE);
        }
        return item.pinned;
    }

    /**
     * Notifies a full data change, so every row is rebound and reads the new mode.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public DuoList<StoryItem> getItems() {
        return super.getItems();
    }

    public int getDisplayCount() {
        return getItemCount();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is read, and it is cast to int. Code 1 refreshes the selection,
        // and any other code goes to handlePayload, which does nothing unless a subclass overrides
        // it. With no payloads the superclass performs the full bind.
        if (payloads != null && payloads.size() > 0) {
            int payloadCode = (int) payloads.get(0);
            if (payloadCode == PAYLOAD_SELECTED_STATE) {
                updateSelectState(holder, position);
            } else {
                handlePayload(holder, position, payloadCode);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    protected void handlePayload(T holder, int position, int payloadCode) {};

    protected abstract void updateSelectState(T holder, int position);

}
