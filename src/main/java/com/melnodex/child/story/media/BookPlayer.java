/*
 * Plays one audio source at a time through a single MediaPlayer and forwards headset-unplug
 * broadcasts to an optional listener. The constructor registers the headset receiver. load()
 * queues reset, setDataSource and prepareAsync on a lazily created one-thread executor, and
 * onPrepared starts playback as soon as preparation ends. release() frees the player and shuts
 * down any executor, after which loads return early or do nothing. The receiver is unregistered
 * only by unregisterHeadsetReceiver(), which the caller must call separately using the context
 * given here.
 */
package com.melnodex.child.story.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;

import com.melnodex.base.log.AppLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BookPlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {
	private final String TAG = "BookPlayer";

	/**
	 * Registered in the constructor and unregistered only through unregisterHeadsetReceiver().
	 */
	private final HeadsetReceiver headsetReceiver = new HeadsetReceiver();

	private MediaPlayer mediaPlayer;

	/**
	 * Kept so that unregisterHeadsetReceiver() uses the same context that registered the receiver.
	 */
	private Context context ;

	private HeadsetListener headsetListener;

	public BookPlayer(Context context) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		this.context = context ;
		IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		context.registerReceiver(headsetReceiver, headsetFilter);
	}
	/**
	 * Returns false when the player is null or when isPlaying() throws, so callers never see an
	 * exception.
	 */
	public boolean isPlaying() {
		boolean r = false;
		try {
			if (mediaPlayer != null)
				r = mediaPlayer.isPlaying();
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * Calls pause() only on a player that reports playing, so it is never applied to an idle or
	 * prepared player.
	 */
	public void pause() {
		if (!isPlaying()) {
			return;
		}
		try {
			mediaPlayer.pause();
		} catch (Exception e) {
		}
	}
	/**
	 * The player is released and nulled before the executor stops, so a queued load task that runs
	 * later sees null and returns.
	 */
	public void release(){
        mediaPlayer.release();
        mediaPlayer = null;
        if (null != executor) {
            try {
                executor.shutdown();
                // Waits only 10 ms for a running load task; after that, shutdownNow() interrupts
                // it.
                if (!executor.awaitTermination(10, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
            } catch (Exception e) {
                AppLog.warn(TAG, "mExecutorService.shutdown() failed" + e);
            }
        }
    }
	public void start() {
		if (null != mediaPlayer) {
			try {
				mediaPlayer.start();
			} catch (Exception e) {
			}
		}
	}
	public void unregisterHeadsetReceiver() {
		context.unregisterReceiver(headsetReceiver);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AppLog.warn(TAG, "onError: " + what + "," + extra);
        // Resetting returns the player to the idle state so a later load can call setDataSource
        // again; returning false lets the completion callback turn the page as at the end.
        mp.reset();
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
        // Starting here means load() alone begins playback, with no separate start() call.
        mp.start();
	}

	private class HeadsetReceiver extends BroadcastReceiver {
		// the first broadcast after registering is ignored
		public boolean skipNextEvent = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Headset-plug broadcasts are sticky, so registering delivers the current state at
			// once; the flag below drops that one event.
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				if (skipNextEvent) {
					skipNextEvent = false;
					return;
				}
				// 0 is unplugged. A missing extra yields the default 4, which matches nothing, so
				// no callback is made.
				int state = intent.getIntExtra("state", 4);
				if ((state == 0) && (headsetListener != null)) {
					headsetListener.onHeadsetUnplugged();
				}
			}
		}
	}

	public static abstract interface HeadsetListener {
		public abstract void onHeadsetPlugged();

		public abstract void onHeadsetUnplugged();
	}
    public void setHeadsetListener(HeadsetListener headsetListener) {
        this.headsetListener = headsetListener;
    }


	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	private ExecutorService executor ;
	public ExecutorService getExecutor(){

		if(null == executor ){
			// No core threads and an unbounded queue: tasks run one at a time, in order, on a
			// single thread, which exits after 60 seconds idle.
			executor = new ThreadPoolExecutor(0,
					1, 60, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
		}
		return executor ;
	}
	/**
	 * Does nothing once the executor has been shut down. Errors from setDataSource or prepareAsync
	 * are swallowed, so a bad source simply never starts.
	 */
	public void load(final String src){
		if(getExecutor().isShutdown()){
			return ;
		}
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
                try {
					if (mediaPlayer == null) {
						return;
					}
                    // Returns the player to the idle state, which setDataSource requires when a
                    // source was loaded before.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(src);
                    mediaPlayer.prepareAsync();
				} catch (Exception e) {
				}
			}
		});
	}
}
