/*
 * Runs the on-screen controls of the video player: it inflates the control layout, turns each
 * PlayState from the player into a view mode (loading ad, playing, buffering, error page with
 * auto-advance), and passes clicks, drags and gestures to the PlayerPresenter and the bound
 * MediaPlayerControl. The panel is hidden (panelState 0), shown (1) or animating (2).
 * updatePanelLayout measures the geometry once layout is done, and applyProgress shrinks the video
 * view and info layout by interpolating their margins. A hideCountdown hides the panel again
 * during playback. Once a DLNA device is picked, playback moves to a CastScreenController that is
 * inflated on first use.
 */
package com.melnodex.child.story.ui.view.playback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.h.ServiceProvider;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.util2.BitUtils;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DlnaDevice;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.child.story.download.dialog.DownloadVideoDialog;
import com.melnodex.child.story.dlna.DLNAManager;
import com.melnodex.child.story.media.data.PlayMode;
import com.melnodex.child.story.media.data.PlayState;
import com.melnodex.child.story.media.playback.DefaultPlayer;
import com.melnodex.child.story.media.playback.PlayerProvider;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.i.PlayerStateAdapter;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.controller.PlayModeController;
import com.melnodex.child.story.ui.controller.SleepController;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.view.CastScreenController;
import com.melnodex.child.story.ui.view.VideoSplashAdView;
import com.melnodex.child.story.ui.widgets.VerticalSeekBar;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.ui.util.ClickThrottle;
import com.melnodex.ui.utils.ViewHolder;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.CircleImageView;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.PullAndLoadListView;
import frame.base.core.callback.Callback;
import lib.base.core.utils.CountdownTimer;
import framework.core.common.utils.StringUtils;
import app.home.url.UrlUtils;

import java.util.Locale;

public class PlayerPanelView implements PlayerPanel, View.OnClickListener, DLNAManager.OnDeviceSelectedListener {
    /**
     * Seek bar maximum. showError maps a position to it as position * 1000 / duration, so the bar
     * has per-mille resolution.
     */
    public static final int VIDEO_MAX_PROGRESS = 1000;
    /**
     * Modes for setViewMode, kept in viewMode. The error page is passed as the literal 6 and has
     * no constant of its own.
     */
    private static final int VIEW_NONE = 0;
    private static final int VIEW_PREPARE = 1;
    private static final int VIEW_PLAYING = 2;
    private static final int VIEW_PAUSED = 3;
    private static final int VIEW_COMPLETED = 4;
    private static final int VIEW_BUFFERING = 5;
    private static final int VIEW_OTHER = 7;
    private static final int MODE_NONE = 0;
    private static final int MODE_FIRST = 1;
    private static final int MODE_SECOND = 2;
    private static final int MODE_LOCKED = 4;
    /**
     * Number of countdown ticks shown on the error page before presenter.previous() is called.
     */
    private static final int AUTO_NEXT_SECONDS = 10;
    /**
     * Gesture states. A gesture stays IDLE until the first scroll picks an axis, then stays SEEK
     * (horizontal) or VOLUME (vertical) until the next onDown.
     */
    private static final int GESTURE_IDLE = 1;
    private static final int GESTURE_SEEK = 2;
    private static final int GESTURE_VOLUME = 3;
    public static final String TAG_HW = "hw_screen";
    private static final String AD_DURATION_LONG_KEY = "ad_duration_long_v2";
    private static final String AD_DURATION_SHORT_KEY = "ad_duration_short_v2";
    private Activity activity;
    private PlayerPresenter presenter;
    private MediaPlayerControl mediaPlayer = null;
    private RelativeLayout rootView = null;
    private RelativeLayout controlLayout = null;
    /**
     * Mode set last. setViewMode compares the new mode against it so the error countdown starts
     * only when mode 6 is entered, not when it is set again.
     */
    private int viewMode = VIEW_NONE;
    private PlaylistAdapter playlistAdapter;
    private View calSizeView; // 用于精确计算动画
    /**
     * 0 = panel hidden, 1 = shown, 2 = animating. togglePanel ignores requests while the value is
     * 2.
     */
    private int panelState = 0;
    private ValueAnimator animator;
    private PullAndLoadListView playlistView;
    private VideoSplashAdView loadingView = null;
    private DuoImageView nextButton;
    private PlayState playState;
    private View infoLayout = null;
    /**
     * Set on the first PLAYING state and cleared on COMPLETED or resetState. Gestures and the
     * buffering view need it.
     */
    private boolean playStarted = false;
    /**
     * Single taps toggle the panel only while this is true. PLAYING and ADSHOW set it; COMPLETED
     * and resetState clear it.
     */
    private boolean controlsEnabled = false;
    /**
     * While true, onClick ignores every view except the lock button.
     */
    private boolean locked;
    private ImageView lockButton;
    private View downloadButton;
    /**
     * Gates the error-page auto-advance. The retry button clears it and resetState sets it again
     * for the next item.
     */
    private boolean autoPlayNext = true;
    private TextView adCountText = null;
    private GestureDetector gestureDetector;
    /**
     * Rid of the recommendation marked with a star. Clicking that same item again does nothing.
     */
    private int currentRid = 0;
    /**
     * Scale of the video when the panel is shown, computed in updatePanelLayout. It stays 1 until
     * the first measurement.
     */
    private double screenScale = 1;
    private View endPageView = null;
    private TextView titleText = null;
    private DuoImageView playButton;
    /**
     * Result of the last seekTo. While it is true, showError drops position updates so the bar
     * does not jump back. PLAYING and refresh clear it.
     */
    private boolean seekAccepted = false;
    private View titleLayout;
    private TextView bufferingText = null;
    private DuoImageView playModeButton;
    private TextView nextTipsText = null;
    private PlayModeController playModeController = null;
    private CountdownTimer nextCountdown = null;
    private int nextCountdownSeconds = 0;
    /**
     * Latest playback position in milliseconds, taken from showError.
     */
    private int currentPosition = 0;
    /**
     * Cached duration in milliseconds. Zero or less means unknown, so getDuration asks the player
     * again.
     */
    private int duration = 0;
    /**
     * Ad lengths read from the remote config in initViews. toggleAd picks the short one for beans
     * with mDownload == 1.
     */
    private int shortAdDuration = 0;
    private int longAdDuration = 0;
    private SeekBar seekBar;
    private TextView timeText;
    // seek相关控制
    private int gestureState = GESTURE_IDLE;
    private int seekTarget = 0;//手指滑到的seek点, seekbar.getProgress()
    /**
     * Volume as a percentage of the device maximum, clamped to the volume slider's range by
     * adjustVolume.
     */
    private int volumeLevel = 0;
    /**
     * Horizontal drag converted to seconds at 10 px per second. commitSeek adds it to the base
     * position.
     */
    private int seekDeltaSeconds = 0;
    /**
     * Set once PLAYING or ADSHOW arrives. Horizontal swipes start a seek gesture only after that.
     */
    private boolean seekEnabled = false;
    private boolean seeking = false;// 正在用户操作seekbar
    private TextView touchText;
    private ProgressBar touchVolume;
    private ImageView touchIcon;
    private LinearLayout touchHintLayout;
    private VerticalSeekBar volumeSlider;
    /**
     * True while video is sent to a DLNA device. Touch handling, panel toggling and auto-hide back
     * off while it is set.
     */
    private boolean casting;
    private CastScreenController castController;
    private ViewStub castStub;
    private CountdownTimer hideCountdown = null;
    private int pendingOffset = 0;
    /**
     * Makes sure the play log is sent at most once per item. resetState clears it.
     */
    private boolean playLogSent = false;
    /**
     * Panel geometry in pixels from updatePanelLayout. panelStartX == 0 means it has not been
     * measured yet.
     */
    private int panelStartX = 0;
    private int panelDeltaX = 0;
    private int panelStartY = 0;
    private int panelDeltaY = 0;
    private float touchStartX;
    private float touchStartY;
    private LinearLayout recLayout = null;

