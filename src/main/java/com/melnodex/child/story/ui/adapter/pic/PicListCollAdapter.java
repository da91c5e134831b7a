/*
 * Binds a numbered list of picture-book collections. Each row shows its 1-based position before
 * the title, a book count from mChildNum and a play count. Selection marks come from
 * BaseAudioAdapter's selectMode and each item's pinned flag, and updateSelectState runs both on
 * full binds and on selection-only payload rebinds.
 */
package com.melnodex.child.story.ui.adapter.pic;

import android.content.Context;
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
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.child.story.ui.adapter.video.BaseAudioAdapter;

public class PicListCollAdapter extends BaseAudioAdapter<PicListCollAdapter.PicListCollHolder> {


    public PicListCollAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull PicListCollHolder holder, int position) {

        StoryItem storyItem = getItem(position);

        CommonBean bean = storyItem.getBean();
        updateSelectState(holder, position);

        // The prefix is 1-based: position 0 with the title "A" shows "1 A".
        holder.titleView.setText((position + 1) + " " + storyItem.getTitle());
        // The count text appears only when mChildNum is positive. Otherwise the text is cleared,
        // so the view stays in place but empty and a recycled row shows no stale count.
        if (bean.mChildNum > 0) {
            holder.subtitleView.setText("共" + bean.mChildNum + "本");
        } else {
            holder.subtitleView.setText("");
        }

        // A zero or negative play count hides the view rather than showing a formatted zero.
        if (bean.mPlayCount > 0) {
            holder.playCountView.setText(FormatUtils.formatCount(bean.mPlayCount));
            holder.playCountView.setVisibility(View.VISIBLE);
        } else {
            holder.playCountView.setVisibility(View.GONE);
        }
        bindItemClick(holder.itemView, position);
    }

    /**
     * In select mode the checkbox icon mirrors item.pinned; outside it the slot is GONE, so the
     * row takes no space for it.
     */
    @Override
    protected void updateSelectState(PicListCollHolder holder, int position) {
        StoryItem item = getItem(position);
        if (selectMode) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(item.pinned ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
        } else {
            holder.playButton.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public PicListCollHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View header = LayoutInflater.from(context).inflate(R.layout.item_pic_list_coll, parent, false);

        return new PicListCollHolder(header);
    }

    class PicListCollHolder extends RecyclerView.ViewHolder {
        public ImageView playButton;
        public TextView titleView;
        public TextView subtitleView;
        public TextView playCountView;

        public PicListCollHolder(@NonNull View itemView) {
            super(itemView);
            playButton = (ImageView) itemView.findViewById(R.id.iv_play);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.item_subtitle);
            playCountView = (TextView) itemView.findViewById(R.id.item_playcnt);
        }
    }
}
