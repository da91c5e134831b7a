/*
 * Keeps one shared controller between the playback service and the UI. It starts and binds
 * PlayService, attaches its own status listener, and relays each service event to registered
 * listeners, dropping most events while PlayState2.mRequestType is 18. Commands such as pause,
 * next, previous, stop, seek, play and exit go out as broadcast intents through the application
 * context, while volume and position queries go through the binder only while bound. As the
 * SeekBar listener it maps a 0 to 200 bar to milliseconds, and it sends the pause action when
 * playback nears the buffered end and again once enough data is buffered. Call connect or
 * connectAndPlay before expecting real values from the binder-backed getters.
 */
package com.melnodex.child.story.ui.controller;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.SeekBar;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.DeviceCheckUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.lyric.LyricsDefine;
import com.melnodex.child.story.lyric.LyricsManagerImpl;
import com.melnodex.child.story.media.MediaPlayerContracts;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.i.PlayerStateListener;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.ui.util.ClickThrottle;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.PlayNotification;

import java.util.ArrayList;
import java.util.List;

import framework.core.common.utils.StringUtils;

public class MainPlayCtrl implements SeekBar.OnSeekBarChangeListener {

  private static MainPlayCtrl instance = null;
  private static PlayServiceConnection connection = null;
  /**
   * Taken from the application once, when the class is loaded, so broadcasts and binding never
   * depend on an activity context.
   */
  private static Context appContext = App.getContext();
  private PlayService.PlayBinder service;
  private Handler mainHandler;
  private boolean bound = false;

  private boolean seeking = false;

  private final String logTag = "MainPlayController";

  /**
   * Every bar position is on a 0 to 200 scale. For example, a progress of 50 stands for a quarter
   * of the duration.
   */
  private final int maxProgress = 200;
  /**
   * Time of the last release that was acted on. Releases less than 1000 ms after it are ignored.
   */
  private long lastSeekTime = 0L;

  long durationMs = 0L, positionMs = 0L;//ms
  long bufferedLength = 0, bufferedPosition = 0;//item buffered length , has buffer length
  boolean playReported = false;
  private boolean playing, playWhenConnected;

  private boolean buffering = false; // false, when resume from start. true, when push pause.

  /**
   * Listeners are called in the order they were added. addListener keeps at most one entry per
   * listener.
   */
  private List<MediaPlayerContracts.MediaStatusListener> listeners;
  CommonBean currentBean = null;

