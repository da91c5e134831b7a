/*
 * Runs each player job end to end under Robolectric: AppRig starts the main screen and plays a
 * chapter of album 1001, then each test drives the player screen, mini player, playlist dialog,
 * sleep timer, notification or system broadcasts and checks playing(), the texts and the drawables
 * shown. AppRig.opened lists the paths the host MediaPlayer opened, which tells which chapters
 * went through it. The private helpers inflate the notification's RemoteViews, pick a timer cell
 * and read back the text a view draws on a canvas.
 */
package com.melnodex.child.story.media;

import static com.melnodex.child.story.AppRig.click;
import static com.melnodex.child.story.AppRig.playing;
import static com.melnodex.child.story.AppRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.AppRig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.frg.AudioHomeFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.util.PlayNotification;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Each playback job from the start, on the stand-in's audio: one test per job. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    /**
     * AppRig's rule runs around every test method.
     */
    @Rule
    public final AppRig rig = new AppRig();

    /**
     * Plays the first chapter, checks that it bypasses MediaPlayer and that history tracks its
     * index, then lets it end into chapter 2.
     */
    @Test
    public void chapterClickPlaysItThenTheNext() throws Exception {
        PlayActivity play = AppRig.playChapter(AppRig.startMain(), 0);
        // a 27-s mp3 that starts while it still downloads: MelnoDexPlayer decodes it, the host's MediaPlayer never opens it
        assertEquals("1 月亮船出发啦", text(play, R.id.tv_name));
        assertTrue(AppRig.opened.isEmpty());
        SeekBar bar = play.findViewById(R.id.v_prog);
        // Progress above 0 shows the chapter is decoding and playing.
        AppRig.waitFor(() -> bar.getProgress() > 0);
        // History stores the index within the album: 0 for the first chapter, then 1 once the next
        // one starts.
        assertEquals(0, HistoryDataMgr.Ins.load(1001).getCurIndex());

        // at its end the next one, downloaded whole before it starts, goes to MediaPlayer
        AppRig.waitPlaying(play, "2 星星来做客");
        assertTrue(AppRig.opened.get(0).endsWith("/cache/100102-8044.aac"));
        assertEquals(1, HistoryDataMgr.Ins.load(1001).getCurIndex());
    }

    /**
     * Walks the player screen's play, mini player, seek, next, previous and playlist controls,
     * then the continue-listening banner an album page shows for the last playlist.
     */
    @Test
    public void playerScreenButtonsPlaylistMiniPlayerAndContinueBanner() throws Exception {
        MainActivity main = AppRig.startMain();
        PlayActivity play = AppRig.playChapter(main, 1);
        ImageView playButton = play.findViewById(R.id.iv_play);
        View mini = main.findViewById(R.id.v_floating_aucio);
        // Pausing from the player screen also shows the mini player's play icon.
        click(play, R.id.iv_play);
        assertFalse(playing());
        assertEquals(R.drawable.ic_audio_play, shadowOf(playButton.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, mini.findViewById(R.id.iv_play).getVisibility());

        Thread.sleep(500); // the app takes one play/pause per 500 ms
        // Tapping the mini player resumes playback and also asks to open PlayActivity.
        mini.performClick();
        AppRig.waitMain(150);
        assertTrue(playing());
        assertEquals(R.drawable.ic_audio_pause, shadowOf(playButton.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, mini.findViewById(R.id.iv_play).getVisibility());
        assertEquals(PlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        SeekBar bar = play.findViewById(R.id.v_prog);
        // After setting 400 and releasing, the position must land between 800 and 950 ms, which
        // leaves room for play running on during the 50 ms wait.
        bar.setProgress(400);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        AppRig.waitMain(50);
        int pos = MainPlayCtrl.getInstance().getServicePosition();
        assertTrue("at " + pos, pos >= 800 && pos < 950);

        click(play, R.id.iv_next);
        AppRig.waitPlaying(play, "3 云朵上的午餐");
        click(play, R.id.iv_pre);
        AppRig.waitPlaying(play, "2 星星来做客");
        click(play, R.id.iv_list);
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.data_view);
        // Position 3 in the playlist dialog is the fourth chapter.
        rows.performItemClick(null, 3, 3);
        AppRig.waitPlaying(play, "4 晚安，小兔子");

        // the last playlist, offered again above an album list
        Thread.sleep(500); // the app takes one play/pause per 500 ms
        click(play, R.id.iv_play);
        assertFalse(playing());
        // Built from the current book's bundle, the album page offers the last-played chapter in
        // its banner.
        NavigationUtils.replaceMainFragment(R.id.app_child_layout,
                Fragment.instantiate(main, AudioHomeFrg.class.getName(), PlayState2.mCurBook.toBundle()));
        AppRig.waitFor(() -> main.findViewById(R.id.tips_continue_play) != null);
        TextView banner = main.findViewById(R.id.tips_continue_play);
        assertEquals("继续收听  晚安，小兔子", banner.getText().toString());
        ((View) banner.getParent()).performClick();
        // Tapping the banner's parent resumes that chapter.
        AppRig.waitFor(() -> playing());
        assertEquals("4 晚安，小兔子", text(play, R.id.tv_name));
    }

    /**
     * Checks that the LRCX lyric highlights the line for the position and is saved to disk, then
     * that a chapter with no lyric draws the slogan.
     */
    @Test
    public void lyricsFollowThePositionAndTheSloganStandsInForNone() throws Exception {
        PlayActivity play = AppRig.playChapter(AppRig.startMain(), 2); // its lyric is LRCX, with word timings
        View lyric = play.findViewById(R.id.lyric_view);
        // Waiting on the service position rather than wall time ties each check to where playback
        // is.
        AppRig.waitFor(() -> MainPlayCtrl.getInstance().getServicePosition() >= 350);
        assertEquals("小兔子的月亮船", highlighted(lyric));
        AppRig.waitFor(() -> MainPlayCtrl.getInstance().getServicePosition() >= 650);
        assertEquals("晚安，好梦", highlighted(lyric));
        // The lyric file is saved under the chapter's rid with the lrcx extension.
        assertTrue(new File(StorageDirs.getDir(4), "100103.lrcx").isFile());

        AppRig.waitPlaying(play, "4 晚安，小兔子"); // the next one has no lyric
        AppRig.waitFor(() -> drawn(lyric).contains(play.getString(R.string.sologan)));
    }

    /**
     * Checks a minutes timer, then a timer that stops at the end of the current chapter.
     */
    @Test
    public void sleepTimerPausesAfterMinutesAndStopsAfterTracks() throws Exception {
        // a 1-s chapter that MediaPlayer plays on the looper's clock: paused, it outlasts the 15 minutes
        PlayActivity play = AppRig.playChapter(AppRig.startMain(), 1);
        click(play, R.id.iv_play);
        assertFalse(playing());
        pickTimer(play, "15分钟");
        TextView countdown = play.findViewById(R.id.tv_timer);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // The label reads 14 or 15 minutes, depending on whether a second has already passed.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("倒计时：1[45]:\\d\\d"));
        // Advances the main looper's clock by 15 minutes less 500 ms, leaving the timer half a
        // second from running out while the chapter is paused.
        shadowOf(Looper.getMainLooper()).idleFor(15 * 60 * 1000 - 500, TimeUnit.MILLISECONDS);
        Thread.sleep(500); // the app takes one play/pause per 500 ms
        click(play, R.id.iv_play);
        assertTrue(playing());
        Thread.sleep(500);
        AppRig.waitMain(1500); // the 15 minutes end a few hundred ms into the chapter's last second
        // The timer pauses instead of moving on: the same chapter stays and the countdown
        // disappears.
        assertFalse(playing());
        assertEquals("2 星星来做客", text(play, R.id.tv_name));
        assertEquals(View.GONE, countdown.getVisibility());

        Thread.sleep(500);
        // The end-of-chapter timer lets the chapter finish and then stops instead of advancing.
        pickTimer(play, "播完当前");
        click(play, R.id.iv_play);
        assertTrue(playing());
        AppRig.waitFor(() -> !playing());
        // Another half second confirms playback stays stopped and the next chapter does not start.
        AppRig.waitMain(500);
        assertFalse(playing());
        assertEquals("2 星星来做客", text(play, R.id.tv_name));
        assertEquals(R.drawable.ic_audio_play, shadowOf(((ImageView) play.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Switches to single repeat and checks the same file opens twice, then switches the mode to
     * circle from the playlist dialog and checks play moves on.
     */
    @Test
    public void playModeSingleRepeatsCircleMovesOn() throws Exception {
        PlayActivity play = AppRig.playChapter(AppRig.startMain(), 1);
        ImageView mode = play.findViewById(R.id.iv_circle);
        // One tap from the starting mode gives single repeat.
        click(play, R.id.iv_circle);
        assertEquals(R.drawable.ic_playmode_single, shadowOf(mode.getDrawable()).getCreatedFromResId());
        // Two opens while playing means the chapter ended and started again.
        AppRig.waitFor(() -> AppRig.opened.size() == 2 && playing()); // its end: the same chapter again
        assertEquals("2 星星来做客", text(play, R.id.tv_name));
        assertEquals(AppRig.opened.get(0), AppRig.opened.get(1));

        click(play, R.id.iv_list);
        Dialog list = ShadowDialog.getLatestDialog();
        // The playlist dialog spans the screen width.
        assertEquals(play.getResources().getDisplayMetrics().widthPixels, list.getWindow().getAttributes().width);
        assertEquals("单曲循环", ((TextView) list.findViewById(R.id.play_mode_name)).getText().toString());
        list.findViewById(R.id.play_mode_layout).performClick();
        AppRig.waitMain(50);
        assertEquals("循环播放", ((TextView) list.findViewById(R.id.play_mode_name)).getText().toString());
        // getCurrent gives the drawable shown for the icon's present state, and that one's
        // resource is checked.
        assertEquals(R.drawable.playlist_mode_circle_detail_normal,
                shadowOf(((ImageView) list.findViewById(R.id.play_mode_icon)).getDrawable().getCurrent()).getCreatedFromResId());
        assertEquals(R.drawable.ic_playmode_circle, shadowOf(mode.getDrawable()).getCreatedFromResId());
        // Once the dialog is dismissed and the chapter ends, circle mode moves on to chapter 3.
        list.dismiss();
        AppRig.waitPlaying(play, "3 云朵上的午餐");
    }

    /**
     * Drives playback from a headset unplug, the notification's buttons, audio focus changes and a
     * tap on the notification itself.
     */
    @Test
    public void notificationButtonsHeadsetUnplugAndFocusLoss() throws Exception {
        PlayActivity play = AppRig.playChapter(AppRig.startMain(), 1);
        Application app = RuntimeEnvironment.getApplication();
        // State 0 means the headset was unplugged, and with the default setting this pauses
        // playback.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        AppRig.waitMain(50);
        assertFalse(playing());
        ImageView button = notificationBar().findViewById(R.id.paly_pause_music);
        assertEquals(R.drawable.player_start_selector, shadowOf(button.getDrawable()).getCreatedFromResId());

        tapNotification(R.id.paly_pause_music);
        assertTrue(playing());
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // The test calls the app's last registered focus listener directly, as the system would on
        // a focus loss.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing());

        // With the headphone-pause preference off, the same unplug must leave playback running.
        PreferenceUtils.putBoolean("sp_headphone_pause", false);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        AppRig.waitMain(50);
        assertTrue(playing());

        tapNotification(R.id.next_music);
        AppRig.waitPlaying(play, "3 云朵上的午餐");
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(PlayNotification.NOTIFICATION_ID);
        // Sending the content intent must open MainActivity.
        shown.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The playing notification as the status bar shows it. */
    private static View notificationBar() {
        Application app = RuntimeEnvironment.getApplication();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(PlayNotification.NOTIFICATION_ID);
        // apply inflates the RemoteViews into a real view tree, so its buttons can be found and
        // clicked.
        return shown.contentView.apply(app, new FrameLayout(app));
    }

    private static void tapNotification(int id) throws Exception {
        notificationBar().findViewById(id).performClick();
        AppRig.waitMain(50);
    }

    /**
     * Opens the timer dialog and clicks the one cell whose text equals label.
     */
    private static void pickTimer(PlayActivity play, String label) throws InterruptedException {
        click(play, R.id.iv_timer);
        RecyclerView cells = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        int picked = 0;
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView cell = cells.getChildAt(i).findViewById(R.id.tv);
            if (cell.getText().toString().equals(label)) {
                // performClick returns true only when a listener handled the click, so picked
                // counts the cells that reacted; exactly one must.
                picked += cell.performClick() ? 1 : 0;
            }
        }
        assertEquals(1, picked);
        AppRig.waitMain(100);
    }

    private static List<String> drawn(View view) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        List<String> texts = new ArrayList<>();
        // Robolectric's canvas shadow records each drawText call; the texts come back in draw
        // order.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** The current line is drawn twice: highlighted up to its progress, plain after it. */
    private static String highlighted(View lyric) {
        List<String> texts = drawn(lyric);
        // The first text equal to the one drawn just before it is the current line; null when no
        // line is drawn twice.
        for (int i = 1; i < texts.size(); i++) {
            if (texts.get(i).equals(texts.get(i - 1))) {
                return texts.get(i);
            }
        }
        return null;
    }
}
