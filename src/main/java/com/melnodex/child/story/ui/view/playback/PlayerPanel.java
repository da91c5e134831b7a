/*
 * Declares the playback panel a presenter controls: showing a book with its chapter playlist,
 * reflecting play state, progress, loading, errors and the lock state, and following the host's
 * lifecycle through onResume and onDestroy.
 */
package com.melnodex.child.story.ui.view.playback;

import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.media.data.PlayState;

import frame.base.core.callback.Callback;

public interface PlayerPanel {

    void hide();

    void showBook(CommonBean bookInfo, DuoList<CommonBean> chapters, int startChapter);

    void setPlaylist(DuoList<CommonBean> chapters);
    void setPlaylistAt(DuoList<CommonBean> chapters, int section);

    void setPlayState(PlayState state);

    void setTitle(String title);

    void setCallback(Callback<Object> action);

    void setLoading(boolean show);

    /**
     * Links the panel to the MediaPlayerControl it operates; PlayerPresenter.createPanel receives
     * the same player type.
     */
    void bindPlayer(MediaPlayerControl player);

    void setProgress(int pos);

    void updateProgressRange(int pos, int limit);

    boolean tryPlay(int pos, int errorPos, SourceType sourceType);

    void showError(int error);

    boolean isLocked();

    void setLocked(boolean locked);

    void dismissLoading();

    void setAutoPlay(boolean autoPlay);

    boolean isPositionValid(int pos);

    void refresh();

    void selectItem(int index);

    boolean isEmpty();

    void setVolume(int progress1);

    void showPanel();

    void setPageIndex(int pageCount);

    View getPanelView();

    boolean isShowing();

    void onResume();

    void onDestroy();


    void setVisible(boolean b);
}
