/*
 * Plays one video through the danikula HttpProxyCacheServer onto a TextureView, while subclasses
 * supply the actual player engine through abstract hooks for surface events, seeking, cancelling
 * and buffer queries. Control runs loadMvUrl, then resetAndRequest, then requestMvUrl, which
 * builds the play URL, picks a cached or downloaded file or else the proxy URL, stores it in
 * mediaUri and calls setupPlayer to build a fresh TextureView whose listener hands its surface to
 * onSurfaceReady. A KwTimer ticking every tickIntervalMs drives syncProgress and a load watchdog
 * counted in waitTicks. Loads asked for before onCreateView are held in pendingLoad until the view
 * exists, and buffer percentages from onCacheAvailable decide in seekTo whether a seek lands
 * inside buffered data.
 */
package com.melnodex.child.story.thirdparty.vidoecache;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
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
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppConstants;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.DnsDetector;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.data.PlayState;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.ui.frg.BaseFragment;
import com.melnodex.child.story.ui.util.DialogUtils;
import com.melnodex.child.story.ui.view.video.VideoCallback;
import com.melnodex.child.story.ui.view.video.VideoController;
import com.melnodex.child.story.ui.view.video.VideoPlayer;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.child.story.ui.util.ClickThrottle;
import framework.core.common.utils.StringUtils;

import java.io.File;

public abstract class BaseVideoCacheFrg extends BaseFragment implements KwTimer.TimerCallback, VideoCallback, CacheListener {
  public static final String Tag = BaseVideoCacheFrg.class.getSimpleName();

  /**
   * Texture view that sizes itself from the video dimensions until the player reports ready, and
   * returns false for touch and trackball events so they are not consumed here.
   */
  class VideoTextureView extends TextureView {

