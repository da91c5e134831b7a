/*
 * Drives the audio side of the play screen: chapter name, cover, progress and buffer bar, two
 * lyric views, the sleep-timer countdown, and the play, next, previous, mode, download, list and
 * video buttons. Player callbacks arrive through PlayEventListener and update the shared fields
 * duration, fileLength and bufferedLength and the seek bar. User actions go back as MainPlayCtrl
 * calls or as seek broadcasts. Chapters of the parent book are fetched page by page and cached per
 * book id until the playing item turns up, and then the list is handed to PlayManager. A start
 * position given to newInstance waits in pendingSeekPos until playback runs and enough has
 * buffered.
 */
package com.melnodex.child.story.ui.frg;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.HttpRequests;
import com.melnodex.child.story.base.network.ListRequests;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.util2.AppUtil;
import com.melnodex.child.story.util2.BitUtils;
import com.melnodex.child.story.lyric.DrawLyricView;
import com.melnodex.child.story.media.MediaPlayerContracts;
import com.melnodex.child.story.media.PlayManager;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.media.playback.DefaultPlayer;
import com.melnodex.child.story.media.playback.PlayerProvider;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.events.PlayerEvents;
import com.melnodex.child.story.i.PlayerStateAdapter;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.DownloadStateListener;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.ui.util.ClickThrottle;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.util.loadImage.RoundedCornersTransform;
import com.melnodex.child.story.ui.view.FloatingAudioOuterView;
import com.melnodex.child.story.ui.view.popup.PlaylistDialog;
import com.melnodex.child.story.ui.view.popup.TimerDialog;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.newstory.gson.bean.AudioBean;
import com.melnodex.newstory.gson.bean.type.ParameterizedTypeImpl;
import com.melnodex.newstory.gson.bean.wrap.DataBean;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AudioPlayFrg extends BaseFragment implements View.OnClickListener {
    private static final String TAG = PlayActivity.class.getSimpleName() + AudioPlayFrg.class.getSimpleName();
    private ViewGroup rootView;
    private TextView nameView;
    private ImageView coverView;
    private ImageView downloadView;
    private ImageView playModeView;
    private ImageView listView;

    private SeekBar progressBar;
    private TextView progressText;
    private ImageView playView;
    /**
     * Resolution of the seek bar. Every conversion between bar steps and time or bytes divides or
     * multiplies by this 500.
     */
    private final int maxProgress = 500;

    private TextView timerText;
    /**
     * Duration and last reported position, in milliseconds as formatted by
     * FormatUtils.formatMillisClock. Duration is shared by the seek, timer-label and video-switch
     * calculations.
     */
    private long duration, position;
    /**
     * True while the user drags the seek bar. updateProgress ignores player updates then, so the
     * thumb is not pulled away under the finger.
     */
    private boolean tracking;
    public CommonBean parentBook;
    private View videoView;
    private DrawLyricView lyricView;
    private DrawLyricView bigLyricView;
    private PlaylistDialog playlistDialog = null;
    private TimerDialog timerDialog = null;
    /**
     * Start position in thousandths of the duration, or -1 when none is pending. It is cleared
     * once a seek is sent.
     */
    private int pendingSeekPos = -1;

    /**
     * Guards the listener so the cover animates only when lyric availability actually flips, not
     * on every repeated notification.
     */
    private boolean lyricSmallMode = true;
    private DrawLyricView.DrawListener lyricListener = new DrawLyricView.DrawListener() {
        @Override
        public void onLyricUnavailable() {
            // Without lyrics the cover moves down to a 60dp top margin. When lyrics return it
            // moves back to 30dp, animating from whatever margin it currently has.
            if (lyricSmallMode) {
                lyricSmallMode = false;
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) coverView.getLayoutParams();
                animateTopMargin(lp.topMargin, DensityUtil.dpToPx(60.0F));
            }
        }

        @Override
        public void onLyricAvailable() {
            if (!lyricSmallMode) {
                lyricSmallMode = true;
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) coverView.getLayoutParams();
                animateTopMargin(lp.topMargin, DensityUtil.dpToPx(30.0F));
            }
        }
    };

    /**
     * Both maps are keyed by currentBookId(), which is 0 when no parent book is set. pageByBook
     * holds the next page to request, and chaptersByBook holds the chapters fetched so far.
     */
    private HashMap<Integer, Integer> pageByBook = new HashMap<>();
    private HashMap<Integer, DuoList<CommonBean>> chaptersByBook = new HashMap<>();
    private int pageSize = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the main-thread @Subscribe handlers below. onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_audio_play, container, false);
        this.rootView = rootView.findViewById(R.id.v_root);
        nameView = rootView.findViewById(R.id.tv_name);
        coverView = rootView.findViewById(R.id.iv_cover);
        downloadView = rootView.findViewById(R.id.iv_download);
        playModeView = rootView.findViewById(R.id.iv_circle);
        listView = rootView.findViewById(R.id.iv_list);

        progressBar = rootView.findViewById(R.id.v_prog);
        playView = rootView.findViewById(R.id.iv_play);
        progressText = rootView.findViewById(R.id.tv_progress);
        videoView = rootView.findViewById(R.id.v_video);
        lyricView = rootView.findViewById(R.id.lyric_view);
        bigLyricView = rootView.findViewById(R.id.lyric_view_big);
        lyricView.setLyricVisible(true);
        lyricView.setListener(lyricListener);
        timerText = rootView.findViewById(R.id.tv_timer);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_video).setOnClickListener(this);
        rootView.findViewById(R.id.iv_circle).setOnClickListener(this);
        rootView.findViewById(R.id.iv_timer).setOnClickListener(this);
        rootView.findViewById(R.id.iv_pre).setOnClickListener(this);
        rootView.findViewById(R.id.iv_play).setOnClickListener(this);
        rootView.findViewById(R.id.iv_next).setOnClickListener(this);
        rootView.findViewById(R.id.iv_list).setOnClickListener(this);
        rootView.findViewById(R.id.iv_download).setOnClickListener(this);

        rootView.findViewById(R.id.lyric_view).setOnClickListener(this);
        rootView.findViewById(R.id.lyric_view_big).setOnClickListener(this);

        // On screens up to 1920 pixels tall, the name is constrained top and bottom to the back
        // button, so it sits level with it and has no top margin.
        if (AppEnvironment.HEIGHT <= 1920) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) nameView.getLayoutParams();
            layoutParams.topToTop = R.id.iv_back;
            layoutParams.bottomToBottom = R.id.iv_back;
            layoutParams.topMargin = 0;
        }

        // Both registrations are undone in onDestroy. Without that, player callbacks would keep
        // reaching this fragment's views.
        MainPlayCtrl.getInstance().addListener(playListener);
        MessageManager.getInstance().register(MessageID.OBSERVER_PLAY, playObserver);

        progressBar.setOnSeekBarChangeListener(seekListener);
        // Only possible when newInstance already set parentBook. Otherwise chapters are loaded
        // when the fragment is shown in onHiddenChanged.
        if (parentBook != null) {
            loadChapters();
        }

        // Download progress for the queued chapter refreshes the download icon only when the
        // changed position is the chapter currently playing. Other rows are ignored.
        chapterListener = new DownloadStateListener(new DownloadStateListener.ItemAdapter() {
            @Override
            public void notifyItemChanged(int position) {
                if (PlayState2.mIndex == position) {
                    updateDownloadIcon(PlayState2.getCurrentChapter());
                }
            }

            @Override
            public CommonBean getItem(int position) {
                return PlayState2.mChapterList.get(position);
            }
        });
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MainPlayCtrl.getInstance(getActivity()).removeListener(playListener);
        MessageManager.getInstance().unregister(MessageID.OBSERVER_PLAY, playObserver);
        if (topMarginAnimator != null) {
            topMarginAnimator.cancel();
            topMarginAnimator = null;
        }
        EventBus.getDefault().unregister(this);
        // Stops the once-per-second countdown chain, so the handler does not touch timerText after
        // the fragment is gone.
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding the fragment pauses audio, which leaves the player free for the other mode of
            // the play screen.
            MainPlayCtrl.getInstance(getHostActivity()).pauseIfPlaying();
        } else {
            // Three cases when shown. If the player is on this book and chapter, resume it. If it
            // is on this book but another chapter, restart the list at that chapter. If it is on a
            // different book, reload the book and its chapters.
            if (PlayState2.mCurBook != null && PlayState2.mCurBook.mRid == PlayerProvider.getPlayer().getCurBean().mAcolid) {
                if (PlayState2.getCurrentChapter() != null && PlayState2.getCurrentChapter().mRid == PlayerProvider.getPlayer().getCurBean().mAid) {
                    MainPlayCtrl.getInstance(getHostActivity()).togglePlayPause();
                    if (pendingSeekPos > 0) {
                        // Converts the thousandths value into a position. For example, a duration
                        // of 200000 with a pending value of 250 seeks to 50000.
                        int newPos = (int) (duration * pendingSeekPos / 1000);
                        pendingSeekPos = -1;
                        sendSeek(newPos);
                    }
                } else {
                    // The player moved to another chapter of this book. If that chapter is already
                    // in the shared list, a copy of the list is replayed from its index.
                    int index = findPlayingIndex();
                    if (index >= 0) {
                        DuoList<CommonBean> chapters = new DuoList<>();
                        chapters.addAll(PlayState2.mChapterList);
                        PlayManager.getInstance(getHostActivity()).playChapters(chapters, PlayState2.mCurBook, index);
                    } else {
                        if (parentBook == null) {
                            loadParentBook();
                            // Seeds the cache with only full pages of the shared list and resumes
                            // paging after them. For example, 75 chapters at 30 per page gives
                            // pageNum 2, caches chapters 0 to 59, and requests page 2 next.
                            int pageNum = PlayState2.mChapterList == null ? 0 : PlayState2.mChapterList.size() / pageSize;
                            savePage(pageNum);
                            DuoList<CommonBean> currentChapters = new DuoList<>();
                            if (PlayState2.mChapterList != null) {
                                currentChapters.addAll(PlayState2.mChapterList.subList(0, pageNum * pageSize));
                            }
                            appendChapters(currentChapters);
                        }
                        loadChapters();
                    }
                }
            } else {
                loadParentBook();
                loadChapters();
            }
        }
        AppLog.log(TAG, "onHiddenChanged " + hidden);
    }

    /**
     * Linear scan matching each chapter's mRid against the player's current mAid. Returns -1 for a
     * null or empty list or no match.
     */
    private int findPlayingIndex() {
        List<CommonBean> chapters = PlayState2.mChapterList;
        if (chapters != null && chapters.size() != 0) {
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.get(i).mRid == PlayerProvider.getPlayer().getCurBean().mAid) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayComplete(PlayerEvents.PlayCompletedEvent event) {
        // Remembered so the next tap on play restarts the list instead of toggling a finished
        // player.
        playCompleted = true;
        updatePlayIcon(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerMinutes(PlayerEvents.SleepStartedEvent event) {
        // Drops any running tick chain before starting a new one, so the label is not updated
        // twice per second.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.sendEmptyMessage(0);
    }

    class PlayEventListener implements MediaPlayerContracts.MediaStatusListener {

        @Override
        public void onItemChanged(boolean isLocalPath, CommonBean bean) {
            AppLog.log(TAG, "MyOnPlayEventListener onStart islocal:" + isLocalPath);
            onSongChanged(bean);
        }

        @Override
        public void onDurationChanged(boolean isLocalPath, long pos) {
            // Keeps the stored duration and moves only the position shown on the bar.
            updateProgress(duration, pos);
        }

        @Override
        public void onPositionChanged(boolean isLocalPath, long totalLength) {
            AppLog.log(TAG, "MyOnPlayEventListener onFileLength");
            // Stores the total length in bytes, which setBufferProgress uses to scale the buffered
            // amount.
            fileLength = totalLength;
        }

        @Override
        public void onBuffering(boolean isLocalPath, long bufLen) {
            setBufferProgress(fileLength, bufLen);
            // Every buffer update may have buffered enough to apply a pending start seek.
            applySeek();
        }

        @Override
        public void onSeek(boolean isLocalPath, long pos) {
            AppLog.log(TAG, "MyOnPlayEventListener onDuration");
            duration = pos;
        }

        @Override
        public void onStateChanged(boolean isPause) {
            AppLog.log(TAG, "MyOnPlayEventListener onPlayState: " + isPause);
            updatePlayIcon(!isPause);
            if (!isPause) {
                // A pending start seek is armed only while playing. Pausing disarms it, so
                // applySeek cannot fire while paused.
                seekPending = true;
                applySeek();
            } else {
                seekPending = false;
            }
        }

        @Override
        public void onPlaybackInfo(CommonBean bean, long total, long pos, long buff, long fileLen, boolean isPlaying, boolean isLocal) {
            AppLog.log(TAG, "MyOnPlayEventListener onMounted");
            duration = total;
            fileLength = fileLen;

            onSongChanged(bean);
            updatePlayModeIcon();
            setBufferProgress(fileLength, buff);
            updatePlayIcon(isPlaying);
        }

        @Override
        public void onItemStarted(boolean isLocalPath, CommonBean bean, long pos) {

        }

        @Override
        public void onLoopChanged(boolean isLoop) {

        }

        @Override
        public void onProgressUpdate(boolean isLocalPath, int first, int second, int total) {

        }

        @Override
        public void onReset() {

        }
    }

    MediaPlayerContracts.MediaStatusListener playListener = new PlayEventListener();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getHostActivity().finish();
                break;
            case R.id.iv_play:
                // After completion, playback is restarted by replaying a copy of the shared
                // chapter list at the current index instead of toggling.
                if (playCompleted) {
                    playCompleted = false;
                    DuoList<CommonBean> chapters = new DuoList<>();
                    chapters.addAll(PlayState2.mChapterList);
                    PlayManager.getInstance().playChapters(chapters, PlayState2.mCurBook, PlayState2.mIndex);
                } else {
                    MainPlayCtrl.getInstance(getHostActivity()).togglePlayPause();
                }
                break;
            case R.id.iv_next:
                MainPlayCtrl.getInstance(getHostActivity()).playNext();
                break;
            case R.id.iv_pre:
                MainPlayCtrl.getInstance(getHostActivity()).playPrev();
                break;
            case R.id.iv_download:
                downloadCurrent();
                break;
            case R.id.iv_circle:
                // Play mode alternates between 0 and 1. The icon changes later, through
                // updatePlayModeIcon.
                MainPlayCtrl.getInstance().setPlayMode(PlayState2.mPlayMode == 0 ? 1 : 0);
                break;
            case R.id.iv_timer:
                getTimerDialog().show();
                break;
            case R.id.iv_video: {
                CommonBean chapter = PlayState2.getCurrentChapter();
                if (!CommonBean.canCastToVideo(chapter)) {
                    ToastUtils.showShort("这个音频没有视频资源，无法转到视频播放");
                } else {
                    // Converts the bar position to a time. For example, progress 250 of 500 on a
                    // 240000 duration gives 120000, which is passed to switchMode.
                    long pos = duration * progressBar.getProgress() / maxProgress;
                    ((PlayActivity) getHostActivity()).switchMode(false, 0, (int) pos);
                }
            }
            break;
            case R.id.iv_list:
                if (PlayState2.mChapterList == null || PlayState2.mChapterList.size() == 0) {
                    ToastUtils.showShort("暂无播放内容");
                } else {
                    getPlaylistDialog().show();
                }
                break;
            case R.id.lyric_view: {
                // The small view hands over to the big one only while it actually shows lyrics. A
                // tap on the big view always hands back.
                if (lyricView.isLyricShown()) {
                    bigLyricView.setLyricVisible(true);
                    lyricView.setLyricVisible(false);
                }
                break;
            }
            case R.id.lyric_view_big: {
                bigLyricView.setLyricVisible(false);
                lyricView.setLyricVisible(true);
                break;
            }
        }
    }

    /**
     * Created on first use and then reused. It sits at the bottom, full screen width and two
     * thirds of the screen height, so a 1920 height gives 1280.
     */
    protected PlaylistDialog getPlaylistDialog() {
        if (playlistDialog == null) {
            playlistDialog = new PlaylistDialog(getHostActivity(), R.style.PlaylistDialog, true);
            Window window = playlistDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mypopwindow_anim_style);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = AppEnvironment.WIDTH;
            lp.height = AppEnvironment.HEIGHT * 2 / 3;
            window.setAttributes(lp);
        }

        return playlistDialog;
    }

    /**
     * Same lazy single instance as the playlist dialog, but its height wraps its content.
     */
    protected TimerDialog getTimerDialog() {
        if (timerDialog == null) {
            timerDialog = new TimerDialog(getHostActivity(), R.style.PlaylistDialog);
            Window window = timerDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mypopwindow_anim_style);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = AppEnvironment.WIDTH;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        return timerDialog;
    }

    protected void loadChapters() {
        // The saved page is advanced before the asynchronous reply arrives, so the next call,
        // including the one from handleChapterResponse, asks for the following page.
        int reqPage = savedPage();
        RequestParams request = ListRequests.getRecommendRequest(parentBook, reqPage, pageSize);
        savePage(reqPage + 1);

        HttpRequests.getJsonObjectRequest().asyncGet(request,
                new NetworkCallbacks.NoOpCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                    // Both the first callback and the listener feed the same parser.
                    handleChapterResponse(result);
                    }
                }, true, new NetworkCallbacks.NoOpListener<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                    handleChapterResponse(result);
                    }
                }, new NetworkCallbacks.ResponseHandler() {
                    @Override
                    public void onResponse(HttpResult result) {
                    ToastUtils.showLong("请检查网络状态");
                    }
                }, false);
    }

    public void updatePlayModeIcon() {
        // Mode 0 shows the circle icon. Any other value shows the single icon.
        if (PlayState2.mPlayMode == 0) {
            playModeView.setImageResource(R.drawable.ic_playmode_circle);
        } else {
            playModeView.setImageResource(R.drawable.ic_playmode_single);
        }
    }

    private int currentBookId() {
        return parentBook == null ? 0 : parentBook.mRid;
    }

    private int savedPage() {
        if (pageByBook.containsKey(currentBookId())) {
            return pageByBook.get(currentBookId());
        }

        return 0;
    }

    private void savePage(int page) {
        pageByBook.put(currentBookId(), page);
    }

    private DuoList<CommonBean> currentChapters() {
        DuoList<CommonBean> chapters = chaptersByBook.get(currentBookId());
        // When nothing is cached, a fresh empty list is returned and not stored, so adding to it
        // does not change the cache.
        return chapters == null ? new DuoList<CommonBean>() : chapters;
    }

    private void appendChapters(DuoList<CommonBean> chapters) {
        DuoList<CommonBean> currentChapters = chaptersByBook.get(currentBookId());
        // Appends in place to an existing list. Otherwise the given list itself becomes the cached
        // list for this book.
        if (currentChapters != null) {
            currentChapters.addAll(chapters);
            chapters = currentChapters;
        }
        chaptersByBook.put(currentBookId(), chapters);
    }

    private void handleChapterResponse(JSONObject result) {
        DataBean bean = GsonHelper.getGson().fromJson(result.toString(), new ParameterizedTypeImpl(DataBean.class, new Class[]{AudioBean.class}));
        // A reply without a list, or one that converts to no items, ends the paging chain.
        if (bean.getList() == null) {
            return;
        }
        List<AudioBean> list = bean.getList().getData();
        String host = bean.getCdnhost();
        DuoList<CommonBean> commonBeanList = bean.getList().getCommonBeanL(host);
        if (commonBeanList == null || commonBeanList.size() == 0) {
            return;
        }

        // The index is computed before appending, so it is offset by the chapters already cached.
        // For example, 60 cached and a match at item 5 gives index 65.
        int position = -1;
        int playingRid = DefaultPlayer.getInstance().getPlayingRid();
        for (int i = 0; i < list.size(); i++) {
            // Each returned item's video id is compared with the player's playing rid.
            if (list.get(i).getVideoid() == playingRid) {
                position = currentChapters().size() + i;
                break;
            }
        }

        appendChapters(commonBeanList);
        if (position >= 0) {
            PlayManager.getInstance(getHostActivity()).playChapters(currentChapters(), parentBook, position);
        } else {
            // No match on this page, so the next page is requested. Paging continues until the
            // playing item is found or a page comes back empty.
            loadChapters();
        }
    }

    private long bufferedLength = 0;
    private long fileLength = 0;

    public void setBufferProgress(long totalLength, long bufLen) {
        // Maps buffered bytes onto the 0 to 500 bar. For example, 2500000 of 10000000 bytes gives
        // 125. An unknown length or a negative buffer clears the secondary progress.
        fileLength = totalLength;
        bufferedLength = bufLen;
        if (fileLength <= 0 || bufferedLength < 0) {
            progressBar.setSecondaryProgress(0);
            return;
        }

        // Equal lengths give exactly 500, so a fully buffered file fills the bar.
        int progress = fileLength == bufferedLength ? maxProgress : (int) (bufferedLength * maxProgress / fileLength);
        progressBar.setSecondaryProgress(progress);
    }

    private boolean buffering = false;
    private boolean seekPending = false;

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the label here. While dragging it previews the target time,
            // for example step 100 of 500 on 240000 shows 48000.
            if (duration > 0 && fromUser) {
                if (tracking) {
                    long cp = progress * duration / maxProgress;
                    AppLog.log(TAG, "cp: " + cp);
                    updateTimeText(cp);
                } else {
                    if (position > 0) {
                        updateTimeText(position);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seek requests are throttled to one per second under this key. tracking is reset even
            // when the request is throttled.
            if (ClickThrottle.isAllowed("onStopTrackingTouch", 1000L)) {
                int progress = seekBar.getProgress();
                int second = seekBar.getSecondaryProgress();
                // A seek is sent only when the thumb is released below the buffered mark, as
                // progress times duration over 500. Releasing at the very end sends the full
                // duration.
                if (progress < second) {
                    long newPro = progress * duration / maxProgress;
                    if (bufferedLength == fileLength) {
                        sendSeek((int) newPro);
                    } else if (!buffering && (second - progress) * fileLength / maxProgress <= AppConstants.BUFFER_PAUSE_LEN) {
                        sendSeek((int) newPro);
                    } else if (buffering && (second - progress) * fileLength / maxProgress >= AppConstants.BUFFER_RESUME_LEN) {
                        sendSeek((int) newPro);
                    } else {
                        sendSeek((int) newPro);
                    }
                } else if (progress == maxProgress) {
                    sendSeek((int) duration);
                }
            }

            tracking = false;
        }
    };

    private DownloadStateListener chapterListener = null;

    private PlayerStateAdapter playObserver = new PlayerStateAdapter() {
        @Override
        public void setAdShown(boolean isShown) {
            // The mode icon is refreshed when the ad is dismissed.
            if (!isShown) {
                updatePlayModeIcon();
            }
        }
    };

    private boolean playCompleted;

    private void sendSeek(int percent) {
        AppLog.log(TAG, "sendSeekEvent: " + percent);
        // The position travels as a broadcast with this action. The extras mark it as not local
        // and carry the position under "pos".
        Intent intent = new Intent("melnodex.child.listen.seek");
        intent.putExtra("local", false);
        intent.putExtra("pos", percent);
        getHostActivity().sendBroadcast(intent);
    }

    public static AudioPlayFrg newInstance(int pos) {
        AudioPlayFrg frg = new AudioPlayFrg();
        // The parent book is taken from the player's current playlist before the view exists, so
        // onCreateView can start loading chapters at once.
        frg.loadParentBook();
        frg.pendingSeekPos = pos;
        return frg;
    }

    private void updateDownloadIcon(CommonBean bean) {
        // mDownload equal to 1 means downloaded, which shows the finished icon.
        if (bean.mDownload == 1) {
            downloadView.setImageResource(R.drawable.ic_audio_down_finish);
        } else {
            downloadView.setImageResource(R.drawable.ic_audio_down);
        }
    }

    private void downloadCurrent() {
        CommonBean currentChapter = PlayState2.getCurrentChapter();
        // Nothing happens without a current chapter, or when it is already downloaded.
        if (currentChapter == null || currentChapter.mDownload == 1) {
            return;
        }

        CommonBean book = PlayState2.mCurBook;
        // An odd banlist value on either the book or the chapter blocks the download.
        if ((book != null && !BitUtils.isEven(book.banlist)) || !BitUtils.isEven(currentChapter.banlist)) {
            ToastUtils.showShort(getHostActivity().getResources().getString(R.string.ban_down_audio));
            return;
        }

        if (FavDataMgr.getInstance().isInDownloadList(currentChapter.mRid)) {
            ToastUtils.showShort("已在下载列表中，请稍候");
            return;
        }
        if (!AppUtil.checkVipAccess(currentChapter, getHostActivity(), "download")) {
            return;
        }

        ToastUtils.showShort(AppEnvironment.getResString(R.string.toast_begin_download_song) + currentChapter.mName);
        // The listener is attached before queuing, so state changes reach chapterListener and
        // refresh the icon.
        currentChapter.listener = chapterListener;
        FavDataMgr.getInstance().addDownload(getHostActivity(), currentChapter, book);
        // The download log is sent only when a book is known, since it needs the book's ids and
        // path.
        if (book != null) {
            UserActionTracker.sendDownloadLog(currentChapter.mRid, book.mRid, true, book.mFrPath, book.mRootId, 1, SourceType.Melnodex);
        }
    }

    public void playFromList(DuoList<CommonBean> chapters, CommonBean book, int index, int position) {
        // Only the start position is recorded. It is consumed later by applySeek or
        // onHiddenChanged.
        pendingSeekPos = position;
    }

    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String timeText = SleepTimer.getRemainingText();
            // While the timer reports remaining text, the label shows it and this message is
            // posted again one second later. Empty text hides the label and ends the chain.
            if (!TextUtils.isEmpty(timeText)) {
                timerText.setText("倒计时：" + timeText);
                timerText.setVisibility(View.VISIBLE);
                timerHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                timerText.setVisibility(View.GONE);
            }
        }
    };

    private void loadParentBook() {
        parentBook = CommonBean.copy(DefaultPlayer.getInstance().getPlaylist().mParentBook);
        // The book's rid is replaced with the current item's mAcolid, which becomes the key for
        // the page and chapter caches.
        parentBook.mRequestType = 1;
        parentBook.mRid = DefaultPlayer.getInstance().getPlaylist().getCurBean().mAcolid;
    }


    // Seeks to the pending position (in thousandths of the duration) once enough has been buffered.
    private void applySeek() {
        if (seekPending && pendingSeekPos >= 0) {
            AppLog.log(TAG, "doSeek updateInfoProg: " + pendingSeekPos + " second: " + progressBar.getSecondaryProgress());
            // Secondary progress is in 500ths, so (second minus 5) times 2 converts it to
            // thousandths with a margin of 5 bar steps. For example, secondary 300 gives 590, so a
            // pending 400 seeks to duration times 400 over 1000.
            if (pendingSeekPos < (progressBar.getSecondaryProgress() - 5) * 2) {
                // Cleared before sending, so later buffer updates do not seek again.
                seekPending = false;
                long newPro = duration * pendingSeekPos / 1000;
                pendingSeekPos = -1;
                AppLog.log(TAG, "doSeek newPro: " + newPro);
                sendSeek((int) newPro);
            }
        }
    }

    private ValueAnimator topMarginAnimator;

    private void animateTopMargin(int current, int target) {
        // A running animation is cancelled first, so two animators do not write the margin at
        // once.
        if (topMarginAnimator != null && topMarginAnimator.isRunning()) {
            topMarginAnimator.cancel();
        }
        topMarginAnimator = ValueAnimator.ofInt(current, target);
        topMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) coverView.getLayoutParams();
                // Each frame writes the animated value into the cover's top margin and reapplies
                // the params so the layout updates.
                lp.topMargin = (int) animation.getAnimatedValue();
                coverView.setLayoutParams(lp);
            }
        });

        topMarginAnimator.start();
    }

    private void onSongChanged(CommonBean bean) {
        // The bar and label are reset to 0 with the current duration before the new item's details
        // are shown.
        updateProgress(duration, 0);
        if (bean == null) {
            return;
        }

        // The chapter index is shown one-based ahead of the name.
        nameView.setText(PlayState2.mIndex + 1 + " " + bean.mName);
        CommonBean currentChapter = PlayState2.getCurrentChapter();
        videoView.setVisibility(CommonBean.canCastToVideo(currentChapter) ? View.VISIBLE : View.GONE);
        updateDownloadIcon(bean);

        String imageUrl = FloatingAudioOuterView.getCoverUrl(bean);
        // An empty cover URL falls back to the bundled default image, using the same 8-pixel
        // rounding.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoaderManager.getInstance().display(coverView, imageUrl, ImageLoaderManager.roundedOptions(R.drawable.ic_audio_rec_default, 8));
        } else {
            Glide.with(getContext())
                    .load(R.drawable.ic_audio_play_default)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(8)))
                    .into(coverView);
        }
        // Refreshes the countdown label. A running timer keeps it ticking every second.
        timerHandler.sendEmptyMessage(0);
    }


    public void updateProgress(long duration, long pos) {
        // The duration is stored even when the method returns early, so later conversions use it.
        this.duration = duration;
        if (this.duration <= 0) {
            return;
        }

        if (tracking) {
            return;
        }

        if (progressBar == null) {
            return;
        }

        position = pos;
        if (duration <= 0 || position < 0) {
            progressBar.setProgress(0);
        } else {
            // For example, position 60000 of duration 240000 gives step 125 of 500.
            int progress = (int) (position * maxProgress / duration);
            progressBar.setProgress(progress);
        }

        updateTimeText(position);
    }

    private void updateTimeText(long p) {
        progressText.setText(formatTime(p));
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) progressText.getLayoutParams();
        // The label's horizontal bias is position over duration, rounded half up to two decimals,
        // so the label follows the thumb. For example, 60000 over 240000 gives 0.25, and a zero
        // duration gives 0.
        lp.horizontalBias = duration != 0 ? (float) new BigDecimal(Double.toString(p)).divide(new BigDecimal(Double.toString(duration)), 2, BigDecimal.ROUND_HALF_UP).doubleValue() : 0f;
        progressText.setLayoutParams(lp);
    }

    private String formatTime(long pos) {
        // Formatted as elapsed and total time separated by a slash.
        return FormatUtils.formatMillisClock(pos) + "/" + FormatUtils.formatMillisClock(duration);
    }

    private void updatePlayIcon(boolean isPlaying) {
        // Player callbacks can arrive before onCreateView has set the view, so a null view is
        // skipped.
        if (this.playView == null) {
            return;
        }
        playView.setImageResource(isPlaying ? R.drawable.ic_audio_pause : R.drawable.ic_audio_play);
    }

}
