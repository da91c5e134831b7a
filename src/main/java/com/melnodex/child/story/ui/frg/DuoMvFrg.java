/*
 * Hosts a full-screen video player on a SurfaceView inside a container layout and feeds it the
 * current playlist bean from a cache file, a downloaded file or the network. hideControls is the
 * load entry point: it checks the playlist, network and cache state, then resetPlayer releases the
 * lazily built player and hands the bean and quality to the cache manager. cacheListener is
 * registered under OBSERVER_MVCACHE while the fragment is attached; its callbacks receive a URI
 * and build a fresh VideoSurfaceView, and its SurfaceCallback binds the player and seeks once the
 * surface exists. playerListener turns player events into PlayerPanel states, retries and reloads,
 * while a KwTimer calls onTick every timerPeriod to refresh progress and count timeouts. These
 * paths share mvPlayer, seekPosition, timeoutTicks and the cache flags, and newInstance must
 * supply a PlayerPresenter before the view is created, or no panel exists.
 */
package com.melnodex.child.story.ui.frg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.base.utils.NetworkUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.base.network.DnsDetector;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.GlobalState;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.CtccProxyConfig;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.media.BaseVideoPlayer;
import com.melnodex.child.story.media.SurfaceVideoPlayer;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.data.PlayState;
import com.melnodex.child.story.media.playback.PlayerProvider;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.mvcache.MvCacheController;
import com.melnodex.child.story.i.PlayerListener;
import com.melnodex.child.story.h.ServiceProvider;
import com.melnodex.child.story.ui.view.playback.FullScreenPlayerControl;
import com.melnodex.child.story.ui.view.playback.PlayerPanel;
import com.melnodex.child.story.ui.view.playback.PlayerPresenter;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DialogManager;
import com.melnodex.core.thread.DuoThreadPool;
import frame.base.core.callback.Callback;
import framework.core.common.utils.StringUtils;

import java.io.File;

