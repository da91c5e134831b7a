/*
 * Implements every MediaStatusListener callback with an empty body, so a caller can extend it and
 * override only the events it needs, or pass it where a listener is required but no reaction is
 * wanted.
 */
package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;

/**
 * It is a public top-level class, so unlike the stub nested in MediaPlayerContracts it can be
 * created without an enclosing instance.
 */
public class EmptyMediaStatusListener implements MediaPlayerContracts.MediaStatusListener {

	@Override
	public void onReset() {

	}

	@Override
	public void onPlaybackInfo(CommonBean bean, long position, long duration, long bufferedPosition, long bufferedDuration, boolean playWhenReady, boolean entireListFinished) {

	}

	@Override
	public void onStateChanged(boolean flag) {

	}

	@Override
	public void onItemChanged(boolean flag, CommonBean bean) {

	}

	@Override
	public void onItemStarted(boolean flag, CommonBean bean, long pos) {

	}

	@Override
	public void onProgressUpdate(boolean flag, int max, int pos, int duration) {

	}

	@Override
	public void onSeek(boolean flag, long pos) {

	}

	@Override
	public void onLoopChanged(boolean isLoop) {

	}

	@Override
	public void onBuffering(boolean flag, long duration) {

	}

	@Override
	public void onPositionChanged(boolean flag, long pos) {

	}

	@Override
	public void onDurationChanged(boolean flag, long pos) {

	}
}
