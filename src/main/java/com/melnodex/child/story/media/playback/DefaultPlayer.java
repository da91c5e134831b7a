/*
 * Default player: a lazily created singleton around a DefaultMediaPlayer that turns a list of
 * beans into the current playlist. Each playlist installed through play, playPlaylist or
 * playCollection gets the shared static play mode. playPlaylist is the full start path: install
 * the playlist, check access, record history, post a start event and open the play screen.
 * playCollection only installs the playlist and records history.
 */
package com.melnodex.child.story.media.playback;

import android.app.Activity;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.data.PlayMode;
import com.melnodex.child.story.media.player.DefaultMediaPlayer;
import com.melnodex.child.story.media.player.MediaPlayerWrapper;
import com.melnodex.child.story.messagemgr.events.PlayEvents;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.util2.AppUtil;

import org.greenrobot.eventbus.EventBus;

public class DefaultPlayer extends BasePlayer {
    /**
     * Static and CIRCLE by default, so the chosen mode carries over to later playlists.
     */
    public static PlayMode mPlayMode = PlayMode.CIRCLE;
    private static DefaultPlayer sInstance = null;

    /**
     * A null wrapper leaves mPlayer null, so the inherited transport commands do nothing.
     */
    public DefaultPlayer(MediaPlayerWrapper player) {
        if (player != null) {
            this.mPlayer = player;
        }
    }

    public static DefaultPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new DefaultPlayer(new DefaultMediaPlayer());
        }
        return sInstance;
    }

    @Override
    public void setPlayMode(PlayMode mode) {
        mPlayMode = mode;
        if (mPlaylist != null) {
            mPlaylist.setPlayMode(mode);
        }
    }

    @Override
    public PlayMode getPlayMode() {
        return mPlayMode;
    }

    @Override
    public boolean playPlaylist(Activity act, CurPlaylist playlist) {
        // The playlist is installed before any check, so it stays current even when this method
        // returns false.
        mPlaylist = playlist;
        mPlaylist.setPlayMode(mPlayMode);

        if (act == null) {
            return false;
        }
        // This request type returns true without the access check, history, event or screen
        // launch.
        if (mPlaylist.mParentBook != null
                && mPlaylist.mParentBook.mRequestType == 103) {
            return true;
        }

        CommonBean curBean = playlist.getCurBean();
        if (curBean != null) {
            boolean vipResult = AppUtil.checkVipAccess(curBean, act, "video_click");
            if (!vipResult) {
                return false;
            }
        }

        HistoryDataMgr.Ins.save(playlist);
        if (mPlaylist.mParentBook != null) {
            DataManager.getInstance().getHistoryHelper().addHistoryItem(mPlaylist.mParentBook, curBean);
        }
        EventBus.getDefault().post(new PlayEvents.StartPlayEvent(playlist));
        // The start event is posted even without a current bean, but the screen opens and true is
        // returned only when there is one.
        if (curBean != null) {
            PlayActivity.launch(act, false);
            return true;
        }
        return false;
    }

    @Override
    public boolean play(Activity act, CommonBean fileBean, DuoList<CommonBean> items, int index) {
        if (items == null || items.size() == 0 || act == null) {
            ToastUtils.showShort("暂时无法播放");
            return false;
        }
        CurPlaylist playlist = new CurPlaylist(fileBean, items, index);
        return playPlaylist(act, playlist);
    }

    /**
     * Installs the playlist and records history with no activity, access check, event or screen
     * launch; always returns true.
     */
    public boolean playCollection(CommonBean fileBean, DuoList<CommonBean> items, int startIndex) {
        mPlaylist = new CurPlaylist(fileBean, items, startIndex);
        mPlaylist.setPlayMode(mPlayMode);
        HistoryDataMgr.Ins.save(mPlaylist);

        if (fileBean != null) {
            DataManager.getInstance().getHistoryHelper().addHistoryItem(fileBean, mPlaylist.getCurBean());
        }
        return true;
    }

    @Override
    public void appendToPlaylist(DuoList<CommonBean> items) {
        if (mPlaylist == null) {
            // A first append creates a playlist with an empty parent book at position 0;
            // setPlayMode is not applied here, so it keeps CurPlaylist's ORDER default.
            mPlaylist = new CurPlaylist(new CommonBean(), items, 0);
        } else {
            mPlaylist.addAll(items);
        }
    }

    @Override
    public void setCurIndex(int index) {
        if (mPlaylist != null) {
            mPlaylist.setCurIndex(index);
        }
    }
}