public class DuoMvFrg extends BaseFragment implements KwTimer.TimerCallback,
		FullScreenPlayerControl {
	public static final String Tag = "DuoMvFrg";

	/**
	 * Quality key written into mvQuality by resetPlayer and hideControls and passed with the bean
	 * to the cache-manager and cache-store lookups.
	 */
	public static final String QUALITYTYPE_HIGH = "MP4"; // 高清
	/**
	 * onTick divides these millisecond limits by timerPeriod to get tick counts: with the default
	 * 1000 ms period they are 12 and 32 ticks.
	 */
	private static final int TIMER_TIMEOUT_A = 12 * 1000;
	private static final int TIMER_TIMEOUT_B = 32 * 1000;
	protected static final int RETRY_LIMIT = 5;

	/**
	 * Set only by newInstance and cleared in onDetach, so every use checks for null before calling
	 * into it.
	 */
	private PlayerPresenter host;
	private RelativeLayout containerView;
	/**
	 * viewCreated and pendingRetry let a hideControls call made before onCreateView be replayed
	 * once at the end of onCreateView.
	 */
	private boolean viewCreated;
	private boolean viewDetached;
	private boolean pendingRetry;

	/**
	 * Built lazily by getMediaPlayer; resetPlayer and exitFullScreen release it and set it to null
	 * so the next access builds a new player with the listeners attached.
	 */
	SurfaceVideoPlayer mvPlayer;
	private boolean mvPlaying = false;

	/**
	 * Written by startVideo before the surface is added and read by
	 * SurfaceCallback.surfaceCreated, which hands it to the player.
	 */
	private Uri videoUri = null;
	public String mvQuality = null;
	private VideoSurfaceView surfaceView = null;
	SurfaceCallback surfaceCallback = null;
	KwTimer timer = new KwTimer(this);

	private int videoWidth;
	private int videoHeight;

	/**
	 * Position applied when the next surface is created; it comes from the host index, setSpeed,
	 * exitFullScreen or the error-recovery path.
	 */
	int seekPosition = 0;
	int mediaDuration = 0;
	int currentPosition = 0;
	boolean preparing = false;
	/**
	 * onTick counts only while this is 0 or more; requestMvUrl and surfaceCreated set it to 0, the
	 * second limit sets it to -1, and the playing state sets it to -2.
	 */
	int timeoutTicks = -1;
	int timerPeriod = 1000;

	/**
	 * True when the URI came from a cache or download callback; getBufferPercent then measures the
	 * cache file instead of asking the player.
	 */
	private boolean usingCache = false;

	private boolean viewDestroyed = false;
	private PlayerPanel mvView = null;
	/**
	 * Set by playVideoLoop when its cache file is not finished, which makes getBufferPercent
	 * compare the file length with mFileSize.
	 */
	boolean cacheIncomplete = false;

	/**
	 * getMediaPlayer is called first, so a player is created just to be released when none exists;
	 * clearing mvPlayer afterwards makes the next access build a new one.
	 */
	private void resetPlayer() {
		this.mvQuality = QUALITYTYPE_HIGH;
		this.preparing = true;

		final SurfaceVideoPlayer player = getMediaPlayer();
		this.playReady = false;
		player.release();
		mvPlayer = null;

		requestMvUrl();
	}

	/**
	 * For a cache file of 3,000,000 bytes with mFileSize 4,000,000 the result is 75; a finished
	 * cache gives 100, and a missing path or file gives 0.
	 */
	private int getBufferPercent() {
		int percent = 0;

		if (!usingCache) {
			SurfaceVideoPlayer player = getMediaPlayer();
			if (player != null) {
				percent = player.getBufferPercentage();
			}
		} else {
			if (cacheIncomplete) {
				String fileString = ServiceProvider.getMvCacheManager()
						.getCachePath(PlayerProvider.getPlayer().getCurBean(), mvQuality);
				if (!TextUtils.isEmpty(fileString)) {
					File file = new File(fileString);
					if (file.exists()) {
						long length = file.length();
						long total = PlayerProvider.getPlayer().getCurBean().mFileSize;
						percent = (int) ((1.00f * length / total * 1.00f) * 100);
					}

				}
			} else {
				percent = 100;
			}
		}
		return percent;
	}

	/**
	 * Returns before touching timeoutTicks when there is no current bean, so onTick does not start
	 * its timeout count in that case.
	 */
	private void requestMvUrl() {
		CommonBean duoBean = PlayerProvider.getPlayer().getCurBean();
		if (duoBean == null) {
			return;
		}
		if (mvView != null) {
			// The panel is locked when the bean can be cast to audio.
			mvView.setLocked(CommonBean.canCastToAudio(duoBean));
		}
		AppLog.info(Tag, "requestMvUrl");
		timeoutTicks = 0;
		ServiceProvider.getMvCacheManager().deleteCache(duoBean, mvQuality);
	}

	/**
	 * Zeroing lastVideoWidth and lastVideoHeight lets the next setFullScreen call recompute the
	 * margins for a new video.
	 */
	private void resetState() {
		seekPosition = 0;
		mvPlaying = false;
		mediaDuration = 0;
		currentPosition = 0;
		usingCache = false;

		horizontalMargin = 0;
		verticalMargin = 0;
		lastVideoWidth = 0;
		lastVideoHeight = 0;
	}

	/**
	 * Synchronized so that two threads cannot each build a player; it never returns null, and
	 * every new player is wired to playerListener and seekCompleteListener.
	 */
	synchronized SurfaceVideoPlayer getMediaPlayer() {
		if (mvPlayer == null) {
			AppLog.info(Tag, "create new media player");
			mvPlayer = SurfaceVideoPlayer.create();
			mvPlayer.setEventListener(playerListener);
			mvPlayer.setSeekCompleteListener(seekCompleteListener);
			mvPlayer.setContext(getActivity());
		}
		return mvPlayer;
	}

	/**
	 * A host index of 0 or less leaves seekPosition as it was. The new SurfaceCallback must exist
	 * before startVideo adds it to the surface holder.
	 */
	void initPlayback() {
		int curIndex = host.getCurrentIndex();
		if (curIndex > 0) {
			seekPosition = curIndex;
		}

		surfaceCallback = new SurfaceCallback();
		mediaDuration = 0;

		getMediaPlayer();
	}

	/**
	 * Runs only while the fragment is resumed and the player is playing.
	 */
	void updateProgress() {
		if (!isResumed()) {
			return;
		}
		final SurfaceVideoPlayer player = getMediaPlayer();
		if (player.isPlaying()) {
			currentPosition = player.getCurrentPosition();
			if (mvView != null) {
				// The runner reads the currentPosition field when it runs, not when it is posted,
				// so a later tick can change the value it shows.
				MessageManager.getInstance().post(new MessageManager.Runner() {

					@Override
					public void call() {
						mvView.showError(currentPosition);
						mvView.setPageIndex(player.getDuration());
					}
				});
			}
		}
	}

	public void showVideoView() {
		containerView.setVisibility(View.VISIBLE);
	}

	@Override
	public int getCurrentPosition2() {
		return horizontalMargin;
	}

	@Override
	public int getDuration() {
		SurfaceVideoPlayer player = getMediaPlayer();
		return player.getDuration();
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public void pause() {
		getMediaPlayer().pause();
	}

	@Override
	public void release() {
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MVCACHE, cacheListener);
	}

	@Override
	public boolean isPlaying() {
		SurfaceVideoPlayer player = getMediaPlayer();
		return (player.getState() == 4);
	}

	@Override
	public void prepare() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MVCACHE, cacheListener);
	}

	@Override
	public int getBufferPercentage() {
		SurfaceVideoPlayer player = getMediaPlayer();
		return player.getCurrentPosition();
	}

	@Override
	public int getAudioSessionId() {
		return verticalMargin;
	}

	/**
	 * Records user_retry as the play source, asks the cache manager to update the current bean's
	 * cache, then reruns the load path.
	 */
	@Override
	public void reset() {
		AppLog.info(Tag, "retryPlay");
		App.getInstance().setExtra("play_from", "user_retry");
		ServiceProvider.getMvCacheManager().updateCache(PlayerProvider.getPlayer().getCurBean(), mvQuality);
		hideControls();
	}

	@Override
	public View getVideoView() {
		return surfaceView;
	}

	/**
	 * The old player and surface are released before the host moves to the next item.
	 */
	public void next() {
		stop();
		if (host != null) host.next();
	}

	@Override
	public void onAttach(Activity activity) {
		// The cache manager is paused while this fragment is attached; releaseSurface resumes it,
		// and onDetach removes the listener registered here.
		ServiceProvider.getMvCacheManager().pause();
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MVCACHE, cacheListener);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.info(Tag, "onCreateView");
		viewDestroyed = false;
		View retView = inflater.inflate(R.layout.fragment_duo_video_player,
				container, false);
		containerView = (RelativeLayout) retView
				.findViewById(R.id.mv_video_view);

		// Without a host no panel is created, and the later panel calls in updateCurrentInfo and
		// updateProgress are skipped.
		if (host != null) {
			mvView = host.createPanel(this, SourceType.Melnodex);
		}
		updateCurrentInfo(PlayerProvider.getPlayer().getCurBean());

		viewCreated = true;
		// Replays a load that hideControls deferred because the view did not exist yet.
		if (pendingRetry) {
			pendingRetry = false;
			hideControls();
		}
		return retView;
	}

	@Override
	public void onDestroyView() {
		AppLog.info(Tag, "onDestroyView");
		// Stopping the timer here ends onTick, and viewDestroyed makes onStateChanged and onError
		// ignore later player events.
		if (timer != null) {
			timer.stop();
		}
		viewDestroyed = true;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MVCACHE, cacheListener);
		// With host cleared, next and releaseSurface skip their host calls.
		host = null;
		super.onDetach();
		viewDetached = true;
	}

	/**
	 * Removing the callback stops a later surface creation on that holder from binding and
	 * restarting the player. Used by the back key, the dialog cancel buttons and the listener's
	 * setFullScreen callback.
	 */
	public void releaseSurface() {
		if (surfaceView != null) {
			surfaceView.getHolder().removeCallback(surfaceCallback);
		}
		ServiceProvider.getMvCacheManager().resume();

		if (host != null) {
			host.pausePlayback();
		}
	}

	/**
	 * Set the first time seekTo refuses a seek, and not reset in this class, so the toast shows
	 * once per fragment instance.
	 */
	boolean seekWarningShown = false;
	/**
	 * Each of the three start callbacks is ignored unless the fragment is resumed; they differ in
	 * usingCache, cacheIncomplete, the seek and the source label they log.
	 */
	private PlayerListener cacheListener = new PlayerListener() {
		// Any earlier surface is removed by clearView. Playback does not start here; it waits for
		// surfaceCreated, which reads the videoUri set on the first line.
		private void startVideo(Uri uri) {
			videoUri = uri;
			clearView();
			surfaceView = new VideoSurfaceView(getActivity());
			surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceView.getHolder().addCallback(surfaceCallback);
			surfaceView.setFocusable(true);
			surfaceView.setFocusableInTouchMode(true);
			surfaceView.requestFocus();
			RelativeLayout.LayoutParams fixedParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			surfaceView.setLayoutParams(fixedParams);
			surfaceView.setBackgroundColor(Color.TRANSPARENT);
			addSurfaceView(surfaceView, fixedParams);
			surfaceView.setZOrderMediaOverlay(true);
			mvView.showPanel();

			showVideoView();

			surfaceView.requestLayout();
			surfaceView.invalidate();
			surfaceView.requestFocus();

		}

		@Override
		public void playVideoLoop(Uri query, boolean isCompleted) {
			AppLog.warn("mvtrace", "onGetMVPlayerCacheFile");
			if (!DuoMvFrg.this.isResumed()) {
				return;
			}
			usingCache = true;
			antiStealUrl = "";
			if (query != null) {
				cacheIncomplete = !isCompleted;
				initPlayback();
				startVideo(query);

				if (isCompleted) {
					logStartPlay("finish_cache");
				} else {
					logStartPlay("unfinish_cache");
				}

				AppLog.info(Tag, "startplay：" + query.toString() + " pos:"
						+ seekPosition);
			} else {
				AppLog.warn(Tag, "get cache mv antistealingurl error!");
			}

		}

		@Override
		public void setCoverUri(Uri uri) {

			if (!DuoMvFrg.this.isResumed()) {
				return;
			}
			usingCache = false;
			if (uri != null) {
				cacheIncomplete = false;

				initPlayback();
				startVideo(uri);
				// The seek is issued on the player built by initPlayback, and surfaceCreated
				// issues it again once the surface exists.
				if (seekPosition != 0) {
					getMediaPlayer().seekTo(seekPosition);
					AppLog.info(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + seekPosition);
					AppLog.info(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + seekPosition);
				}

				logStartPlay("network");
			} else {
				AppLog.warn(Tag, "get mv antistealingurl error!");
			}
		}

		@Override
		public void playVideo(Uri uri) {
			if (!DuoMvFrg.this.isResumed()) {
				return;
			}
			usingCache = true;
			antiStealUrl = "";
			if (uri != null) {
				cacheIncomplete = false;

				initPlayback();
				startVideo(uri);
				AppLog.info(Tag, "startplay：" + uri.toString() + " pos:" + seekPosition);

                // A downloaded file is fully available, so the panel shows 100 percent buffered.
                mvView.setProgress(100);
				logStartPlay("download");
			} else {
				AppLog.warn(Tag, "get download mv antistealingurl error!");
			}
		}

        @Override
        public void onPlayCompleted() {

        }

        @Override
        public void showTitle(String title) {

        }

        @Override
        public void setCurrentIndex(int index) {

        }

        @Override
        public void setSpeed(int speed) {

        }

        // Treated as a failure: the retry count for the current bean is updated and the panel
        // shows the error state with the given mode logged.
        @Override
		public void setPlayMode(int mode) {
			antiStealUrl = "";
			cacheIncomplete = false;
			AppLog.warn(Tag, "get mv antistealingurl error:" + mode);
			updateRetryCount();
			mvView.setPlayState(PlayState.ERROR);
		}

		@Override
		public void setFullScreen(boolean isFullScreen) {
			releaseSurface();
		}

		@Override
		public void seekTo(long position) {
			// Clears the flag that onError sets when it restarts caching at the current position.
			retryPending = false;
		}
	};

	/**
	 * Acts as the pause path: it saves the position and playing flag, then tears down the player
	 * and surface so enterFullScreen can rebuild them.
	 */
	@Override
	public void exitFullScreen() {
		AppLog.info(Tag, "fragment pasue");

		timer.stop();
		ensurePlayer();
		final SurfaceVideoPlayer player = getMediaPlayer();

		// When the player reports state 2, the earlier seekPosition is kept.
		if (player.getState() != 2) {
			seekPosition = player.getCurrentPosition();
		}
		wasPlaying = player.isPlaying();

		// Releasing on a pool thread uses the captured local player, so it frees the old instance
		// even after mvPlayer is cleared below.
		DuoThreadPool.runThread(DuoThreadPool.JobType.IMMEDIATELY,
				new Runnable() {
					@Override
					public void run() {
						player.release();
					}
				});

		mvPlayer = null;
		if (surfaceCallback != null) {
			surfaceCallback = null;
		}
		clearView();
		// Zeroed so that setFullScreen recomputes margins for the next surface.
		lastVideoWidth = 0;
		lastVideoHeight = 0;
	}

	void ensurePlayer() {
		getMediaPlayer();
	}

	/**
	 * Removes the surface view and hides the container; showVideoView makes it visible again.
	 */
	public void clearView() {
		containerView.removeAllViews();
		containerView.setVisibility(View.GONE);
	}

	String antiStealUrl = "";
	private int lastOffsetX = 0;
	private int lastOffsetY = 0;

	@Override
	public void hideControls() {
		// The call is remembered and replayed by onCreateView.
		if (!viewCreated) {
			pendingRetry = true; // 还没创建视图
			return;
		}
		if (viewDetached) { // 该视图已经被移除，即不再显示，导致上下文activity已经为空的情况
			return;
		}
		AppLog.trace(Tag, "loadMVUrl in, thread id:"
				+ Thread.currentThread().getId());
		usingCache = false;
		mvQuality = QUALITYTYPE_HIGH;

		// The timer is started before the playlist and URL checks, so it keeps ticking even when
		// the load stops early below.
		timer.startDelayed(timerPeriod);

		final CurPlaylist playlist = PlayerProvider.getPlayer().getPlaylist();
		if (playlist == null) {
			return;
		}
		HistoryDataMgr.Ins.updateIndex(playlist.getCurIndex());
		CommonBean curBean = playlist.getCurBean();
		if (curBean == null || StringUtils.isEmpty(curBean.getVideoUrl())) {
			ToastUtils.showLong("该视频无法播放");
			return;
		}
		String proxyIp = null;
		// For Melnodex sources, when a DNS-detected IP is cached, the play URL is the video URL with
		// its host replaced by that IP.
		if (curBean.mResType == SourceType.Melnodex
				&& !StringUtils.isEmpty(proxyIp = DnsDetector.getInstance()
						.getCachedIp())
				&& !StringUtils.isEmpty(curBean.getVideoUrl())) {
			Uri uri = Uri.parse(curBean.getVideoUrl());
			if (uri != null && !StringUtils.isEmpty(uri.getHost())) {
				// String.replace swaps every occurrence of the host text in the URL, and the
				// result is stored as the play URL while the video URL stays unchanged.
				curBean.setPlayUrl(curBean.getVideoUrl().replace(uri.getHost(),
						proxyIp));
				AppLog.warn("mvtrace", "play url::" + curBean.getVideoUrl());
			}
		}

		Uri uri = ServiceProvider.getCacheStore().getCacheUri(curBean, mvQuality);
		String cachPath = ServiceProvider.getMvCacheManager().getCachePath(
				curBean,
				mvQuality);

		// A cache-store URI or a cache-manager path skips the network and mobile-data checks
		// entirely.
		if (uri != null || !TextUtils.isEmpty(cachPath)) {
			resetPlayer();
		} else {
			if (NetworkUtils.isConnected()) { // 网络可用
                // PLAY_MOBILE_CONFIRM is global state, so once the user confirms, later loads on
                // mobile data skip this dialog.
                if (!GlobalState.PLAY_MOBILE_CONFIRM
                        && !CtccProxyConfig.getInstance().useProxy()
                        && NetworkUtils.isMobileNetwork()) { // 用移动网络，且未点击过"使用移动网络"，且不用代理
					if (getActivity() != null) {
						DialogManager
								.with(getActivity(), R.id.common_dialog)
								.show("提示",
										"当前正在使用手机流量，会由运营商收取流量费用，确定要继续播放么？",
										new DialogButton[]{new DialogButton("取消",
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														releaseSurface();
													}
												}),
										new DialogButton(
												"继续播放",
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														GlobalState.PLAY_MOBILE_CONFIRM = true;
														resetPlayer();
													}
												})});
					} else {
						ToastUtils.showLong("当前正在试用移动网络，请注意流量");
						resetPlayer();
					}

				} else {
					resetPlayer();
				}
			} else { // 网络不可用

				// The offline dialog has only a cancel button, which releases the surface.
				if (getActivity() != null) {
					new AlertDialog.Builder(getActivity())
							.setMessage("当前网络不可用，建议您播放已下载资源。")
							.setNegativeButton(
									"取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											releaseSurface();
										}
									}).show();
				} else {// 无法弹出提示框
					ToastUtils.showShort("当前网络不可用，建议您播放已下载资源。");
					releaseSurface();
				}

			}
		}
	}

	/**
	 * Video size the current margins were computed for; zero means they must be computed again.
	 */
	private int lastVideoWidth = 0;
	private int lastVideoHeight = 0;
	/**
	 * Margins applied to each side of the surface so the video keeps its ratio inside the window.
	 */
	private int horizontalMargin = 0;
	private int verticalMargin = 0;

	/**
	 * Margins are recomputed only when a video size is known and either no size has been recorded
	 * since the last reset or isOnlyScale is true.
	 */
	@Override
	public void setFullScreen(boolean isOnlyScale) {
		int newW = videoWidth;
		int newH = videoHeight;

		AppEnvironment.isFullScreen(getHostActivity());

		int windowHeight = AppEnvironment.FULL_HEIGHT;
		int windowWidth = AppEnvironment.FULL_WIDTH;

		if (newW != 0
				&& ((lastVideoWidth == 0 && lastVideoHeight == 0) || isOnlyScale)) {

			// Compares the window ratio with the video's width/height ratio to choose which axis
			// gets margins. For example, a 1920x1080 window and a 640x480 video give 1.78 > 1.33,
			// so fixHeight is true.
			boolean fixHeight = (1.0 * windowWidth / windowHeight) > (1.0 * newW / newH);

			RelativeLayout.LayoutParams fixedParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			if (fixHeight) {
				// With the example above, (1920 - 1080*640/480)/2 = (1920 - 1440)/2 = 240. The
				// products use integer division, so the margin is rounded down.
				horizontalMargin = (windowWidth - windowHeight * newW / newH) / 2;
				verticalMargin = 0;
				fixedParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
			} else {
				// For a 1280x720 window and a 1920x800 video, fixHeight is false and the margin is
				// (720 - 1280*800/1920)/2 = (720 - 533)/2 = 93, rounded down by integer division.
				verticalMargin = (windowHeight - windowWidth * newH / newW) / 2;
				horizontalMargin = 0;
				fixedParams.setMargins(0, verticalMargin, 0, verticalMargin);
			}

			surfaceView.setLayoutParams(fixedParams);

			lastVideoHeight = newH;
			lastVideoWidth = newW;
			// The panel is shown again only for a real size change, not when just rescaling.
			if (mvView != null && !isOnlyScale) {
				DuoThreadPool.post(new Runnable() {

					@Override
					public void run() {
						mvView.showPanel();
					}
				});
			}
		}

		if (surfaceView != null && videoWidth != 0 && videoHeight != 0) {
			// Sets the surface buffer to the video's own size, independent of the margins around
			// the view.
			surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
		}
	}

	protected boolean shouldAutoPlay() {
		return true;
	}

	protected int retryCount = 0;
	protected long lastRid = 0;

	/**
	 * The first call for a new rid resets the count to 0 instead of incrementing, so errors on the
	 * same rid count 0, 1, 2, 3, 4 and onError's limit of more than 3 is first exceeded on the
	 * fifth error.
	 */
	protected void updateRetryCount() {
		CommonBean curBean = PlayerProvider.getPlayer().getCurBean();
		if (curBean != null) {
			if (lastRid != curBean.mRid) {
				lastRid = curBean.mRid;
				retryCount = 0;
			} else {
				++retryCount;
			}
		}
	}

	/**
	 * Toggles playback: state 4, the value onStateChanged shows as PLAYING, pauses, and any other
	 * state resumes.
	 */
	@Override
	public void start() {
		SurfaceVideoPlayer player = getMediaPlayer();
		if (player.getState() == 4) {
			player.pause();
		} else {
			player.resume();
		}
	}

	protected boolean autoPlayPending = false;
	protected boolean autoPlayTriggered = false;

	private void playNext(CommonBean hisBean) {
		if (hisBean == null) {
			return;
		}

		updateCurrentInfo(hisBean);
		seekPosition = 0;
		currentPosition = 0;
		if (NetworkUtils.isMobileNetwork() && !autoPlayTriggered) {
			this.autoPlayTriggered = true;
			autoPlayPending = true;
		}
		getMediaPlayer().release();
		AppLog.info(Tag, "playNext");
		App.getInstance().setExtra("play_from", "play_next");
		hideControls();
	}

	@Override
	public void setSpeed(int position) {
		// The value is stored as seekPosition and takes effect the next time a surface is created.
		this.seekPosition = position;
	}

	@Override
	public void onTick() {
		updateProgress();
		// Progress is refreshed first; the timeout checks below run only when the panel is not
		// empty and the player is not playing.
		if (mvView.isEmpty()) {
			return;
		}

		if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
			return;
		}
		if (viewDestroyed) {
			AppLog.info(Tag, "onTimer, Frg has destroyed, return");
			timer.stop();
			return;
		}
		if (timeoutTicks >= 0) {
			++timeoutTicks;
			CommonBean curBean = PlayerProvider.getPlayer().getCurBean();
			// With 1000 ms ticks, tick 13 deletes the cache once per rid and marks it, so
			// isSameMedia returns true on later ticks; ticks 14 to 32 do nothing, and tick 33
			// takes the second branch.
			if (timeoutTicks > TIMER_TIMEOUT_A / timerPeriod
					&& curBean != null && !isSameMedia(curBean.mRid)) {
				ServiceProvider.getMvCacheManager().deleteCache(curBean,
						mvQuality);
				markPlayId(curBean.mRid);
			} else if (timeoutTicks > TIMER_TIMEOUT_B / timerPeriod) {
				// Setting -1 stops the count until requestMvUrl or surfaceCreated resets it to 0.
				timeoutTicks = -1;
				AppLog.warn("mvtrace", "playNextMv");
				updateRetryCount();
				if (mvView != null && !mvView.isLocked()) {
					mvView.setPlayState(PlayState.ERROR);
				}
				mediaSwitching = false;

			}
		}
	}

    public static DuoMvFrg newInstance(PlayerPresenter host) {
		// The host is kept only in this field, not in the fragment arguments.
		DuoMvFrg frg = new DuoMvFrg();
		frg.host = host;

		return frg;
	}

	@Override
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		// Only the back key is consumed; it releases the surface and pauses playback through the
		// host.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		AppLog.info(Tag, "KEYCODE_BACK");
        releaseSurface();
        return true;
	}

	/**
	 * Records the source label with the current rid, so each start path can be told apart in
	 * tracking.
	 */
	private void logStartPlay(String playFrom) {
		CurPlaylist playlist = PlayerProvider.getPlayer().getPlaylist();
		CommonBean curBean = playlist.getCurBean();
		if (curBean != null) {
			UserActionTracker.logTripleEvent(playFrom,
					"video_start_play", "&rid=" + curBean.mRid);
			AppLog.warn("startPlay", "logStartPlay:" + playFrom);
		}
	}

	class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int fmt, int w, int h) {
			AppLog.info(Tag, "surfaceChanged");
		}

		/**
		 * Binds the player to the surface, sets the URI, applies any pending seek and arms the
		 * panel's start callback; resetting timeoutTicks to 0 restarts onTick's timeout count for
		 * this attempt.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			AppLog.info(Tag, "surfaceCreated");

			SurfaceVideoPlayer player = getMediaPlayer();
			if (player != null && videoUri != null) {
				player.setDisplay(holder);
				player.setVideoUri(videoUri);

				if (seekPosition != 0) {
					player.seekTo(seekPosition);
				}

				startPlayback(player);
				if (mvView != null) {
					mvView.showPanel();
				}
				timeoutTicks = 0;
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
		}

	}

	/**
	 * The first enterFullScreen call only starts the timer, so the initial load is not run twice.
	 */
	private boolean firstResume = true;
	private boolean wasPlaying = true;

	/**
	 * The timer is restarted because exitFullScreen stopped it; later calls reload the video with
	 * page_resume as the play source.
	 */
	@Override
	public void enterFullScreen() {
		AppLog.info(Tag, "fragment resume");
		timer.startDelayed(timerPeriod);

		if (firstResume) {
			firstResume = false;
			return;
		}

		App.getInstance().setExtra("play_from", "page_resume");
		hideControls();
	}

	/**
	 * Measures itself to the player's video size through getDefaultSize, which uses that size only
	 * for an unspecified spec and otherwise the spec's own size. Calling getMediaPlayer while
	 * measuring creates a player if none exists.
	 */
	class VideoSurfaceView extends SurfaceView {

		public VideoSurfaceView(Context context) {
			super(context);
		}

		public VideoSurfaceView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			SurfaceVideoPlayer player = getMediaPlayer();

			if (player != null) {
				int mVideoWidth = player.getVideoWidthValue();
				int mVideoHeight = player.getVideoHeightValue();
				setMeasuredDimension(getDefaultSize(mVideoWidth,
						widthMeasureSpec), getDefaultSize(mVideoHeight,
						heightMeasureSpec));
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}

		/**
		 * Returning false leaves touch and trackball events to the views that handle them outside
		 * this surface.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onTrackballEvent(MotionEvent event) {
			return false;
		}

	}

	boolean playReady = false;

	boolean extraFlag = false;

	/**
	 * Refreshes the panel after each completed seek.
	 */
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			mvView.refresh();
		}
	};

	/**
	 * Set by onError's cache-restart path and cleared by cacheListener.seekTo.
	 */
	boolean retryPending = false;

	private BaseVideoPlayer.PlayerEventListener playerListener = new BaseVideoPlayer.PlayerEventListener() {

		@Override
		public void onPrepared(BaseVideoPlayer mp) {
			AppLog.info(Tag, "onPrepared");
			final SurfaceVideoPlayer player = getMediaPlayer();
			if (player.getTargetState() == 4) {
				startPlayback(player);
			}

			mediaDuration = player.getDuration();
			preparing = false;
		}

		@Override
		public void onStateChanged(BaseVideoPlayer mp) {
			if (viewDestroyed) {
				AppLog.info(Tag,
						"onStateChanged, mvFrag 已经退出，不在处理消息通知");
				return;
			}
			// The COMPLETED check runs after the state mapping, so a finished player ends up shown
			// as COMPLETED.
			updateProgress();
			BaseVideoPlayer player = getMediaPlayer();
			if (player.getState() == 4) {
				mvPlaying = true;
				// -2 keeps onTick from counting timeouts while playback runs, and retryCount
				// restarts for the next failure.
				timeoutTicks = -2;
				retryCount = 0;
				mvView.setPlayState(PlayState.PLAYING);

			} else if (player.getState() == 1) {
				if (currentPosition > 0) { // 播放时间大于0才显示unbuffer到buffer
					mvView.setPlayState(PlayState.BUFFERING);
				} else {
					mvView.setPlayState(PlayState.PREPAREING);
				}
			}

			if (player.isCompleted()) {
				AppLog.warn(Tag, "mv complete");
				mvView.setPlayState(PlayState.COMPLETED);
				mvPlaying = false;
			}
		}

		@Override
		public void onCompletion(BaseVideoPlayer mp) {
		}

		@Override
		public void onVideoSizeChanged(BaseVideoPlayer mp, int width, int height) {
			// setFullScreen(false) recomputes margins only if no size is recorded since the last
			// reset.
			videoWidth = width;
			videoHeight = height;
			setFullScreen(false);
		}

		@Override
		public boolean onError(BaseVideoPlayer mp, int what, int extra) {
			if (viewDestroyed) {
				AppLog.info(Tag, "onError, " + what + "--->" + extra);
				AppLog.info(Tag,
						"onError, mvFrag 已经退出，不在处理错误");
				return false;
			}
			AppLog.info(Tag, "onError, " + what + "--->" + extra);

			// For these code pairs the cache manager is asked to update the cache before the retry
			// count is checked.
			if ((what == 1 || what == 260)
					&& extra == -1007) {

				ServiceProvider.getMvCacheManager().updateCache(
						PlayerProvider.getPlayer().getCurBean(), mvQuality);
			}
			updateRetryCount();
			// Past the limit the panel's tryPlay takes over and no recovery below is attempted.
			if (retryCount > 3) {
				mvView.tryPlay(what, extra, SourceType.Melnodex);
				return true;
			}
			if (currentPosition > 0) { // 播放时间大于0才显示unbuffer到buffer
				mvView.setPlayState(PlayState.BUFFERING);
			} else {
				mvView.setPlayState(PlayState.PREPAREING);
			}

			// For these code pairs playback resumes from the last position by restarting the cache
			// there; if the cache manager does not restart, the panel's tryPlay is called.
			if ((what == 1 || what == 260 || what == 261)
					&& extra == -1004) {
				seekPosition = currentPosition;
				AppLog.info(Tag, "onError  position:" + seekPosition
						+ "--->" );

				final int finWhat = what;
				final int finExtra = extra;
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {

					@Override
					public void call() {
						retryPending = true;

						MvCacheController mvCacheManager = ServiceProvider.getMvCacheManager();
						CommonBean currBean = PlayerProvider.getPlayer().getCurBean();
						boolean reStart = mvCacheManager.startCacheAt(
								currBean,
								mvQuality, currentPosition);
						if (!reStart) {
							mvView.tryPlay(finWhat, finExtra,
									SourceType.Melnodex);
						}
					}
				});

				AppLog.info("MVCache", seekPosition
						+ "###2###--------------OnErrorListener----" + what
						+ "-" + extra + "-----######" + mp.getState());
			} else {
				// Any other error is tracked with playId, the cache is updated and the load path
				// runs again from hideControls.
				UserActionTracker.logTripleEvent(
						"player_error",
						what + "--->" + extra, "&rid=" + playId);
				App.getInstance().setExtra("play_from", "player_error");

				ServiceProvider.getMvCacheManager().updateCache(
						PlayerProvider.getPlayer().getCurBean(), mvQuality);
				hideControls();
			}
			return true;
		}

		@Override
		public void onInfo(BaseVideoPlayer mp, int extra1, int extra2) {
		}

		@Override
		public void onBufferingUpdate(BaseVideoPlayer mp, int percent) {
			mvView.setProgress(percent);
		}
	};

	private boolean mediaSwitching = false;
	private long playId = 0;

	/**
	 * A new id resets mediaSwitching and returns false, so onTick's cache deletion runs once per
	 * rid until markPlayId sets the flag.
	 */
	private boolean isSameMedia(long newId) {
		if (playId != newId) {
			playId = newId;
			mediaSwitching = false;
		}
		return mediaSwitching;
	}

	private void markPlayId(long newId) {
		if (playId != newId) {
			playId = newId;
		}
		mediaSwitching = true;
	}

	/**
	 * Does not start playback itself; it registers a panel callback that starts the captured
	 * player, even if mvPlayer has been replaced in the meantime.
	 */
	private void startPlayback(final SurfaceVideoPlayer player) {
		mvView.setCallback(new Callback<Object>() {
			@Override
			public Object invoke(Object arg1, Object arg2) {
				player.start();
				return null;
			}
		});
	}

    public void updateCurrentInfo(CommonBean info) {
        // Does nothing until both a bean and the panel exist, which is why onCreateView calls it
        // after creating the panel.
        if (info != null && mvView != null) {
            mvView.setTitle(info.mName);
            mvView.setPageIndex(info.mDuration);
        }
    }

	/**
	 * With a duration of 200000 and newPos 50000, playPercent is 25; if 40 percent is buffered it
	 * seeks, starts and returns false, and at 60 with 40 buffered it takes the out-of-buffer
	 * branch.
	 */
	@Override
	public boolean seekTo(int newPos) {
		SurfaceVideoPlayer player = getMediaPlayer();
		if (player == null){
            return false;
        }
		int duration = player.getDuration();
		int bufPercent = getBufferPercent();
		int playPercent = (int) (1.0f * newPos / duration * 100);
		AppLog.info(Tag,
				"changeProgress, bufPercent:" + bufPercent
						+ ", playPercent:" + playPercent);
		if (playPercent >= 100) { // 超出整明歌长度
			return false;
		} else if (playPercent <= bufPercent) { // 预期设置的播放长度在已经缓存的区域内
			AppLog.warn("SeekTo", "track seeTo::"+newPos);
			if(newPos<0){
				newPos = 0;
			}
			player.seekTo(newPos);
			player.start();
			return false;
		} else {
			if (newPos > duration) {
				newPos = duration;
			}
			// Only in this case does the seek go ahead past the buffer, returning true with the
			// panel in the buffering state; otherwise the seek is refused with a one-time toast.
			if (ServiceProvider.getMvCacheManager().isCancelled()) {
				ServiceProvider.getMvCacheManager().cancel();

				currentPosition = newPos;
				player.seekTo(newPos);
				player.start();
				AppLog.info("SeekTo", "at buffer outter:" + playPercent
						+ ">" + bufPercent + ","
						+ "but <" + duration);
				mvView.setPlayState(PlayState.BUFFERING);
				return true;
			} else {
				if(!seekWarningShown){
					seekWarningShown=true;
					ToastUtils.showLong(
							"无法调整进度，请下载完成后重试");
				}
			}
		}
		return false;

	}

	/**
	 * Releases the player, removes the surface and clears position, margin and size state so the
	 * next load starts fresh.
	 */
	@Override
	public void stop() {
		AppLog.info(Tag, "Stop play mv");
		getMediaPlayer().release();
		clearView();
		resetState();
	}

	public void addSurfaceView(VideoSurfaceView surfaceView,
			RelativeLayout.LayoutParams fixedParams) {
		// Clipping keeps the margined surface inside the container's bounds.
		containerView.setClipChildren(true);
		containerView.addView(surfaceView, fixedParams);
	}
}