    public VideoTextureView(Context context) {
      super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

      // Before the player is ready, getDefaultSize takes the video width and height, limited by
      // the measure specs; once ready, normal TextureView measuring applies.
      if (!isPlayerReady()) {
        setMeasuredDimension(TextureView.getDefaultSize(getVideoWidth(), widthMeasureSpec),
          TextureView.getDefaultSize(getVideoHeight(), heightMeasureSpec));
      } else {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
    }

    public VideoTextureView(Context context, AttributeSet attr) {
      super(context, attr);
    }

    public VideoTextureView(Context context, AttributeSet attr, int defStype) {
      super(context, attr, defStype);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {

      return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

      return false;
    }
  }

  private RelativeLayout videoContainer;
  protected Uri mediaUri = null;
  private VideoTextureView videoView = null;
  protected SurfaceListener surfaceListener = null;
  /**
   * Calls back onTick on this fragment at the interval passed to start.
   */
  KwTimer timer = new KwTimer(this);
  /**
   * startPosition is where playback should resume; savedPosition is the last position read while
   * playing, or the target of a seek beyond the buffer.
   */
  int startPosition = 0;
  int retryCount = 0;
  int savedPosition = 0;
  /**
   * Watchdog counter: -1 means no load is being watched, requestMvUrl sets it to 0, and each tick
   * that finds the video neither playing nor paused adds one.
   */
  int waitTicks = -1;
  int tickIntervalMs = 1000;
  /**
   * With tickIntervalMs at 1000, the load timeout is 12 ticks and the maximum wait is 32 ticks.
   */
  private static final int LOAD_TIMEOUT_MS = 1000 * 12;
  private static final int MAX_WAIT_MS = 1000 * 32;
  protected int videoHeight = 0;
  protected int videoWidth = 0;
  protected boolean destroyed = false;
  protected VideoController videoController;
  protected VideoPlayer player = null;

  protected boolean playAllowed = true;
  private int networkRetries = 0;
  private boolean mobileWarningShown = false;
  protected int screenWidth = 0;
  protected int screenHeight = 0;
  private int horizontalOffset = 0;
  private int verticalOffset = 0;
  /**
   * Paired with lastMediaId, records whether the 12-second timeout has already been reached for
   * that media id.
   */
  private boolean progressStalled = false;
  private long lastMediaId = 0;
  boolean retryScheduled = false;
  private String playUrl;
  private boolean fromLocalCache;
  /**
   * viewReady becomes true at the end of onCreateView; until then loadMvUrl only sets pendingLoad.
   */
  private boolean viewReady;
  private boolean pendingLoad;
  protected boolean isPrepared = false;
  protected boolean isCompleted = false;


  public static final String QUALITYTYPE_HIGH = "MP4";

  /**
   * Last percentage reported by the proxy; requestMvUrl resets it to 0 for each new video.
   */
  private int bufferedPercent;
  private boolean detached;

  /**
   * A local file counts as fully buffered at 100; otherwise the proxy's last value is used,
   * falling back to the subclass's getBufferedPercent while no positive value has arrived.
   */
  private int getBufferPercent() {
    if (fromLocalCache) {
      return 100;
    }
    if (bufferedPercent > 0) {
      return bufferedPercent;
    } else {
      return getBufferedPercent();
    }
  }

  /**
   * If this fails, for example when getActivity() returns null, the exception is printed and the
   * previous screen size is kept.
   */
  private void readScreenSize() {
    try {
      DisplayMetrics dm = new DisplayMetrics();
      ((WindowManager) (getActivity().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(dm);
      screenWidth = dm.widthPixels;
      screenHeight = dm.heightPixels;
    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * A new id clears the stalled flag first, so the first check for a different media always
   * returns false; a repeated id returns the stored flag.
   */
  private boolean checkMediaChanged(long mediaId) {
    if (lastMediaId != mediaId) {
      lastMediaId = mediaId;
      progressStalled = false;
    }
    return progressStalled;
  }

  /**
   * Sets the flag, so later ticks for the same media skip the 12-second branch and only the
   * 32-second limit can still end the wait.
   */
  private void markMediaChanged(long mediaId) {
    if (lastMediaId != mediaId) {
      lastMediaId = mediaId;
    }
    progressStalled = true;
  }

  private void resetProgress() {
    startPosition = 0;
    retryCount = 0;
    savedPosition = 0;
  }

  /**
   * Removes any previous view first, so the container holds a single TextureView for the current
   * request.
   */
  private void createVideoView() {
    clearVideoView();
    videoView = new VideoTextureView(App.getContext());
    // The listener from initState must be set before the view is attached so that
    // onSurfaceTextureAvailable reaches it.
    videoView.setSurfaceTextureListener(surfaceListener);
    videoView.setFocusable(true);
    videoView.setFocusableInTouchMode(true);
    videoView.requestFocus();
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    videoView.setLayoutParams(params);
    addVideoView(videoView, params);
    player.refreshLayout();
    showVideoView();
    videoView.requestLayout();
    videoView.invalidate();
    videoView.requestFocus();
  }

  /**
   * Runs only once a play URL has been built; any exception from the proxy is printed and
   * swallowed.
   */
  private void releaseCacheUrl(){
    if (!TextUtils.isEmpty(playUrl)){
      try {
        VideoCacheManager.getProxy().u(playUrl);
      } catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Progress is synced on every tick, but the watchdog advances only while the video is neither
   * paused nor playing and the view is not destroyed. Example: at tick 13 (above 12) for a media
   * not yet marked, it is only marked; from then on nothing happens until tick 33 (above 32),
   * which stops the watchdog, updates the replay count and sets the ERROR state.
   */
  @Override
  public void onTick() {
    syncProgress();
    if (player.isPaused()) {
      return;
    }
    if (isPlaying()) {
      return;
    }
    if (destroyed) {
      AppLog.info(Tag, "onTimer, Frg has destroyed, return");
      timer.stop();
      return;
    }
    if (waitTicks >= 0) {
      waitTicks++;
      CommonBean bean = PlayerManager.getInstance().getCurBean();
      if (waitTicks > LOAD_TIMEOUT_MS / tickIntervalMs && bean != null && !checkMediaChanged(bean.mRid)) {
        markMediaChanged(bean.mRid);
      } else if (waitTicks > MAX_WAIT_MS / tickIntervalMs) {
        waitTicks = -1;
        AppLog.d("vcdev", "playNextMv");
        updatePlayCount();
        if (player != null) {
          player.setPlayState(PlayState.ERROR);
        }
        progressStalled = false;
      }
    }
  }


  @Override
  public void retryPlay() {
    AppLog.info(Tag, "retryPlay");
    loadMvUrl();
  }


  /**
   * Called when the watchdog gives up: for a new media id replayCount becomes 0, and each further
   * call with the same id adds one, so three failures of id 5 leave it at 2.
   */
  protected void updatePlayCount() {
    CommonBean bean = PlayerManager.getInstance().getCurBean();
    if (bean != null) {
      if (lastPlayedId != bean.mRid) {
        lastPlayedId = bean.mRid;
        replayCount = 0;
      } else {
        replayCount++;
      }
    }
  }

  protected long lastPlayedId = 0;
  protected int replayCount = 0;

  public void addVideoView(VideoTextureView videoView, RelativeLayout.LayoutParams param) {
    videoContainer.setClipChildren(true);
    videoContainer.addView(videoView, param);
  }


  /**
   * Subclasses can return false to keep the video view when stop is called.
   */
  protected boolean shouldClearView() {
    return true;
  }

  /**
   * releaseCacheUrl must run before requestMvUrl, because it works on the old playUrl that
   * requestMvUrl overwrites.
   */
  protected void resetAndRequest() {
    cancelPlayback();
    releaseCacheUrl();
    requestMvUrl();
  }

  /**
   * Stops progress syncing and the watchdog; loadMvUrl starts the timer again.
   */
  @Override
  public void onFragmentPause() {
    AppLog.info(Tag, "fragment pasue");
    timer.stop();
  }

  /**
   * The container stays hidden until showVideoView, which createVideoView calls after adding the
   * new view.
   */
  public void clearVideoView() {
    videoContainer.removeAllViews();
    videoContainer.setVisibility(View.GONE);
  }

  /**
   * initState must come first because createVideoView attaches the surface listener that initState
   * creates.
   */
  protected void setupPlayer() {
    initState();
    createVideoView();
  }

  /**
   * Chooses a path: a locally stored file is requested without checking the network; when
   * connected, the request goes ahead after a mobile-data toast; when offline, a dialog whose two
   * buttons both skip the item is shown, or next() is called if there is no activity.
   */
  @Override
  public void loadMvUrl() {
    if (!viewReady) {
      pendingLoad = true;
      return;
    }

    if (detached) {
      return;
    }

    AppLog.verbose(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
    // The timer starts before the playlist checks, but the watchdog only counts once requestMvUrl
    // has set waitTicks to 0.
    timer.start(tickIntervalMs);

    CurPlaylist playlist = PlayerManager.getInstance().getCurPlaylist();
    if (playlist == null) {
      return;
    }
    CommonBean bean = playlist.getCurBean();
    if (bean == null || StringUtils.isEmpty(bean.getPlayInfo())) {
      ToastUtils.showShort("该视频无法播放");
      return;
    }

    if (LocalVideoCache.hasLocalFile(bean)) {
      networkRetries = 0;
      resetAndRequest();
    } else {
      if (NetworkUtils.isConnected()) {
        networkRetries = 0;
        // mobileWarningShown is never reset in this class, so the mobile-data toast appears at
        // most once per fragment instance.
        if (NetworkUtils.isMobileNetwork() && !mobileWarningShown) {
          ToastUtils.showShort("当前正在使用移动网络，请注意流量");
          mobileWarningShown = true;
        }
        resetAndRequest();
      } else {
        networkRetries++;
        if (getActivity() != null) {
          DialogUtils.showConfirmDialog(getActivity(), "当前网络不可用，建议您播放已下载资源", "取消", "知道了", new DialogUtils.DialogCallback() {
            @Override
            public void onCancel() {
              skipCurrent();
            }

            @Override
            public void onConfirm() {
              skipCurrent();
            }
          });
        } else {
          AppLog.info(Tag, "no network, try next one, times:" + networkRetries);
          next();
        }
      }
    }
  }

  /**
   * The controller's start position replaces startPosition only when it is positive, so a value
   * set through setStartPosition survives a 0. A new surface listener is created for each setup.
   */
  void initState() {
    int sp = videoController.getStartPosition();
    if (sp > 0) {
      startPosition = sp;
    }
    surfaceListener = new SurfaceListener();
    retryCount = 0;
  }


  /**
   * Bar updates are limited through ClickThrottle with a 500 ms window, except values above 85,
   * which always pass so the bar can reach the end; bufferedPercent keeps every value for seekTo.
   */
  @Override
  public void onCacheAvailable(File file, String mvUrl, int percentsAvailable) {
    if (ClickThrottle.isAllowed("updateProg", 500L) || percentsAvailable > 85) {
      player.setBufferProgress(percentsAvailable);
    }
    bufferedPercent = percentsAvailable;

  }

  /**
   * Called with a new Surface wrapping the texture each time the texture becomes available.
   */
  protected abstract void onSurfaceReady(Surface surface);

  protected abstract void onSurfaceGone();

  protected abstract void onSurfaceResize();

  protected abstract void resetPlayer();

  /**
   * Playback is cancelled and the view cleared before the controller moves on.
   */
  public void next() {
    stop();
    videoController.next();
  }


  /**
   * The player is created only if a controller is already set; viewReady is set after the player
   * and media info are in place, so a deferred loadMvUrl finds both.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    AppLog.info(Tag, "onCreateView");
    destroyed = false;
    View view;
    view = inflater.inflate(R.layout.fragment_video_cache_player, container, false);
    videoContainer = (RelativeLayout) view.findViewById(R.id.mv_video_view);
    if (videoController != null) {
      player = videoController.createPlayer(this, SourceType.Melnodex);
    }

    readScreenSize();
    CommonBean bean = PlayerManager.getInstance().getCurBean();
    setMediaInfo(bean);
    viewReady = true;
    if (pendingLoad) {
      pendingLoad = false;
      loadMvUrl();
    }
    return view;
  }

  /**
   * Stops the timer and marks the view destroyed, then releases the play URL and unregisters from
   * the proxy so cache callbacks stop reaching this fragment.
   */
  @Override
  public void onDestroyView() {
    AppLog.info(Tag, "onDestroyView");
    if (timer != null) {
      timer.stop();
    }
    destroyed = true;
    releaseCacheUrl();
    VideoCacheManager.getProxy().unregisterCacheListener(this);
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    // After detach, loadMvUrl returns without doing anything.
    detached = true;
    super.onDetach();
  }

  @Override
  public int getTopOffset() {
    return verticalOffset;
  }

  /**
   * Returning true from onSurfaceTextureDestroyed tells the TextureView to release the
   * SurfaceTexture itself.
   */
  class SurfaceListener implements TextureView.SurfaceTextureListener {
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
      onSurfaceReady(new Surface(surfaceTexture));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
      onSurfaceGone();
      return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
      onSurfaceResize();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
  }

  /**
   * Runs only while resumed and playing; the position is read on the calling thread, and the
   * player is updated in a runner posted through MessageManager, which reads savedPosition when it
   * runs.
   */
  protected void syncProgress()
  {
    if(!isResumed())
      return;

    if (isPlaying()) {
      savedPosition = getCurrentPosition();
      if (player != null) {
        MessageManager.getInstance().post(new MessageManager.Runner() {
          @Override
          public void call() {
            player.setProgress(savedPosition);
            player.setDuration(getDuration());
          }
        });
      }
    }
  }

  @Override
  public void setStartPosition(int startPos) {
    startPosition = startPos;
  }

  /**
   * waitTicks is set to 0 before the play-info check, so a bean with empty play info still ends in
   * ERROR when the watchdog reaches its limit.
   */
  protected void requestMvUrl() {

    CommonBean bean = PlayerManager.getInstance().getCurBean();
    if (bean == null) {
      return;
    }
    if (player != null)
      player.setCastToAudioEnabled(CommonBean.canCastToAudio(bean));
    AppLog.info(Tag, "requestMvUrl");
    waitTicks = 0;
    final HttpProxyCacheServer proxy = VideoCacheManager.getProxy();

    if (TextUtils.isEmpty(bean.getPlayInfo())) {
      return;
    }

    playUrl = new StringBuilder(bean.getPlayInfo()).append(proxy.m() ? "?alive=1" : "?alive=0")
      .append("&ver=")
      .append("&from=" + PlayerManager.getInstance().getPlaySource().mFrPath)
      .append("&player=" + getPlayerName()).toString();
    //替换播放地址的host
    if (bean.mResType == SourceType.Melnodex) {
      // For Melnodex sources, the host in the URL is replaced by the IP cached in DnsDetector, but
      // only when both the IP and the parsed host are non-empty.
      String host = DnsDetector.getInstance().getCachedIp();
      if (!StringUtils.isEmpty(host) && !StringUtils.isEmpty(playUrl)) {
        Uri uri = Uri.parse(playUrl);
        if (uri != null && !StringUtils.isEmpty(uri.getHost())) {
          playUrl = playUrl.replace(uri.getHost(), host);
          AppLog.d("vcdev", "play url::" + bean.getPlayInfo());
        }
      }
    }
    String proxyUrl = "";
    proxy.unregisterCacheListener(this);
    proxy.q(this, playUrl);
    // Sources in order: cached file, then downloaded file, then the proxy URL; either file sets
    // fromLocalCache, so getBufferPercent reports 100.
    if (TextUtils.isEmpty(proxyUrl)) {
      final File cacheFile = LocalVideoCache.getCachedFile(bean);
      if (cacheFile != null) {
        proxyUrl = cacheFile.getPath();
        fromLocalCache = true;
      } else {
        final File videoFile = LocalVideoCache.getDownloadedFile(bean);
        if (videoFile != null) {
          proxyUrl = videoFile.getPath();
          fromLocalCache = true;
        } else {
          {
            proxyUrl = proxy.getProxyUrl(playUrl);
            // For the proxy path, fromLocalCache depends on whether the proxy already holds the
            // whole URL.
            fromLocalCache = proxy.isCached(playUrl);
            String txt = "alive():" + !TextUtils.equals(proxyUrl, playUrl);
          }
        }
      }
    }

    AppLog.d(Tag, "proxyUrl: " + proxyUrl);
    AppLog.d(Tag, "orgUrl: " + playUrl);
    // The subclass plays mediaUri once the new view's surface arrives; the old buffer value is
    // cleared so seekTo does not use it.
    mediaUri = Uri.parse(proxyUrl);
    bufferedPercent = 0;
    setupPlayer();
  }


  protected abstract boolean cancelPlayback();

  protected abstract String getPlayerName();

  protected abstract boolean isPlayerReady();

  @Override
  public View getVideoView() {
    return videoView;
  }

  protected abstract int getBufferedPercent();

  protected abstract void doSeek(int toPosition);

  /**
   * Returns true only for a seek past the buffered part, after the state has been set to
   * BUFFERING. Example: duration 200000 and position 50000 give 25 percent; with 40 percent
   * buffered it seeks directly and returns false; with 20 percent it stores 50000, seeks and
   * returns true. Positions at or past the duration reach 100 percent and are refused.
   */
  @Override
  public boolean seekTo(int position) {
    if (!isPlayerReady()) {
      return false;
    }
    final int duration = getDuration();
    int bufPercent = getBufferPercent();
    int playPercent = (int) (position * 1.0f / duration * 100);
    AppLog.info(Tag, "changeProgress, bufPercent:" + bufPercent + ", playPercent:" + playPercent);
    if (playPercent >= 100) {
      return false;
    }

    // Subclasses are notified before the seek in both branches.
    onSeekRequested(position);

    if (playPercent <= bufPercent) {
      int seekPosition = position < 0 ? 0 : position;
      AppLog.d("SeekTo", "track seeTo::" + position);
      doSeek(seekPosition);
      return false;
    } else {
      if (position > duration) {
        position = duration;
      }
      this.savedPosition = position;
      doSeek(position);
      AppLog.info("SeekTo", "at buffer outter:" + playPercent + ">" + bufPercent + ",but <" + duration);
      player.setPlayState(PlayState.BUFFERING);
      return true;
    }
  }

  protected abstract void onSeekRequested(int position);

  /**
   * Clears the progress fields so the next request starts from its own start position.
   */
  @Override
  public void stop() {
    AppLog.info(Tag, "Stop play mv");
    cancelPlayback();
    if (shouldClearView()) {
      clearVideoView();
    }
    resetProgress();
  }

  public void showVideoView() {
    videoContainer.setVisibility(View.VISIBLE);
  }

  /**
   * Fits the video into the screen by aspect ratio with equal margins on two sides, and records
   * them for getLeftOffset and getTopOffset. The layout is changed only when the video height is
   * known and either the screen height is known or this is a resume; the player refresh is posted
   * only when not resuming.
   */
  @Override
  public void updateLayout(boolean isResume) {
    int H = videoHeight;
    int W = videoWidth;
    AppConstants.initScreenSize(getScreenInfo());
    int FULL_HEIGHT = AppConstants.FULL_HEIGHT;
    int FULL_WIDTH = AppConstants.FULL_WIDTH;

    if (H != 0 && (FULL_HEIGHT != 0 || isResume)) {
      double screenAspectRatio = FULL_WIDTH * 1.0 / FULL_HEIGHT;
      double videoAspectRatio = W * 1.0 / H;
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

      if (screenAspectRatio > videoAspectRatio) {
        // Example: with width 1920, height 1080 and a 4:3 video, (1920 - 4*1080/3) / 2 = 240 on
        // each side.
        int margins = (FULL_WIDTH - (W * FULL_HEIGHT) / H) / 2;
        layoutParams.setMargins(margins, 0, margins, 0);
        horizontalOffset = margins;
        verticalOffset = 0;
      } else {
        // Example: a 1080 by 1920 screen with a 1920 by 1080 video gives (1920 - 1080*1080/1920) /
        // 2 = (1920 - 607) / 2 = 656 above and below.
        int margins = (FULL_HEIGHT - (H * FULL_WIDTH) / W) / 2;
        layoutParams.setMargins(0, margins, 0, margins);
        verticalOffset = margins;
        horizontalOffset = 0;
      }
      videoView.setLayoutParams(layoutParams);
      if (player != null && !isResume) {
        DuoThreadPool.post(new Runnable() {
          @Override
          public void run() {
            player.refreshLayout();
          }
        });
      }
    }
  }

  /**
   * Needs both the bean and the player; if either is null, nothing is shown.
   */
  public void setMediaInfo(CommonBean bean) {
    if (bean != null && player != null) {
      player.setTitle(bean.mName);
      player.setDuration(bean.mDuration);
    }
  }

  @Override
  public int getLeftOffset() {
    return horizontalOffset;
  }

  @Override
  public boolean isVideoMode() {
    return true;
  }

  /**
   * Unlike next, the controller is called without stopping playback first.
   */
  public void skipCurrent() {
    videoController.skipCurrent();
  }

  /**
   * Empty handlers; subclasses can override them.
   */
  @Override
  public void onBufferStart() {

  }

  @Override
  public void onVideoEnd() {

  }

  @Override
  public void onIdle() {

  }
}
