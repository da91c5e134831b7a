/*
 * Playback operations that a playlist controller uses, plus access to the underlying MediaPlayer.
 */
package com.melnodex.child.story.media.player;

import android.media.MediaPlayer;

/**
 * The media player behind a playlist controller (media.playback.BasePlayer).
 */
public interface MediaPlayerWrapper {
    MediaPlayer getMediaPlayer();

    void pause();

    void stop();

    void onDestroy();

    int getDuration();

    boolean isPlaying();

    boolean next();

    boolean previous();

    boolean seekTo(int millis);
}
