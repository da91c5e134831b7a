/*
 * Plays the previous or next item of DefaultPlayer's playlist through one lazily created
 * MediaPlayer. Each play resets the player, sets the item's URL and prepares asynchronously, and
 * playback starts in the prepared callback. The prepared flag guards every call that needs a
 * prepared player.
 */
package com.melnodex.child.story.media.player;

import android.media.MediaPlayer;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.playback.DefaultPlayer;

/**
 * One MediaPlayer stepping through DefaultPlayer's playlist.
 */
public class DefaultMediaPlayer implements MediaPlayerWrapper {
    /**
     * Created on the first getMediaPlayer or play, and set to null by onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set true only in the prepared callback, and cleared by play, stop and onDestroy.
     */
    private boolean prepared;

    @Override
    public MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            // Cleared first so that the guarded queries stop touching the player once it is reset.
            prepared = false;
            mediaPlayer.reset();
        }
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            prepared = false;
            mediaPlayer.release();
            // Cleared so that the next getMediaPlayer call builds a new player.
            mediaPlayer = null;
        }
    }

    @Override
    public int getDuration() {
        // 0 until preparation finishes.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public boolean next() {
        CurPlaylist playlist = DefaultPlayer.getInstance().getPlaylist();
        // False with no playlist, with no next item, or when setting up the source fails.
        return playlist != null && play(playlist.getNext());
    }

    @Override
    public boolean previous() {
        CurPlaylist playlist = DefaultPlayer.getInstance().getPlaylist();
        return playlist != null && play(playlist.getPrev());
    }

    @Override
    public boolean seekTo(int millis) {
        if (!prepared) {
            return false;
        }
        mediaPlayer.seekTo(millis);
        return true;
    }

    /**
     * Returns true once preparation has begun, not once audio plays; a later error does not change
     * the result.
     */
    private boolean play(CommonBean bean) {
        if (bean == null) {
            return false;
        }
        MediaPlayer player = getMediaPlayer();
        // Cleared before reset so duration, seek and isPlaying stay inert until the new source is
        // ready.
        prepared = false;
        try {
            player.reset();
            player.setDataSource(bean.getPlayUrl());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    // Starts by itself, so a successful next() or previous() always leads to
                    // playback.
                    mp.start();
                }
            });
            player.prepareAsync();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
