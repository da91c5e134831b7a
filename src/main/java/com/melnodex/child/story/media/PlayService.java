/*
 * Foreground service that carries out audio playback for the app. In onCreate it registers a
 * receiver for the app's play, prev, next, forcenext, pause, seek, stop and exit actions and for
 * media-removal broadcasts, then creates the PlayController. Each action becomes a controller call
 * on the chapter list and index held in PlayState2. Bound clients get a PlayBinder to attach a
 * status listener, read position and playing state, and set or mute the music stream volume. Audio
 * focus is requested before each play, and focus changes are passed to the controller.
 */
package com.melnodex.child.story.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.AppExitManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.PlayNotification;

public class PlayService extends Service {

	private static final String TAG = "PlayService";
	private PlayController playController;
	private final HeadsetReceiver headsetReceiver = new HeadsetReceiver();
	private MediaPlayerContracts.MediaStatusListener playCallback;
	/**
	 * True from onCreate until onDestroy, so other code can tell whether the service is running.
	 */
	public static boolean is_service_on = false;

	protected final PlayBinder binder = new PlayBinder();
	protected BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,
                              final Intent intent) {
			String action = intent.getAction();
			// Exit stops the service and the app, but there is no return, so the action is still
			// logged and compared below; no branch matches it.
			if (action.equals("melnodex.child.listen.exit")) {
				AppLog.d(TAG, "网络播放 收到停止服务");
				PlayService.this.stopSelf();
				AppExitManager.getInstance(PlayService.this).exitApp(true);
			}
			AppLog.d(TAG, "收到播放服务广播：" + action);
			// On storage removal, it first reports a fixed stopped status to the listener and then
			// resets the controller.
			if (action.equals(Intent.ACTION_MEDIA_REMOVED) || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				notifyPlayerState();
				playController.resetState();
			} else if (action.equals("melnodex.child.listen.play")) {
				// Play, prev, next and forcenext are all ignored while no chapter list is set, so
				// the controller never indexes an empty list.
				if (PlayState2.mChapterList == null || PlayState2.mChapterList.size() == 0) {
					return;
				}
				requestAudioFocus();
				playController.play2();
			} else if (action.equals("melnodex.child.listen.prev")) {
				AppLog.trace("hello", "网络 播放 服务 收到 (上一首)");
				if (PlayState2.mChapterList == null || PlayState2.mChapterList.size() == 0) {
					return;
				}
				// At index 0 there is no previous chapter, so only a toast is shown.
				if (PlayState2.mIndex == 0) {
					ToastUtils.showShort(AppConstants.TIP_PLAYING_FIRST);
					return;
				}
				playController.resetState();
				playController.playPrevious();
			} else if (action.equals("melnodex.child.listen.next")) {
				AppLog.trace("hello", "网络 播放 服务 收到 (下一首)");
				if (PlayState2.mChapterList == null || PlayState2.mChapterList.size() == 0) {
					return;
				}
				// Next resets the controller before advancing. Forcenext below calls autoPlayNext
				// without a reset.
				playController.resetState();
				playController.playNextChapter();
			} else if (action.equals("melnodex.child.listen.forcenext")) {
				AppLog.trace("hello", "网络 播放 服务 收到 (下一首)");
				if (PlayState2.mChapterList == null || PlayState2.mChapterList.size() == 0) {
					return;
				}
				playController.autoPlayNext();
			} else if (action.equals("melnodex.child.listen.pause")) {
				playController.togglePause();
			} else if (action.equals("melnodex.child.listen.seek")) {
				// A seek broadcast without "pos" yields -1, which is ignored.
				int pos = intent.getIntExtra("pos", -1);
				if (pos >= 0)
					playController.seekTo(pos);
			} else if (action.equals("melnodex.child.listen.stop")) {
				playController.resetState();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new PlayBinder. It has no state of its own and works on this
		// service's fields, so it acts the same as the binder field.
		return new PlayBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.d(TAG, "onCreate()");
		is_service_on = true;

		IntentFilter filter = new IntentFilter();
		filter.addAction("melnodex.child.listen.prev");
		filter.addAction("melnodex.child.listen.next");
		filter.addAction("melnodex.child.listen.play");
		filter.addAction("melnodex.child.listen.pause");
		filter.addAction("melnodex.child.listen.stop");
		filter.addAction("melnodex.child.listen.seek");
		filter.addAction("melnodex.child.listen.exit");
		filter.addAction("melnodex.child.listen.forcenext");
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);

		registerAppReceiver(actionReceiver, filter);
		playController = new PlayController();

		registerAppReceiver(headsetReceiver, new IntentFilter(
				Intent.ACTION_HEADSET_PLUG));

		// Caches the maximum and current music volume; setVolume uses both to reject or skip
		// requests.
		audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// NOT_EXPORTED keeps these actions limited to broadcasts from this app and the system. Below
		// API 33 the same is done with a signature permission that only this app holds.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		is_service_on = false;
		unregisterReceiver(actionReceiver);

		if (playController != null) {
			playController.stop();
		}
		stopForeground(true);

		// Kills the whole app process after stopping playback, so all in-process state, including
		// PlayState2, is lost.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The notification is always built with a null item.
		String bean = null;
		Notification notification = PlayNotification
				.buildPlayingNotification(bean);
		// Every start command reposts the same foreground notification id, which replaces the
		// earlier notification rather than adding one.
		startForeground(67329, notification);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 监听耳机插入动作
	 *
	 */
	private class HeadsetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The preference defaults to true; when it is off, unplug events are ignored.
			boolean bAutoPause = PreferenceUtils.getBoolean("sp_headphone_pause", true);
			if (!bAutoPause)
				return;
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// In ACTION_HEADSET_PLUG, state 0 means unplugged. A missing extra defaults to 4,
				// so it never pauses. Only a playing controller is toggled, so unplugging never
				// starts playback.
				if (intent.getIntExtra("state", 4) == 0) {
					if (playController != null && playController.isPlaying())
						playController.togglePause();
				}
			}
		}
	}
	/**
	 * 监听焦点改变动作
	 *
	 */
	@SuppressLint("NewApi")
	private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

		@Override
		public void onAudioFocusChange(int focusChange) {
			AppLog.trace(TAG, "焦点状态改变state change : " + focusChange);
			switch (focusChange) {

			// Ducking is ignored, and playback continues at full volume.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if(playController == null)
					return;
				// On a full or transient loss, the loss is handed to the controller; on any gain,
				// the controller resumes if it is paused.
				playController.resumeAfterBuffer();
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				AppLog.trace(TAG, "gain focus.");
				if(playController != null)
					playController.resumeIfPaused();
				break;

			default:
				AppLog.trace(TAG, "unknow audio focus change");

			}
		}

	}


	private int maxVolume;
	private int currentVolume;
	private int savedVolume;
	private AudioManager audioManager;
	private AudioFocusListener focusListener;

	public class PlayBinder extends Binder {
		public PlayService getService() {
			return PlayService.this;
		}

		/**
		 * Only the first listener is kept. Later attaches are ignored until detachCallback clears
		 * the field, and detach does not clear the listener already given to the controller.
		 */
		public void attachCallback(MediaPlayerContracts.MediaStatusListener callback){
			if(playCallback == null){
				playCallback = callback;
				playController.setPlayListener(playCallback);
			}
		}
		public void detachCallback() {
			playCallback = null;
		}

		/**
		 * Clears only the controller's item listener; playback itself is not touched.
		 */
		public void pausePlayback() {
			playController.setPlayStateListener(null);
		}
		public void setPlayItemListener(MediaPlayerContracts.ControlListener playItemListener){
			playController.setPlayStateListener(playItemListener);
		}

		public int getPosition() {
			return playController.getPosition();
		}

		public int getVolume() {
			if (audioManager != null) {
				return audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
			return 0;
		}

		/**
		 * Example with maxVolume 15: setVolume(16) and setVolume(-1) are ignored, and
		 * setVolume(15) is skipped if the cache already holds 15, even when the stream was changed
		 * elsewhere.
		 */
		public void setVolume(int volume) {
			if (volume < 0 || volume > maxVolume)
				return;
			if (currentVolume == volume)
				return;
			if (audioManager != null) {
				AppLog.trace("volume", "player service:" + volume);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volume, 0);
				currentVolume = volume;
			}
		}

		public boolean isMuted() {
			return (audioManager != null)
					&& (audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
		}

		/**
		 * Muting at volume 7 saves 7 and sets the stream to 0; unmuting restores 7. A call that
		 * matches the current state does nothing, so savedVolume is not overwritten with 0.
		 */
		public void setMuted(boolean muted) {
			if (audioManager == null)
				return;
			if (muted == isMuted())
				return;
			if (muted) {
				savedVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, 0, 0);
			} else {
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC,
						false);
				audioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, savedVolume, 0);
			}
		}
		public boolean isPlaying() {
			return playController.isPlaying();
		}
		public int getMaxVolume() {
			return maxVolume;
		}
	}

	@TargetApi(8)
	private void requestAudioFocus() {
		if (Build.VERSION.SDK_INT < 8)
			return;
		AppLog.trace(TAG, "Request audio focus");
		// abandonAudioFocus sets audioManager to null, so it is created again here and the volume
		// cache is refreshed.
		if (audioManager == null) {
			audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
			maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			currentVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		if (focusListener == null)
			focusListener = new AudioFocusListener();


		// Asks for long-term focus on the music stream. A refusal is only logged, and play2 still
		// runs afterwards.
		int result = audioManager.requestAudioFocus(focusListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);

		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			AppLog.trace(TAG, "请求焦点失败. " + result);
		} else {
			AppLog.trace(TAG, "请求焦点结果. " + result);
		}
	}

	@TargetApi(8)
	private void abandonAudioFocus() {
		if (Build.VERSION.SDK_INT < 8)
			return;
		AppLog.trace(TAG, "Abandon audio focus");
		if (audioManager != null && focusListener != null){
			audioManager.abandonAudioFocus(focusListener);
			focusListener = null;
			// Until the next requestAudioFocus, getVolume returns 0 and setVolume and setMuted do
			// nothing.
			audioManager = null;
		}
	}

	void notifyPlayerState() {
		if (playCallback != null) {
			// Sends a fixed set of values to the status listener; nothing is sent when no listener
			// is attached.
			playCallback.onProgressUpdate(false, 0, 5, 0);
		}
	}
}