  private MainPlayCtrl() {
    listeners = new ArrayList<>();
    // Receives the raw service callbacks. Most of them return early for request type 18, update
    // the cached fields, and then pass the event to every listener.
    serviceListener = new MediaPlayerContracts.MediaStatusListener() {
      // Events of request type 18 are not forwarded by this controller
      private boolean isSpecialRequest() {
        return PlayState2.mRequestType == 18;
      }

      @Override
      public void onPositionChanged(final boolean isLocal, final long position) {
        if (isSpecialRequest()) {
          return;
        }
        MainPlayCtrl.this.bufferedLength = position;
        // Forwarded at once on the calling thread, unlike the duration and buffering events, which
        // are posted to the main thread.
        forEachListener(new PlayerAction() {
          @Override
          public void apply(MediaPlayerContracts.MediaStatusListener callback) {
            callback.onPositionChanged(isLocal, position);
          }
        });
      }

      @Override
      public void onDurationChanged(final boolean isLocal, final long duration) {
        if (isSpecialRequest()) {
          return;
        }
        MainPlayCtrl.this.positionMs = duration;
        // The play log is sent at most once per item: playReported is cleared only in
        // onItemChanged. The duration must exceed 5000 and a current item must be known. Request
        // type 1001 is reported as-is, and every other type as 1.
        if (!playReported && duration > 5000 && currentBean != null) {
          UserActionTracker.sendPlayLogDefaultSrc(currentBean.mRid, PlayState2.mCurBook.mRid,
            PlayState2.mCurBook.mRootId, currentBean.mRequestType == 1001 ? 1001 : 1, PlayState2.mCurBook.mFrPath);
          playReported = true;
        }
        onProgress(durationMs, duration);

        postToMain(new Runnable() {
          @Override
          public void run() {
            forEachListener(new PlayerAction() {
              @Override
              public void apply(MediaPlayerContracts.MediaStatusListener callback) {
                callback.onDurationChanged(isLocal, duration);
              }
            });
          }
        });

      }

      @Override
      public void onBuffering(final boolean isLocal, final long secondaryProgress) {
        // Stored before the request-type check, so addListener can pass the latest buffering value
        // to new listeners even for type 18.
        secondary = secondaryProgress;
        if (isSpecialRequest()) {
          return;
        }

        // Buffer bookkeeping runs first, so a pending buffering pause can end before listeners see
        // the new secondary value.
        updateBuffer(MainPlayCtrl.this.bufferedLength, secondaryProgress);

        postToMain(new Runnable() {
          @Override
          public void run() {
            forEachListener(new PlayerAction() {
              @Override
              public void apply(MediaPlayerContracts.MediaStatusListener callback) {
                callback.onBuffering(isLocal, secondaryProgress);
              }
            });
          }
        });

      }

      @Override
      public void onSeek(final boolean isLocal, long duration) {
        if (isSpecialRequest()) {
          return;
        }
        CommonBean curBean = PlayState2.getCurrentChapter();
        // The current chapter's own duration takes priority. The value from the service is used
        // only when no chapter is known or its duration is not positive. Listeners receive the
        // chosen value.
        if (curBean != null && curBean.mDuration > 0) {
          durationMs = curBean.mDuration;
        } else {
          MainPlayCtrl.this.durationMs = duration;
        }
        forEachListener(new PlayerAction() {
          @Override
          public void apply(MediaPlayerContracts.MediaStatusListener callback) {
            callback.onSeek(isLocal, durationMs);
          }
        });

      }

      @Override
      public void onProgressUpdate(boolean isLocal, int progress, int secondaryProgress, int max) {

      }

      @Override
      public void onLoopChanged(final boolean isLocal) {
        if (isSpecialRequest()) {
          return;
        }
        forEachListener(new PlayerAction() {
          @Override
          public void apply(MediaPlayerContracts.MediaStatusListener callback) {
            if (callback != null) {
              callback.onLoopChanged(isLocal);
            }
          }
        });
        // Only local loop changes reset the lyric state and reload lyrics for the current chapter.
        if (isLocal) {
          LyricsManagerImpl.getInstance().setStatus(LyricsDefine.LyricsSearchStatus.INITIALIZATION);
          LyricsManagerImpl.getInstance().loadLyric(PlayState2.getCurrentChapter());
        }
      }

      @Override
      public void onItemStarted(final boolean isLocal, final CommonBean bean, final long position) {
        forEachListener(new PlayerAction() {
          @Override
          public void apply(MediaPlayerContracts.MediaStatusListener callback) {
            if (callback != null) {
              callback.onItemStarted(isLocal, bean, position);
            }
          }
        });
        // Unlike the other events, this one is forwarded even for request type 18, but only the
        // logging is skipped for it. The position is logged in whole seconds, for example 65400 ms
        // gives 65.
        if (position > 0 && bean != null && !isSpecialRequest()) {
          UserActionTracker.logLongEvent(bean.mRid, position / 1000);
        }
      }

      @Override
      public void onItemChanged(final boolean isLocal, final CommonBean bean) {
        if (isSpecialRequest()) {
          return;
        }

        // Clearing the flag lets onDurationChanged send one play log for the new item.
        playReported = false;
        currentBean = bean;

        forEachListener(new PlayerAction() {
          @Override
          public void apply(MediaPlayerContracts.MediaStatusListener callback) {
            if (callback != null) {
              callback.onItemChanged(isLocal, bean);
            }
          }
        });

        // 加入最近播放的播放记录
        if (bean.mIsMusic != 6) {
          DataManager.getInstance().getHistoryHelper().addHistory(bean);
        }

        int requestType = currentBean.mRequestType;

      }

      @Override
      public void onStateChanged(final boolean isPause) {
        if (isSpecialRequest()) {
          return;
        }
        // The flag change and the listener calls happen on the main thread through
        // updatePlayState.
        updatePlayState(isPause);

      }

      @Override
      public void onReset() {
        if (isSpecialRequest()) {
          return;
        }
        forEachListener(new PlayerAction() {
          @Override
          public void apply(MediaPlayerContracts.MediaStatusListener callback) {
            if (callback != null) {
              callback.onReset();
            }
          }
        });
      }

      @Override
      public void onPlaybackInfo(final CommonBean item, final long durationMs, final long positionMs, final long secondaryMs, final long bufferedMs, final boolean playing, final boolean isError) {
        if (isSpecialRequest()) {
          return;
        }
        forEachListener(new PlayerAction() {
          @Override
          public void apply(MediaPlayerContracts.MediaStatusListener callback) {
            if (callback != null) {
              callback.onPlaybackInfo(item, durationMs, positionMs, secondaryMs, bufferedMs, playing, isError);
            }
          }
        });
      }
    };

    connection = new PlayServiceConnection();
  }

