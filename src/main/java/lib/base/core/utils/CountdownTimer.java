/*
 * Drives a repeating tick on the main looper with one Runnable that re-posts itself each interval.
 * start and stop swap or clear that Runnable, and its identity tells a live run from a replaced
 * one.
 */
package lib.base.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks on the main looper every interval, counting the ticks; with a limit it stops itself after
 * that many ticks.
 */
public class CountdownTimer {
    public interface CountdownTimerListener {
        void onTick(CountdownTimer source);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CountdownTimerListener listener;
    private Runnable task;
    private int count;

    public CountdownTimer(CountdownTimerListener listener) {
        this.listener = listener;
    }

    public void start(long interval) {
        start(interval, 0);
    }

    /** Restarts the count; times of 0 or less means no limit. */
    public void start(final long interval, final int times) {
        stop();
        count = 0;
        task = new Runnable() {
            @Override
            public void run() {
                count++;
                // The next tick is posted before the listener runs, so a listener that calls stop
                // or start removes it together with the run.
                handler.postDelayed(this, interval);
                if (listener != null) {
                    listener.onTick(CountdownTimer.this);
                }
                // task == this keeps an old run from stopping a new one that the listener started.
                // With times 3 and an interval of 1000 ms, ticks land at 1, 2 and 3 s, and the
                // third tick stops the timer, leaving getCount at 3.
                if (times > 0 && count >= times && task == this) {
                    stop();
                }
            }
        };
        handler.postDelayed(task, interval);
    }

    public void stop() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }

    public boolean isRunning() {
        return task != null;
    }

    public int getCount() {
        return count;
    }
}
