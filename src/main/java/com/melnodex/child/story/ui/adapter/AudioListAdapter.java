/*
 * Binds audio entries into AudioItemHolder rows. Each row shows either its one-based index or an
 * animated playing indicator, chosen by comparing the entry with the global PlayState2, and colors
 * the title to match. It then shows a subtitle and play count, plus a trailing button whose role
 * depends, in that order, on whether the entry is a collection, on delete mode and on download
 * state. The compactMode flag, fixed at construction, changes the playing color, the indicator
 * drawable and the subtitle fallback. Row height is measured lazily from the first bound row.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.ui.adapter.viewholder.item.AudioItemHolder;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.DensityUtil;

import java.util.Locale;

import framework.core.common.utils.StringUtils;

public class AudioListAdapter extends BaseCreatorAdapter<AudioItemHolder, CommonBean> {
    private boolean visibleFlag = true;
    /**
     * Stays 0 until a bound row has been laid out; getItemHeight falls back to 55dp until then.
     */
    private int itemHeight;
    private boolean inDeleteMode = false;
    private boolean compactMode = false;
    private int playingColor = Color.parseColor("#00d3de");
    private int normalColor = Color.parseColor("#3b424c");
    private int collectionColor = Color.parseColor("#fe8a27");

    public AudioListAdapter(Context context, boolean compactMode) {
        super(context, new AudioItemHolder());
        this.compactMode = compactMode;
        // Compact mode replaces the hard-coded playing color with the resource color.
        if (this.compactMode) {
            playingColor = context.getResources().getColor(R.color.playing_audio_color);
        }
    }

    public void setVisibleFlag(boolean visible) {
        visibleFlag = visible;
    }

    public int getItemHeight() {
        return itemHeight == 0 ? DensityUtil.dpToPx(55.0F) : itemHeight;
    }

    /**
     * Read only in bind, so rows change on their next bind.
     */
    public void setDeleteMode(boolean flag) {
        this.inDeleteMode = flag;
    }


    @Override
    public void bind(final AudioItemHolder holder, CommonBean data, int mPosition) {
        data.mPosition = mPosition;
        holder.indexText.setText(String.format(Locale.getDefault(), "%d", mPosition + 1));
        // post runs after layout, so getHeight returns the measured height; several rows bound
        // before the first run each queue a post that writes the same field.
        if (itemHeight == 0) {
            holder.container.post(new Runnable() {
                @Override
                public void run() {
                    itemHeight = holder.container.getHeight();
                }
            });
        }
        holder.title.setText(data.mName);

        AnimationDrawable anim = null;

        // Only an indicator already holding an AnimationDrawable is animated; in compact mode it
        // is first swapped for the detail animation, and that new drawable is the one started or
        // stopped.
        if (holder.playingIcon.getDrawable() instanceof AnimationDrawable) {
            if (compactMode) {
                holder.playingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.anim_audio_playing_detail));
            }
            anim = (AnimationDrawable) holder.playingIcon.getDrawable();
        }
        // A row counts as playing only when playback is active and its rid equals the global rid,
        // and mIsPlaying on the bean is updated to match.
        if (PlayState2.mPlaying && PlayState2.mRid == data.mRid) {
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.indexText.setVisibility(View.INVISIBLE);
            data.mIsPlaying = true;
            holder.title.setTextColor(playingColor);
            if (anim != null) {
                anim.start();
            }

            data.mIsPlaying = true;
        } else {
            data.mIsPlaying = false;
            holder.playingIcon.setVisibility(View.INVISIBLE);
            holder.indexText.setVisibility(View.VISIBLE);
            holder.title.setTextColor(normalColor);
            if (anim != null) {
                anim.stop();
            }
        }
        holder.shareButton.setVisibility(AppConfig.IS_SHARE_OPEN ? View.VISIBLE : View.GONE);
        holder.shareButton.setTag(mPosition);
        holder.shareButton.setOnClickListener(itemClickListener);

        // With no artist, compact rows hide the subtitle and other rows show the app name.
        if (StringUtils.isEmpty(data.mArtist)) {
            if (compactMode) {
                holder.subtitle.setVisibility(View.GONE);
            } else {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(AppConstants.APP_NAME);
            }
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(data.mArtist);
        }

        holder.vipMark.setVisibility(data.isVip ? View.VISIBLE : View.GONE);

        holder.playCount.setText(FormatUtils.formatCount(data.mPlayCount));

        // Request type 1 marks a collection: "[合集]" is 4 characters, so span 0 to 4 colors exactly
        // that prefix, and the download button becomes a favorite toggle.
        if (data.mRequestType == 1) {
            holder.playCount.setVisibility(View.GONE);
            holder.subtitle.setVisibility(View.GONE);
            SpannableString content = new SpannableString("[合集]" + data.mName);
            content.setSpan(new ForegroundColorSpan(collectionColor), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.title.setText(content);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadButton.setImageResource(FavDataMgr.getInstance().isFavorite(data) ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
            holder.downloadButton.setTag(mPosition);
            holder.downloadButton.setOnClickListener(itemClickListener);
        } else if (inDeleteMode) {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadButton.setStatusImage("icon_mine_delete");
            holder.downloadButton.setTag(mPosition);
            holder.downloadButton.setOnClickListener(itemClickListener);
        } else if (data.mDownload == 1 || data.mDlProgress > 0) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
            if (data.mDownload == 1) {
                holder.downloadProgress.setText("完成");
            } else {
                holder.downloadProgress.setText(data.mDlProgress + "%");
            }
        } else {
            // Not downloaded and not started: the plain download button is shown and tagged with
            // the position for the click listener.
            holder.downloadButton.setImageResource(R.drawable.ic_audio_down_normal);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setTag(mPosition);
            holder.downloadButton.setOnClickListener(itemClickListener);
            holder.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves compactMode false, so the default playing color and non-compact subtitle rules apply.
     */
    public AudioListAdapter(Context context) {
        super(context, new AudioItemHolder());
    }
}
