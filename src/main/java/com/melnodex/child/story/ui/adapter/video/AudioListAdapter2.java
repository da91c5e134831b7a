/*
 * Binds a numbered audio track list and marks the track now playing, read from the static
 * PlayState2 fields mPlaying and mRid. On a full bind the playing row gets a highlight title
 * colour and its bean's mIsPlaying flag is set. updateSelectState then decides whether the index,
 * the animated playing icon or the selection checkbox is shown. PAYLOAD_SELECTED_STATE rebinds
 * call only updateSelectState, so title colour and mIsPlaying change only on a full bind.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.ui.widget.DuoImageView;

import framework.core.common.utils.StringUtils;

import java.util.Locale;

public class AudioListAdapter2 extends BaseAudioAdapter<AudioListAdapter2.AudioListHolder> {

    /**
     * Both colours are resolved once in the constructor and reused for every bind.
     */
    private int playingColor;
    private int normalColor;

    public AudioListAdapter2(Context context) {
        super(context);
        playingColor = this.context.getResources().getColor(R.color.blue_color_new);
        normalColor = Color.parseColor("#3b424c");
    }

    @Override
    public void onBindViewHolder(@NonNull AudioListHolder holder, int mPosition) {
        StoryItem storyItem = getItem(mPosition);
        CommonBean bean = storyItem.getBean();
        bindItemClick(holder.itemView, mPosition);

        // Writes the current adapter position into the shared bean, so it follows the row's latest
        // bind.
        bean.mPosition = mPosition;
        holder.indexView.setText(String.format(Locale.getDefault(), "%d", mPosition + 1));
        holder.titleView.setText(bean.mName);

        updateSelectState(holder, mPosition);

        // A row counts as playing only when playback is active and its mRid equals
        // PlayState2.mRid; a matching track that is not playing is drawn in the normal colour.
        if (PlayState2.mPlaying && PlayState2.mRid == bean.mRid) {
            holder.titleView.setTextColor(playingColor);
            // The flag is set or cleared on every bind, so it reflects the play state at the time
            // the row was last fully bound.
            bean.mIsPlaying = true;
        } else {
            holder.titleView.setTextColor(normalColor);
            bean.mIsPlaying = false;
        }

        // An empty artist falls back to the app name, so the subtitle line is never blank.
        if (StringUtils.isEmpty(bean.mArtist)) {
            holder.subtitleView.setText(AppConstants.APP_NAME);
        } else {
            holder.subtitleView.setText(bean.mArtist);
        }

        holder.vipMark.setVisibility(bean.isVip ? View.VISIBLE:View.GONE);
        holder.playCountView.setText(FormatUtils.formatCount(bean.mPlayCount));

        // The download button and progress are hidden on every bind, whatever the item's state.
        holder.downloadButton.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public AudioListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View header = LayoutInflater.from(context).inflate(R.layout.item_list_audio, parent, false);

        return new AudioListHolder(header);
    }

    @Override
    protected void updateSelectState(AudioListHolder holder, int position) {
        StoryItem item = getItem(position);
        CommonBean bean = item.getBean();
        // The playing icon is animated only when its drawable is an AnimationDrawable; for any
        // other drawable the start and stop calls below are skipped.
        AnimationDrawable animationDrawable = null;
        if (holder.playingIcon.getDrawable() instanceof AnimationDrawable) {
            animationDrawable = (AnimationDrawable) holder.playingIcon.getDrawable();
        }

        // Select mode: the checkbox is shown, the index and playing icon are hidden, and any
        // animation is stopped.
        if (selectMode) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(item.pinned ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
            holder.indexView.setVisibility(View.INVISIBLE);
            holder.playingIcon.setVisibility(View.INVISIBLE);
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        } else {
            holder.playButton.setVisibility(View.INVISIBLE);
            // This uses the same playing test as onBindViewHolder. The animated icon takes the
            // index's place on the playing row, and every other row stops the animation so a
            // recycled holder does not keep animating.
            if (PlayState2.mPlaying && PlayState2.mRid == bean.mRid) {
                holder.playingIcon.setVisibility(View.VISIBLE);
                holder.indexView.setVisibility(View.INVISIBLE);
                if (animationDrawable != null) {
                    animationDrawable.start();
                }
            } else {
                holder.playingIcon.setVisibility(View.INVISIBLE);
                holder.indexView.setVisibility(View.VISIBLE);
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
            }
        }
    }

    class AudioListHolder extends RecyclerView.ViewHolder {
        public TextView indexView;
        public TextView titleView;
        public DuoImageView downloadButton;
        public TextView downloadProgress;
        public TextView subtitleView;
        public ImageView playingIcon;
        public TextView playCountView;
        public ImageView vipMark;
        public ImageView playButton;

        public AudioListHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.item_index);
            titleView = itemView.findViewById(R.id.item_title);
            downloadButton = itemView.findViewById(R.id.download_btn);
            downloadProgress = itemView.findViewById(R.id.item_dl_progress);
            subtitleView = itemView.findViewById(R.id.item_subtitle);
            playingIcon = itemView.findViewById(R.id.icon_playing);
            playCountView = itemView.findViewById(R.id.tv_item_playcnt);
            vipMark = itemView.findViewById(R.id.item_vip_mark);
            playButton = itemView.findViewById(R.id.iv_play);
        }

    }
}
