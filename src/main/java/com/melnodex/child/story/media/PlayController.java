/*
 * Plays the chapter at PlayState2.mIndex. play2 first releases any earlier session, then picks the
 * chapter from the shared chapter list. A local chapter gets a player thread at once. Any other
 * chapter gets a PlayDownloader, which reports lengths to a DownloadHandler on the main looper.
 * Once enough bytes have arrived, a PlayRunnable thread opens a BasePlayer, and a one-second Timer
 * reports the position. Completion and error callbacks then either replay the same chapter through
 * play2, seek, or release the session and broadcast a request for the next chapter. Plain fields
 * and static PlayState2 fields are shared by the main thread, player threads and the timer thread,
 * and reset clears the per-session ones.
 */
package com.melnodex.child.story.media;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.DeviceCheckUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.util2.AppUtil;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.media.MediaPlayerContracts.ActionListener;
import com.melnodex.child.story.media.MediaPlayerContracts.ControlListener;
import com.melnodex.child.story.media.MediaPlayerContracts.MediaStatusListener;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.events.PlayerEvents;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.ui.controller.SleepController;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.util.PlayNotification;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance holds at most one session, meaning one downloader, one player and one timer; every
 * new play2 tears down the previous session first.
 */
public class PlayController {

    private static final String TAG = "PlayController";

    /**
     * These are used as the value of "PlayFail" events so that start, download and mid-play
     * failures can be told apart.
     */
    private static final String DOWNLOAD_FAIL_EVENT = "DownloadFail";
    private static final String START_FAIL_EVENT = "StartException";
    private static final String PLAYING_ERROR_EVENT = "PlayingError";
    private static final String ASL_FAIL_EVENT = "AslFail";
    private static final String ASL_FAIL_NO_NET_EVENT = "AslFailNoNet";

    /**
     * These are byte floors that configureBuffer applies only when the type is "wma"; play2 passes
     * only "mp3" or "aac".
     */
    private static final int BUFFER_START_WMA = 200000;
    private static final int BUFFER_PAUSE_WMA = 100000;
    private static final int BUFFER_RESUME_WMA = 200000;

    /**
     * startRetries begins at 1, so MAX_START_RETRY allows at most three open calls per session.
     * MAX_START_RETRY also caps the seek-on-early-completion retries. MAX_WHAT31_ERRORS is the
     * count of what == 31 errors inside five seconds that the error callback tolerates.
     */
    private static final int MAX_WHAT31_ERRORS = 5;
    private static final int MAX_START_RETRY = 3;
    private static final int MAX_PLAY_ERRORS = 5;

    /**
     * For aac, AAC_START_LEN replaces the bitrate-based start threshold: 130944 bytes normally,
     * and 130944 * 40 = 5,237,760 with bigBuffer. AAC_PAUSE_LEN raises the 48 kbps pause length
     * from 18432 up to 20480.
     */
    private static final int AAC_START_LEN = 130944;
    private static final int AAC_PAUSE_LEN = 20480;

    /**
     * play2 takes this from the audio URL, or from the play URL when the audio URL is empty; it
     * decides mp3 versus aac and appears in the download failure log.
     */
    private String url;

    private Timer progressTimer;

    private PlayDownloader downloader;

    /**
     * Set as soon as a PlayRunnable thread is launched for this session, so the progress case and
     * seekHandler start at most one thread between them; reset clears it.
     */
    private boolean playStarted;

    /**
     * Current player. PlayRunnable keeps a copy in `own` and compares after each sleep, so a
     * player replaced by release or a new play2 makes the old thread stop quietly.
     */
    private BasePlayer player;
    private BasePlayer localPlayer;
    private BasePlayer netPlayer;

    private CommonBean currentBean;


    /**
     * The player opens this file and the downloader writes it; when the completed temp file is
     * renamed, this switches to the new path.
     */
    private String filePath;

    /**
     * While true, togglePause and resumeIfPaused will not resume; in this file only reset assigns
     * it, to false.
     */
    private boolean locked;

    /**
     * fileLength comes from the first download message and downloadedLength from progress
     * messages; equality means the download is complete.
     */
    private long fileLength, downloadedLength;

    /**
     * When set, configureBuffer doubles the mp3 start threshold (128 kbps: 81920 becomes 163840)
     * and multiplies the aac one by 40.
     */
    private boolean bigBuffer = false;

    /**
     * A new one is made per play2; startDownload does nothing while it is null, and it is nulled
     * once the whole file is down.
     */
    private Handler downloadHandler;

    /**
     * Milliseconds. play2 seeds it from chapter metadata and PlayRunnable overwrites it with the
     * player's value. reset leaves it alone, so play2 is what refreshes it. The timer scaling and
     * the end check in seekTo both use it.
     */
    private int duration;