  @Deprecated
  public static MainPlayCtrl getInstance(Context context) {
    return getInstance();
  }

  public static MainPlayCtrl getInstance() {
    // Created lazily on the first call, and every later call returns the same object. The
    // constructor also creates the static connection object.
    if (null == instance) {
      instance = new MainPlayCtrl();

    }
    return instance;
  }

  public void disconnectAndExit() {
    disconnect2(true);
  }

  public void ensureConnected() {
    connect();
  }

  public void onCleanup() {

  }

  public void pauseIfPlaying() {
    // Checks the bound service rather than PlayState2, so nothing is sent while the service is
    // unbound.
    if (isServicePlaying()) {
      Intent intent = new Intent("melnodex.child.listen.pause");
      appContext.sendBroadcast(intent);
      UmengHelper.logEventWithValue("ActPlayOperate", "VideoPlayOrPause");
    }
  }

  /**
   * 播放下一集
   */
  public void playNext() {
    // Next is sent only while PlayState2 reports playback, so the request is silently dropped
    // otherwise.
    if (PlayState2.mPlaying) {
      Intent intent = new Intent("melnodex.child.listen.forcenext");
      appContext.sendBroadcast(intent);
      UmengHelper.logEventWithValue("ActPlayOperate", "next");
    }
  }

  /**
   * 播放/暂停
   */
  public void togglePlayPause() {
    // Repeated taps within the throttle window are ignored.
    if (!ClickThrottle.isAllowed("play_pause_btn")) {
      return;
    }
    // When PlayState2 does not report playback, no broadcast is sent. The user is told about a
    // missing SD card, about 10 MB or less of free space, or asked to choose a song, in that
    // order.
    if (!PlayState2.mPlaying) {
      if (!DeviceCheckUtils.isSdCardMounted()) {
        ToastUtils.showShort(AppConstants.TIP_NO_SDCARD_PLAY);
        return;
      } else if (DeviceCheckUtils.getSdCardAvailableMb() <= 10) {
        ToastUtils.showShort(AppConstants.TIP_NO_SPACE);
        return;
      }
      ToastUtils.showShort(AppEnvironment.getResString(R.string.choose_song_to_play));
      return;
    }
    // The pause action with statistics is the only command this method sends, in the playing
    // state.
    sendActionAndStat("ActPlayOperate", "PlayOrPause", "melnodex.child.listen.pause");
  }

  /**
   * 播放上一集
   */
  public void playPrev() {
    if (!PlayState2.mPlaying) {
      return;
    }
    Intent intent = new Intent("melnodex.child.listen.prev");
    appContext.sendBroadcast(intent);
    UmengHelper.logEventWithValue("ActPlayOperate", "prev");
  }

