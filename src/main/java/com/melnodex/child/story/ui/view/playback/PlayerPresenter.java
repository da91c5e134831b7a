/*
 * Declares the presenter that builds a PlayerPanel for a given player and source type. It drives
 * chapter selection, next and previous, play mode, pause, resume and stop, full-screen switching
 * and animation of the panel.
 */
package com.melnodex.child.story.ui.view.playback;

import android.view.View;

import com.melnodex.child.story.data.SourceType;

public interface PlayerPresenter {

    PlayerPanel createPanel(MediaPlayerControl mediaPlayer, SourceType sourceType);

    void toggleFullScreen();

    void selectChapter(int chapterIndex, boolean explicitPlay);

    void animatePanel(boolean show, boolean fullScreen, float totalOffset, View targetView);

    void setPlayMode(int playMode);

    void next();

    void previous();

    int getCurrentIndex();

    void pausePlayback();

    void resumePlayback();

    void stopPlayback();

    boolean isFullScreen();

}
