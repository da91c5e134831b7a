/*
 * Binds rows of downloaded audio collections, each with a title, an info line and a cover, while
 * BaseAudioAdapter drives the selection checkbox. The title and info text come from two protected
 * hooks, getTitleText and getInfoText. LastHeardAdapter overrides getInfoText to reuse the same
 * layout and cover logic with different wording.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import app.home.url.UrlUtils;

public class AudioDownAdapter extends BaseAudioAdapter<AudioDownAdapter.AudioDownHolder> {


    public AudioDownAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioDownHolder holder, int position) {
        StoryItem storyItem = getItem(position);
        CommonBean bean = storyItem.getBean();
        updateSelectState(holder, position);

        holder.titleView.setText(getTitleText(storyItem, bean));
        holder.numsView.setText(getInfoText(storyItem, bean));
        // A negative mRid or an empty image URL both fall back to the local download icon, with no
        // network load.
        if(bean.mRid < 0)
        {
            holder.cover.setImageResource(R.drawable.ic_down_audio);
        }
        else if(TextUtils.isEmpty(bean.mImgUrl))
        {
            holder.cover.setImageResource(R.drawable.ic_down_audio);
        }
        else
        {
            // Loads the cover from cdnhost joined with mImgUrl, with the icon from getCollectIcon
            // as the fallback image, then crops it to fill the view.
            ImageLoaderManager.getInstance().loadWithFallback(
                    ImageLoaderManager.getCollectIcon(bean, false),
                    holder.cover, UrlUtils.joinUrl(bean.cdnhost, bean.mImgUrl));
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        bindItemClick(holder.itemView, position);
    }

    @NonNull
    @Override
    public AudioDownHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View header = LayoutInflater.from(context).inflate(R.layout.item_audio_down_coll, parent, false);

        return new AudioDownHolder(header);
    }

    /**
     * Title hook, which returns the bean's mName here.
     */
    protected String getTitleText(StoryItem storyItem, CommonBean bean) {
        return bean.mName;
    }

    @Override
    protected void updateSelectState(AudioDownHolder holder, int position) {
        StoryItem item = getItem(position);
        if (selectMode) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(item.pinned ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
        } else {
            holder.playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Info hook: fills the down_audio_audio_counts resource format with the bean's mChildNum,
     * using String.format's default locale.
     */
    protected String getInfoText(StoryItem storyItem, CommonBean bean) {
        return String.format(context.getString(R.string.down_audio_audio_counts), bean.mChildNum);
    }

    class AudioDownHolder extends RecyclerView.ViewHolder {
        public ImageView playButton;
        public ImageView cover;
        public TextView titleView;
        public TextView numsView;

        public AudioDownHolder(View itemView) {
            super(itemView);
            playButton = (ImageView) itemView.findViewById(R.id.iv_play);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            numsView = (TextView) itemView.findViewById(R.id.tv_nums);
        }
    }
}
