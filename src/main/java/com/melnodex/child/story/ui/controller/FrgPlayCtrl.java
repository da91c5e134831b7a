/*
 * Mirrors player state into the playback views and turns taps and seek-bar drags into playback
 * commands. Player callbacks fill the duration, position and length fields: onSeek stores a
 * duration that onDurationChanged later uses to move the seek bar, and onPositionChanged stores a
 * total length that onBuffering uses for the secondary (buffered) progress. Between
 * onStartTrackingTouch and onStopTrackingTouch the seeking flag freezes progress updates, then the
 * drop point is sent as a seek broadcast. bindViews must run before the callbacks that touch views
 * without a null check, such as onItemChanged, updateBufferProgress and updatePlayMode. Clicks go
 * to MainPlayCtrl, the lyric view, the play-mode popup or the playlist dialog.
 */
package com.melnodex.child.story.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.child.story.lyric.DrawLyricView;
import com.melnodex.child.story.media.MediaPlayerContracts;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.util.ClickThrottle;
import com.melnodex.child.story.ui.util.PlayModePopup;
import com.melnodex.child.story.ui.view.popup.PlaylistDialog;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.DuoImageView;

/**
 * Controls the playback fragment: binds views, updates progress, mode and
 * play/pause state, and forwards user interactions to the media controller.
 */
