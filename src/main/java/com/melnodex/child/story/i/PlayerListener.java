/*
 * Callback contract, delivered through the message-listener mechanism, telling a player what to
 * play, how to present it, which position and mode to use, and that playback finished.
 */
package com.melnodex.child.story.i;

import android.net.Uri;

import com.melnodex.child.story.messagemgr.MessageListener;

public interface PlayerListener extends MessageListener {

    public void seekTo(long seekPos);

    public void playVideo(Uri uri);

    public void playVideoLoop(Uri uri, boolean boolLoop);

    public void showTitle(String str);

    public void setFullScreen(boolean active);

    public void setSpeed(int millis);

    public void onPlayCompleted();

    public void setCoverUri(Uri uri);

    public void setPlayMode(int mode);

    public void setCurrentIndex(int index);

}
