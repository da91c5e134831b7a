/*
 * Holds the state of a surface video player and reports every state change to one listener.
 * Subclasses call notifyPlayStateChanged, which stores the state before the listener runs. A
 * listener can therefore read the new value through getState inside onStateChanged.
 */
package com.melnodex.child.story.media;

import android.view.SurfaceHolder;

/**
 * Base of SurfaceVideoPlayer. States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 paused,
 * 4 playing, 5 completed; every change is passed on to the event listener.
 */
public abstract class BaseVideoPlayer {

	public interface PlayerEventListener {
		void onPrepared(BaseVideoPlayer mp);

		void onStateChanged(BaseVideoPlayer mp);

		void onCompletion(BaseVideoPlayer mp);

		void onVideoSizeChanged(BaseVideoPlayer mp, int width, int height);

		boolean onError(BaseVideoPlayer mp, int what, int extra);

		void onInfo(BaseVideoPlayer mp, int what, int extra);

		void onBufferingUpdate(BaseVideoPlayer mp, int percent);
	}

	protected PlayerEventListener eventListener;
	/**
	 * Volatile so getState on any thread sees the latest value stored by notifyPlayStateChanged.
	 */
	private volatile int state = 0;

	public void setEventListener(PlayerEventListener listener) {
		eventListener = listener;
	}

	protected void notifyPlayStateChanged(int state) {
		// Stored before the callback so that the listener reads the new state.
		this.state = state;
		if (eventListener != null) {
			eventListener.onStateChanged(this);
		}
	}

	/**
	 * An empty hook that subclasses may override.
	 */
	protected void setResetState(boolean reset) {
	}

	public int getState() {
		return state;
	}

	public boolean isCompleted() {
		return state == 5;
	}

	/**
	 * Release defaults to stopping playback, and subclasses free anything more themselves.
	 */
	public void release() {
		stopPlayback();
	}

	public abstract boolean play(String url);

	public abstract void reset();

	public abstract void resume();

	public abstract void stopPlayback();

	public abstract void setDisplay(SurfaceHolder holder);

	public abstract int getVideoWidthValue();

	public abstract int getVideoHeightValue();

	public abstract int getAudioSessionId();
}
