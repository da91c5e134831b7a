/*
 * Holds the shared state and callback slots for the audio engines. Subclasses do the real work and
 * report progress through setState, and the is* queries read that one volatile value. The optional
 * abilities default to off or zero until a subclass overrides them.
 */
package com.melnodex.child.story.media;

/**
 * Base of the audio engines (MelnoDexPlayer, SystemVideoPlayer). States: 0 idle, 1 preparing,
 * 2 prepared, 3 paused, 4 playing, 5 completed.
 */
public abstract class BasePlayer {

	public interface CompletionCallback {
		void onCompletion(BasePlayer player);
	}

	public interface ErrorCallback {
		boolean onError(BasePlayer player, int what, int extra);
	}

	public interface PreparedListener {
		void onPrepared(BasePlayer player);
	}

	public interface StartListener {
		void onStart(BasePlayer player, int from, int to);
	}

	public interface StopListener {
		void onStop(BasePlayer player);
	}

	public interface BufferingCallback {
		void onBufferingUpdate(BasePlayer player, int percent);
	}

	/**
	 * These slots are protected and only the first two have setters, so subclasses fire and fill
	 * the rest.
	 */
	protected CompletionCallback completionCallback;
	protected ErrorCallback errorCallback;
	protected PreparedListener preparedListener;
	protected StartListener startListener;
	protected StopListener stopListener;
	protected BufferingCallback bufferingCallback;
	// PlayController never calls a start method, so opening starts playback by default
	protected boolean autoPlay = true;

	/**
	 * Volatile so the is* queries on other threads see changes that a subclass makes through
	 * setState.
	 */
	private volatile int state = 0;

	public void setErrorCallback(ErrorCallback callback) {
		errorCallback = callback;
	}

	public void setCompletionCallback(CompletionCallback callback) {
		completionCallback = callback;
	}

	protected void setState(int state) {
		this.state = state;
	}

	public abstract boolean open(String path);

	public abstract void pause();

	public abstract void resume();

	public abstract void release();

	public abstract void reset();

	public abstract int getDuration();

	public abstract int getCurrentPosition();

	public abstract void seekTo(int msec);

	public abstract void setLooping(boolean looping);

	public abstract void setStereoVolume(float leftVolume, float rightVolume);

	public abstract void setMuted(boolean muted);

	/**
	 * By default, stopping is just resetting.
	 */
	public void stop() {
		reset();
	}

	/**
	 * The default rejects every path; only a subclass that overrides it can accept one.
	 */
	public boolean setDataSource(String path) {
		return false;
	}

	/**
	 * No extension is supported unless a subclass overrides this.
	 */
	public boolean isSupportedFormat(String extension) {
		return false;
	}

	public int getAudioSessionId() {
		return 0;
	}

	public int getBufferPercentage() {
		return 0;
	}

	public boolean isPlaying() {
		return state == 4;
	}

	public boolean isPaused() {
		return state == 3;
	}

	public boolean isCompleted() {
		return state == 5;
	}

	/**
	 * True for prepared, paused, playing and completed (2 to 5), and false for idle and preparing.
	 */
	public boolean isReady() {
		return state >= 2;
	}

	/**
	 * Seeking is allowed in any ready state, completed included.
	 */
	public boolean isSeekable() {
		return isReady();
	}
}
