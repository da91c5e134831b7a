/*
 * Binds rows for picking more stories to download, each showing a cover, a title and a
 * download-state icon. It extends BaseListAdapter directly, so it has no select mode, and a pinned
 * item is marked by a tinted background. The state icons come from the download database through
 * getDownloadIcon, and a PAYLOAD_DOWN_STATE rebind refreshes only that icon without reloading the
 * cover.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.content.Context;
import android.graphics.Color;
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
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.collect.model.StoryRecord;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import java.util.List;

public class DownMoreAdapter extends BaseListAdapter<DownMoreAdapter.DownMoreHolder, StoryItem> {

    public static final int PAYLOAD_DOWN_STATE = 11;

    public DownMoreAdapter(Context c) {
        super(c);
    }

    /**
     * Queries the download database on each call. It returns the finished icon when the stored
     * record's download field is 1, the in-progress icon for any other value, and 0 when there is
     * no record or the record's rid differs.
     */
    public static int getDownloadIcon(int rid) {
        StoryRecord mStoryRecord = DataManager.getInstance().getDownloadDbHelper().getByRid(rid);
        if (mStoryRecord != null && mStoryRecord.getRid() == rid) {
            if (mStoryRecord.getDownload() == 1)
                return R.drawable.ic_state_download;
            else
                return R.drawable.ic_state_downloading;
        } else
            return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull DownMoreHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind. Otherwise only the first payload is checked:
        // PAYLOAD_DOWN_STATE updates the icon, while other codes and a null item leave the row
        // unchanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            StoryItem item = getItem(position);
            if (item == null) {
                return;
            } else {
                int type = (int) payloads.get(0);
                if (type == PAYLOAD_DOWN_STATE) {
                    updateDownloadIcon(holder, item.getBean());
                }
            }
        }
    }

    @NonNull
    @Override
    public DownMoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_down_more, parent, false);
        return new DownMoreHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DownMoreHolder holder, int position) {
        bindItemClick(holder.itemView, position);
        StoryItem item = getItem(position);
        CommonBean mCurItem = item.getBean();
        holder.titleView.setText(mCurItem.mName);
        // Passes mImgUrl as it is, without joining cdnhost as the other adapters do.
        ImageLoaderManager.getInstance().load4(holder.cover, mCurItem.mImgUrl);
        updateDownloadIcon(holder, mCurItem);
        holder.itemView.setBackgroundResource(item.pinned ? R.color.tablet_main_background_pressed_color : 0);
        // This call runs last, so it sets the background that is shown: #ebf6fe when the item is
        // pinned, transparent (0) otherwise.
        holder.itemView.setBackgroundColor(item.pinned ? Color.parseColor("#ebf6fe"): 0);
    }

    private void updateDownloadIcon(DownMoreHolder holder, CommonBean mCurItem) {
        int icon = getDownloadIcon(mCurItem.mRid);
        // With no record the icon is 0, and the view turns INVISIBLE so its space in the row is
        // kept.
        if (icon > 0) {
            holder.downStateIcon.setVisibility(View.VISIBLE);
            holder.downStateIcon.setImageResource(icon);
        } else {
            holder.downStateIcon.setVisibility(View.INVISIBLE);
        }
    }

    public class DownMoreHolder extends RecyclerView.ViewHolder {

        public ImageView playButton;
        public ImageView cover;
        public TextView titleView;
        public ImageView downStateIcon;

        public DownMoreHolder(View itemView) {
            super(itemView);
            playButton = (ImageView) itemView.findViewById(R.id.iv_play);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            downStateIcon = (ImageView) itemView.findViewById(R.id.iv_down_state);

        }

    }
}
