/*
 * Playback operations the app calls, obtained through PlayerProvider; BasePlayer supplies most of
 * them and DefaultPlayer the playlist-building ones. The methods work on one current playlist.
 * play, playCollection and playPlaylist replace it; appendToPlaylist, removeFromPlaylist and
 * clearCollection change it; the getters read its current item.
 */
package com.melnodex.child.story.media.playback;

import android.app.Activity;
import android.media.MediaPlayer;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.data.PlayMode;

public interface PlayerController {
    public MediaPlayer getMediaPlayer();

    public void setCurIndex(int index);

    public void removeFromPlaylist(int playlistId, int rid);

    public void appendToPlaylist(DuoList<CommonBean> items);

    public void setPlayMode(PlayMode mode);

    public boolean play(Activity act, CommonBean fileBean, DuoList<CommonBean> items, int index);

    public boolean playCollection(CommonBean fileBean, DuoList<CommonBean> items, int startIndex);

    /**
     * Returns false when the start is refused; DefaultPlayer still keeps the playlist in that
     * case.
     */
    public boolean playPlaylist(Activity act, CurPlaylist playlist);

    public boolean next();

    public void pause();

    public boolean previous();

    public boolean seekTo(int millis);

    public void stop();

    public void release();

    public void clearCollection(int collId);

    public String getCurTitle();

    public String getListTitle();

    public int getCurIndex();

    public CommonBean getCurBean();

    public CurPlaylist getPlaylist();

    public boolean isDataAvailable();

    public boolean isPlayingRid(int rid);

    public boolean isPlaying();

    public PlayMode getPlayMode();

    public CommonBean getCurBook();

    public int getPlayingRid();

    public int getDuration();

    public String getCoverUrl();

    public boolean hasError(int rid);

    public boolean isCollection(int id);

    public int getCollectionId();

}