    /**
     * errorRetries counts download-failure replays and is capped at two; reset does not clear it,
     * so it carries across the play2 calls it triggers. startRetries counts the first open as 1.
     */
    int errorRetries = 0;
    int startRetries = 1;

    /**
     * what31Count and firstErrorTime form the five-second window for what == 31 errors. errorCount
     * counts replays for other player errors and, like errorRetries, survives reset.
     */
    boolean pausedFlag = false;
    int what31Count = 0;
    long firstErrorTime = 0;
    long lastErrorTime = 0;
    int errorCount = 0;
    private long startTime;
    private long playStartTime = 0;
    /**
     * An estimate of the bytes played so far, set as fileLength * position / duration; for
     * example, 3,000,000 * 60,000 / 300,000 = 600,000.
     */
    private int playedMs = 0;
    /**
     * Set only when resumeAfterBuffer pauses the player, so resumeIfPaused resumes only those
     * pauses and not ones made through togglePause.
     */
    boolean pausedByUser = false;
    /**
     * True between starting a download and launching the player thread, while the session waits
     * for BUFFER_START_LEN bytes or for completion.
     */
    private boolean pendingStart;
    /**
     * reset sets this to 0, and PlayRunnable seeks to it after a successful open whenever it is
     * non-zero.
     */
    private int seekPosition;
    int completionRetries = 0;

    public PlayController() {
        AppLog.d(TAG, "PlayController()");
    }

    /**
     * Clears per-session fields and marks PlayState2 as not playing. Error counters, bigBuffer and
     * duration are left as they are, so replays started by the callbacks keep counting toward
     * their limits.
     */
    private void reset() {
        filePath = "";
        url = "";
        fileLength = 0;
        downloadedLength = 0;
        playStarted = false;
        locked = false;
        seekPosition = 0;
        lastErrorTime = 0;
        pausedFlag = false;
        startRetries = 1;
        completionRetries = 0;
        downloadHandler = null;
        startTime = 0;
        currentBeanCheckedLength = 0;
        playedMs = 0;
        playStartTime = 0;
        PlayState2.mPlaying = false;
    }

    /**
     * The downloader writes to filePath and posts length, progress and failure messages to
     * downloadHandler. pendingStart tells those messages that the player thread is still to be
     * started.
     */
    private void startDownload() {

        AppLog.c(TAG, "DownloadRunnable");
        if (downloadHandler != null) {
            downloader = new PlayDownloader(filePath, downloadHandler, currentBean, false);
            if (downloader != null) {
                downloader.startDownloadAsync();
                pendingStart = true;
            }
        }
    }