    // 动画属性
    private float pivotX;
    private float pivotY;
    /**
     * Final scale passed to presenter.animatePanel. It is computed in updatePanelLayout.
     */
    private float endScale;

    @Override
    public void bindPlayer(MediaPlayerControl player) {
        mediaPlayer = player;
        if (panelState == 1) {
            applyProgress(1d);
        }
    }

    @Override
    public void setLocked(boolean lock) {
        if (lock) {
            toAudioButton.setVisibility(View.VISIBLE);
        } else {
            toAudioButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isLocked() {
        return casting;
    }

    @Override
    public View getPanelView() {
        return rootView;
    }

    @Override
    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(int errorLevel) {
        if (seekAccepted) {
            return;
        } else if (seeking) {
            return;
        } else if (errorLevel == 0) {
            return;
        }

        currentPosition = errorLevel;//ms

        // update seekbar position.
        int durations = getDuration();
        if (durations != 0) {
            // Example: position 30000 ms in a 120000 ms item gives progress 250 of the bar's 1000.
            // Values outside 0..max leave the bar unchanged, but the time text still updates.
            int progress = (int) (currentPosition * 1000.0f / durations);
            if (progress >= 0 && progress <= seekBar.getMax()) {
                seekBar.setProgress(progress);
            }
            timeText.setText(String.format("%s/%s",
                    FormatUtils.formatMillisPadded(currentPosition),
                    FormatUtils.formatMillisPadded(durations)));
        }

        // The play log is sent once, the first time the player's getBufferPercentage() value goes
        // above 5000. A missing current book becomes 0 ids and "unknown".
        int bufferTime = mediaPlayer != null ? mediaPlayer.getBufferPercentage() : 0;
        if (!playLogSent && bufferTime > 5000) {
            CommonBean curBean = PlayerProvider.getPlayer().getCurBean();
            CommonBean curBook = PlayerProvider.getPlayer().getCurBook();
            if (curBean != null) {
                UserActionTracker.sendPlayLog(curBean.mRid, curBook == null ? 0 : curBook.mRid,
                        curBook == null ? 0 : curBook.mRootId,
                        15,
                        curBook == null ? "unknown" : curBook.mFrPath,
                        curBean.mResType);
            }
            playLogSent = true;
        }
    }

    /**
     * Every event goes to gestureDetector first. On finger-up or cancel, commitSeek applies any
     * horizontal seek gesture. While casting, it returns false so touches are not consumed here.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (casting) {
                return false;
            }

            gestureDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    commitSeek();
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    private DuoList<CommonBean> recBeans = new DuoList<>();
    private DuoList<ImageView> recImages = new DuoList<>();

    @Override
    public boolean isPositionValid(int progress) {
        if (casting) {
            seekAccepted = castController.seekTo(progress);
        } else if (mediaPlayer != null) {
            seekAccepted = mediaPlayer.seekTo(progress);
        }

        return seekAccepted;
    }

    @Override
    public boolean isEmpty() {
        return loadingView != null && loadingView.hasRemainingTime();
    }

    @Override
    public void updateProgressRange(int min, int max) {

    }

    /**
     * During a drag only seekTarget is updated. The actual seek happens in onStopTrackingTouch, at
     * most once per 500 ms under the throttle key.
     */
    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            seeking = true;
            resetHideCountdown();
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            final float durations = getDuration();
            if (durations <= 0 || !fromuser) {
                return;
            }
            if (seeking) {
                // Converts bar progress to milliseconds. Example: progress 250 of 1000 with a
                // 120000 ms duration gives seekTarget 30000.
                seekTarget = (int) (progress * durations / bar.getMax());
            } else if (seekTarget > 0) {
                seekTarget = progress;
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // A stop inside the 500 ms throttle window is dropped without seeking, but seeking is
            // still cleared below so showError resumes.
            if (ClickThrottle.isAllowed("MainPlayUIController-onStopTrackingTouch", 500L)) {
                final float durations = getDuration();
                final int progress = (int) (bar.getProgress() * durations / bar.getMax());
                timeText.setText(String.format("%s/%s",
                        FormatUtils.formatMillisPadded(progress),
                        FormatUtils.formatMillisPadded((int) durations)));
                isPositionValid(progress);
            }
            seeking = false;
        }
    };
    /**
     * Treats the vertical slider's progress as a percentage of the device's maximum volume.
     */
    private SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            seeking = true;
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (fromuser) {
                // Integer division rounds down. Example: progress 50 with a maximum volume of 15
                // gives 750 / 100 = 7.
                final int v = progress * ServiceProvider.getPlayCtrl(activity).getMaxVolume() / 100;
                ServiceProvider.getPlayCtrl(activity).setVolume(v);
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            seeking = false;
        }
    };
    /**
     * When an ad is shown, the play-mode icon is refreshed so it reflects the current sleep-timer
     * state.
     */
    private PlayerStateAdapter playerStateListener = new PlayerStateAdapter() {
        @Override
        public void setAdShown(boolean isShown) {
            if (isShown) {
                updatePlayModeIcon();
            }
        }
    };
    private VideoSplashAdView.AdListener adListener = new VideoSplashAdView.AdListener() {
        @Override
        public void onAdFinished() {
        }

        @Override
        public void onAdSkipped() {
        }

        @Override
        public void onAdClick(String url) {
        }
    };
    private ImageView toAudioButton;
    private ImageView castButton;

    /**
     * Views are inflated only when both activity and presenter are present. The OBSERVER_PLAY
     * listener added here is removed in onDestroy.
     */
    public PlayerPanelView(Activity activity, PlayerPresenter uiCtrl) {
        this.activity = activity;
        presenter = uiCtrl;

        if (activity != null && uiCtrl != null) {
            initViews();
        }

        MessageManager.getInstance().addListener(MessageID.OBSERVER_PLAY, playerStateListener);
        setViewMode(VIEW_PREPARE);
    }

