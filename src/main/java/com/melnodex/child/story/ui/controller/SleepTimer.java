/*
 * Static wall-clock sleep timer. start records the start time and duration, replaces any pending
 * message with one delayed by the duration, and posts SleepStartedEvent. When the message fires,
 * the state is cleared and playback is paused if it was playing. Queries read the clock, and a
 * timer found unset or elapsed is cleared on read.
 */
package com.melnodex.child.story.ui.controller;

import android.os.Handler;
import android.os.Message;

import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.child.story.messagemgr.events.PlayerEvents;

import org.greenrobot.eventbus.EventBus;

public class SleepTimer {

    private static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            reset();
            if (MainPlayCtrl.getInstance().isServicePlaying()) {
                MainPlayCtrl.getInstance().togglePlayPause();
            }
        }
    };

    private static long startMillis = 0;
    private static long durationMillis = 0;

    public static void start(int durationMinutes) {
        startMillis = System.currentTimeMillis();
        durationMillis = (long) durationMinutes * 1000 * 60;

        // Clearing the queue first means a new start replaces any earlier timer instead of running
        // alongside it.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, durationMillis);

        EventBus.getDefault().post(new PlayerEvents.SleepStartedEvent());
    }

    public static void cancel() {
        reset();
        handler.removeCallbacksAndMessages(null);
    }

    public static int getDurationMinutes() {
        if(SleepTimer.isActive()) {
            return (int)(durationMillis / 1000 / 60);
        } else {
            return 0;
        }
    }

    /**
     * Remaining time is derived from the clock: a 10 minute timer started 4 minutes ago gives 6
     * minutes, formatted by FormatUtils. An inactive timer gives an empty string.
     */
    public static String getRemainingText(){
        if(isActive()) {
            long elapsedMillis = System.currentTimeMillis() - startMillis;
            long remainingMillis = durationMillis - elapsedMillis;
            return FormatUtils.formatMillisClock(remainingMillis);
        } else {
            return "";
        }
    }

    private static boolean isActive() {
        // A zero start time or duration means no timer is set.
        if (startMillis <= 0 || durationMillis <=0) {
            reset();
            return false;
        }

        long elapsed = System.currentTimeMillis() - startMillis;
        if (elapsed < durationMillis) {
            return true;
        } else {
            reset();
            return false;
        }
    }

    private static void reset(){
        startMillis = 0;
        durationMillis = 0;
    }

}