    /**
     * notifyProgress runs first because it reads the position from the player before the player is
     * stopped and nulled. The downloader is cancelled before the player so no further file writes
     * compete with the teardown. reset runs last, after the timer is cancelled.
     */
    private void release() {
        try {
            notifyProgress();
            pendingStart = false;
            PlayNotification.showNotification("");
            if (downloader != null) {
                downloader.cancel();
                downloader = null;
            }
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            if (progressTimer != null) {
                progressTimer.purge();
                progressTimer.cancel();
                progressTimer = null;
            }
            reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer's own thread every second, starting after one second, but only while the
     * player is playing. fileLength is a long, so fileLength * ms is computed in long before the
     * cast and cannot overflow an int.
     */
    private void startTimer() {
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (player != null && player.isPlaying()) {
                        int ms = player.getCurrentPosition();
                        if (duration != 0) {
                            playedMs = (int) (fileLength * ms / duration);
                        }
                        notifyBufferLen(ms);
                    }
                } catch (Exception e) {
                    logError(" Mediaplayer Timer Error:", e);
                }
            }
        }, 1000, 1000);
    }


    /**
     * Runs on its own thread because open can block and the retries sleep three seconds each.
     * isLocalFile is true when the file is already complete on disk.
     */
    private class PlayRunnable implements Runnable {

        public boolean isLocalFile = false;

        public PlayRunnable(boolean isLocalFile) {
            this.isLocalFile = isLocalFile;
        }

        /**
         * A SystemVideoPlayer is used for a file that is complete and a MelnoDexPlayer for one
         * still being downloaded; either becomes the shared player.
         */
        private void initPlayer() {
            if (isLocalFile) {
                localPlayer = new SystemVideoPlayer();
                player = localPlayer;
            } else {
                netPlayer = new com.melnodex.child.story.media.MelnoDexPlayer();
                player = netPlayer;
            }
        }

        @Override
        public void run() {
            BasePlayer own = null;
            try {
                AppLog.c(TAG, "PlayRunnable.run()");
                notifyLoading(false);

                initPlayer();
                // Captured right after creation so that each later sleep can check whether release
                // or a new session has replaced this player.
                own = player;

                player.setErrorCallback(errorListener);
                player.setCompletionCallback(completionListener);
                boolean flag = player.open(filePath);
                // With startRetries starting at 1, at most two more opens follow, three seconds
                // apart, which makes six seconds at worst before giving up. The loop ends early if
                // the player was replaced while it slept.
                while (!flag && startRetries < MAX_START_RETRY) {
                    Thread.sleep(3000);
                    if (player != own) {
                        return;
                    }
                    startRetries++;
                    AppLog.d(TAG, "播放重试 " + startRetries + "次");
                    flag = player.open(filePath);
                }

                // This covers chapters with no duration in their metadata, so listeners get a
                // duration as soon as the file opens.
                if (duration == 0 && flag) {
                    duration = player.getDuration();
                    notifyDuration(duration);
                }

                // On success, listeners hear the playing state, any saved seek position is
                // applied, the final duration is sent, and the progress timer starts.
                if (flag) {
                    notifyPlaying(false);
                    if (seekPosition != 0) {
                        seekTo(seekPosition);
                    }
                    if (player.getDuration() - duration <= 120000 || duration - player.getDuration() <= 120000 || duration == 0) {
                        duration = player.getDuration();
                    }

                    AppLog.d(TAG, "播放器发送音频总时间: " + duration);
                    notifyDuration(duration);
                    startTimer();
                } else {
                    UmengHelper.logEventWithValue("PlayFail", START_FAIL_EVENT);
                    if (currentBean != null) {
                        writeLog("开始播放错误 " + currentBean.mName);
                        AppLog.c("test", "开始播放错误 " + currentBean.mName);
                    }
                    bigBuffer = true;
                    notifyError(PlayState2.mBookId, 0, 4);
                    release();
                    broadcastNext();
                }
            } catch (Exception e) {
                try {
                    logError(" MediaPlayerPlayException: ", e);
                    UmengHelper.logEventWithValue("PlayFail", START_FAIL_EVENT);
                    Thread.sleep(3000);
                    if (player != own) {
                        return;
                    }
                    bigBuffer = true;
                    release();
                    broadcastNext();
                } catch (Exception e1) {
                }
            }
        }
    }
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructed this controller. The completed-download case sends it message 0. If a player
     * exists, it only logs the position. If there is no player and playback is still pending, it
     * starts a local PlayRunnable. An example is a file smaller than BUFFER_START_LEN, which
     * finishes downloading before the progress case ever reaches the threshold.
     */
    private Handler seekHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == seekMessageWhat) {
                    if (player != null) {
                        int pos = player.getCurrentPosition();
                        AppLog.c(TAG, "SeekTO:" + pos);
                    } else {
                        if(!playStarted && pendingStart && downloadedLength == fileLength){
                            currentBeanCheckedLength = downloadedLength;
                            playStarted = true;
                            pendingStart = false;
                            AppLog.c(TAG, "再Check里启动播放线程");
                            Thread thread = new Thread(new PlayRunnable(true));
                            thread.setName("PlayRunnable");
                            thread.start();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Each message carries the chapter rid in arg2, and messages whose rid differs from
     * currentBean's are dropped, so a previous chapter's downloader cannot affect this session.
     */
    private class DownloadHandler extends Handler {
        // one download reports its failure once per attempt (first and redirected URL): the first is acted on
        private boolean failed;

        // play2 also runs on player threads, which have no Looper
        DownloadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(final Message msg) {
            try {
                switch (msg.what) {
                    // arg1 holds the total length in bytes, and it is widened to long through
                    // Integer.valueOf.
                    case 134217729:
                        if (currentBean.mRid != msg.arg2) {
                            AppLog.c(TAG, "o, 不是这首歌1");
                            return;
                        }
                        fileLength = Integer.valueOf(msg.arg1);
                        notifyDownloadLen(fileLength);
                        AppLog.c(TAG, "fileLength " + fileLength + ": download:" + downloadedLength);
                        break;
                    // arg1 holds the bytes written so far. The first report at or above
                    // BUFFER_START_LEN launches the player; if that report is already the full
                    // length, the local player type is chosen.
                    case 134217730:
                        if (currentBean.mRid != msg.arg2) {
                            AppLog.c(TAG, "o, 不是这首歌2");
                            return;
                        }
                        downloadedLength = msg.arg1;
                        notifyDownloadProgress(downloadedLength);
                        AppLog.c(TAG, "Downlaodlen " + downloadedLength);
                        if(!playStarted && pendingStart) {
                            if(downloadedLength >= AppConstants.BUFFER_START_LEN) {
                                currentBeanCheckedLength = downloadedLength;
                                playStarted = true;
                                pendingStart = false;
                                AppLog.c(TAG, "启动播放线程");
                                Thread thread = new Thread(new PlayRunnable(downloadedLength == fileLength ? true : false));
                                thread.setName("PlayNetRunnable");
                                thread.start();
                            }
                        }
                        // The temp file is moved into the download directory as rid-fileSize.
                        // filePath follows the rename only if it pointed at the temp file, because
                        // a cached path from checkLocalCache is a different name.
                        if (downloadedLength == fileLength) {
                            String ext = filePath.substring(filePath.lastIndexOf('.') + 1);
                            String oldPath = DownloadPaths.getTempFilePath(currentBean.mRid + "-" + currentBean.mFileSize, ext);
                            String newPath = DownloadPaths.getFilePathInDir(currentBean.mRid + "-" + currentBean.mFileSize, ext);
                            File oldFile = new File(oldPath);
                            // the player (or its retries) now opens the moved file
                            if (oldFile.renameTo(new File(newPath)) && oldPath.equals(filePath)) {
                                filePath = newPath;
                            }

                            currentBeanCheckedLength = downloadedLength;

                            AppLog.d(TAG, "发送CHECK_DUR消息，重新加载,length:" + msg.arg1 + "，mFileLength：" +fileLength);
                            // This hands the case over to seekHandler, which starts playback if no
                            // progress report reached the threshold. Nulling downloadHandler stops
                            // any further startDownload for this session.
                            seekHandler.sendEmptyMessage(seekMessageWhat);
                            downloadHandler = null;
                        }
                        break;
                    // msg.obj is either the string "cacheFileRemoved" or an Exception, which the
                    // later cast in logError relies on. The chapter rid is added to the shared
                    // error list before either branch.
                    case 134217731:
                        if (currentBean.mRid != msg.arg2 || failed) {
                            AppLog.c(TAG, "o, 不是这首歌3");
                            return;
                        }
                        AppLog.d(TAG, "播放控制 收到错误" + msg.obj);
                        PlayState2.mErrorList.add(PlayState2.mRid);
                        // with a player that is not ready, only a removed cache file is handled
                        if (player != null && !player.isReady()) {
                            if (msg.obj.equals("cacheFileRemoved")) {
                                AppLog.d(TAG, "收到错误 (msg.obj).equals(cacheFileRemoved)");
                                release();
                                ToastUtils.showShort("缓存文件被删除,重新为您播放");
                                play2();
                                return;
                            }
                            AppLog.d(TAG, "收到错误 其他");
                            return;
                        }
                        if (msg.obj.equals("cacheFileRemoved")) {
                            release();
                            ToastUtils.showShort("缓存文件被删除,重新为您播放");
                            play2();
                            return;
                        }
                        AppLog.d(TAG, "播放控制 收到错误 其他错误");
                        failed = true;
                        // play2 replaces this handler with a fresh one whose failed flag is false.
                        // Because reset keeps errorRetries, counts 0 and 1 replay the chapter and
                        // count 2 reports the failure and moves on.
                        if (errorRetries < 2) {
                            play2();
                            errorRetries++;
                            return;
                        }
                        // From here the download has failed three times: the failure is logged and
                        // reported, and the next chapter is requested.
                        logError(" DownloadFail: media " + currentBean.mName + "url = " + url + " error msg: ", (Exception) msg.obj);
                        UmengHelper.logEventWithValue("PlayFail", DOWNLOAD_FAIL_EVENT);
                        if (currentBean != null) {
                            writeLog("下载中错误 " + currentBean.mName);
                            AppLog.c("test", "下载中错误 " + currentBean.mName);
                        }
                        notifyLoading(false);
                        notifyError(currentBean.mRid, 1, 9);
                        release();
                        broadcastNext();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    static int sequence = 0;

    /**
     * seekHandler only reacts to this value, and the completed-download case is its only sender in
     * this file.
     */
    private static int seekMessageWhat = 0;

    private long currentBeanCheckedLength = 0;

    /**
     * isCompleted false means the player stopped before the real end. In that case it seeks to the
     * current position to carry on, up to three times. After that the stop is passed to
     * errorListener as what 0, extra 0, which goes to the generic errorCount branch.
     */
    private BasePlayer.CompletionCallback completionListener = new BasePlayer.CompletionCallback() {

        @Override
        public void onCompletion(final BasePlayer mp) {
            AppLog.d(TAG, "收到播放器完成播放消息");
            if (!mp.isCompleted()) {
                if (player != null && completionRetries < MAX_START_RETRY) {
                    completionRetries++;
                    AppLog.d(TAG, "不是真完成了，移动到：" + player.getCurrentPosition());
                    player.seekTo(player.getCurrentPosition());
                    return;
                }

                if (completionRetries >= MAX_START_RETRY) {
                    AppLog.d(TAG, "重试了三次了也不成");
                    errorListener.onError(mp, 0, 0);
                }

                return;
            }

            // A real completion clears all error counters and bigBuffer. If SleepController.onTick
            // returns false, the sleep controller is reset and a PlayCompletedEvent is posted on
            // EventBus; otherwise the session is released and the next chapter is requested.
            AppLog.d(TAG, "完成播放");
            errorRetries = 0;
            errorCount = 0;
            what31Count = 0;
            bigBuffer = false;
            firstErrorTime = 0;
            if (SleepController.getDefault().onTick() == false) {
                SleepController.getDefault().reset();
                EventBus.getDefault().post(new PlayerEvents.PlayCompletedEvent());
            } else {
                release();
                broadcastNext();
            }
        }
    };

    private void logEvent(String event) {
        UmengHelper.logMessage(TAG + event);
    }

    private void logError(String msg, Exception e) {
        UmengHelper.logException(TAG + msg, e);
    }

    /**
     * Checks run in this order: SD card mounted, more than 10 MB free, and network connected. A
     * failure of any of them stops the session with a toast and does not request the next chapter.
     * After that come the ignored codes, then replays, and finally giving up. Every path returns
     * true.
     */
    private BasePlayer.ErrorCallback errorListener = new BasePlayer.ErrorCallback() {

        @Override
        public boolean onError(BasePlayer mp, int what, int extra) {
            AppLog.d(TAG, "收到播放器错误消息：what=" + what + ", extra=" + extra);
            if (!DeviceCheckUtils.isSdCardMounted()) {
                notifyLoading(false);
                PlayState2.mErrorList.add(PlayState2.mRid);
                logEvent(" Mediaplayer Error: sdcardNotFount");
                notifyError(PlayState2.mBookId, 0, 4);
                release();
                ToastUtils.showShort(AppConstants.TIP_NO_SDCARD_PLAY);

                return true;
            }
            if (DeviceCheckUtils.getSdCardAvailableMb() <= 10) {
                notifyLoading(false);
                PlayState2.mErrorList.add(PlayState2.mRid);
                logEvent(" Mediaplayer Error: noEnoughSpace");
                notifyError(PlayState2.mBookId, 0, 4);
                release();
                ToastUtils.showShort(AppConstants.TIP_NO_SPACE);

                return true;
            }
            if (!NetworkStateUtil.isConnected2()) {
                notifyLoading(false);
                PlayState2.mErrorList.add(PlayState2.mRid);
                logEvent(" Mediaplayer Error: noNetwork");
                notifyError(PlayState2.mBookId, 0, 4);
                release();
                ToastUtils.showShort(AppConstants.TIP_CHECK_NETWORK);
                return true;
            }
            // these errors are ignored
            if (what == -38) {
                return true;
            }

            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                return true;
            }
            if (what == MediaPlayer.MEDIA_ERROR_SYSTEM) {
                return true;
            }

            if (what == 44) {
                return true;
            }

            if (what == -1 && extra == 0) {
                return true;
            }

            // This time stamp feeds the what == 31 window; reset sets it back to 0.
            lastErrorTime = System.currentTimeMillis();


            // The first error in a window sets its start time, and errors within 5000 ms of that
            // start add one to the count. With errors at 0, 1, 2, 3, 4 and 4.5 s, the sixth one
            // makes the count 6, which is more than 5, so the controller gives up. An error after
            // 5 s restarts the count at 1 and replays.
            if (what == 31) {
                AppLog.d(TAG, "错误 what == 31");
                if (what31Count == 0)
                    firstErrorTime = lastErrorTime;
                if (lastErrorTime - firstErrorTime <= 5000) {
                    what31Count++;

                    if (what31Count > MAX_WHAT31_ERRORS) {
                        logEvent(" Mediaplayer Error: what==31 occur more than 5 times in 5 sec");
                        UmengHelper.logEventWithValue("PlayFail", PLAYING_ERROR_EVENT);
                        notifyError(PlayState2.mBookId, 0, 4);
                        what31Count = 0;
                        firstErrorTime = 0;
                        release();
                        broadcastNext();
                    } else {
                        play2();
                    }
                    return true;
                } else {
                    what31Count = 1;
                    firstErrorTime = lastErrorTime;
                    play2();
                    return true;
                }
            } else if (what == 1 && extra == 31) {
                play2();
                return true;
            } else if (what == 1 && (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_SYSTEM)) {
                play2();
                return true;
            }

            // Any other error replays twice; the third, with errorCount at 2, reports the error,
            // releases the session and requests the next chapter.
            if (errorCount < 2) {
                play2();
                errorCount += 1;
            } else {
                PlayState2.mErrorList.add(PlayState2.mRid);
                logEvent(" Mediaplayer Error: what == " + what + " && extra == " + extra);
                UmengHelper.logEventWithValue("PlayFail", PLAYING_ERROR_EVENT);
                notifyError(PlayState2.mBookId, 0, 4);
                release();
                broadcastNext();
            }
            return true;
        }
    };


    /**
     * The next chapter is requested through a broadcast sent from PlayState2.mActivity, so that
     * activity must be set. mp3 buffering and the what == 31 window restart for the next chapter.
     */
    private void broadcastNext() {
        bigBuffer = false;
        what31Count = 0;
        Intent broadcastIntent = new Intent("melnodex.child.listen.next");
        PlayState2.mActivity.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns 0 when there is no player, for example between sessions or while waiting for enough
     * download.
     */
    public int getPosition() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }


    /**
     * Plays currentBean.mFilePath directly with the local player and starts no download. Setting
     * playStarted and clearing pendingStart keeps any handler path from launching a second thread.
     */
    private void playLocal() {
        if (PlayState2.mIndex == -1) {
            return;
        }

        if (PlayState2.mChapterList == null || PlayState2.mChapterList.size() == 0) {
            return;
        }
        currentBean = PlayState2.mChapterList.get(PlayState2.mIndex);
        filePath = currentBean.mFilePath;

        AppLog.d(TAG, "启动播放线程");
        PlayState2.mPlaying = true;
        PlayState2.mRid = currentBean.mRid;
        notifyFileLength(PlayState2.mRid);
        try {

            playStarted = true;
            pendingStart = false;
            Thread thread = new Thread(new PlayRunnable(true));
            thread.setName("PlayRunnable");
            thread.start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * A one-chapter list with request type 18 stays put. Play mode 0 advances and wraps around, so
     * with 5 chapters index 4 becomes 0. Any other mode keeps the index, so play2 replays the same
     * chapter.
     */
    public void playNextChapter() {
        bigBuffer = false;
        what31Count = 0;
        AppLog.c(TAG, "下一首");
        if (PlayState2.mChapterList.size() == 0) {
            return;
        }
        if (PlayState2.mChapterList.size() == 1 && PlayState2.mRequestType == 18) {
            return;
        }

        if (PlayState2.mPlayMode == 0) {
            PlayState2.mIndex += 1;
            if (PlayState2.mIndex > PlayState2.mChapterList.size() - 1) {
                PlayState2.mIndex = 0;
            }
            PlayState2.mRid = PlayState2.getCurrentRid();
        }

        play2();
    }

    /**
     * Synchronized because the main thread, the player threads and the handlers all call it.
     * release runs first, so every new session starts from reset fields and any old player is
     * stopped.
     */
    public synchronized void play2() {
        AppLog.d(TAG, "play()");
        AppConstants.RESTART_APP = false;
        release();
        notifyLoading(true);
        // PlayState2.mCurBook must be non-null here. The index is clamped at 0, and an index past
        // the end leaves the controller released and showing loading.
        UmengHelper.logEventWithValue("PlayAllSrc", "" + PlayState2.mCurBook.mRequestType);
        if (PlayState2.mIndex < 0) {
            PlayState2.mIndex = 0;
        }
        if (PlayState2.mIndex >= PlayState2.mChapterList.size()) {
            return;
        }
        CommonBean currentMedia = PlayState2.mChapterList.get(PlayState2.mIndex);
        // A chapter without VIP access is skipped: after a toast, playNextChapter runs 500 ms
        // later through MessageManager.
        if(!AppUtil.hasVipAccess(currentMedia)){
            ToastUtils.showLong("需购买VIP才能播放此资源，开始播放下一首");

            MessageManager.getInstance().postDelayed(500, new MessageManager.Runner() {
                @Override
                public void call() {
                    playNextChapter();
                }
            });

            return;
        }

        HistoryDataMgr.Ins.updateIndex(PlayState2.mIndex);
        currentBean = PlayState2.mChapterList.get(PlayState2.mIndex);
        PlayState2.mRid = PlayState2.getCurrentRid();
        PlayState2.mPlaying = true;
        // A fresh handler per session, so the failed flag is clear for each attempt.
        downloadHandler = new DownloadHandler();
        duration = currentBean.mDuration;
        if (duration != 0)
            notifyDuration(duration);

        notifyFileLength(currentBean.mRid);
        PlayNotification.showNotification(currentBean.mName + "-" + currentBean.mArtist);

        String ext = "aac";
        // Any URL containing "mp3" anywhere is buffered as 128 kbps mp3; all others are treated as
        // 48 kbps aac.
        url = TextUtils.isEmpty(currentBean.getAudioUrl()) ? currentBean.getPlayUrl() : currentBean.getAudioUrl();
        if (url != null && url.indexOf("mp3") != -1) {
            ext = "mp3";
            configureBuffer(128, "mp3");
        } else {
            configureBuffer(48, "aac");
        }

        if (currentBean.mIsLocal) {
            playLocal();
        } else {
            // checkLocalCache leaves filePath at a matching cached file when one exists; otherwise
            // a temp path named rid-fileSize is used. The download is started in both cases.
            if (!checkLocalCache(ext)) {
                filePath = DownloadPaths.getTempFilePath(currentBean.mRid + "-" + currentBean.mFileSize, ext);
            }
            AppLog.c(TAG, "开始播放：" + "path " + filePath + ",name：" + currentBean.mName);
            startDownload();
        }
    }


    /**
     * Returns true when the player is paused after the call, or when nothing changed or an
     * exception occurred. It returns false when it resumed playback or when there is no player.
     */
    public boolean togglePause() {
        try {
            if (player == null) {
                return false;
            }
            if (player.isPlaying()) {
                player.pause();
                notifyPlaying(true);
                return true;
            } else if (player.isPaused() && !locked) {
                player.resume();
                notifyPlaying(false);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Wrapping to the last chapter happens only in play mode 0; in other modes the index stops at
     * 0.
     */
    public void playPrevious() {
        bigBuffer = false;
        what31Count = 0;
        AppLog.c(TAG, "上一首");
        PlayState2.mIndex -= 1;
        if (PlayState2.mIndex < 0) {
            if (PlayState2.mPlayMode == 0) {
                PlayState2.mIndex = PlayState2.mChapterList.size() - 1;
            }
        }
        if (PlayState2.mIndex < 0) {
            PlayState2.mIndex = 0;
        }
        play2();
    }

    /**
     * release already stops and nulls the player, so the second release call only reaches a player
     * if release threw before nulling it.
     */
    public void stop() {

        release();
        try {
            if (player != null) {
                player.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void notifyStarted() {
        if (playStateListener != null) {
            playStateListener.onPrepare();
        }
    }

    /**
     * Sends the current chapter with the player position, or 0 without a player. release calls
     * this before tearing down so listeners get the last position.
     */
    void notifyProgress() {
        if (playListener != null) {
            int pos = player != null ? player.getCurrentPosition() : 0;
            playListener.onItemStarted(false, currentBean, pos);
        }
    }

    void notifyStopped() {
        if (playStateListener != null) {
            playStateListener.onRelease();
        }
    }

    public void resetState() {
        errorRetries = 0;
        errorCount = 0;
        release();
    }


    void notifyDownloadProgress(long len) {
        if (playListener != null) {
            playListener.onBuffering(false, len);
        }
    }

    /**
     * Reads the whole log file and rewrites it with the message appended. The message is written
     * without a trailing newline, but the next call's readLine loop adds one, so messages end up
     * one per line. Each call costs time in proportion to the file size.
     */
    private synchronized void writeLog(String messageToWrite) {
        File saveDir = new File(StorageDirs.getDir(10));
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
        try {
            File mytextfile = new File(saveDir, "playController_log.txt");
            if (!mytextfile.exists()) {
                mytextfile.createNewFile();
            }
            BufferedReader in = new BufferedReader(new FileReader(mytextfile));
            String s = new String();
            String allItemsHolder = new String();
            while ((s = in.readLine()) != null) {
                allItemsHolder += s + "\n";
            }
            in.close();
            // Now the final code... we have a big blob of text in allItemsHolder
            String FinalValue = allItemsHolder + messageToWrite;

            AppLog.d(TAG, "savedfile==" + mytextfile);
            mytextfile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(mytextfile);
            fOut.write(FinalValue.getBytes());
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses a playing player and marks the pause as pausedByUser so resumeIfPaused can undo it;
     * it returns true only if it paused.
     */
    public boolean resumeAfterBuffer() {
        boolean flag = false;
        try {
            if (player == null) {
                return false;
            }
            if (player.isPlaying()) {
                player.pause();
                pausedByUser = true;
                notifyPlaying(true);
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Two candidates are checked: the downloaded file named rid-0 and the cached file named
     * rid-fileSize. Either one counts only if its length equals currentBean.mFileSize exactly.
     * When both fail, filePath is left at the second candidate, and play2 then overwrites it.
     */
    private boolean checkLocalCache(String ext) {
        filePath = DownloadPaths.getDownloadFile(currentBean.mRid + "-" + 0, ext);
        File file = new File(filePath);

        if (!file.exists() || currentBean.mFileSize != file.length()) {
            filePath = DownloadPaths.getFilePathInDir(currentBean.mRid + "-" + currentBean.mFileSize, ext);
            file = new File(filePath);
            if (!file.exists() || currentBean.mFileSize != file.length())
                return false;
        }
        return true;
    }


    void notifyLoading(boolean isLoading) {

        if (playListener != null) {

            playListener.onLoopChanged(isLoading);
        }
    }

    /**
     * Resumes only a pause recorded by resumeAfterBuffer, and only while locked is false; it
     * returns true if it resumed.
     */
    public boolean resumeIfPaused() {
        boolean flag = false;
        try {
            if (player == null) {
                return false;
            }
            if (pausedByUser && player.isPaused() && !locked) {
                player.resume();
                pausedByUser = false;
                notifyPlaying(false);
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    void notifyFileLength(int len) {
        if (playListener != null) {
            playListener.onItemChanged(false, currentBean);
        }
    }

    void notifyBufferLen(long len) {
        if (playListener != null) {
            playListener.onDurationChanged(false, len);
        }
    }

    /**
     * A seek to exactly the known non-zero duration ends the chapter and requests the next. Any
     * other seek needs a seekable player that is playing or paused; otherwise it returns false.
     */
    public boolean seekTo(int ms) {
        try {
            if (ms == duration && duration != 0) {
                release();
                broadcastNext();
                return true;
            }
            if (player == null) {
                return false;
            } else if (!player.isSeekable()) {
                return false;
            } else if (!player.isPlaying() && !player.isPaused()) {
                return false;
            }
            player.seekTo(ms);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * When the sleep timer has not run out, this advances with wrap-around in every play mode,
     * unlike playNextChapter. A list with one chapter stays where it is.
     */
    public void autoPlayNext() {
        bigBuffer = false;
        what31Count = 0;
        AppLog.c(TAG, "下一首");
        // the sleep timer has run out: pause instead of moving on
        if (!SleepController.getDefault().onTick()) {
            SleepController.getDefault().reset();
            Intent pauseIntent = new Intent("melnodex.child.listen.pause");
            PlayState2.mActivity.sendBroadcast(pauseIntent);
            return;
        }
        if (PlayState2.mChapterList.size() == 0) {
            return;
        }
        if (PlayState2.mChapterList.size() == 1) {
            return;
        }
        PlayState2.mIndex += 1;
        if (PlayState2.mIndex > PlayState2.mChapterList.size() - 1) {
            PlayState2.mIndex = 0;
        }
        PlayState2.mRid = PlayState2.getCurrentRid();
        play2();
    }

    void notifyDownloadLen(long len) {
        if (playListener != null) {
            playListener.onPositionChanged(false, len);
        }
    }

    /**
     * Callers pass a book id or rid as the first argument, 0 or 1 as the second, and 4 or 9 as the
     * error code, forwarded as they are.
     */
    void notifyError(int retry, int maxRetry, int error) {
        if (playListener != null) {
            playListener.onProgressUpdate(false, retry, maxRetry, error);
        }
    }

    void notifyDuration(long time) {
        if (playListener != null) {
            playListener.onSeek(false, time);
        }
    }

    void notifyPlaying(boolean isPaused) {
        if (playListener != null) {
            playListener.onStateChanged(isPaused);
        }
    }

    private MediaStatusListener playListener = null;
    private ControlListener playStateListener = null;
    private ActionListener eventListener = null;

    public void setPlayListener(MediaStatusListener listener) {
        playListener = listener;
    }

    public void setPlayStateListener(ControlListener listener) {
        playStateListener = listener;
    }

    /**
     * The thresholds are bitrate * seconds * 128 bytes, which is roughly kbps / 8 * 1024 per
     * second. At 128 kbps mp3 this gives start 81920 (163840 with bigBuffer), pause 49152 and
     * resume 81920. aac at 48 kbps gives start 130944, pause 20480 and resume 30720. The results
     * go into static AppConstants fields that the download handler reads.
     */
    private void configureBuffer(int bitrate, String type) {
        if (bigBuffer) {
            AppConstants.BUFFER_START_LEN = bitrate * 10 * 128;
        } else {
            AppConstants.BUFFER_START_LEN = bitrate * 5 * 128;
        }
        AppConstants.BUFFER_PAUSE_LEN = bitrate * 3 * 128;
        AppConstants.BUFFER_RESUME_LEN = bitrate * 5 * 128;
        if (type.equals("wma")) {
            AppConstants.BUFFER_START_LEN = Math.max(AppConstants.BUFFER_START_LEN, BUFFER_START_WMA);
            AppConstants.BUFFER_PAUSE_LEN = Math.max(AppConstants.BUFFER_PAUSE_LEN, BUFFER_PAUSE_WMA);
            AppConstants.BUFFER_RESUME_LEN = Math.max(AppConstants.BUFFER_RESUME_LEN, BUFFER_RESUME_WMA);
        } else if (type.equals("aac")) {
            if (bigBuffer) {
                AppConstants.BUFFER_START_LEN = AAC_START_LEN * 40;
            } else {
                AppConstants.BUFFER_START_LEN = AAC_START_LEN;
            }
            AppConstants.BUFFER_PAUSE_LEN = Math.max(AppConstants.BUFFER_PAUSE_LEN, AAC_PAUSE_LEN);
        }
        AppLog.d(TAG, "start: " + AppConstants.BUFFER_START_LEN + ", pause: " + AppConstants.BUFFER_PAUSE_LEN + ", resume: " + AppConstants.BUFFER_RESUME_LEN);
        AppLog.d(TAG, "bitrate: " + bitrate + " kbps");
    }
}