    /**
     * Does nothing while animating or without a player, video view or presenter. Before the first
     * measurement (panelStartX 0), it waits for layout and then animates.
     */
    private void togglePanel() {
        if (panelState == 2) {
            return;
        }
        if (mediaPlayer == null) {
            return;
        } else if (mediaPlayer.getVideoView() == null) {
            return;
        } else if (presenter == null) {
            return;
        }

        if (panelStartX == 0) {
            awaitLayout(true);
        } else {
            togglePanelAnimated();
        }
    }

    @Override
    public void onClick(View v) {
        // While locked, only the lock button can act, so stray taps cannot reach playback
        // controls.
        if (locked && v.getId() != R.id.video_lock_op) {
            return;
        }

        switch (v.getId()) {

            case R.id.video_lock_op:
                toggleLock();
                return;

            case R.id.main_layout:
                if (controlsEnabled && !casting) {
                    togglePanel();
                }
                return;

            case R.id.mv_btnplay:
                if (casting) {
                    castController.play();
                } else {
                    togglePlayback();
                }
                break;
            case R.id.mv_btnnext:
                if (presenter != null) {
                    presenter.previous();
                }
                break;
            case R.id.mv_btnreturn:
                if (presenter != null) {
                    presenter.pausePlayback();
                }
                break;
            case R.id.mv_cast_screen:
                startCastScreen();
                break;
            case R.id.mv_btn_playmode:
                togglePlayModePanel();
                break;
            case R.id.buy_vip_tv:
                break;
            case R.id.iv_share:
                shareCurrent();
                break;
            case R.id.iv_to_audio:
                // Switches the hosting PlayActivity to audio mode at the current playlist index.
                // The seek bar progress is passed on the 0..1000 scale.
                PlayActivity playActivity = (PlayActivity) activity;
                playActivity.switchMode(true, PlayerProvider.getPlayer().getCurIndex(),
                        seekBar.getProgress());
                break;
            case R.id.v_download:
                if (playlistAdapter != null && playlistAdapter.getItems() != null && playlistAdapter.getItems().size() > 0) {
                    CommonBean book = PlayerProvider.getPlayer().getCurBook();
                    if (book != null) {
                        // Download is allowed only when BitUtils.isEven(book.banlist) holds.
                        // Otherwise a toast is shown and no dialog opens.
                        if (!BitUtils.isEven(book.banlist)) {
                            ToastUtils.showShort(activity.getResources().getString(R.string.ban_down));
                            return;
                        }
                        new DownloadVideoDialog(activity, playlistAdapter.getItems(), book).show();
                    }
                }
                break;
            case R.id.btn_retryplay: // 异常结束时的重试
                // Retry hides the auto-advance tip, stops its countdown and turns auto-advance
                // off, so the error page no longer moves to another item. Then the player is
                // reset.
                nextTipsText.setVisibility(View.INVISIBLE);
                autoPlayNext = false;
                if (nextCountdown != null) {
                    nextCountdown.stop();
                }

                resetHideCountdown();
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        MessageManager.getInstance().removeListener(MessageID.OBSERVER_PLAY, playerStateListener);
        if (nextCountdown != null) {
            nextCountdown.stop();
        }

        if (hideCountdown != null) {
            hideCountdown.stop();
        }
        presenter = null;

        if (castController != null) {
            castController.onDestroy();
            castController = null;
        }
        DLNAManager.getInstance().release();
        if (animator != null) {
            animator.cancel();
        }
    }

    private void updatePanelLayout() {
        // Measures the placeholder view. If it has no size yet, it returns before panelStartX is
        // set, so the next toggle waits for layout again.
        calSizeView = rootView.findViewById(R.id.layout_for_cal_size);

        // Calculate window offsets and controls size
        int[] position = new int[2];
        calSizeView.getLocationInWindow(position);
        int wid = calSizeView.getWidth();
        int hid = calSizeView.getHeight();
        if (wid == 0 || hid == 0) {
            return;
        }

        AppEnvironment.isFullScreen(activity);
        // Screen width is read from AppEnvironment.FULL_HEIGHT and screen height from FULL_WIDTH.
        int screenWid = AppEnvironment.FULL_HEIGHT;
        int screenHid = AppEnvironment.FULL_WIDTH;

        // Scale that fits the video into the placeholder. Example: a 960x540 placeholder on a
        // 1920x1080 screen gives min(0.5, 0.5) = 0.5.
        screenScale = Math.min(wid * 1.0 / screenWid, hid * 1.0 / screenHid);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
        int topMargin = params.topMargin;
        int leftMargin = params.leftMargin;
        // Splits the leftover space evenly to centre the controls. Example: side margins 0, wid
        // 1000, screen 1920, scale 0.5 gives (1000 - 960) / 2 = 20 px on each side.
        int hMargin = (int) ((params.leftMargin + params.rightMargin + wid - screenWid * screenScale) / 2);
        int vMargin = (int) ((params.topMargin + params.bottomMargin + hid - screenHid * screenScale) / 2);
        params.setMargins(hMargin, vMargin, hMargin, vMargin);
        controlLayout.setLayoutParams(params);
        // The start offset is the placeholder's window position shifted by the margin change. The
        // delta is what remains, so start + delta equals screen * (1 - scale).
        panelStartX = position[0] + (hMargin - leftMargin);
        panelStartY = position[1] + vMargin - topMargin;
        panelDeltaX = (int) (screenWid * (1 - screenScale)) - panelStartX;
        panelDeltaY = (int) (screenHid * (1 - screenScale)) - panelStartY;

        pendingOffset = 0;
        // Because start + delta = screen * (1 - scale), each calcScale comes back to about
        // screenScale. Example: 1 - 960 / 1920 = 0.5.
        float calcScalex = 1.0f - (panelStartX + panelDeltaX) / (float) screenWid;
        float calcScaley = 1.0f - (panelStartY + panelDeltaY) / (float) screenHid;
        endScale = Math.min(calcScalex, calcScaley);
        float pvtdx = panelStartX - (screenWid - endScale * screenWid) / 2;
        float pvtdy = panelStartY - (screenHid - endScale * screenHid) / 2;
        pivotX = pvtdx;
        pivotY = pvtdy;
    }

    private void togglePlayback() {
        // The icon is set from the state before the toggle. Pausing also restarts the hide
        // countdown so the panel stays visible while paused.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                playButton.setStatusImage("mv_play");
                resetHideCountdown();
            } else {
                playButton.setStatusImage("mv_pause");
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        }
    }

    private void shareCurrent() {
        CommonBean curBean = PlayerProvider.getPlayer().getCurBean();
        CommonBean curCol = PlayerProvider.getPlayer().getCurBook();
        UmengHelper.share(activity, curBean, curCol, curCol == null ? "unknown" : curCol.mFrPath, 2);
    }

    protected void commitSeek() {
        // Only a horizontal seek gesture commits. The target is the getBufferPercentage() value
        // plus seekDeltaSeconds * 1000. Example: a 300 px drag right gives delta 30, which adds
        // 30000.
        if (mediaPlayer != null && gestureState == GESTURE_SEEK) {
            mediaPlayer.seekTo(mediaPlayer.getBufferPercentage() + seekDeltaSeconds * 1000);
        }
    }

