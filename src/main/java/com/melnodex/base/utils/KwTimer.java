/*
 * Repeats a callback on the main thread's Handler: the first tick runs after delay, and each tick
 * then reposts itself with period. Only one task is live at a time: start replaces it, while
 * schedule ignores calls as long as one exists.
 */
package com.melnodex.base.utils;

import android.os.Handler;
import android.os.Looper;

public class KwTimer {
	public static interface TimerCallback {
		public abstract void onTick();
	}

	private TimerCallback callback;
	private Handler handler;
	private Runnable task;

	public KwTimer(TimerCallback callback) {
		this.handler = new Handler(Looper.getMainLooper());
		this.callback = callback;
	}

	public synchronized void start(long period) {
		start(0, period);
	}
	
	public synchronized void startDelayed(long period)
	{
		schedule(0, period);
	}

	public synchronized void start(long delay, final long period) {
		stop();
		schedule(delay, period);
	}
	
	public synchronized void schedule(long delay, final long period)
	{
		if (task != null) {
			return;
		}
		
		task = new Runnable() {
			@Override
			public void run() {
				// Reposting before onTick lets a callback that calls stop() cancel the repeat that
				// is already queued.
				handler.postDelayed(this, period);
				callback.onTick();
			}
		};
		handler.postDelayed(task, delay);
	}

	public synchronized void stop() {
		if (task != null) {
			handler.removeCallbacks(task);
			task = null;
		}
	}
}