public class FrgPlayCtrl implements MediaPlayerContracts.MediaStatusListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "FrgPlayCtrl";

    private Activity activity;

    private SeekBar seekBar;
    private DrawLyricView lyricView;
    private TextView titleView;
    private TextView timeView;
    private DuoImageView playPauseBtn;
    private DuoImageView playModeBtn;

    private CommonBean currentBean;
    /**
     * Track duration in milliseconds, shared by progress drawing, time text and seek conversion.
     */
    private long duration;
    private long position;
    /**
     * True only while the user's finger is on the seek bar; it blocks updatePlaybackProgress from
     * moving the thumb.
     */
    private boolean seeking;
    /**
     * The seek bar has 200 steps, so for a 600000 ms track each step is 3000 ms.
     */
    private final int maxProgress = 200;
    private boolean buffering = false;

    /**
     * Total and cached lengths as reported by the player; their ratio drives the secondary
     * progress, and onStopTrackingTouch compares them to decide the seek branch.
     */
    private long totalLength = 0;
    private long bufferedLength = 0;
    /**
     * Created lazily by getPlaylistDialog and reused after that.
     */
    private PlaylistDialog playlistDialog;

    public FrgPlayCtrl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Bind all playback controls, including the play button, next button,
     * lyric toggle, play-mode toggle and seek bar.
     */
    public void bindViews(View playView) {

        titleView = ViewUtils.findTextView(playView, R.id.item_title);
        timeView = ViewUtils.findTextView(playView, R.id.item_subtitle);

        seekBar = (SeekBar) playView.findViewById(R.id.player_seekbar);
        // The maximum is set before the listener is attached, so every progress value the listener
        // sees is on the 0 to 200 scale.
        seekBar.setMax(maxProgress);
        seekBar.setOnSeekBarChangeListener(this);

        playPauseBtn = (DuoImageView) playView.findViewById(R.id.play_pause_btn);
        if (playPauseBtn != null) {
            playPauseBtn.setOnClickListener(this);
        }
        bindImageButton(playView, R.id.play_next_btn);
        bindImageButton(playView, R.id.btn_show_lyric);
        bindImageButton(playView, R.id.btn_close_lyric);
        bindImageButton(playView, R.id.play_list);

        // Kept in a field because updatePlayMode swaps its icon later.
        playModeBtn = bindImageButton(playView, R.id.lyric_playmode);

        lyricView = (DrawLyricView) playView.findViewById(R.id.lyric_view);
    }

    /**
     * Attaches the click listener only when the view exists, but returns the lookup result either
     * way, so the caller may get null.
     */
    private DuoImageView bindImageButton(View view, int viewId) {
        DuoImageView button = (DuoImageView) view.findViewById(viewId);
        if (button != null) {
            button.setOnClickListener(this);
        }
        return button;
    }

    /**
     * Multiplies before dividing so the long math keeps precision, e.g. total 1000 and cached 250
     * give 200 * 250 / 1000 = 50. Equal lengths fill the bar, and a non-positive total or negative
     * cache clears it. Needs seekBar to be bound.
     */
    public void updateBufferProgress(long totalLen, long cachedLen) {
        totalLength = totalLen;
        bufferedLength = cachedLen;
        if (totalLength > 0 && bufferedLength >= 0) {
            if (totalLength == bufferedLength) {
                seekBar.setSecondaryProgress(maxProgress);
            } else {
                seekBar.setSecondaryProgress((int) (maxProgress * bufferedLength / totalLength));
            }

        } else {
            seekBar.setSecondaryProgress(0);
        }
    }

    @Override
    public void onProgressUpdate(boolean flag, int first, int second, int third) {
    }

    /**
     * The duration of a resource changed.
     */
    @Override
    public void onSeek(boolean flag, long millSecond) {
        // Only stores the value; onDurationChanged, the time text and seek conversion read it
        // later.
        duration = millSecond;
    }

    /**
     * The playback position changed.
     */
    @Override
    public void onDurationChanged(boolean flag, long position) {
        // This uses the duration from the last onSeek or onPlaybackInfo call.
        updatePlaybackProgress(duration, position);
    }

    /**
     * Joins the position and the duration, each passed through formatMillisClock, with a bar
     * between them.
     */
    private String formatProgress() {
        return FormatUtils.formatMillisClock(position) + " | " + FormatUtils.formatMillisClock(duration);
    }

    private void refreshInfo() {
        // With no current item it shows the app name and a zero clock. Either way the play-mode
        // icon is refreshed afterwards.
        if (currentBean == null) {
            ViewUtils.setTextSafe(titleView, AppConstants.APP_NAME);
            ViewUtils.setTextSafe(timeView, "00:00 | 00:00");
        } else {
            ViewUtils.setTextSafe(titleView, currentBean.mName);
            ViewUtils.setTextSafe(timeView, formatProgress());
        }
        updatePlayMode();
    }

    private void updatePlayButton(boolean playing) {
        // Layouts without a play/pause button are skipped quietly.
        if (playPauseBtn == null) {
            return;
        }
        if (playing) {
            playPauseBtn.setStatusImage("playctr_pause");
        } else {
            playPauseBtn.setStatusImage("playctr_play");
        }
    }

    private void resetProgress() {
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }
        ViewUtils.setTextSafe(timeView, "00:00 | 00:00");
    }

    @Override
    public void onItemChanged(boolean flag, CommonBean bean) {
        // Writes to the views directly, so bindViews must have run and bean must not be null.
        titleView.setText(bean.mName);
        timeView.setText("00:00 | 00:00");
    }

    @Override
    public void onItemStarted(boolean flag, CommonBean bean, long duration) {

        // The reset is posted as a MessageManager runner rather than done inside the callback.
        MessageManager.getInstance().post(new MessageManager.Runner() {

            @Override
            public void call() {
                resetProgress();
            }
        });
    }

    @Override
    public void onLoopChanged(boolean playing) {
    }

    @Override
    public void onStateChanged(boolean paused) {
        // The callback reports paused, so it is inverted to get the playing state.
        updatePlayButton(!paused);
    }

    @Override
    public void onPlaybackInfo(CommonBean bean, long dur, long pos, long cached, long total, boolean isPlaying, boolean isLoading) {
        // Takes a full snapshot from the player, then redraws the button, title, time and mode
        // icon from these fields.
        currentBean = bean;
        duration = dur;
        position = pos;
        updatePlayButton(isPlaying);
        refreshInfo();
    }

    @Override
    public void onPositionChanged(boolean flag, long length) {
        // Only stored here; onBuffering and the seek-branch checks read it later.
        totalLength = length;
    }

    @Override
    public void onReset() {
        resetProgress();
    }

    @Override
    public void onBuffering(boolean flag, long cached) {
        // This uses the total length from the last onPositionChanged call, so buffer progress
        // stays at 0 until that arrives.
        updateBufferProgress(totalLength, cached);
    }

    public void toggleLyric() {
        if (lyricView == null)
            return;
        lyricView.toggleVisible();
    }

    public void showLyric(boolean visible) {
        if (lyricView == null)
            return;
        lyricView.setLyricVisible(visible);
    }

    public void updatePlayMode() {
        // A remaining sleep time of 2, 5 or 10 minutes shows a matching icon. Any other value
        // falls back to the loop-mode icon: mode 0 shows the circle, any other mode shows single.
        int sleepRemain = SleepController.getDefault().getMinutes();
        switch (sleepRemain) {
            case 2:
                playModeBtn.setImageResource(R.drawable.icon_playmode_2_normal);
                break;
            case 5:
                playModeBtn.setImageResource(R.drawable.icon_playmode_5_normal);
                break;
            case 10:
                playModeBtn.setImageResource(R.drawable.icon_playmode_10_normal);
                break;
            default:
                if (PlayState2.mPlayMode == 0) {
                    playModeBtn.setImageResource(R.drawable.icon_playmode_circle_normal);
                } else {
                    playModeBtn.setImageResource(R.drawable.icon_playmode_single_normal);
                }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.play_pause_btn:
                MainPlayCtrl.getInstance().togglePlayPause();
                break;

            case R.id.play_next_btn:
                MainPlayCtrl.getInstance().playNext();
                break;

            case R.id.btn_show_lyric:
                toggleLyric();
                break;
            case R.id.btn_close_lyric:
                showLyric(false);
                break;
            case R.id.lyric_playmode:
                // The popup is centred on the mode button that was tapped.
                PlayModePopup.getInstance(activity).showCentered(v);
                break;
            case R.id.play_list:
                // A null or empty chapter list shows a short toast instead of opening the dialog.
                if (PlayState2.mChapterList == null || PlayState2.mChapterList.size() == 0) {
                    ToastUtils.showShort("暂无播放内容");
                    break;
                }

                getPlaylistDialog().show();
                break;
            default:
                break;
        }
    }

    protected PlaylistDialog getPlaylistDialog() {
        // Window settings are applied only on first creation: bottom gravity, slide animation,
        // full screen width and two-thirds of the screen height, e.g. 1920 * 2 / 3 = 1280.
        if (playlistDialog == null) {
            playlistDialog = new PlaylistDialog(activity, R.style.PlaylistDialog);

            Window dialogWindow = playlistDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = AppEnvironment.WIDTH; // 宽度
            lp.height = AppEnvironment.HEIGHT * 2 / 3; // 高度
            dialogWindow.setAttributes(lp);
        }

        return playlistDialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Ignores changes not made by the user and any time when the duration is still unknown.
        if (duration <= 0 || !fromUser) {
            return;
        }
        if (seeking) {
            // Shows a preview time while dragging, e.g. progress 50 with duration 600000 gives 50
            // * 600000 / 200 = 150000 ms.
            long time = progress * duration / maxProgress;
            timeView.setText(formatTime(time));
        } else if (position > 0) {
            timeView.setText(formatTime(position));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        // At most one seek per 1000 ms under this key. A throttled drop sends nothing, but seeking
        // is still cleared below.
        if (ClickThrottle.isAllowed("onStopTrackingTouch", 1000L)) {
            long seekedPos;
            int seekBarProgress = seekbar.getProgress();
            int totalProgress = seekbar.getSecondaryProgress();
            // A seek is sent only when dropped inside the buffered part or exactly at the end. Any
            // other drop sends nothing, and the thumb moves back with the next progress update.
            if (seekBarProgress < totalProgress) {
                // Converts steps to milliseconds, e.g. 40 of 200 steps on a 300000 ms track gives
                // 60000 ms.
                seekedPos = seekBarProgress * duration / maxProgress;
                // Each of the four branches sends the same seek and differs only in its log line.
                if (bufferedLength == totalLength) {
                    sendSeekBroadcast((int) seekedPos);
                    AppLog.log(TAG, "sendSeekEvent 5");
                } else if (!buffering && (totalProgress - seekBarProgress) * totalLength / maxProgress <= AppConstants.BUFFER_PAUSE_LEN) {
                    sendSeekBroadcast((int) seekedPos);
                    AppLog.log(TAG, "sendSeekEvent 1");
                } else if (buffering && (totalProgress - seekBarProgress) * totalLength / maxProgress >= AppConstants.BUFFER_RESUME_LEN) {
                    // 缓冲区恢复
                    sendSeekBroadcast((int) seekedPos);
                    AppLog.log(TAG, "sendSeekEvent 2");
                } else {
                    sendSeekBroadcast((int) seekedPos);
                    AppLog.log(TAG, "sendSeekEvent 3");
                }
            } else if (seekBarProgress == maxProgress) {
                // The end of the bar maps to the full duration, not to a rounded step value.
                seekedPos = duration;
                sendSeekBroadcast((int) seekedPos);
                AppLog.log(TAG, "sendSeekEvent 4");
            }
        }

        // Clears the flag on every release so progress updates resume.
        seeking = false;
    }

    /**
     * The target position in milliseconds is narrowed to int and sent with local set to false.
     */
    private void sendSeekBroadcast(int pos) {
        Intent intent = new Intent("melnodex.child.listen.seek");
        intent.putExtra("local", false);
        intent.putExtra("pos", pos);
        getContext().sendBroadcast(intent);

    }

    private Context getContext() {
        // Falls back to MainActivity.Instance when no activity was given.
        if (activity != null) {
            return activity;
        } else {
            return MainActivity.Instance;
        }

    }

    /**
     * Same format as formatProgress, but for any given time, so drag previews keep the real
     * duration.
     */
    private String formatTime(long curTime) {
        return FormatUtils.formatMillisClock(curTime) + " | " + FormatUtils.formatMillisClock(duration);
    }

    public void updatePlaybackProgress(long duration, long currentPosition) {
        // The duration is stored before the early returns, so it stays current even while the user
        // is dragging.
        this.duration = duration;
        if (this.duration <= 0) {
            return;
        }
        // While dragging, neither the thumb nor the stored position changes, so the finger is not
        // overridden.
        if (seeking) {
            return;
        }

        if (seekBar == null)
            return;

        position = currentPosition;

        // duration is already positive here, so only a negative position lands in the else branch.
        // For example, position 75000 on a 300000 ms track gives 200 * 75000 / 300000 = 50.
        if (duration > 0 && position >= 0) {
            String timeString = FormatUtils.formatMillisClock(position) + " | " + FormatUtils.formatMillisClock(duration);
            ViewUtils.setTextSafe(timeView, timeString);
            int curProcess = (int) (maxProgress * position / duration);
            seekBar.setProgress(curProcess);
        } else {
            seekBar.setProgress(0);
        }
    }

}