    private void togglePanelAnimated() {
        // The presenter starts its own panel animation first. The first flag true means animate;
        // the second means the panel is about to be shown.
        presenter.animatePanel(true, panelState == 0, endScale, calSizeView);

        // When the player cannot pause, or below API 11, the geometry jumps straight to its end
        // state and no animation runs.
        if (!mediaPlayer.canPause() || Build.VERSION.SDK_INT < 11) {
            if (panelState == 1) {
                setControlsVisible(false);
                applyProgress(0);
                panelState = 0;
            } else {
                setControlsVisible(true);
                applyProgress(1.0);
                panelState = 1;
                startHideCountdown();
            }
        } else { // Work out with animation
            if (panelState == 1) {
                setControlsVisible(false);
                // Hiding: controls disappear first, then progress runs from 100 down to 1 over 400
                // ms.
                startPanelAnimation(100, 1, 400, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        panelState = 0;
                    }
                });
            } else {
                // Showing: controls and the playlist scroll position are applied only when the
                // animation ends, and then the auto-hide countdown starts.
                startPanelAnimation(1, 100, 400, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setControlsVisible(true);
                        playlistView.setSelection(PlayerProvider.getPlayer().getCurIndex());
                        panelState = 1;
                        startHideCountdown();
                    }

                });
            }
            // Set after the animator starts, so togglePanel rejects new requests until
            // onAnimationEnd stores 0 or 1.
            panelState = 2;
        }
    }

    private int getDuration() {
        // The duration is re-read from the player only while the cache holds no positive value.
        // resetState sets it to 0 for each new item.
        if (this.duration <= 0 && mediaPlayer != null) {
            this.duration = mediaPlayer.getDuration();
        }

        return this.duration;
    }

    private void initViews() {
        // The gesture detector must exist before touchListener can receive events from
        // controlLayout.
        gestureDetector = new GestureDetector(activity, new GestureListener(), null);
        this.rootView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.view_video_plugin, null);
        rootView.setOnClickListener(this);
        ViewHolder holder = new ViewHolder(rootView);

        controlLayout = (RelativeLayout) holder.getView(R.id.mv_control_layout);
        controlLayout.setOnTouchListener(touchListener);

        loadingView = (VideoSplashAdView) holder.getView(R.id.layout_loading);
        endPageView = holder.getView(R.id.layout_endpage);
        holder.getView(R.id.btn_retryplay).setOnClickListener(this);

        titleText = (TextView) holder.getView(R.id.mv_title);
        holder.getView(R.id.mv_btnreturn).setOnClickListener(this);

        titleLayout = holder.getView(R.id.mv_title_layout);
        lockButton = (ImageView) holder.getView(R.id.video_lock_op);
        lockButton.setOnClickListener(this);
        playButton = (DuoImageView) holder.getView(R.id.mv_btnplay);
        playButton.setOnClickListener(this);
        nextButton = (DuoImageView) holder.getView(R.id.mv_btnnext);
        nextButton.setOnClickListener(this);
        timeText = (TextView) holder.getView(R.id.mv_time);
        seekBar = (SeekBar) holder.getView(R.id.mv_progress);
        seekBar.setOnSeekBarChangeListener(progressListener);
        playModeButton = (DuoImageView) holder.getView(R.id.mv_btn_playmode);
        playModeButton.setOnClickListener(this);
        downloadButton = holder.getView(R.id.v_download);
        downloadButton.setOnClickListener(this);

        adCountText = (TextView) holder.getView(R.id.tv_ad_count);
        touchHintLayout = (LinearLayout) holder.getView(R.id.mv_touch_hintlayout);
        touchIcon = (ImageView) holder.getView(R.id.mv_touch_icon);
        touchText = (TextView) holder.getView(R.id.mv_touch_text);
        touchVolume = (ProgressBar) holder.getView(R.id.mv_touch_vol);
        volumeSlider = (VerticalSeekBar) holder.getView(R.id.mv_volumnslide);
        volumeSlider.setOnSeekBarChangeListener(volumeListener);
        bufferingText = (TextView) holder.getView(R.id.tv_bufferring_tips);

        // The ad durations are read once here. toggleAd uses them later when it shows the loading
        // view.
        shortAdDuration = AppConfig.VSPLASH_AD_CONF.getShortAdDuration();
        longAdDuration = AppConfig.VSPLASH_AD_CONF.getLongAdDuration();

        nextTipsText = (TextView) holder.getView(R.id.play_next_tips);
        nextTipsText.setVisibility(View.INVISIBLE);

        castButton = (ImageView) holder.getView(R.id.mv_cast_screen);
        // Casting needs API 15. Below that the button is removed, although its click listener is
        // still set.
        if (Build.VERSION.SDK_INT < 15) {
            castButton.setVisibility(View.GONE);
        }

        castButton.setOnClickListener(this);
        castStub = (ViewStub) holder.getView(R.id.view_cast_screen_controller);

        // playlistView is assigned inside setupPlaylist. setControlsVisible, setPlaylist and
        // refreshPlaylist depend on it.
        setupPlaylist(holder);

        ImageView shareButton = (ImageView) holder.getView(R.id.iv_share);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(AppConfig.IS_SHARE_OPEN ? View.VISIBLE : View.GONE);


        toAudioButton = (ImageView) holder.getView(R.id.iv_to_audio);
        toAudioButton.setOnClickListener(this);

        loadingView.setListener(adListener);

        infoLayout = holder.getView(R.id.mv_info_layout);
        recLayout = (LinearLayout) holder.getView(R.id.rec_layout);
        updatePlayModeIcon();
        setViewMode(VIEW_PREPARE);
    }

    private void resetState() {
        // Called on PREPAREING so the next item starts with blank title, bar and time, with
        // logging and auto-advance re-enabled, and with controls disabled until PLAYING.
        duration = 0;

        titleText.setText("");
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        timeText.setText("00:00/00:00");

        playLogSent = false;
        autoPlayNext = true;
        playStarted = false;
        controlsEnabled = false;

        resetHideCountdown();
    }

    private void adjustControlMargins() {
        // Sets 10 dp side and bottom margins with top 0. updatePanelLayout reads these as its
        // base, so onResume calls this before measuring again.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
        final int margins = DensityUtil.dpToPx(10.0f);
        params.setMargins(margins, 0, margins, margins);
        controlLayout.setLayoutParams(params);
    }

    private void startCastScreen() {
        // Casting is offered only in full screen. This object is registered to receive
        // onDeviceSelected.
        if (presenter != null && presenter.isFullScreen()) {
            DLNAManager.getInstance().open(activity);
            DLNAManager.getInstance().setDeviceListener(this);
        } else {
            ToastUtils.showShort(activity.getString(R.string.this_video_not_support_cast_screen));
        }
    }

    private void togglePlayModePanel() {
        showPlayModePanel(playModeController == null || !playModeController.isVisible());
    }

    protected void adjustVolume(int delta) {
        // A positive delta (finger moving down) lowers the level. Example: level 50 and delta 3
        // give 47, clamped to 0..slider max and then converted from percent to device volume.
        if (volumeSlider == null) {
            return;
        }

        volumeLevel -= delta;
        if (volumeLevel < 0) {
            volumeLevel = 0;
        } else if (volumeLevel > volumeSlider.getMax()) {
            volumeLevel = volumeSlider.getMax();
        }

        volumeSlider.setProgressAndThumb(volumeLevel);

        final int v = volumeLevel * ServiceProvider.getPlayCtrl(activity).getMaxVolume() / 100;
        ServiceProvider.getPlayCtrl(activity).setVolume(v);
    }

    protected String formatTime(int delta) {
        // Clamps current + delta seconds to 0..total, then formats both as mm:ss. Example: current
        // 65000 ms, delta 10 gives 75000 ms, which shows as "01:15".
        int current, total;
        current = currentPosition;
        total = getDuration();

        int pos = delta * 1000 + current;
        if (pos > total) {
            pos = total;
        } else if (pos < 0) {
            pos = 0;
        }

        int csec = (pos / 1000) % 60;
        int cmin = (pos / 60000);

        int tsec = (total / 1000) % 60;
        int tmin = (total / 60000);

        return String.format(Locale.getDefault(), "%02d:%02d | %02d:%02d", cmin, csec, tmin, tsec);
    }

    public void startHideCountdown() {
        // The timer is created once and reused. A tick stops it when the panel is not shown, while
        // casting or when not PLAYING; a tick whose count reaches 25 stops it and hides the panel.
        if (hideCountdown == null) {
            hideCountdown = new CountdownTimer(new CountdownTimer.CountdownTimerListener() {
                @Override
                public void onTick(CountdownTimer source) {
                    if (panelState != 1 || casting || playState != PlayState.PLAYING) {
                        source.stop();
                    }
                    if (source.getCount() >= 25) {
                        source.stop();
                        hidePanelIfShown();
                    }
                }
            });
        }

        // Starting again while it runs is skipped, so repeated calls do not reset the count. Use
        // resetHideCountdown to restart it.
        if (!hideCountdown.isRunning()) {
            hideCountdown.start(250, 25);
        }
    }

    private void markRecSelected(int rid) {
        // recBeans and recImages are filled together, so index i in one matches index i in the
        // other. Only the entry with the same rid gets the star; all others are cleared.
        currentRid = rid;
        for (int i = 0; i < recBeans.size(); i++) {
            if (recBeans.get(i).mRid == rid) {
                recImages.get(i).setImageResource(R.drawable.bg_star_selected);
            } else {
                recImages.get(i).setImageResource(0);
            }
        }
    }

    private void resetHideCountdown() {
        // Restarts the count from zero. Before startHideCountdown has created the timer, this does
        // nothing.
        if (hideCountdown != null) {
            if (hideCountdown.isRunning()) {
                hideCountdown.stop();
            }

            hideCountdown.start(250, 25);
        }
    }

    public void updatePlayModeIcon() {
        String icon;
        // Uses a size-specific icon only when SleepController reports isFinished with 2, 5 or 10
        // minutes. Example: 5 gives icon_video_stop_5_big. Other minutes fall back to the
        // play-mode icons.
        if (SleepController.getPlayInstance().isFinished()) {
            int minutes = SleepController.getPlayInstance().getMinutes();
            switch (minutes) {
                case 2:
                    icon = "icon_video_stop_2_big";
                    break;
                case 5:
                    icon = "icon_video_stop_5_big";
                    break;
                case 10:
                    icon = "icon_video_stop_10_big";
                    break;
                default:
                    icon = PlayerProvider.getPlayer().getPlayMode() == PlayMode.CIRCLE
                            ? "icon_video_play_mode_default"
                            : "icon_video_play_mode_single_big";
                    break;
            }
        } else {
            icon = "icon_video_play_mode_default";
        }

        playModeButton.setStatusImage(icon);
    }

    private void showPlayModePanel(boolean show) {
        // A hide request before the play-mode panel exists does nothing. Showing it restarts the
        // auto-hide count; hiding it makes sure the count is running.
        if (show || playModeController != null) {
            if (show) {
                resetHideCountdown();
            } else {
                startHideCountdown();
            }

            if (playModeController == null) {
                // The ViewStub is inflated only once. Later calls reuse playModeController.
                ViewStub stub = (ViewStub) rootView.findViewById(R.id.playmode_wind);
                stub.inflate();
                RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.playmode_layout);
                playModeController = new PlayModeController(layout);
            }
            playModeController.setVisible(show);
        }
    }

    @Override
    public void setPageIndex(int duration) {
        if (getDuration() != duration) {
            this.duration = duration;
        }
    }

    @Override
    public void onResume() {
        adjustControlMargins();
        awaitLayout(false);
        if (isPanelShown()) {
            togglePanel();
        }
    }

    @Override
    public boolean isShowing() {
        return locked;
    }

    @Override
    public void hide() {
        if (this.viewMode == VIEW_PREPARE) {
            if (loadingView != null) {
                loadingView.resumeCountdown();
            }
        }
    }

    public void toggleLock() {
        // Locking hides the panel. Unlocking makes the lock button invisible (keeping its space)
        // until the panel is shown again.
        locked = !locked;
        if (locked) {
            lockButton.setImageResource(R.drawable.video_lock);
            hidePanelIfShown();
            ToastUtils.showShort("屏幕已锁定");
        } else {
            lockButton.setImageResource(R.drawable.video_unlock);
            hideView(lockButton);
            ToastUtils.showShort("屏幕已解锁");
        }
    }

    private void hidePanelIfShown() {
        if (panelState == 1) {
            this.togglePanel();
        }
    }

    private void showPanelIfHidden() {
        if (panelState == 0) {
            this.togglePanel();
        }
    }

    // 切换当前UI的视图布局; mode 6 shows the error page
    private void setViewMode(int mode) {
        // Shared widgets are reset before the per-mode switch: the ad count is hidden and the
        // loading/ad view is shown only in PREPARE.
        adCountText.setVisibility(View.GONE);
        toggleAd(mode == VIEW_PREPARE, false);

        endPageView.setVisibility(mode == 6 ? View.VISIBLE : View.GONE);
        // Leaving the error page cancels any auto-advance in progress.
        if (mode != 6 && nextCountdown != null) {
            nextCountdown.stop();
        }

        bufferingText.setVisibility(mode == VIEW_BUFFERING ? View.VISIBLE : View.GONE);

        switch (mode) {
            case VIEW_NONE:
                break;
            case VIEW_PREPARE:
            default:
                break;

            case VIEW_PLAYING:
                // A new playback clears the pending-seek flag, so showError updates the bar again.
                seekAccepted = false;
                break;

            case 6:
                // The countdown starts only when mode 6 is first entered with auto-advance on.
                // Example: ten ticks count 10 down to 0, and the eleventh tick calls
                // presenter.previous() and stops.
                if (autoPlayNext && viewMode != 6) {
                    nextCountdownSeconds = AUTO_NEXT_SECONDS;
                    nextTipsText.setVisibility(View.VISIBLE);
                    nextTipsText.setText(nextCountdownSeconds + "秒后自动播放下一首");

                    nextCountdown = new CountdownTimer(new CountdownTimer.CountdownTimerListener() {
                        @Override
                        public void onTick(CountdownTimer source) {
                            if (nextCountdownSeconds <= 0) {
                                if (presenter != null) {
                                    presenter.previous();
                                }
                                source.stop();
                            } else {
                                nextCountdownSeconds--;
                                nextTipsText.setText(nextCountdownSeconds + "秒后自动播放下一首");
                            }
                        }
                    });

                    nextCountdown.start(1000);
                } else {
                    nextTipsText.setVisibility(View.INVISIBLE);
                }
                break;

        }

        viewMode = mode;
    }

    private void toggleAd(boolean visible, boolean hideParts) {
        // With a current bean, the ad length is short for mDownload == 1 and long otherwise. It is
        // 0 when the splash-ad config is off. Without a bean, an empty view is shown with
        // hideParts forced true.
        if (visible) {
            CommonBean bean = PlayerProvider.getPlayer().getCurBean();
            if (bean != null) {
                String note = copyrightTextFor(bean.mResType);
                if (AppConfig.VSPLASH_AD_CONF.isVSplashEnable()) {
                    int d = (bean.mDownload == 1 ? shortAdDuration : longAdDuration);
                    loadingView.showAd(bean.mName, bean.mRid, d, hideParts, note, bean);
                } else {
                    loadingView.showAd(bean.mName, bean.mRid, 0, hideParts, note, bean);
                }
            } else {
                loadingView.showAd("", 0, 0, true, null, null);
            }
        } else {
            loadingView.hideAd();
        }

    }

    private String copyrightTextFor(SourceType sourceType) {
        // Returns a notice only for one source type. Every other type gets null, so no notice is
        // shown.
        switch (sourceType) {
            case Iqiyi:
                return "该视频内容来源于爱奇艺，如果涉及版权问题，请与我们联系";

            default:
                return null;
        }
    }

    @Override
    public void refresh() {
        // Clears the pending-seek flag and the buffering hint without changing viewMode.
        seekAccepted = false;
        bufferingText.setVisibility(View.GONE);
    }

    @Override
    public void dismissLoading() {
        // Pauses the loading countdown in prepare mode and stops any auto-advance countdown.
        if (viewMode == VIEW_PREPARE) {
            if (loadingView != null) {
                loadingView.pauseCountdown();
            }
        }

        if (nextCountdown != null) {
            nextCountdown.stop();
        }
    }

    @Override
    public void setLoading(boolean p1) {
        // Ends casting and clears the DLNA selection. When asked, it has the presenter restart at
        // the current playlist index, then releases the local player.
        casting = false;
        if (castController != null) {
            castController.stopCasting();
        }
        DLNAManager.getInstance().clearSelection();

        if (this.presenter != null && p1) {
            this.presenter.setPlayMode(DefaultPlayer.getInstance().getPlaylist().getCurIndex());
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void setVolume(int seconds) {
        AppLog.warn("lxpmoon", "onAdCount::" + seconds);
        if (seconds >= 0) {
            String secondsStr = String.valueOf(seconds);
            int length = secondsStr.length();
            String desc = secondsStr + " 秒";
            adCountText.setText(desc);
            adCountText.setVisibility(View.VISIBLE);
        }
    }

    private void hideView(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    private void showView(View view) {
        // Below API 11 the view simply appears. From API 11 it fades in from alpha 0 over 500 ms.
        view.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 11) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            anim.setDuration(500L);
            anim.start();
        }
    }

    @Override
    public void setPlaylist(DuoList<CommonBean> list) {
        if (playlistView.getAdapter() == null) {
            playlistAdapter = new PlaylistAdapter(activity);
            playlistView.setAdapter(playlistAdapter);
        }

        playlistAdapter.addAllItems(list);
        playlistView.setHasMore(list.HasMore());
        PlayerProvider.getPlayer().appendToPlaylist(list);
    }

    @Override
    public void showBook(CommonBean book, DuoList<CommonBean> list, int idx) {
        if (playlistView.getAdapter() == null) {
            playlistAdapter = new PlaylistAdapter(activity);
            playlistView.setAdapter(playlistAdapter);
        }

        PlayerProvider.getPlayer().playCollection(book, list, idx);
        updateDownloadVisibility(book);
        playlistAdapter.setItems(DefaultPlayer.getInstance().getPlaylist());
        playlistView.setHasMore(list.HasMore());
    }

    private void updateDownloadVisibility(CommonBean col) {
        // The download button is visible only for a non-null collection whose mResType equals the
        // SourceType checked here.
        if (col == null || col.mResType != SourceType.Melnodex) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(String plname) {
        titleText.setText(plname);
    }

    @Override
    public void setCallback(Callback<Object> callback) {
        // A null callback is ignored. Otherwise the loading view stores it to run after the ad.
        if (callback == null) {
            return;
        }
        if (loadingView != null) {
            loadingView.setAfterAdCallback(callback);
        }
    }

    @Override
    public void setProgress(int percent) {
        seekBar.setSecondaryProgress(percent * 10);
    }

    @Override
    public void setPlayState(PlayState playState) {
        AppLog.warn("lxpmoon", "PlayState::" + playState.toString());
        // Each state updates the view. this.playState is stored only at the end, so BUFFERING
        // compares against the previous state.
        switch (playState) {
            case PAUSED:
                playButton.setStatusImage("mv_play");
                break;

            case PLAYING:
            case ADSHOW:
                // Only a real PLAYING marks playback as started, starts auto-hide (unless casting)
                // and saves the index in history. ADSHOW only enables the controls.
                if (playState == PlayState.PLAYING) {
                    playStarted = true;
                    if (!casting) {
                        startHideCountdown();
                    }
                    HistoryDataMgr.Ins.updateIndex(PlayerProvider.getPlayer().getCurIndex());
                }

                controlsEnabled = true;
                setViewMode(VIEW_PLAYING);
                playButton.setStatusImage("mv_pause");
                seekAccepted = false;
                seekEnabled = true;
                break;
            case PREPAREING:
                resetState();
                refreshPlaylist();
                setViewMode(VIEW_PREPARE);
                break;

            case BUFFERING:
                // Buffering is shown only after playback has started, and not right after
                // PREPAREING or PREPARED. Initial buffering stays on the loading view.
                if (playStarted && this.playState != PlayState.PREPAREING && this.playState != PlayState
                        .PREPARED) {
                    setViewMode(VIEW_BUFFERING);
                }
                break;

            case ERROR:
                setViewMode(6);
                break;

            case COMPLETED:
                // When the sleep timer has just expired, playback pauses and the default play-mode
                // button is checked instead of moving to the next item.
                if (SleepController.getPlayInstance().isExpiredNow()) {
                    if (playModeController != null) {
                        playModeController.checkDefaultButton();
                    }

                    if (presenter != null) {
                        presenter.pausePlayback();
                    }
                } else {
                    setViewMode(VIEW_COMPLETED);
                    if (presenter != null) {
                        presenter.next();
                    }
                }

                playStarted = false;
                controlsEnabled = false;
                break;

            default:
                break;
        }

        this.playState = playState;
    }

    @Override
    public void setAutoPlay(boolean play) {
        if (mediaPlayer != null) {
            // Toggles only when the current state differs from the one requested.
            if (mediaPlayer.isPlaying() && !play || !mediaPlayer.isPlaying() && play) {
                togglePlayback();
            }
        }
    }

    // 在全屏模式下更新当前播放的视频的相关信息
    public void refreshPlaylist() {
        // Does nothing without a current bean. Otherwise it sets the title, marks the current
        // index in the adapter and scrolls the list to it.
        final CommonBean mediaTrack = PlayerProvider.getPlayer().getCurBean();
        if (mediaTrack == null) {
            return;
        }

        titleText.setText(mediaTrack.mName);
        if (playlistView.getAdapter() == null) {
            playlistAdapter = new PlaylistAdapter(activity);
            playlistView.setAdapter(playlistAdapter);
        }

        playlistAdapter.updateSelection(playlistView, DefaultPlayer.getInstance().getCurIndex());
        playlistView.setSelection(DefaultPlayer.getInstance().getCurIndex());
        if (castButton != null) {
            if (Build.VERSION.SDK_INT >= 15) {
            }
        }

    }

    @Override
    public boolean tryPlay(int errorCode, int extra, SourceType type) {
        // For the one source combination that isMelnodexFromYouku checks, playback resumes through
        // the presenter. Otherwise the error page is shown. It returns true in every case.
        if (isMelnodexFromYouku(type)) {
            presenter.resumePlayback();
        } else {
            setViewMode(6);
        }

        return true;
    }

    public boolean isMelnodexFromYouku(SourceType fromSource) {
        // True only when a current bean exists and both its mResType and fromSource equal the two
        // SourceType values compared here.
        CommonBean bean = PlayerProvider.getPlayer().getCurBean();
        if (bean == null) {
            return false;
        }

        return bean.mResType == SourceType.Melnodex && fromSource == SourceType.Youku;
    }

    private void setControlsVisible(boolean controlsVisible) {
        // The title bar, the control layout and the playlist fade in or out together. The
        // play-mode popup is always closed.
        final View[] views = {titleLayout, controlLayout, playlistView};
        for (View view : views) {
            if (controlsVisible) {
                showView(view);
            } else {
                hideView(view);
            }
        }

        showPlayModePanel(false);
        // The lock button is shown while locked or while controls are visible, but never while
        // casting.
        if (locked || controlsVisible) {
            if (!casting) {
                lockButton.setVisibility(View.VISIBLE);
            } else {
                lockButton.setVisibility(View.GONE);
            }
        } else {
            lockButton.setVisibility(View.GONE);
        }

        if (controlsVisible) {
            loadingView.hideTitleLayout();
        } else {
            loadingView.showTitleLayout();
        }
    }

    @Override
    public void showPanel() {
        if (panelStartX == 0) {
            return;
        }

        if (panelState == 0) {
            applyProgress(0);
        } else if (panelState == 1) {
            applyProgress(1);
        }
    }

    @SuppressLint("NewApi")
    private void startPanelAnimation(final int start, final int end, final int duration,
                                     final AnimatorListenerAdapter listener) {
        animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);

        // Frame progress is value / max(start, end). Example: hiding runs 100 to 1, so progress
        // goes from 1.0 to 0.01, and the last frame reaches the ≤ 0.01 normal-state branch.
        final int top = Math.max(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curval = (Integer) animation.getAnimatedValue();
                // Frames whose value equals the start value are flagged as initial, so
                // applyProgress does not call animatePanel for that frame.
                applyProgress(curval * 1d / top, curval == start);
            }

        });
        animator.addListener(listener);
        animator.start();
    }

    @Override
    public void onDeviceSelected(DlnaDevice dev) {
        // Casting runs only in full screen. The panel is shown for the cast controls, or if
        // already shown its lock button is removed.
        if (presenter != null && presenter.isFullScreen()) {
            casting = true;

            if (isPanelShown()) {
                lockButton.setVisibility(View.GONE);
            } else {
                showPanelIfHidden();
            }

            // show cast controller to play video
            int position = this.mediaPlayer.getBufferPercentage();
            this.mediaPlayer.stop();
            selectItem(position);
        } else {
            ToastUtils.showShort(activity.getString(R.string.this_video_not_support_cast_screen));
        }
    }

    @Override
    public void selectItem(int position) {
        // The ViewStub is inflated only on the first call. Later casts reuse the same controller.
        if (this.castController == null) {
            View view = castStub.inflate();
            this.castController = new CastScreenController(activity, this, view);
        }
        castController.startCastingAt(position);
        if (mediaPlayer != null) {
            mediaPlayer.prepare();
        }

        // Auto-hide stops so the cast controls stay visible.
        if (hideCountdown != null) {
            hideCountdown.stop();
        }
    }

    private void setupPlaylist(ViewHolder holder) {
        try {
            playlistView = (PullAndLoadListView) holder.getView(R.id.mv_playlist);
            // Clicking a row marks it selected and sends its position to presenter.setPlayMode.
            playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.setSelected(true);
                    if (presenter != null) {
                        presenter.setPlayMode(position);
                    }
                }
            });
            playlistView.setOnExtScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any scroll that is not idle restarts auto-hide, so the panel stays open
                    // while the user browses the list.
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        resetHideCountdown();
                    }
                }
            });
            playlistView.setRefreshable(false);
            // Reaching the end of the list calls presenter.toggleFullScreen.
            playlistView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    presenter.toggleFullScreen();
                }
            });
        } catch (Exception e) {
        }
    }

    // Measures the panel once the control layout has been laid out
    private void awaitLayout(final boolean toggle) {
        controlLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before measuring, so each awaitLayout call measures
                // once.
                controlLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updatePanelLayout();
                if (toggle) {
                    togglePanelAnimated();
                }
            }
        });
    }

    public boolean isPanelShown() {
        return (panelState == 1);
    }

    private void applyProgress(final double progress) {
        applyProgress(progress, false);
    }

    private void applyProgress(final double progress, final boolean isInitialState) {
        // Needs a player, its video view and a presenter. If any is missing, no layout changes.
        if (mediaPlayer == null) {
            return;
        }

        final View video = mediaPlayer.getVideoView();
        if (video == null) {
            return;
        }

        final PlayerPresenter ctrl = this.presenter;
        if (ctrl == null) { // The activity might be finished in background
            return;
        }

        if (!isInitialState) {
            // The presenter is notified only at the two end points: exactly 1.0 (shown) and ≤ 0.01
            // (normal).
            if (progress == 1.0) { // Set full screen
                ctrl.animatePanel(false, true, endScale, calSizeView);
            } else if (progress <= 0.01) { // Set normal state
                ctrl.animatePanel(false, false, endScale, calSizeView);
            }
        }

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        final int w = mediaPlayer.getAudioSessionId(), h = mediaPlayer.getCurrentPosition2();
        // The w and h terms shrink from their full value at progress 0 to value * screenScale at
        // progress 1. Example: progress 0.5 with scale 0.5 gives h * 0.75.
        final double left = h * (1 - progress + progress * screenScale);
        final double top = w * (1 - progress + progress * screenScale);

        // The start and delta offsets grow linearly with progress and reach the full measured
        // values at 1.
        double calX = panelStartX * progress;
        double calY = panelStartY * progress;
        double dwX = panelDeltaX * progress;
        double dwY = panelDeltaY * progress;

        params.setMargins((int) (left + calX), (int) (top + calY), (int) (left + dwX),
                (int) (top + dwY));
        video.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The info layout gets the same offsets as the video view, without the w/h term.
        params.setMargins((int) (panelStartX * progress), (int) (panelStartY * progress),
                (int) (panelDeltaX * progress), (int) (panelDeltaY * progress));
        infoLayout.setLayoutParams(params);
    }

    /**
     * Turns scrolls on the control layout into seek or volume gestures. Nothing happens before
     * playback starts or while the panel is shown.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            if (!playStarted || panelState == 1) {
                return true;
            }

            // Each new touch starts in IDLE, so the first scroll picks the axis again.
            gestureState = GESTURE_IDLE;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!playStarted || panelState == 1) {
                return true;
            }

            // While locked outside prepare mode, scrolls are consumed without effect.
            if (isShowing() && viewMode != VIEW_PREPARE) {
                gestureState = GESTURE_IDLE;
                return true;
            }

            if (gestureState == GESTURE_IDLE) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) { // swipe horizontally
                    if (seekEnabled) {
                        touchStartX = e2.getX();
                        gestureState = GESTURE_SEEK;
                    }
                } else { // like volume adjusting
                    touchStartY = e2.getY();

                    // Guards against division by zero and turns device volume into a percentage.
                    // Example: volume 6 of 15 gives 40.
                    if (ServiceProvider.getPlayCtrl(activity).getMaxVolume() != 0) {
                        volumeLevel = ServiceProvider.getPlayCtrl(activity).getVolume() * 100
                                / ServiceProvider.getPlayCtrl(activity).getMaxVolume();
                    }

                    gestureState = GESTURE_VOLUME;
                }
            } else if (gestureState == GESTURE_SEEK) { // keep seeking
                // Measured from where the seek gesture began, at 10 px per second. Example: 250 px
                // to the right gives +25; a drag to the left gives a negative value.
                seekDeltaSeconds = (int) ((e2.getX() - touchStartX) / 10.0f);
            } else if (gestureState == GESTURE_VOLUME) { // like volume adjusting
                // A 4 px dead zone. Each further 4 px is one percent step, and touchStartY moves
                // on so each step is counted once. Example: 12 px down gives adjustVolume(3).
                if (Math.abs(e2.getY() - touchStartY) < 4.0f) {
                    return true;
                }

                adjustVolume((int) ((e2.getY() - touchStartY) / 4.0f));
                touchStartY = e2.getY();
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Same rule as a click on the root view: toggle only when controls are enabled and not
            // casting.
            if (controlsEnabled && !casting) {
                togglePanel();
            }

            return true;
        }
    }

    private class PlaylistAdapter extends DuoListAdapter<CommonBean> {
        /**
         * Row drawn with the selected background. -1 means no row is selected.
         */
        private int selectedPosition = -1;

        public PlaylistAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlaylistViewHolder mViewHolder = null;
            // Rows are recycled through a view holder stored in the view tag.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.video_item_gallery_image, parent, false);
                mViewHolder = new PlaylistViewHolder();
                mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.video_image_item);
                mViewHolder.titleText = (TextView) convertView.findViewById(R.id.video_text_item);
                mViewHolder.vipMark = (ImageView) convertView.findViewById(R.id.item_vip_mark);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (PlaylistViewHolder) convertView.getTag();
            }

            if (selectedPosition == position) {
                convertView.setBackgroundResource(R.drawable.bg_video_playlist_selected_item);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_video_playlist_item);
            }

            CommonBean item = (CommonBean) getItem(position);
            mViewHolder.titleText.setText(item.mName);

            ImageLoaderManager.getInstance().load4(mViewHolder.imageView, item.mImgUrl);
            mViewHolder.vipMark.setVisibility(item.isVip ? View.VISIBLE : View.GONE);
            return convertView;
        }

        /**
         * Update selection status of views in the list.
         *
         * @param view     list showing the items
         * @param position selected position
         */
        private void updateSelection(ListView view, int position) {
            if (position == selectedPosition) {
                return;
            }

            // Only the previously selected row and the new row are redrawn, not the whole list.
            int lastSelection = selectedPosition;
            selectedPosition = position;

            // Change selection status
            ViewUtils.refreshItem(view, this, lastSelection);
            ViewUtils.refreshItem(view, this, position);
        }

        private class PlaylistViewHolder {
            public TextView titleText;
            public ImageView imageView;
            public ImageView vipMark;
        }
    }

    @Override
    public void setPlaylistAt(DuoList<CommonBean> list, int selection) {
        // The recommendation row is built only for lists with at least two items.
        if (list == null || list.size() < 2) {
            return;
        }

        recLayout.setVisibility(View.VISIBLE);
        int outerSize = DensityUtil.dpToPx(55.0f);
        // Iterates from the end and inserts each view at index 0, so on-screen order matches list
        // order. recBeans and recImages are filled in reverse, but each index still refers to the
        // same item in both.
        for (int i = list.size() - 1; i >= 0; i--) {
            final CommonBean item = list.get(i);
            recBeans.add(item);

            RelativeLayout container = new RelativeLayout(this.activity);
            CircleImageView imageview = new CircleImageView(this.activity);
            ImageView localStar = new ImageView(this.activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            recImages.add(localStar);

            imageview.setPadding(15, 15, 15, 15);
            container.addView(imageview, params);
            container.addView(localStar, params);
            if (!StringUtils.isEmpty(item.mImgUrl)) {
                ImageLoaderManager.getInstance().display(imageview, UrlUtils.joinUrl(item.cdnhost, item.mImgUrl),
                        ImageLoaderManager.roundedOptions(R.drawable.default_star, 0));
            } else {
                imageview.setImageResource(R.drawable.default_album_rec);
            }

            // Each circle is 55 dp square with equal weight and a 25 px left gap.
            LinearLayout.LayoutParams folderParam = new LinearLayout.LayoutParams(outerSize, outerSize, 1.0f);
            folderParam.setMargins(25, 0, 0, 0);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the item that is already starred does nothing. Otherwise auto-hide
                    // restarts, the presenter switches chapter and the star moves.
                    if (item.mRid == currentRid) {
                        return;
                    }

                    resetHideCountdown();
                    presenter.selectChapter(item.mRid, false);
                    markRecSelected(item.mRid);
                }
            });
            recLayout.addView(container, 0, folderParam);
        }

        // selection is treated as a rid when marking the starting star.
        markRecSelected(selection);
    }
}
