/*
 * Plays one video at a time through an Android MediaPlayer that prepares asynchronously and
 * renders into a SurfaceHolder or a Surface. Setting a URI or a display target calls openVideo,
 * which discards any previous player and starts preparation once the URI, the target and the
 * context are all present. The listener classes then move playState to prepared, completed or
 * error and forward each event to eventListener. playState records where the player is, while
 * targetState records what start, pause or release last asked for. Seeks requested before
 * preparation wait in pendingSeekPosition until the next start.
 */
package com.melnodex.child.story.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.base.analysis.UserActionTracker;

import java.io.IOException;

@SuppressLint("NewApi")
public final class SurfaceVideoPlayer extends BaseVideoPlayer implements
		MediaController.MediaPlayerControl {
	private static final String TAG = "SystemVideoPlayer";

	class PreparedListener implements
			MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Pause and both seek capabilities become true only here, and release does not clear
			// them, so they stay true after the first successful preparation.
			playState = STATE_PREPARED;
			AppLog.info(TAG, "onPrepared, set play state : prepared");
			notifyPlayStateChanged(playState);

			canPause = canSeekBackward = canSeekForward = true;

			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();

			if (eventListener != null){
				eventListener.onPrepared(SurfaceVideoPlayer.this);
			}
		}
	}

	class CompletionListener implements
			MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Worked case: duration 300000 ms and position 120000 ms leave 180000, which is above
			// 10000, so the event is reported as an IO error and playState stays unchanged. After
			// an error, playState is STATE_ERROR, so getDuration returns -1 and getCurrentPosition
			// returns 0. The result, -1, is not above 10000, and completion proceeds normally.
			int duration = getDuration();
			AppLog.info(TAG,
					"onCompletion, 收到播放完毕的通知, curpos:" + getCurrentPosition()
							+ ",duration:" + duration);
			// 距结尾超过 10 秒且未出错时，当作 IO 错误处理
			if (getDuration() - getCurrentPosition() > 10000 && !errorOccurred) {
				UserActionTracker.logStringEvent("onCompletion_ERR");
				AppLog.info(TAG, "onCompletion, 收到播放完毕的通知,但是没到真正的尾部，当做IO错误处理, 以便可以继续缓冲在线资源");
				eventListener.onError(SurfaceVideoPlayer.this,
						MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
				return;
			}
			// Both states become completed. start() accepts STATE_COMPLETED as a playback state,
			// so a later call plays the same media again.
			playState = STATE_COMPLETED;
			AppLog.info(TAG, "onCompletion listener, set play state : completed");
			notifyPlayStateChanged(playState);
			targetState = STATE_COMPLETED;

			if (eventListener != null)
				eventListener.onCompletion(SurfaceVideoPlayer.this);
		}
	}

	class ErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			AppLog.info(TAG, "onError: " + framework_err + "," + impl_err);
			// The pair (-1, 0) is consumed without touching playState or errorOccurred. Because
			// true is returned, no completion callback follows it.
			if (framework_err == -1 && impl_err == 0) {
				AppLog.info(TAG, "onError 1, return true");
				return true;
			}
			playState = STATE_ERROR;
			notifyPlayStateChanged(playState);
			AppLog.info(TAG, "onError, set play state : error");
			targetState = STATE_ERROR;

			// Returning true when eventListener handles the error stops MediaPlayer from calling
			// onCompletion. Otherwise errorOccurred is set and false is returned, so
			// CompletionListener runs and, seeing errorOccurred, skips the early-end check.
			if (eventListener != null
					&& eventListener.onError(SurfaceVideoPlayer.this,
							framework_err, impl_err)) {
				AppLog.info(TAG, "onError 2, return true");
				return true;
			}
			AppLog.info(TAG, "onError 3, return false, will cause oncompletion");
			errorOccurred = true;
			return false;
		}
	}

	class BufferingListener implements MediaPlayer.OnBufferingUpdateListener{

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercent = percent;
			if(eventListener != null){
				eventListener.onBufferingUpdate(SurfaceVideoPlayer.this, percent);
			}
		}
	}

	class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener{

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if(eventListener != null){
				eventListener.onVideoSizeChanged(SurfaceVideoPlayer.this, width, height);
			}
		}

	}
	
	private Context context;
	private Uri uri;
	/**
	 * Set only when eventListener does not handle an error, and cleared only by reset(). openVideo
	 * leaves it alone, so it carries over to a source opened without reset.
	 */
	private boolean errorOccurred;
	private SurfaceHolder surfaceHolder = null;
	private Surface surface = null;
	/**
	 * Example: play() leaves playState at STATE_PREPARING but targetState at STATE_PLAYING,
	 * because start() runs before preparation ends.
	 */
	private int playState = STATE_IDLE;
	private int targetState = STATE_IDLE;
	/**
	 * Cached duration in ms. The value -1 means unknown and makes getDuration ask the player
	 * again.
	 */
	private int duration;

	private int videoWidth;
	private int videoHeight;

	private int bufferPercent;

	private boolean canPause;

	private boolean canSeekBackward;

	private boolean canSeekForward;

	protected boolean autoStart = true;

	private MediaPlayer.OnBufferingUpdateListener bufferingListener = new BufferingListener();

	private MediaPlayer.OnCompletionListener completionListener = new CompletionListener();

	private MediaPlayer.OnErrorListener errorListener = new ErrorListener();
	private MediaPlayer mediaPlayer = null;

	/**
	 * Milliseconds to seek to on the next start(). Zero means none, so a pending seek to 0 is
	 * never replayed.
	 */
	private int pendingSeekPosition;

	MediaPlayer.OnPreparedListener preparedListener = new PreparedListener();

	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener();

	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = null;

	private static final int STATE_ERROR = -1;

	private static final int STATE_IDLE = 0;

	private static final int STATE_PREPARING = 1;

	private static final int STATE_PREPARED = 2;

	private static final int STATE_PAUSED = 3;

	private static final int STATE_PLAYING = 4;

	private static final int STATE_COMPLETED = 5;
	
	public static SurfaceVideoPlayer create(){
		return new SurfaceVideoPlayer();
	}

	/**
	 * True in the prepared, paused, playing and completed states. Every direct call on mediaPlayer
	 * in the getters, seekTo, pause and start is guarded by this check.
	 */
	private boolean isInPlaybackState() {
		return mediaPlayer != null && playState != STATE_ERROR
				&& playState != STATE_IDLE && playState != STATE_PREPARING;
	}

	private void openVideo() {
		// All three inputs are required. setVideoUri, setSurface and setDisplay each call this
		// method, so whichever input arrives last triggers the open.
		if (uri == null || (surfaceHolder == null && surface == null) || context == null) {
			return;
		}
		// Passing false keeps targetState, so a start() requested before the surface arrived still
		// stands after reopening. A SurfaceHolder is used in preference to a Surface when both are
		// set.
		releaseMediaPlayer(false);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);

			duration = -1;
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			mediaPlayer.setOnErrorListener(errorListener);
			bufferPercent = 0;
			mediaPlayer.setDataSource(context, uri);
			if(surfaceHolder != null){
				mediaPlayer.setDisplay(surfaceHolder);
			}else {
				mediaPlayer.setSurface(surface);
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			if(seekCompleteListener != null){
				mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
			}			
			mediaPlayer.prepareAsync();
			playState = STATE_PREPARING;
			notifyPlayStateChanged(playState);
		} catch (IOException ex) {
			Log.w(TAG, "Unable to open content: " + uri, ex);
			playState = STATE_ERROR;
			targetState = STATE_ERROR;
			notifyPlayStateChanged(playState);
			// The failure is routed through ErrorListener with MEDIA_ERROR_UNKNOWN and 0. That is
			// not the ignored (-1, 0) pair, so eventListener hears of it. The player passed in may
			// be the new, partly configured one.
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException ex) {
			Log.w(TAG, "Unable to open content: " + uri, ex);
			playState = STATE_ERROR;
			targetState = STATE_ERROR;
			notifyPlayStateChanged(playState);
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (Exception e) {
			playState = STATE_ERROR;
			targetState = STATE_ERROR;
			notifyPlayStateChanged(playState);
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
	}

	@Override
	public boolean canPause() {
		return canPause;
	}

	@Override
	public boolean canSeekBackward() {
		return canSeekBackward;
	}

	@Override
	public boolean canSeekForward() {
		return canSeekForward;
	}

	@Override
	public int getBufferPercentage() {
		if (mediaPlayer != null)
			return bufferPercent;

		return 0;
	}

	@Override
	public int getCurrentPosition() {
		if (isInPlaybackState())
			return mediaPlayer.getCurrentPosition();
		return 0;
	}

	@Override
	public int getDuration() {
		// Outside a playback state the cache is reset to -1. Inside one, a positive cached value
		// is reused and anything else is read again. Example: the first call after preparation
		// reads 185000 and caches it, and later calls return 185000 without querying the player.
		if(!isInPlaybackState()){
			duration = -1;
			return duration;
		}
		if(duration > 0) {
			return duration;
		}else {
			duration = mediaPlayer.getDuration();
			return duration;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	@Override
	public void pause() {
		// playState changes only if the player is actually playing, but targetState is always set,
		// so a pause requested during preparation is recorded.
		if (isInPlaybackState()) {
			if (mediaPlayer.isPlaying()) {
				try {
					mediaPlayer.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}
				playState = STATE_PAUSED;
				AppLog.info(TAG, "pause, set play state : paused");
				notifyPlayStateChanged(playState);
			}
		}
		targetState = STATE_PAUSED;
	}

	@Override
	public void seekTo(int millseconds) {

		// Before preparation the position is held for later. Once a seek has been issued, the held
		// value is cleared even if seekTo threw.
		if (isInPlaybackState()) {
			try {
				mediaPlayer.seekTo(millseconds);
			} catch (Exception e) {
				e.printStackTrace();
			}

			pendingSeekPosition = 0;
		} else {
			pendingSeekPosition = millseconds;
		}
	}

	@Override
	public void start() {
		if(isInPlaybackState()){
			// Applies a seek held from before preparation. Example: seekTo(45000) while preparing,
			// then start(), seeks to 45000 before playback begins.
			if (pendingSeekPosition > 0) {
				seekTo(pendingSeekPosition);
			}
			try {
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			playState = STATE_PLAYING;
			AppLog.info(TAG, "start play, set play state : playing");
			notifyPlayStateChanged(playState);
		}

		targetState = STATE_PLAYING;
	}

	@Override
	public int getVideoWidthValue() {
		return videoWidth;
	}

	public int getTargetState(){
		return targetState;
	}
	public boolean isSameContext(Context c) {
		return this.context != null && this.context == c;
	}
	
	public void setContext(Context c){
		this.context = c;
	}

	@Override
	public void stopPlayback() {
		releaseMediaPlayer(true);
	}

	@Override
	public void reset() {
		// Clearing errorOccurred re-enables the early-end check in CompletionListener for the next
		// source.
		errorOccurred = false;
		releasePlayer();
		setResetState(true);
	}

	@Override
	public void resume() {
		start();
	}

	public void releasePlayer(){
		releaseMediaPlayer(true);
	}

	private void releaseMediaPlayer(boolean flag) {
		if (mediaPlayer != null) {
			// stop and release sit in separate try blocks so release still runs if stop throws.
			// The state change and notification happen only when a player existed.
			try {
				mediaPlayer.stop();	
			} catch (Exception e) {
				e.printStackTrace();
			}			
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				// 释放失败时忽略
			}

			mediaPlayer = null;
			playState = STATE_IDLE;
			if (flag)
				targetState = STATE_IDLE;
			AppLog.info(TAG, "release, set play state : idle");
			notifyPlayStateChanged(playState);
		}
	}

	// 按 MeasureSpec 计算尺寸
	public int getDefaultSize(int size, int measureSpec) {

		// Example with size 1280: a spec size of 720 gives 720 for AT_MOST and EXACTLY, and 1280
		// for UNSPECIFIED. A spec size of 1920 with AT_MOST gives 1280.
		int result = size;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		switch (specMode) {
		case View.MeasureSpec.UNSPECIFIED:
			result = size;
			break;
		case View.MeasureSpec.AT_MOST:

			result = Math.min(size, specSize);
			break;
		case View.MeasureSpec.EXACTLY:
			result = specSize;
			break;
		}
		return result;
	}

	@Override
	public int getVideoHeightValue() {
		return videoHeight;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public boolean play(String url) {
		// Preparation is asynchronous, so start() here normally only records targetState =
		// STATE_PLAYING. The method returns true whatever happens.
		reset();
		setVideoPath(url);
		start();
		return true;
	}

	public void setSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l){
		seekCompleteListener = l;
	}

	public void setVideoUri(Uri parse) {
		uri = parse;
		// Clears any held seek so that a position meant for the previous source is not applied to
		// this one.
		pendingSeekPosition = 0;
		openVideo();
	}

	public void setVideoPath(String url) {
		setVideoUri(Uri.parse(url));
	}

	public void setSurface(Surface surface) {
		if (this.surface != null) {
			this.surface = surface;			
		} else {
			this.surface = surface;
		}
		// A null surface stops playback and clears targetState. A non-null surface reopens the
		// current URI on it, as setDisplay does for a holder.
		if(surface != null){
			openVideo();
		}else {
			stopPlayback();
		}
	}

	@Override
	public void setDisplay(SurfaceHolder surfaceHolder) {
		if (this.surfaceHolder != null) {
			this.surfaceHolder = surfaceHolder;
		} else {
			this.surfaceHolder = surfaceHolder;
		}

		if(surfaceHolder != null)
			openVideo();
		else{
			stopPlayback();
		}
	}

}
