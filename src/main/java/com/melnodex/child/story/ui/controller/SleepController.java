/*
 * Counts down a sleep limit in steps and, when it runs out in the set mode, queues a message that
 * calls MainHeaderController.onLogout on the main thread. getDefault and getPlayInstance each keep
 * their own counter. startTimer arms a counter, and onTick or isExpiredNow take one step from it.
 * scheduleTimeout, restart and cancelPending manage a separate delayed message that makes the same
 * logout call after wall-clock minutes, unless SLEEP_MODE is -1 when it arrives.
 */
package com.melnodex.child.story.ui.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.util.AppConstants;

public class SleepController {

    private static SleepController defaultInstance;
    private static SleepController playInstance;
    private boolean active = false;
    private int remainingMinutes = -1;
    private int durationMinutes = 0;

    private Handler handler = new SleepHandler();
    private boolean finished = false;

    private SleepController() {
    }

    public static SleepController getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new SleepController();
        }
        return defaultInstance;
    }

    public static SleepController getPlayInstance() {
        if (playInstance == null) {
            playInstance = new SleepController();
        }
        return playInstance;
    }

    public void reset() {
        finished = true;
        active = false;
        remainingMinutes = -1;
        durationMinutes = 0;
    }

    /**
     * Once the timer is inactive this returns 0 and also clears the stored duration.
     */
    public int getMinutes() {
        if (!active)
            durationMinutes = 0;
        return durationMinutes;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Counts down one step and checks whether the counter has expired.
     */
    public boolean onTick() {
        if (checkExpired(false)) {
            ToastUtils.showLong("小朋友，倒计时结束了~~");
            reset();
            // a count of episodes set in the settings ends the app as its minutes do
            if (AppConstants.SLEEP_MODE == AppConstants.SLEEP_SET) {
                handler.sendEmptyMessage(134217881);
            }
            return false;
        }
        return true;
    }

    public boolean isExpiredNow() {
        return checkExpired(true);
    }

    /**
     * Checks whether the counter is expired.
     */
    private boolean checkExpired(boolean considerPlaying) {
       // Each call takes one step off the count. After startTimer(true, 2), successive onTick
       // checks return false, false, true as the count goes 1, 0, -1. With considerPlaying, expiry
       // already happens when the count reaches 0.
       return active && (--remainingMinutes < 0 || considerPlaying && remainingMinutes <= 0);
    }

    /**
     * When not called from playback while something is playing, one step is taken off up front, so
     * startTimer(false, 3) leaves 2.
     */
    public void startTimer(boolean playing, int mins) {
        finished = true;

        active = true;
        remainingMinutes = mins;
        if (!playing && PlayState2.mPlaying) {
            remainingMinutes--;
        }
        durationMinutes = mins;
    }

    /**
     * Shows a tip and schedules the sleep timeout after the given minutes.
     */
    public void scheduleTimeout(int minutes) {
        ToastUtils.showShort(AppConstants.TIP_CANCEL_SLEEP_BEFORE + minutes
                + AppConstants.TIP_CANCEL_SLEEP_END);
        Message msg = handler.obtainMessage(134217881);
        // The delay is computed in long milliseconds, so large minute counts do not overflow int.
        handler.sendMessageDelayed(msg, (long) minutes * 1000 * 60);
    }

    public void cancelPending() {
        handler.removeMessages(134217881);
    }

    public void restart(int minutes) {
        // Any pending timeout is removed before scheduling, so only one stays queued.
        handler.removeMessages(134217881);
        scheduleTimeout(minutes);
    }

    static class SleepHandler extends Handler {

        public SleepHandler() {
            // The handler is bound to the main looper, so the logout runs on the UI thread
            // whichever thread created the controller.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 134217881:
                    if (AppConstants.SLEEP_MODE == -1)
                        return;
                    MainHeaderController.onLogout();
                    break;
            }
        }
    }

}