  public void stopPlayback() {
    Intent intent = new Intent("melnodex.child.listen.stop");
    appContext.sendBroadcast(intent);

  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Resetting the stamp means a release that follows a touch always passes the 1000 ms check in
    // onStopTrackingTouch.
    lastSeekTime = 0;
    seeking = true;
  }

  private void sendSeek(int position) {
    Intent intent = new Intent("melnodex.child.listen.seek");
    // The position is in milliseconds, converted from the bar scale by the caller.
    intent.putExtra("pos", position);
    intent.putExtra("local", false);//不是本地
    appContext.sendBroadcast(intent);
  }

  /**
   * Last buffering value reported by the service, handed to listeners in addListener.
   */
  long secondary;

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    long curT = System.currentTimeMillis();
    if (curT - lastSeekTime > 1000L) {
      lastSeekTime = curT;
      int progress = seekBar.getProgress();
      int secondary = seekBar.getSecondaryProgress();
      // Seeks are sent only to a point inside the buffered part, or to the very end. A release
      // beyond the buffer at any other point sends nothing, but still clears seeking.
      if (progress < secondary) {
        // Bar position converted to milliseconds. For example, progress 50 with durationMs 180000
        // gives 50 * 180000 / 200 = 45000.
        int seekPos = (int) ((progress * durationMs) / maxProgress);
        // Every branch sends the same seek and differs only in the trace text, which records the
        // buffer state at release.
        if (bufferedPosition == bufferedLength) {
          sendSeek(seekPos);
          AppLog.trace(logTag, "sendSeekEvent 5");
        } else if (!buffering && (secondary - progress) * bufferedLength / maxProgress <= AppConstants.BUFFER_PAUSE_LEN) {
          sendSeek(seekPos);
          AppLog.trace(logTag, "sendSeekEvent 1");
        } else if (buffering && (secondary - progress) * bufferedLength / maxProgress >= AppConstants.BUFFER_RESUME_LEN) {
          sendSeek(seekPos);
          AppLog.trace(logTag, "sendSeekEvent 2");
        } else {
          sendSeek(seekPos);
          AppLog.trace(logTag, "sendSeekEvent 3");
        }
      } else if (progress == maxProgress) {//滚到最后一定发送seek
        // At the end of the bar the seek goes to the full duration.
        sendSeek((int) durationMs);
        AppLog.trace(logTag, "sendSeekEvent 4");
      }
    }
    // Cleared even when no seek was sent, so onProgress resumes updating the position.
    seeking = false;
  }

  public void onProgress(long duration, long position) {
    durationMs = duration;
    // The duration is stored even when the method returns here. While the user drags, the position
    // is not overwritten.
    if (durationMs <= 0 || seeking) {
      return;
    }
    positionMs = position;

    if (durationMs > 0 && positionMs >= 0) {
      int progress = computeProgress(durationMs, positionMs);
      // Only an incomplete, non-empty buffer is checked, and only when no buffering pause is
      // already active, so the pause action is not sent twice.
      if (bufferedPosition != bufferedLength && bufferedLength != 0 && !buffering) {
        int secondaryProgress = computeProgress(bufferedLength, bufferedPosition);

        if (progress < secondaryProgress) {
          // Pauses when the buffered lead over playback is small. The lead is converted back to
          // buffer units: a lead of 2 bar steps with bufferedLength 1000000 is 2 * 1000000 / 200 =
          // 10000, compared with BUFFER_PAUSE_LEN. Below 190, less than 95% is buffered, so a
          // nearly complete buffer never triggers the pause.
          if ((secondaryProgress - progress) * bufferedLength / maxProgress <= AppConstants.BUFFER_PAUSE_LEN
            && secondaryProgress < 190) {
            buffering = true;
            sendAction("melnodex.child.listen.pause");
          }
        }
      }
    }
  }

  public void updateBuffer(long duration, long position) {
    // Values are stored before validation, so a zero length still replaces the previous buffer
    // state.
    bufferedLength = duration;
    bufferedPosition = position;
    if (bufferedLength <= 0 || bufferedPosition < 0) {
      return;
    }
    int secondaryProgress = 0;
    if (bufferedLength == bufferedPosition) {
      // A complete buffer maps straight to the end of the bar. Otherwise, for example, 300 of 1200
      // gives 200 * 300 / 1200 = 50.
      secondaryProgress = maxProgress;
    } else {
      secondaryProgress = (int) ((maxProgress * bufferedPosition) / bufferedLength);
    }

    if (buffering) {
      int progress = computeProgress(durationMs, positionMs);
      // The buffering pause ends once the lead reaches BUFFER_RESUME_LEN or the buffer is
      // complete. It ends by sending the same pause action that started it.
      if ((
        secondaryProgress - progress
      ) * bufferedLength / maxProgress >= AppConstants.BUFFER_RESUME_LEN || secondaryProgress == maxProgress) {
        Intent intent = new Intent("melnodex.child.listen.pause");
        appContext.sendBroadcast(intent);
        AppLog.trace(logTag, "sendSeekEvent 6");
        buffering = false;
      }
    }

  }

  private int computeProgress(long duration, long currentPosition) {
    if (duration == 0) {
      return 0;
    }
    // Scales a position to the 0 to 200 bar. For example, 30000 of 120000 gives 50. The
    // multiplication is done in long arithmetic before the cast.
    return (int) ((currentPosition * maxProgress) / duration);
  }

  public void connect() {
    connectAndPlay(false);
  }

  public boolean isServicePlaying() {
    // The binder-backed getters return false or 0 while unbound instead of calling the service.
    return bound ? service.isPlaying() : false;
  }

  public int getVolume() {
    return bound ? service.getVolume() : 0;
  }

  public void setVolume(int progress) {
    if (bound) {
      service.setVolume(progress);
    }
  }

  public int getMaxVolume() {
    return bound ? service.getMaxVolume() : 0;
  }

  public int getServicePosition() {
    return bound ? service.getPosition() : 0;
  }

  private void updatePlayState(final boolean isPause) {
    postToMain(new Runnable() {
      @Override
      public void run() {
        // Runs on the main thread, so the playing field and the listener calls are updated there
        // together.
        playing = !isPause;
        forEachListener(new PlayerAction() {
          @Override
          public void apply(MediaPlayerContracts.MediaStatusListener callback) {
            callback.onStateChanged(isPause);
          }
        });

        // The play or pause button in the shared notification is swapped to match the new state,
        // and the notification is posted again so the change shows.
        if (Build.VERSION.SDK_INT >= 14 && PlayNotification.noti != null) {
          NotificationManager nm = PlayNotification.getNotificationManager(appContext);
          if (isPause) {
            PlayNotification.noti.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.player_start_selector);

          } else {
            PlayNotification.noti.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.player_pause_selector);
          }
          if (PlayNotification.noti != null) {
            nm.notify(67329, PlayNotification.noti);
          }

        }

      }
    });
  }

  @Deprecated
  public void applyPlayState(final int timeState, int preMode) {
    // A positive value starts the sleep timer and forces play mode 0. Otherwise the timer is reset
    // and the earlier mode is restored.
    if (timeState > 0) {
      SleepController.getDefault().startTimer(false, timeState);
      setPlayMode(0);
      return;
    }
    SleepController.getDefault().reset();
    setPlayMode(preMode);
  }

  public void setPlayMode(final int playMode) {
    // The mode is stored globally. Observers of OBSERVER_PLAY are then notified asynchronously.
    PlayState2.mPlayMode = playMode;
    MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAY, new MessageManager.Caller<PlayerStateListener>() {
      @Override
      public void call() {
        ob.setAdShown(false);
      }
    });
  }

  private void sendAction(String action) {
    // No category is given, so no statistic is logged for internal actions such as the buffering
    // pause.
    sendActionAndStat(null, null, action);
  }

  /**
   * 发送action和统计
   */
  private void sendActionAndStat(String stateCategory, String stateAction, String action) {
    Intent intent = new Intent(action);
    // The broadcast is skipped when no application context is available, but the statistic is
    // still logged.
    if (appContext != null) {
      appContext.sendBroadcast(intent);
    }

    if (!StringUtils.isEmpty(stateCategory)) {
      UmengHelper.logEventWithValue(stateCategory, stateAction);
    }
  }

  //--------------add && remove listener
  public void addListener(MediaPlayerContracts.MediaStatusListener listener) {
    if (listener == null) {
      return;
    }
    // Removing first prevents duplicates and moves an existing listener to the end of the call
    // order.
    listeners.remove(listener);
    listeners.add(listener);
    // The new listener gets a snapshot of the cached state at once, so it can draw without waiting
    // for the next event. isError is always false here.
    listener.onPlaybackInfo(currentBean, durationMs, positionMs, secondary, bufferedLength, playing, false);
  }

  public void removeListener(MediaPlayerContracts.MediaStatusListener listener) {
    if (listener != null && listeners.contains(listener)) {
      listeners.remove(listener);
    }
  }

  public void connectAndPlay(boolean connectAndPlay) {
    // bindService returns before the connection callback runs, so the flag is set in time for
    // onServiceConnected. If already bound, nothing is bound, and the flag waits for a later
    // connection.
    bindPlayService();
    playWhenConnected = connectAndPlay;
  }

  public void bindPlayService() {
    if (!bound) {
      try {
        // Started as well as bound, so the service can keep running after unbindService.
        appContext.startService(new Intent(appContext, PlayService.class));
        appContext.bindService(new Intent(appContext, PlayService.class), connection, Context.BIND_AUTO_CREATE);
      } catch (Exception e) {
      }
    }
  }

  public void disconnect2(boolean isPowerKey) {
    AppLog.debug(logTag, "disconnect()");
    // Detaches and pauses whenever a binder was ever received, even if the connection has already
    // dropped.
    if (service != null) {
      service.detachCallback();
      service.pausePlayback();
    }
    if (appContext != null && bound) {
      appContext.unbindService(connection);
      AppLog.debug(logTag, "disconnect");
      // The exit broadcast is sent only when a bound connection was released here.
      if (isPowerKey) {
        Intent it = new Intent("melnodex.child.listen.exit");
        appContext.sendBroadcast(it);
      }
    }
    // Cleared in every case, so the next connect binds again.
    bound = false;
  }

  private MediaPlayerContracts.MediaStatusListener serviceListener;

  /**
   * Lets forEachListener apply one callback to every registered listener.
   */
  interface PlayerAction {
    void apply(MediaPlayerContracts.MediaStatusListener callback);
  }

  private class PlayServiceConnection implements ServiceConnection {


    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
      // The binder is stored and the service listener attached before any play request, so events
      // from the started playback reach the listeners.
      bound = true;
      service = (PlayService.PlayBinder) iBinder;
      service.attachCallback(serviceListener);
      // A pending play request is used once and cleared, so reconnecting later does not start
      // playback again.
      if (playWhenConnected) {
        playWhenConnected = false;
        if (appContext != null) {

          Intent intent = new Intent("melnodex.child.listen.play");
          appContext.sendBroadcast(intent);
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Runs when the service connection is lost. The cached binder is dropped, so the getters
      // fall back to their defaults until a new connection arrives.
      if (service != null) {
        service.detachCallback();
        service.pausePlayback();
      }
      service = null;
      bound = false;
    }
  }

  public void postToMain(Runnable r) {

    if (null == mainHandler) {
      // Created on first use with the application's main looper. Posted runnables run later on the
      // main thread, never inline.
      mainHandler = new Handler(appContext.getMainLooper());
    }
    mainHandler.post(r);
  }

  private void forEachListener(PlayerAction action) {
    if (null == listeners) return;
    // The size is read on each pass, so a listener added during the loop is also called.
    for (int i = 0; i < listeners.size(); i++) {
      MediaPlayerContracts.MediaStatusListener callback = listeners.get(i);
      action.apply(callback);
    }
  }

}
