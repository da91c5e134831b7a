/*
 * Plays the current playlist item's video in a fragment, streaming it through a shared
 * HttpProxyCacheServer so it is cached while playing, or straight from a downloaded file when one
 * exists. Loading starts in hideControls, which checks the playlist, network and cache.
 * releasePlayer then drops the old player, and requestMvUrl picks a file path or proxy URL,
 * registers for cache progress and builds a fresh SurfaceView. When that surface is created,
 * SurfaceCallback binds the lazily created SurfaceVideoPlayer, seeks to the saved position and
 * hands the panel a start callback. Player events, cache callbacks and a one-second KwTimer keep
 * the PlayerPanel's state and progress current, and the timer flags a load that stalls too long.
 */
package com.melnodex.child.story.thirdparty.vidoecache;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.base.utils.NetworkUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.DnsDetector;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.h.ServiceProvider;
import com.melnodex.child.story.media.BaseVideoPlayer;
import com.melnodex.child.story.media.SurfaceVideoPlayer;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.data.PlayState;
import com.melnodex.child.story.media.playback.DefaultPlayer;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.ui.frg.BaseFragment;
import com.melnodex.child.story.ui.view.playback.FullScreenPlayerControl;
import com.melnodex.child.story.ui.view.playback.PlayerPanel;
import com.melnodex.child.story.ui.view.playback.PlayerPresenter;
import com.melnodex.child.story.util.StoryFileUtil;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.child.story.ui.util.ClickThrottle;

