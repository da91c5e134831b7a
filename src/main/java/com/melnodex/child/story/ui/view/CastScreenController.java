/*
 * Drives the cast panel: it shows the selected DLNA device and connection status, starts casting
 * the current playlist item, and maps DMC callbacks back onto the PlayerPanel's play state.
 * startCastingAt resets the counters, registers this object as the DMC callback and cacheObserver
 * as an MV cache observer, and arms the panel callback that actually begins casting; stopCasting
 * undoes those registrations. After a successful START event, a KwTimer polls position and
 * transport info, and the listener callbacks post their UI work through rootView. lastProgress and
 * lastDuration from the position reports decide whether a later STOPPED counts as completion or
 * interruption.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.base.utils.KwTimer;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.dlna.DLNAManager;
import com.melnodex.child.story.dlna.dmc.DMC;
import com.melnodex.child.story.h.ServiceProvider;
import com.melnodex.child.story.i.PlayerListener;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.data.PlayState;
import com.melnodex.child.story.media.playback.PlayerProvider;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.ui.view.playback.PlayerPanel;
import com.melnodex.child.story.umeng.UmengHelper;

import frame.base.core.callback.Callback;

import org.jupnp.support.model.TransportState;

public class CastScreenController implements KwTimer.TimerCallback, DMC.PlaybackListener {
	private View rootView;
	private PlayerPanel screenView = null;

	private TextView tvDeviceTitle;
	private TextView tvCastStatus;
	private Button btnQuitCast;
	private Button btnChangeDevice;
	private Button btnRetryCast;
	/**
	 * This is the quality key used for both the cache store lookup and the MV cache manager lookup
	 * and deletion.
	 */
	public static final String mvQuality = "MP4";
	private Activity activity;

    public int getMode() {
        return 0;
    }

	@Override
	public void onTick() {
	    // Each tick asks the DLNA manager for the device's current position and transport state.
	    DLNAManager.getInstance().requestPositionInfo();
        DLNAManager.getInstance().requestTransportInfo();
	}

	/**
	 * This observer is attached to OBSERVER_MVCACHE only between startCastingAt and stopCasting.
	 * Only the two playVideo callbacks act, and they turn the delivered URI into a cast; the rest
	 * are empty.
	 */
	private PlayerListener cacheObserver = new PlayerListener() {
		@Override
		public void showTitle(String s) {

		}

        @Override
        public void playVideoLoop(Uri uri, boolean isVideo) {
            startCast(uri, isVideo);
        }

        @Override
		public void playVideo(Uri uri) {
			startCast(uri, true);
			//开始播放回调
		}

        @Override
        public void setSpeed(int speed) {

        }

        @Override
        public void setCoverUri(Uri uri) {

        }

        @Override
        public void setCurrentIndex(int index) {

        }

		@Override
		public void setFullScreen(boolean fullScreen) {

		}

		@Override
		public void seekTo(long position) {

		}

		@Override
		public void onPlayCompleted() {

		}

		@Override
		public void setPlayMode(int mode) {

		}
	};

	public CastScreenController(Activity activity, PlayerPanel player, View view) {
	    this.activity = activity;
        this.screenView = player;
		this.rootView = view;
		// Views are looked up straight away, so the view passed in must already contain the cast
		// panel ids.
		bindViews();
	}

	private void bindViews() {
		tvDeviceTitle = rootView.findViewById(R.id.tv_device_title);
		tvCastStatus = rootView.findViewById(R.id.tv_cast_screen_status);
		btnQuitCast = rootView.findViewById(R.id.bt_quit_cast_screen);
		btnChangeDevice = rootView.findViewById(R.id.bt_change_device);
		btnRetryCast = rootView.findViewById(R.id.bt_retry_cast_screen);

		btnQuitCast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quitting only disconnects the device and puts the panel into its loading state;
				// the cast root view is not hidden here.
				DLNAManager.getInstance().disconnectDevice();
				screenView.setLoading(true);
			}
		});

		btnChangeDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DLNAManager.getInstance().showPopup();
			}
		});

		btnRetryCast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCasting();
			}
		});

	}

	private void startCasting() {
		CommonBean bean = PlayerProvider.getPlayer().getCurBean();
        Uri uri = ServiceProvider.getCacheStore().getCacheUri(bean, mvQuality);
        String url = ServiceProvider.getMvCacheManager().getCachePath(bean, mvQuality);
        // If an MP4 copy of the current item is found in either cache, sendCastCommand runs;
        // otherwise the item is cast by bean.
        if (uri != null || !TextUtils.isEmpty(url)) {
            sendCastCommand();
        } else {
            DLNAManager.getInstance().castMedia(bean);
        }
	}

	/**
	 * Deletes the MP4 cache entry for the current item; when there is no current item it does
	 * nothing.
	 */
	private void sendCastCommand() {
		CommonBean bean = PlayerProvider.getPlayer().getCurBean();
		if (bean != null) {
		    ServiceProvider.getMvCacheManager().deleteCache(bean, mvQuality);
        }
	}

	/**
	 * Holds the last non-zero duration from onPositionChanged; it is reset to 0 by each
	 * startCastingAt.
	 */
	private int lastDuration;
	public int getLastDuration() {
		return lastDuration;
	}

    /**
     * Offset in ms given to startCastingAt; after a successful START it is sought to, but only
     * when it is over 1000.
     */
    private int startPosition;
	public boolean isConnected() {
		return DLNAManager.getInstance().isCasting();
	}
    public void play() {
		// Play goes through toggleCast rather than a dedicated resume call.
		DLNAManager.getInstance().toggleCast();
    }

    public void pause(){
		DLNAManager.getInstance().pauseCast();
    }

	/**
	 * 开始cast 播放
	 */
	public void startCastingAt(int msecs) {
		CurPlaylist curPlaylist = PlayerProvider.getPlayer().getPlaylist();//获取当前的播放频道
		HistoryDataMgr.Ins.updateIndex(curPlaylist.getCurIndex());
		CommonBean bean = curPlaylist.getCurBean();

		// A device must already be selected, since its name is read without a null check; the
		// current bean is likewise used unchecked.
		tvDeviceTitle.setText(DLNAManager.getInstance().getSelectedDevice().getName());
		tvCastStatus.setText(R.string.cast_screen_connecting);
		btnChangeDevice.setVisibility(View.GONE);
		btnRetryCast.setVisibility(View.GONE);
		screenView.setTitle(bean.mName);
		screenView.setPageIndex(bean.mDuration);
		// Polling stops and the counters are cleared so that STOPPED detection and retry counting
		// start fresh for this item.
		timer.stop();
		lastDuration = 0;
		retryCount = 0;
		lastProgress = 0;
		startPosition = msecs;
		DLNAManager.getInstance().setDmcCallback(this);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MVCACHE, cacheObserver);
        // Casting does not start here. It starts when the panel invokes this callback, which also
        // makes the cast root view visible.
        screenView.setCallback(new Callback<Object>() {
            @Override
            public Object call(Object arg0, Object arg1) {
                rootView.setVisibility(View.VISIBLE);
                startCasting();
                return null;
            }
        });
	}

	/**
	 * 停止cast 播放
	 */
	public void stopCasting() {
		timer.stop();
		rootView.setVisibility(View.GONE);
		DLNAManager.getInstance().setDmcCallback(null);
        // Replacing the callback with a no-op means later panel calls no longer show the cast view
        // or start casting.
        screenView.setCallback(new Callback<Object>() {
            @Override
            public Object call(Object arg0, Object arg1) {
                return null;
            }
        });
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MVCACHE, cacheObserver);
	}

	/**
	 * 调定进度
	 */
	public boolean seekTo(int msecs) {
		// The panel is shown the target position before the seek is sent to the device; the method
		// always returns true.
		screenView.showError(msecs);
		DLNAManager.getInstance().seekTo(msecs);
		return true;
	}

	/**
	 * Counts failed START events in a row; it is reset on success and by startCastingAt.
	 */
	private int retryCount = 0;

	@Override
	public void onEvent(final DMC.DMCEvent event, final boolean success) {
		// Callbacks can arrive after onDestroy has nulled the views, so both null checks guard;
		// posting to rootView moves the UI work onto the UI thread.
		if (rootView == null) {
			return;
		}
		rootView.post(new Runnable() {
			@Override
			public void run() {
				if (screenView == null) {
					return;
				}
				switch (event) {
					case STOP:
						if (success) {
							screenView.setPlayState(PlayState.STOPPED);
						}
						break;
					case PAUSE:
						if (success) {
							screenView.setPlayState(PlayState.PAUSED);
						}
						break;
					case PLAY:
						if (success) {
							screenView.setPlayState(PlayState.PLAYING);
						} else {
							ToastUtils.showShort(activity.getString(R.string.connect_exception_play_failed));
						}
						break;
					case START:
						screenView.setPlayState(PlayState.PLAYING);
						if (success) {
							tvCastStatus.setText(R.string.cast_screening);
							btnChangeDevice.setVisibility(View.VISIBLE);
							btnRetryCast.setVisibility(View.GONE);
							timer.start(1000, 1000);
							// The seek to the start offset is posted 1000 ms after START succeeds;
							// offsets of 1000 ms or less are not sought.
							if (startPosition > 1000) {
								rootView.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (screenView != null) {
											seekTo(startPosition);
										}
									}
								}, 1000);
							}
							// The logged value includes the retry count, so success after two
							// retries logs start_successed2.
							UmengHelper.logEventWithValue("tv_dlna", "start_successed" + retryCount);
							retryCount = 0;
						} else {
							// Failures one to three each call startCasting again and return early;
							// the fourth failure in a row shows the failed status with the retry
							// and change-device buttons.
							if (retryCount < 3) {
								retryCount++;
								startCasting();
								return;
							}
							tvCastStatus.setText(R.string.cast_screen_failed);
							btnRetryCast.setVisibility(View.VISIBLE);
							btnChangeDevice.setVisibility(View.VISIBLE);
							UmengHelper.logEventWithValue("tv_dlna", "start_failed");
						}
						break;
				}
			}
		});
	}


	/**
	 * Holds the last non-zero progress from onPositionChanged, in the same units as duration.
	 */
	private int lastProgress;
	@Override
	public void onTransportStateChanged(TransportState state) {
		final TransportState ts = state;
		if (rootView == null) {
			return;
		}
		rootView.post(new Runnable() {
			@Override
			public void run() {
				if (screenView == null) {
					return;
				}
				switch (ts) {
					case PLAYING:
						screenView.setPlayState(PlayState.PLAYING);
						break;
					case STOPPED:
						// A STOPPED that arrives before any position report, while both values are
						// still 0, is ignored.
						if (lastDuration == 0 && lastProgress == 0) {
							break;
						}
						timer.stop();
						// More than 1000 left counts as an interruption: duration 60000 and
						// progress 58500 leave 1500, so the retry button appears, while progress
						// 59500 leaves 500 and is treated as COMPLETED.
						if (lastProgress == 0 ||(lastDuration - lastProgress > 1000)) {
							screenView.setPlayState(PlayState.STOPPED);
							tvCastStatus.setText(R.string.connection_interrupt);
							btnRetryCast.setVisibility(View.VISIBLE);
						} else {
							screenView.setPlayState(PlayState.COMPLETED);
						}
						break;
					case PAUSED_PLAYBACK:
						screenView.setPlayState(PlayState.PAUSED);
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void onPositionChanged(final int duration, final int progress) {
		if (rootView == null) {
			return;
		}
		rootView.post(new Runnable() {
			@Override
			public void run() {
				if (screenView == null) {
					return;
				}
				// Reports with a zero duration or zero progress are dropped, so the stored pair
				// stays at its last real values, or at 0 until playback moves.
				if (duration == 0 || progress == 0) {
					return;
				}
				screenView.showError(progress);
				lastProgress = progress;
				lastDuration = duration;
			}
		});
	}
	public void onDestroy() {
		// stopCasting unregisters the callbacks before the references are nulled, and the posted
		// runnables check for nulls, so late callbacks do nothing.
		stopCasting();
		activity = null;
		rootView = null;
		screenView = null;
		tvDeviceTitle = null;
		tvCastStatus = null;
		btnQuitCast = null;
		btnChangeDevice = null;
		btnRetryCast = null;
	}
	

	/**
	 * Calls onTick. It is stopped in startCastingAt, in stopCasting and on an interrupting or
	 * completing STOPPED, and started only after a successful START.
	 */
	KwTimer timer = new KwTimer(this);

	private void startCast(Uri uri, boolean isVideo) {
		CommonBean bean = PlayerProvider.getPlayer().getCurBean();
		if (isVideo) {
            // For video, the cast uses only the URI's path component; otherwise the current bean
            // is cast and the URI is ignored.
            DLNAManager.getInstance().castMediaWithUrl(bean, uri.getPath());
        } else {
            DLNAManager.getInstance().castMedia(bean);
        }
    }
}
