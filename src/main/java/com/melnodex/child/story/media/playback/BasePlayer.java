/*
 * Common playback logic shared by player implementations. It keeps the wrapped media player and
 * the current playlist, and answers most queries by delegating to the playlist, falling back to an
 * empty string, -1 or null when there is none. Transport commands such as pause, next, previous
 * and seekTo go to the wrapper only when isDataAvailable holds, meaning both exist and the
 * playlist position is valid. Subclasses supply play and set mPlaylist; after release the wrapper
 * is null and those commands do nothing.
 */
package com.melnodex.child.story.media.playback;

import android.app.Activity;
import android.media.MediaPlayer;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.base.utils.NetworkUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.GlobalState;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.player.MediaPlayerWrapper;

import java.util.HashSet;

public abstract class BasePlayer implements PlayerController {
  protected MediaPlayerWrapper mPlayer;
  protected CurPlaylist mPlaylist = null;
  /**
   * Static, so every player instance shares it; it is only read here, through hasError.
   */
  public static HashSet<Integer> mErrorList = new HashSet<Integer>();

  public MediaPlayer getMediaPlayer() {
    return (mPlayer != null) ? mPlayer.getMediaPlayer() : null;
  }

  @Override
  public void pause() {
    if (isDataAvailable()) {
      mPlayer.pause();
    }
  }

  public boolean hasError(int rid) {
    return mErrorList.contains(rid);
  }

  public String getCoverUrl() {
    CommonBean coll = getCurBook();
    if (coll != null) {
      return coll.mImgUrl;
    } else {
      return "";
    }
  }

  /**
   * Returns -1 when there is no playlist, while a playlist without a parent book reports 0.
   */
  public int getCollectionId() {
    CurPlaylist playlist = getPlaylist();
    if (playlist != null) {
      return playlist.getCollectionId();
    } else {
      return -1;
    }
  }

  /**
   * Nulls the wrapper after destroying it, so later calls see no player instead of reaching a
   * destroyed one.
   */
  public void release() {
    if (mPlayer == null) {
      return;
    }
    mPlayer.onDestroy();
    mPlayer = null;
  }

  public CommonBean getCurBook() {
    CurPlaylist curlist = getPlaylist();
    return curlist != null ? curlist.mParentBook : null;
  }

  @Override
  public int getDuration() {
    return (null == mPlayer) ? 0 : mPlayer.getDuration();
  }

  public String getCurTitle() {
    CurPlaylist playlist = getPlaylist();
    if (playlist != null) {
      return playlist.getCurTitle();
    } else {
      return "";
    }
  }

  public String getListTitle() {
    DuoList<CommonBean> playlist = getPlaylist();
    if (playlist != null) {
      return playlist.getTitle();
    } else {
      return "";
    }
  }

  @Override
  public boolean isPlaying() {
    return (mPlayer == null) ? false : (mPlayer.isPlaying());
  }

  public CurPlaylist getPlaylist() {
    return mPlaylist;
  }

  public int getPlayingRid() {
    CurPlaylist playlist = getPlaylist();
    if (playlist != null) {
      return playlist.getPlayingRid();
    } else {
      return -1;
    }
  }

  public CommonBean getCurBean() {
    CurPlaylist playlist = getPlaylist();
    if (null != playlist) {
      return playlist.getCurBean();
    } else {
      return null;
    }
  }

  /**
   * Guard for the transport commands: it needs a wrapper, a playlist and a valid current position.
   */
  public boolean isDataAvailable() {
    CurPlaylist playlist = getPlaylist();
    return (mPlayer != null && playlist != null && playlist.isDataAvaliable());
  }

  public boolean next() {
    if (isDataAvailable()) {
      return mPlayer.next();
    } else {
      return false;
    }
  }

  // Shows the mobile data warning once
  protected void warnMobileData() {
    // The global flag is set only after a warning is actually shown, so a call made off the mobile
    // network leaves it unset and a later call on mobile data still warns.
    if (!GlobalState.PLAY_MOBILE_TIP) {
      if (NetworkUtils.isMobileNetwork()) {
        ToastUtils.showShort("手机正在使用移动网络，请注意流量");
        GlobalState.PLAY_MOBILE_TIP = true;
      }
    }
  }

  @Override
  public abstract boolean play(Activity act, CommonBean fileBean, DuoList<CommonBean> items, int index);

  public boolean previous() {
    if (isDataAvailable()) {
      return mPlayer.previous();
    } else {
      return false;
    }
  }

  public boolean seekTo(int millis) {
    if (isDataAvailable()) {
      return mPlayer.seekTo(millis);
    } else {
      return false;
    }
  }

  public void stop() {
    if (mPlayer != null) {
      mPlayer.stop();
    }
  }

  @Override
  public int getCurIndex() {
    CurPlaylist playlist = getPlaylist();
    if (playlist != null) {
      return playlist.getCurIndex();
    } else {
      return -1;
    }
  }

  @Override
  public void removeFromPlaylist(int playlistId, int rid) {
    if (getCollectionId() == playlistId) {
      if (getPlayingRid() == rid) {
        next();
      }
      getPlaylist().delete(rid);
    }
  }

  public boolean isPlayingRid(int rid) {
    return getPlayingRid() == rid;
  }


  @Override
  public void clearCollection(int collId) {
    if (getCollectionId() == collId) {
      if (mPlayer != null) {
        mPlayer.stop();
      }
      CurPlaylist playlist = getPlaylist();
      if (playlist != null) {
        playlist.clear();
      }
    }
  }

  @Override
  public boolean isCollection(int cid) {
    return getCollectionId() == cid;
  }
}
