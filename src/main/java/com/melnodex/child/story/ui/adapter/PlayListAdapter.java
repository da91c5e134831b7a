/*
 * Shows a playlist of CommonBean tracks, where each row displays either an index or a playing
 * animation, the title, and either a download button or progress text. getView builds or reuses a
 * PlaylistHolder through ViewHolder.Builder and hands it to bind, which compares each bean with
 * the shared PlayState2 fields to find the current track. Rows write their position and playing
 * flag back into the bean.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.ui.adapter.viewholder.ItemBinder;
import com.melnodex.child.story.ui.adapter.viewholder.ViewHolder;
import com.melnodex.child.story.ui.adapter.viewholder.item.PlaylistHolder;

import java.util.Locale;

public class PlayListAdapter extends DuoListAdapter<CommonBean>
    implements ItemBinder<PlaylistHolder, CommonBean> {

  /**
   * Set only by the two-argument constructor; when true, bind swaps in the playing animation
   * drawable before starting or stopping it.
   */
  private boolean playing = false;
  private PlaylistHolder holderHelper;

  public PlayListAdapter(Context context, boolean setPlaying) {
    super(context);
    this.holderHelper = new PlaylistHolder();

    if (setPlaying) {
      playing = true;
      // This constructor body runs after the field initializers, so the resource color replaces
      // the default highlight.
      playingColor = context.getResources().getColor(R.color.playing_audio_color);
    }
  }

  /**
   * Default highlight, kept only when the adapter is not built with setPlaying true.
   */
  private int playingColor = Color.parseColor("#00d3de");
  private int normalColor = Color.parseColor("#3b424c");

  public PlayListAdapter(Context context) {
    super(context);
    this.holderHelper = new PlaylistHolder();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder =
        new ViewHolder.Builder().setCreator(holderHelper).build(context, convertView,
            parent);
    if (items == null || items.size() == 0) {
      return viewHolder.getRootView();
    }

    CommonBean item = getItem(position);
    // Stores the row position in the bean before binding.
    item.mPosition = position;
    bind((PlaylistHolder) viewHolder.getCreator(), item, position);
    return viewHolder.getRootView();
  }

  @Override
  public void bind(PlaylistHolder holder, CommonBean commonBean, int position) {
    holder.indexText.setText(String.format(Locale.getDefault(), "%d", position + 1));
    AnimationDrawable anim = null;

    // The swap happens only when the icon already holds an AnimationDrawable, which is then read
    // back so it can be started or stopped below.
    if(holder.playingIcon.getDrawable() instanceof AnimationDrawable) {
      if(playing){
        holder.playingIcon.setImageDrawable(context
            .getResources().getDrawable(R.drawable.anim_audio_playing_detail));
      }
      anim = (AnimationDrawable) holder.playingIcon.getDrawable();
    }

    // A row counts as playing only when playback is active and its mRid matches PlayState2.mRid;
    // INVISIBLE rather than GONE keeps the swapped views' space in the layout.
    if (PlayState2.mPlaying && PlayState2.mRid == commonBean.mRid) {
      holder.playingIcon.setVisibility(View.VISIBLE);
      holder.indexText.setVisibility(View.INVISIBLE);
      commonBean.mIsPlaying = true;

      holder.title.setTextColor(playingColor);
      if (anim != null) {
        anim.start();
      }
    } else {
      holder.playingIcon.setVisibility(View.INVISIBLE);
      holder.indexText.setVisibility(View.VISIBLE);
      commonBean.mIsPlaying = false;

      holder.title.setTextColor(normalColor);
      if (anim != null) {
        anim.stop();
      }
    }

    // A finished download (mDownload 1) shows the done text and any positive progress shows text
    // such as 45%; only otherwise does the button appear, tagged with its position so the shared
    // itemClickListener can tell which row was tapped.
    if (commonBean.mDownload == 1 || commonBean.mDlProgress > 0) {
      holder.downloadButton.setVisibility(View.INVISIBLE);
      holder.downloadProgress.setVisibility(View.VISIBLE);

      if (commonBean.mDownload == 1){
        holder.downloadProgress.setText("完成");
      } else {
        holder.downloadProgress.setText(commonBean.mDlProgress + "%");
      }
    } else {
      holder.downloadButton.setVisibility(View.VISIBLE);
      holder.downloadButton.setTag(position);
      holder.downloadButton.setOnClickListener(itemClickListener);
      holder.downloadProgress.setVisibility(View.INVISIBLE);
    }

    holder.title.setText(commonBean.mName);
  }
}
