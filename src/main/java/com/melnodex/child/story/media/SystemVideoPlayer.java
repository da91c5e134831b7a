/*
 * Plays media through a single MediaPlayer created in the constructor. open() prepares
 * synchronously on the calling thread and then either starts playback or stays paused according to
 * autoPlay. Completion, error and buffering events from the player are forwarded to the callbacks
 * held by BasePlayer. Failures inside open() are stored for getError() instead of being thrown.
 * open, pause and resume are synchronized on this object, so they do not interleave with one
 * another.
 */
package com.melnodex.child.story.media;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.melnodex.base.log.AppLog;

/**
 * Wrapper over one MediaPlayer that prepares synchronously inside open(); the state numbers passed
 * to setState match SurfaceVideoPlayer's STATE_ constants (0 idle, 2 prepared, 3
 * paused, 4 playing, 5 completed).
 */
public class SystemVideoPlayer extends BasePlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {
	private static final String TAG = "Video_SystemPlayer";
	private MediaPlayer mediaPlayer;
	private Exception error;
	private String url;

	private boolean prepared;

	public SystemVideoPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
	}

	@Override
	public synchronized boolean open(String url) {
		AppLog.debug(TAG, "play " + url);
		this.url = url;
		// reset() returns the player to idle so setDataSource can be called again. If prepare then
		// throws, the state stays 0 and open returns false.
		reset();
		prepared = false;
		try {
			mediaPlayer.setDataSource(url);
			// prepare() blocks until the source is ready, so open returns only after preparation
			// and, with autoPlay, after playback has started.
			mediaPlayer.prepare();
			setState(2);
			if (preparedListener != null) {
				// 通知视频播放器准备就绪
				preparedListener.onPrepared(this);
			}
			// 自动播放时直接开始
			if (autoPlay) {
				mediaPlayer.start();
				// 设置播放器状态为播放中
				setState(4);
				if(startListener != null){
					startListener.onStart(this, 0, 1);
				}			
			}else {
				// 设置播放器状态为暂停
				setState(3);			
			}

			return true;
		} catch (Exception e) {
			this.error = e;
			return false;
		}
	}

	@Override
	public int getDuration() {
		try {
			return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void seekPosition(int pos) {
		try {
			if (mediaPlayer != null) {
				try {
					mediaPlayer.seekTo(pos);
				} catch (IllegalStateException e) {
					AppLog.logException(e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setKeepScreenOn(boolean flag) {
		mediaPlayer.setScreenOnWhilePlaying(flag);
	}

	@Override
	public boolean isPlaying() {
		try {
			return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public synchronized void pause() {
		AppLog.debug(TAG, "pause");
		// Only a playing player is paused, so the state never moves to 3 from idle or completed.
		if (!isPlaying()) {
			return;
		}
		try {
			mediaPlayer.pause();
			setState(3);
		} catch (IllegalStateException e) {
			AppLog.logException(e);
		}
	}

	@Override
	public void release() {
		mediaPlayer.release();
		mediaPlayer = null;
		setState(0);
	}

	@Override
	public void reset() {
		mediaPlayer.reset();
		setState(0);
	}

	@Override
	public synchronized void resume() {
		AppLog.debug(TAG, "resume");
		// Only a player reported as paused is restarted; any other state leaves it untouched.
		if (!isPaused()) {
			return;
		}
		try {
			mediaPlayer.start();
			setState(4);
		} catch (IllegalStateException e) {
			AppLog.logException(e);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (bufferingCallback != null) {
			bufferingCallback.onBufferingUpdate(this, percent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(5);
		if (completionCallback != null) {
			completionCallback.onCompletion(this);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Every path returns true, which tells MediaPlayer the error was handled, so onCompletion
		// is not called for it. When what is -38, errorCallback is not called at all.
		AppLog.trace(TAG, "onError, what:" + what + " extra:" + extra);
		// 忽略 -38 错误
		if(what == -38){
			return true;
		}else {
			if (errorCallback != null) {
				errorCallback.onError(this, what, extra);
			}
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		AppLog.debug(TAG, "onPrepared");
		// Runs only while prepared is true; open() clears that flag before it prepares
		// synchronously.
		if (!prepared) {
			return;		
		}

		setState(2);
		if (preparedListener != null) {
			// 通知视频播放器准备就绪
			preparedListener.onPrepared(this);
		}
		try {
			// 自动播放时直接开始
			if (autoPlay) {
				mediaPlayer.start();
				// 设置播放器状态为播放中
				setState(4);
				if(startListener != null){
					startListener.onStart(this, 0, 1);
				}				
			}else {
				// 设置播放器状态为暂停
				setState(3);			
			}
			if (startListener != null){
				startListener.onStart(this, 0, 1);
			}

		} catch (Exception e) {
			AppLog.trace(TAG, "play failed!");
			AppLog.logException(e);
			// A failure to start is reported to errorCallback as (1, 0), the value of
			// MediaPlayer.MEDIA_ERROR_UNKNOWN with no extra code.
			if (errorCallback != null) {
				errorCallback.onError(this, 1, 0);
			}
		}
	}

	@Override
	public boolean setDataSource(String url) {
		// Always returns false without touching the player; sources are given through open().
		return false;
	}

	@Override
	public void setMuted(boolean mute) {

	}

	@Override
	public void stop() {
		mediaPlayer.stop();
	}

	public Exception getError() {
		return error;
	}

	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public void setLooping(boolean loop) {
		mediaPlayer.setLooping(loop);
	}

	@Override
	public void setStereoVolume(float left, float right) {
		mediaPlayer.setVolume(left, right);
	}

	@Override
	public int getCurrentPosition() {
		// Any exception, including one raised after release() has set the player to null, yields
		// 0.
		try {
			return mediaPlayer.getCurrentPosition();
		} catch (Exception e) {

		}
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		// Always 0; buffering progress reaches callers only through bufferingCallback.
		return 0;
	}

	@Override
	public void seekTo(int pos) {
		// An IllegalStateException, thrown when the player is in a state that cannot seek, is
		// logged through AppLog. Any other exception is printed.
		try {
			if (mediaPlayer != null) {
				try {
					mediaPlayer.seekTo(pos);
				} catch (IllegalStateException e) {
					AppLog.logException(e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDisplay(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}
}
