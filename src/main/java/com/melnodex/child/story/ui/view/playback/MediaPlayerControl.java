/*
 * Declares the player operations a panel or presenter drives: starting, pausing and stopping,
 * seeking and speed, position, duration and buffer queries, lifecycle calls, the rendering view
 * and the audio session id.
 */
package com.melnodex.child.story.ui.view.playback;

import android.view.View;

public interface MediaPlayerControl {

    void start();

    int getCurrentPosition2();

    int getDuration();

    int getBufferPercentage();

    boolean canPause();

    boolean isPlaying();

    void setSpeed(int speed);

    boolean seekTo(int position);

    void stop();

    void pause();

    void reset();

    void prepare();

    void release();

    View getVideoView();

    int getAudioSessionId();

}
