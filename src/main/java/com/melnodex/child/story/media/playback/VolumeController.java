/*
 * Controls the music stream volume through the system AudioManager, as an eagerly created
 * singleton. init must run first: until it does, the manager is null, the getters return 0 or
 * false and the setters do nothing.
 */
package com.melnodex.child.story.media.playback;

import android.content.Context;
import android.media.AudioManager;

public class VolumeController {
    private AudioManager mAudioManager;
    private static VolumeController INSTANCE = new VolumeController();
    private int mCurVolume;
    private int mMaxVolume;
    /**
     * Level saved by setMuted(true) and restored by setMuted(false).
     */
    private int mSavedVolume;


    public static VolumeController getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume() {
        int volume = 0;
        if (mAudioManager != null) {
            volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        return volume;
    }

    public boolean isMuted() {
        AudioManager audioManager = mAudioManager;
        return (audioManager != null) && (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
    }

    public int getMaxVolume() {
        return mMaxVolume;
    }

    /**
     * Accepts 0 up to the max volume, and flag 0 sets the level without showing the system volume
     * panel. Before init the max is 0, so only 0 passes the check, and nothing happens even then.
     */
    public void setVolume(int volume) {
        if (volume < 0 || volume > mMaxVolume) {
            return;
        }
        if (mCurVolume == volume) {
            return;
        }
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            mCurVolume = volume;
        }
    }

    /**
     * Muting saves the level and sets 0; with level 7, 7 is saved, then restored on unmute. Muted
     * means volume 0, so a call matching the current state returns early.
     */
    public void setMuted(boolean isMuted) {
        if (mAudioManager == null) {
            return;
        }

        if (isMuted == isMuted()) {
            return;
        }

        if (isMuted) {
            mSavedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedVolume, 0);
        }
    }
}