import frame.base.core.callback.Callback;
import framework.core.common.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoCacheFrg extends BaseFragment implements KwTimer.TimerCallback, FullScreenPlayerControl, CacheListener {
    public static final String Tag = "VideoCacheFrg";
    /**
     * Assigned to quality before each load and passed as the quality key to the cache store and
     * cache manager lookups.
     */
    public static final String QUALITYTYPE_HIGH = "MP4";
    /**
     * Null until the first load; hideControls and releasePlayer both set it to QUALITYTYPE_HIGH.
     */
    public String quality = null;
    private RelativeLayout container;
    /**
     * Set by newInstance or, when the activity implements PlayerPresenter, by onAttach; it
     * supplies the panel, the current index, next and pausePlayback.
     */
    private PlayerPresenter host;

    private boolean playing = false;       // 播放状态
    SurfaceVideoPlayer mediaPlayer;
    private String videoUrl;
    private Uri videoUri = null;                    // 视频Uri

    private PlayerSurfaceView surfaceView = null;
    SurfaceCallback surfaceCallback = null;

    KwTimer timer = new KwTimer(this);

    /**
     * Position passed to seekTo when the next surface is created; set on IO errors, by
     * exitFullScreen, setSpeed and resetCallback, and zeroed by resetState and playBean.
     */
    int position = 0;
    int duration = 0;
    /**
     * Last position read while playing; any value above 0 makes loading show BUFFERING instead of
     * PREPAREING.
     */
    int currentPosition = 0;
    boolean needPrepare = false;
    /**
     * Stall counter for onTick: it counts only while at 0 or above, so -1 (after an ERROR) and -2
     * (once playing) stop counting, and each new load or surface sets it back to 0.
     */
    int timerTicks = -1;
    int timerIntervalMs = 1000;
    private boolean loadPending = false;
    /**
     * Set when hideControls runs before onCreateView; onCreateView clears it and replays the load.
     */
    private boolean pendingLoad = false;
    private boolean viewCreated;
    private boolean destroyed;

    private PlayerPanel playerUi = null;
    /**
     * Makes the first enterFullScreen call only restart the timer instead of reloading.
     */
    private boolean skipResume = true;

    private boolean wasPlaying = true;
    protected static final int RETRY_LIMIT = 5;
    /**
     * Both limits are divided by timerIntervalMs to give tick counts: with 1000 ms,
     * PREPARE_TIMEOUT_MS is 12 ticks and MAX_WAIT_MS is 32 ticks.
     */
    private static final int MAX_WAIT_MS = 32000;
    private static final int PREPARE_TIMEOUT_MS = 12000;
    private boolean detached;
    /**
     * Latest percent reported by onCacheAvailable, reset to 0 for each load.
     */
    private int cachePercent;
    /**
     * True when a downloaded file exists or the proxy already holds the whole URL;
     * getBufferPercent then reports 100.
     */
    private boolean cacheComplete;

    private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            playerUi.refresh();
        }
    };

    private BaseVideoPlayer.PlayerEventListener playerListener = new BaseVideoPlayer.PlayerEventListener() {

        @Override
        public void onPrepared(BaseVideoPlayer mp) {
            // 准备完毕事件,正式开始播放
            AppLog.info(Tag, "onPrepared");
            // Records the duration and clears needPrepare; the start callback is armed only when
            // the player's target state is 4.
            SurfaceVideoPlayer player = getMediaPlayer();
            if (player.getTargetState() == 4) {
                startPlayer(player);
            }
            duration = player.getDuration();
            needPrepare = false;
        }

        @Override
        public void onStateChanged(BaseVideoPlayer mp) {
            if (destroyed) {
                AppLog.info(Tag, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }
            // Refreshes currentPosition first, because the BUFFERING versus PREPAREING choice
            // below depends on it.
            syncProgress();
            BaseVideoPlayer cPlayer = getMediaPlayer();
            if (cPlayer.getState() == 4) {
                playing = true;
                // Setting -2 stops onTick's stall counting, and clearing errorCount lets a later
                // failure start its retries from zero.
                timerTicks = -2;
                errorCount = 0;
                playerUi.setPlayState(PlayState.PLAYING);
            } else if (cPlayer.getState() == 1) {
                if (currentPosition > 0) {
                    playerUi.setPlayState(PlayState.BUFFERING);
                } else {
                    playerUi.setPlayState(PlayState.PREPAREING);
                }
            }
            // Checked after the state branches, so a completed player ends as COMPLETED whatever
            // its state.
            if (cPlayer.isCompleted()) {
                AppLog.warn(Tag, "mv complete");
                playerUi.setPlayState(PlayState.COMPLETED);
                playing = false;
            }
        }

        @Override
        public void onBufferingUpdate(BaseVideoPlayer mp, int percent) {
        }

        @Override
        public void onCompletion(BaseVideoPlayer mp) {
        }

        @Override
        public void onInfo(BaseVideoPlayer mp, int what, int extra) {

        }

        @Override
        public void onVideoSizeChanged(BaseVideoPlayer mp, int width, int height) {
            AppLog.warn("DuoMvFrag", "onVideoSizeChanged width: " + width + " height: " + height);
            // Stores the size and calls setFullScreen(false), which lays out the surface only when
            // no size has been laid out yet but always sets the holder's fixed buffer size.
            videoWidth = width;
            videoHeight = height;
            setFullScreen(false);
        }

        @Override
        public boolean onError(BaseVideoPlayer mp, final int what, final int extra) {
            if (destroyed) {
                AppLog.info(Tag, "onError, " + what + "--->" + extra);
                AppLog.info(Tag, "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }
            AppLog.info(Tag, "onError, " + what + "--->" + extra);
            // updateErrorCount resets to 0 on the first error for a new rid and adds 1 on each
            // later one, so the panel takes over with tryPlay on the fifth consecutive error for
            // the same item (counts 0, 1, 2, 3, then 4 > 3).
            updateErrorCount();
            if (errorCount > 3) {
                playerUi.tryPlay(what, extra, SourceType.Melnodex);
                return true;
            }
            if (currentPosition > 0) {
                playerUi.setPlayState(PlayState.BUFFERING);
            } else {
                playerUi.setPlayState(PlayState.PREPAREING);
            }
            // Only these what codes combined with an IO extra keep the current position and ask
            // the panel to retry on the message thread; every other error reloads from scratch
            // through hideControls.
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN ||
                    what == 260 ||
                    what == 261) {//可以重试的
                if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    position = currentPosition;
                    AppLog.info(Tag, "onError  position:" + position + "--->");
                    MessageManager.getInstance().post(new MessageManager.Runner() {
                        @Override
                        public void call() {
                            errorRetrying = true;
                            playerUi.tryPlay(what, extra, SourceType.Melnodex);
                        }
                    });
                    AppLog.info("MVCache", position + "###2###--------------OnErrorListener----" + what + "-" +
                            extra + "-----######" + mp.getState());
                    return true;
                }
            }
            hideControls();
            return true;
        }
    };

    /**
     * Releases and nulls the player so getMediaPlayer builds a fresh one, then requestMvUrl
     * prepares the new source; needPrepare stays true until onPrepared.
     */
    private void releasePlayer() {
        quality = QUALITYTYPE_HIGH;
        needPrepare = true;
        stoppedByUser = false;
        getMediaPlayer().release();
        mediaPlayer = null;
        requestMvUrl();
    }

    /**
     * Picks the best known buffered percent in order: 100 when fully cached, then the proxy's
     * reported percent, then the player's own buffer percentage, otherwise 0.
     */
    private int getBufferPercent() {
        if (cacheComplete) {
            return 100;
        }
        if (cachePercent > 0) {
            return cachePercent;
        }
        SurfaceVideoPlayer player = getMediaPlayer();
        if (player != null) {
            return player.getBufferPercentage();
        }
        return 0;
    }

    private int videoWidth;
    private int videoHeight;

    private int screenWidth = 0;
    private int screenHeight = 0;

    private int lastVideoWidth = 0;
    private int lastVideoHeight = 0;
    private int horizontalOffset = 0;
    private int verticalOffset = 0;
    /**
     * On any exception the error is printed and screenWidth and screenHeight keep their previous
     * values.
     */
    private void readScreenSize() {
        try {
            DisplayMetrics metric = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metric);
            screenWidth = metric.widthPixels;
            screenHeight = metric.heightPixels;
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Does nothing when there is no current bean. Otherwise it chooses the play source and builds
     * a new surface, whose creation starts playback.
     */
    private void requestMvUrl() {
        CommonBean bean = DefaultPlayer.getInstance().getCurBean();
        if (null == bean) {
            return;
        }
        AppLog.info(Tag, "requestMvUrl");
        timerTicks = 0;
        if (null != playerUi) {
            playerUi.setLocked(CommonBean.canCastToAudio(bean));
        }
        HttpProxyCacheServer proxy =
                ProxyCacheHolder.getProxy(getActivity());
        // Unregistering first keeps this fragment registered for the current URL, so cache
        // progress comes for the new video.
        proxy.unregisterCacheListener(this);
        proxy.registerCacheListener(this, bean.getVideoUrl());
        videoUrl = bean.getVideoUrl();
        // A downloaded copy lives under StorageDirs.getDir(2) as the bean's file id plus "-0.mp4";
        // if present it is played directly and counts as fully cached.
        String fileName = StorageDirs.getDir(2) + StoryFileUtil.getFileId(bean) + "-0.mp4";
        File file = new File(fileName);
        String proxyUrl;
        if (file.exists()) {
            proxyUrl = file.getPath();
            cacheComplete = true;
        } else {
            proxyUrl = proxy.getProxyUrl(bean.getVideoUrl());
            cacheComplete = proxy.isCached(bean.getVideoUrl());
        }
        AppLog.warn(Tag, "proxyUrl: " + proxyUrl);
        videoUri = Uri.parse(proxyUrl);
        cachePercent = 0;
        // Must run before setupSurface, which registers surfaceCallback on the new holder;
        // resetCallback creates that callback.
        resetCallback();

        setupSurface();
    }

    private void resetState() {
        position = 0;       // 初始化播放进度
        playing = false;
        duration = 0;
        currentPosition = 0;
        loadPending = false;
    }


    /**
     * Clears the container first so only one surface is attached, then makes the container visible
     * again because clearContainer hid it.
     */
    private void setupSurface() {
        clearContainer();
        /* 创建和初始化视频播放组件 */
        surfaceView = new PlayerSurfaceView(getContext());

        // 设置SurfaceHolder的类型
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // 对Surface里面的事件进行监听
        surfaceView.getHolder().addCallback(surfaceCallback);
        surfaceView.setFocusable(true);
        surfaceView.setFocusableInTouchMode(true);
        surfaceView.requestFocus();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(params);
        surfaceView.setBackgroundColor(0x00000000);
        addSurface(surfaceView, params);
        surfaceView.setZOrderMediaOverlay(true);
        playerUi.refresh();
        showContainer();
        surfaceView.requestLayout();
        surfaceView.invalidate();
        surfaceView.requestFocus();
    }

    /**
     * Releases the proxy's work for the previous videoUrl; exceptions are printed and ignored so
     * teardown and reloads continue.
     */
    private void cancelPreload() {
        if (!TextUtils.isEmpty(videoUrl)) {
            try {
                ProxyCacheHolder.getProxy(getHostActivity()).release(videoUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the player lazily with both listeners attached; code that wants a new player sets
     * mediaPlayer to null and the next call builds one.
     */
    synchronized SurfaceVideoPlayer getMediaPlayer() {
        if (null == mediaPlayer) {
            AppLog.info(Tag, "create new media player");
            mediaPlayer = SurfaceVideoPlayer.create();
            mediaPlayer.setEventListener(playerListener);
            mediaPlayer.setSeekCompleteListener(seekListener);
            mediaPlayer.setContext(getActivity());
        }
        return mediaPlayer;
    }

    /**
     * The host's current index becomes the seek position only when it is above 0; otherwise the
     * existing position is kept.
     */
    void resetCallback() {
        int idx = host.getCurrentIndex();
        if (idx > 0) {
            position = idx;
        }
        surfaceCallback = new SurfaceCallback();
        duration = 0;
    }

    class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            AppLog.info(Tag, "surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            AppLog.info(Tag, "surfaceCreated");
            SurfaceVideoPlayer player = getMediaPlayer();
            // Without a source URI nothing is bound, so a surface created before requestMvUrl sets
            // videoUri does not start playback.
            if (player == null || videoUri == null) {
                return;
            }
            // The display is attached before the URI and the seek happens before the start
            // callback is armed, so playback begins at the saved position.
            player.setDisplay(holder);
            player.setVideoUri(videoUri);
            if (position != 0) {
                player.seekTo(position);
            }
            startPlayer(player);
            if (null != playerUi) {
                playerUi.refresh();
            }
            // Restarts onTick's stall counting from this moment.
            timerTicks = 0;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    /**
     * Works only while the fragment is resumed and the player is playing; panel updates are posted
     * to the message thread.
     */
    void syncProgress() {
        if (!isResumed()) {
            return;
        }
        final SurfaceVideoPlayer player = getMediaPlayer();
        if (player.isPlaying()) {
            currentPosition = player.getCurrentPosition();
            if (null != playerUi) {
                MessageManager.getInstance().post(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        playerUi.showError(currentPosition);
                        playerUi.setPageIndex(player.getDuration());
                    }
                });
            }
        }
    }

    public void showContainer() {
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Despite its name this is the main load entry: it validates the current item, may rewrite its
     * host to a detected IP, checks cache and network, then reloads through releasePlayer.
     */
    @Override
    public void hideControls() {

        // Before the view exists the load is deferred through pendingLoad; after onDetach it is
        // ignored.
        if (!viewCreated) {
            pendingLoad = true;
            return;
        }

        if (detached) {
            return;
        }

        cancelPreload();
        AppLog.trace(Tag,
                "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        loadPending = false;
        quality = QUALITYTYPE_HIGH;
        timer.startDelayed(timerIntervalMs);

        CurPlaylist playList = DefaultPlayer.getInstance().getPlaylist();
        if (null == playList) {
            return;
        }
        CommonBean curBean = playList.getCurBean();
        if (curBean == null || StringUtils.isEmpty(curBean.getVideoUrl())) {
            ToastUtils.showLong("该视频无法播放");
            return;
        }

        // For Melnodex items with a cached DNS result, the play URL is set to the video URL with
        // its host replaced by that IP.
        if (curBean.mResType == SourceType.Melnodex) {
            String ip = DnsDetector.getInstance().getCachedIp();
            if (!StringUtils.isEmpty(ip) && !StringUtils.isEmpty(curBean.getVideoUrl())) {
                Uri uri = Uri.parse(curBean.getVideoUrl());
                if (uri != null) {
                    String host = uri.getHost();
                    if (!StringUtils.isEmpty(host)) {
                        curBean.setPlayUrl(curBean.getVideoUrl().replace(host, ip));
                        AppLog.warn("mvdebug", "play url::" + curBean.getVideoUrl());
                    }
                }
            }
        }

        Uri uri = ServiceProvider.getCacheStore().getCacheUri(curBean, quality);
        // The cache path is looked up on a copy whose mFileSize is 0, leaving the current bean
        // unchanged.
        CommonBean simple = CommonBean.copy(curBean);
        simple.mFileSize = 0;
        String path = ServiceProvider.getMvCacheManager().getCachePath(simple, quality);
        // When neither cache lookup finds the video, it plays only with a network (warning once
        // per load on mobile); offline it offers a dialog whose cancel closes playback, or a toast
        // and immediate close if there is no activity.
        if (uri == null && TextUtils.isEmpty(path)) {
            if (NetworkUtils.isConnected()) {//有可用网络
                if (NetworkUtils.isMobileNetwork()) {
                    ToastUtils.showLong("当前正在使用移动网络，请注意流量");
                }
                releasePlayer();
            } else {
                if (null != getActivity()) {
                    new AlertDialog.Builder(getActivity()).setMessage("当前网络不可用，建议您播放已下载资源。").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            closeFragment();
                        }
                    }).show();
                } else {
                    ToastUtils.showShort("当前网络不可用，建议您播放已下载资源。");
                    closeFragment();
                }
            }
            return;
        }
        releasePlayer();
    }

    @Override
    public void start() {
        SurfaceVideoPlayer mediaPlayer = getMediaPlayer();
        if(mediaPlayer.getState() == 4){
            mediaPlayer.pause();
        }else{
            mediaPlayer.resume();
        }
    }

    @Override
    public int getCurrentPosition2() {
        return verticalOffset;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public int getDuration() {
        return getMediaPlayer().getDuration();
    }

    @Override
    public void prepare() {

    }

    @Override
    public void pause() {
        getMediaPlayer().pause();
    }

    @Override
    public boolean isPlaying() {
        return getMediaPlayer().getState() == 4;
    }

    @Override
    public int getBufferPercentage() {
        return getMediaPlayer().getCurrentPosition();
    }

    @Override
    public int getAudioSessionId() {
        return horizontalOffset;
    }

    @Override
    public void reset() {
        AppLog.info(Tag, "retryPlay");
        hideControls();
    }

    @Override
    public View getVideoView() {
        return surfaceView;
    }

    /**
     * Stops and clears this player before asking the host to move to the next item.
     */
    public void next() {
        stop();
        host.next();
    }

    @Override
    public void onAttach(Activity activity) {
        // Only an activity implementing PlayerPresenter replaces the host set by newInstance.
        if (activity instanceof PlayerPresenter) {
            host = (PlayerPresenter) activity;
        }
        super.onAttach(activity);
    }

    /**
     * Creates the panel through the host and sets viewCreated, then replays any load requested
     * before the view existed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.info(Tag, "onCreateView");
        destroyed = false;
        View view = inflater.inflate(R.layout.fragment_video_cache_player, container, false);
        this.container = (RelativeLayout) view.findViewById(R.id.mv_video_view);
        if (host != null) {
            playerUi = host.createPanel(this, SourceType.Melnodex);
        }
        readScreenSize();
        updateTitle(DefaultPlayer.getInstance().getCurBean());
        viewCreated = true;
        if (pendingLoad) {
            pendingLoad = false;
            hideControls();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        AppLog.info(Tag, "onDestroyView");
        cancelPreload();
        if (timer != null) {
            timer.stop();
        }
        // Setting destroyed makes the player listener ignore further state changes and errors, and
        // makes onTick stop the timer.
        destroyed = true;
        HttpProxyCacheServer proxy =
                ProxyCacheHolder.getProxy(getActivity());
        proxy.unregisterCacheListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // After this flag is set, hideControls no longer starts loads.
        detached = true;
        super.onDetach();
    }

    /**
     * Removing the callback keeps a later surface creation from binding and starting this player
     * before the host pauses playback.
     */
    public void closeFragment() {
        if (null != surfaceView) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
        }
        host.pausePlayback();
    }

    @Override
    public boolean seekTo(int value) {
        SurfaceVideoPlayer player = getMediaPlayer();
        if (player != null) {
            int duration = player.getDuration();
            int bufferPercent = getBufferPercent();
            int percent = (int) ((value * 1.0f / duration) * 100);
            AppLog.info(Tag, "changeProgress, bufPercent:" + bufferPercent + ", playPercent:" + percent);
            if (percent >= 100) {
                return false;
            } else {
                if (percent <= bufferPercent) {//缓存内
                    int targetPos = (value < 0 ? 0 : value);
                    AppLog.warn("SeekTo", "track seeTo::" + value);
                    player.seekTo(targetPos);
                    player.start();
                    return false;
                } else {//超出缓存
                    int targetPos = value > duration ? duration : value;
                    currentPosition = targetPos;
                    player.seekTo(targetPos);
                    player.start();
                    AppLog.info("SeekTo", "at buffer outter:" + percent + ">" + bufferPercent + ",but <" + duration);
                    playerUi.setPlayState(PlayState.BUFFERING);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void stop() {
        AppLog.info(Tag, "Stop play mv");
        getMediaPlayer().release();
        clearContainer();
        resetState();
    }

    boolean resumeRequested = false;
    boolean stoppedByUser = false;
    boolean playRequested = false;
    boolean errorRetrying = false;
    protected boolean fragmentPaused = false;
    protected long lastRid = 0;
    protected int errorCount = 0;
    protected boolean forceReload = false;
    protected boolean switchedNetwork = false;

    /**
     * Counts consecutive errors per item: a different rid than last time resets the count to 0 and
     * remembers the rid, and the same rid adds 1.
     */
    protected void updateErrorCount() {
        CommonBean curBean = DefaultPlayer.getInstance().getCurBean();
        if (curBean == null) {
            return;
        }
        if (lastRid != curBean.mRid) {
            lastRid = curBean.mRid;
            errorCount = 0;
        } else {
            errorCount++;
        }
    }

    /**
     * Surface for the video that handles no touch or trackball events, returning false so they go
     * on to the views that can handle them.
     */
    class PlayerSurfaceView extends SurfaceView {
        public PlayerSurfaceView(Context context) {
            super(context);
        }

        public PlayerSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PlayerSurfaceView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        /**
         * Uses the player's video width and height as default sizes, fitted to the measure specs
         * by getDefaultSize.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            SurfaceVideoPlayer player = getMediaPlayer();
            if (null != player) {
                int width =
                        getDefaultSize(player.getVideoWidthValue(), widthMeasureSpec);
                int height =
                        getDefaultSize(player.getVideoHeightValue(), heightMeasureSpec);
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    void ensurePlayer() {
        getMediaPlayer();
    }

    public void clearContainer() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    /**
     * Saves the position (skipped in state 2) and whether it was playing, then releases the player
     * on a worker thread and nulls the field so the next use builds a new one.
     */
    @Override
    public void exitFullScreen() {
        AppLog.info(Tag, "fragment pasue");
        timer.stop();
        ensurePlayer();
        SurfaceVideoPlayer player = getMediaPlayer();
        if (player.getState() != 2) {
            position = player.getCurrentPosition();
        }
        wasPlaying = player.isPlaying();//播放状态
        // 在后台线程释放播放器
        DuoThreadPool.execute(DuoThreadPool.JobType.IMMEDIATELY, new DuoThreadRunnable(player));
        mediaPlayer = null;
        if (null != surfaceCallback) {
            // Dropping the callback means the next requestMvUrl must create one through
            // resetCallback before a surface is attached.
            surfaceCallback = null;
        }
        clearContainer();
    }

    /**
     * Adds or clears FLAG_FULLSCREEN on the activity window's attributes and reapplies them.
     */
    private void setFullScreen2(boolean isFull) {
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        if (isFull) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getActivity().getWindow().setAttributes(attrs);
    }

    /**
     * Sets the host directly so the fragment has a presenter even when its activity does not
     * implement PlayerPresenter.
     */
    public static VideoCacheFrg newInstance(PlayerPresenter pp) {
        VideoCacheFrg frg = new VideoCacheFrg();
        frg.host = pp;
        return frg;
    }

    /**
     * Restarts the progress timer and, on each call after the first, reloads the video through
     * hideControls.
     */
    @Override
    public void enterFullScreen() {
        AppLog.info(Tag, "fragment resume");
        timer.startDelayed(timerIntervalMs);
        if (skipResume) {
            skipResume = false;
        } else {
            hideControls();
        }

    }

    /**
     * Holds the player weakly, so if it has been garbage collected before the job runs, release is
     * skipped.
     */
    private static class DuoThreadRunnable implements Runnable {
        private WeakReference<SurfaceVideoPlayer> player;

        public DuoThreadRunnable(SurfaceVideoPlayer player) {
            this.player = new WeakReference<SurfaceVideoPlayer>(player);
        }

        @Override
        public void run() {
            if (player.get() != null) {
                player.get().release();
            }
        }
    }

    /**
     * Returns early while the panel is empty or the player is playing. With 1000 ms ticks, an item
     * still loading is recorded once on tick 13 (above 12); later ticks for the same rid skip that
     * branch, and on tick 33 (above 32) the panel shows ERROR, the error count advances and
     * counting stops at -1.
     */
    @Override
    public void onTick() {
        syncProgress();
        if (playerUi.isEmpty()) {
            return;
        }
        if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
            return;
        }
        if (destroyed) {
            AppLog.info(Tag, "onTimer, Frg has destroyed, return");
            timer.stop();
            return;
        }
        if (timerTicks >= 0) {
            timerTicks++;
            CommonBean info = DefaultPlayer.getInstance().getCurBean();
            if (timerTicks > PREPARE_TIMEOUT_MS / timerIntervalMs && info != null && !isSameMv(info.mRid)) {
                recordMvId(info.mRid);
            } else if (timerTicks > MAX_WAIT_MS / timerIntervalMs) {
                timerTicks = -1;

                AppLog.warn("mvdebug", "playNextMv");
                updateErrorCount();
                if (null != playerUi) {
                    playerUi.setPlayState(PlayState.ERROR);
                }

                mvRecorded = false;
            }
        }
    }

    private void logStartPlay(String addr) {
        CommonBean commonBean =
                DefaultPlayer.getInstance().getPlaylist().getCurBean();
        if (commonBean != null) {
            String logStr = "&rid=" + commonBean.mRid;
            AppLog.warn("startPlay", "logStartPlay:" + addr);
        }
    }

    /**
     * Panel progress updates when ClickThrottle.isAllowed("updateProg", 500L) permits or the
     * percent exceeds 85, while cachePercent is stored on every call for getBufferPercent.
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percents) {
        if (ClickThrottle.isAllowed("updateProg", 500L) || percents > 85) {
            playerUi.setProgress(percents);

            AppLog.info(Tag, String.format("onCacheAvailable. percents: %d, file: %s, url: %s",
                    percents, cacheFile, url));
        }
        cachePercent = percents;
    }

    /**
     * Does not start playback itself; it gives the panel a callback that calls start on this
     * player when the panel invokes it.
     */
    private void startPlayer(final SurfaceVideoPlayer player) {
        playerUi.setCallback(new Callback<Object>() {

            @Override
            public Object call(Object o, Object extra) {
                player.start();
                return null;
            }
        });
    }

    /**
     * Letterboxes the surface to the video's aspect ratio inside the full-screen size, only for
     * the first laid-out size or when isFullScreen is true. Taking w=1920 and h=1080, a 1280x544
     * video gives top and bottom margins of (1080 - 1920*544/1280)/2 = 132, and a 640x480 video
     * gives side margins of (1920 - 1080*640/480)/2 = 240.
     */
    @Override
    public void setFullScreen(boolean isFullScreen) {
        final int videoWidth = this.videoWidth;
        final int videoHeight = this.videoHeight;
        AppEnvironment.isFullScreen(getHostActivity());
        int w = AppEnvironment.FULL_HEIGHT;
        int h = AppEnvironment.FULL_WIDTH;
        AppLog.warn("hw_screen", "doVideoSizeChanged width:" + videoWidth + " height:" + videoHeight + " screen width:" + w + " screen height:" + h);
        if (videoWidth != 0 && (((0 == lastVideoWidth) && (0 == lastVideoHeight)) || isFullScreen)) {
            RelativeLayout.LayoutParams params;
            if (1.0 * h / w > 1.0 * videoHeight / videoWidth) {
                int horizontalOffset1 = (h - w * videoHeight / videoWidth) / 2;
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, horizontalOffset1, 0, horizontalOffset1);
                // The top/bottom margin is kept in horizontalOffset and the side margin in
                // verticalOffset; getAudioSessionId and getCurrentPosition2 return these values.
                horizontalOffset = horizontalOffset1;
                verticalOffset = 0;
            } else {
                int verticalOffset1 = (w - h * videoWidth / videoHeight) / 2;
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(verticalOffset1, 0, verticalOffset1, 0);
                horizontalOffset = 0;
                verticalOffset = verticalOffset1;
            }
            surfaceView.setLayoutParams(params);
            lastVideoHeight = videoHeight;
            lastVideoWidth = videoWidth;

            if(null!=playerUi &&!isFullScreen) {
                DuoThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        playerUi.refresh();
                    }
                });
            }
        }

        // 按视频尺寸固定surface的缓冲区大小
        if (null != surfaceView) {
            // Runs whether or not the layout branch ran, keeping the holder's buffer at the
            // video's pixel size whenever both dimensions are known.
            if (videoWidth != 0 && videoHeight != 0) {
                surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
            }
        }
    }

    private boolean mvRecorded = false;
    private long lastMvId = 0;

    /**
     * Remembers the id and marks it recorded, so isSameMv returns true for it until a different id
     * is checked.
     */
    private void recordMvId(long id) {
        if (lastMvId != id) {
            lastMvId = id;
        }
        mvRecorded = true;
    }

    /**
     * Ignores null, resets progress, and on the first mobile-network play sets switchedNetwork and
     * forceReload once before releasing the player and reloading.
     */
    private void playBean(CommonBean curBean) {
        if (null == curBean) {
            return;
        }

        updateTitle(curBean);
        // 重置进度
        position = 0;
        currentPosition = 0;

        if (NetworkUtils.isMobileNetwork() && !switchedNetwork) {
            switchedNetwork = true;
            forceReload = true;
        }
        getMediaPlayer().release();
        AppLog.info(Tag, "playNext");
        hideControls();
    }

    @Override
    public void setSpeed(int position) {
        this.position = position;
    }

    /**
     * Checking a new id replaces lastMvId and clears mvRecorded, so each item can be recorded
     * once.
     */
    private boolean isSameMv(long id) {
        if (lastMvId != id) {
            lastMvId = id;
            mvRecorded = false;
        }
        return mvRecorded;
    }

    public void addSurface(PlayerSurfaceView surface, RelativeLayout.LayoutParams params) {
        this.container.setClipChildren(true);
        this.container.addView(surface, params);
    }

    /**
     * Null beans are ignored; without a panel nothing is shown, otherwise the bean's name and
     * mDuration are passed to the panel.
     */
    public void updateTitle(CommonBean bean) {
        if (null == bean) {
            return;
        }
        if (null != playerUi) {
            playerUi.setTitle(bean.mName);
            playerUi.setPageIndex(bean.mDuration);
        }
    }
}
