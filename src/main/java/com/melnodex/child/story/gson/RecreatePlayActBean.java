/*
 * Mutable value object holding an audio flag and integer play and sleep modes. The no-arg
 * constructor leaves these at false, 0 and 0. KEY_SP_INFO provides a fixed key string alongside
 * the class.
 */
package com.melnodex.child.story.gson;

public class RecreatePlayActBean {
    public static final String KEY_SP_INFO = "key_sp_recreate_info";
    private boolean isAudio;
    private int playMode;
    private int sleepMode;
    public RecreatePlayActBean(){}

    public RecreatePlayActBean(boolean isAudio, int playMode, int sleepMode) {
        this.isAudio = isAudio;
        this.playMode = playMode;
        this.sleepMode = sleepMode;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getSleepMode() {
        return sleepMode;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setSleepMode(int sleepMode) {
        this.sleepMode = sleepMode;
    }
}
