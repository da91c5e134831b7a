/*
 * Tests how the player picks a chapter's source and how its transport controls move, by driving
 * the real app through `AppRig` under Robolectric. Each test starts the main screen and hands
 * `PlayManager.playChapters` a list of chapters, an owner bean and a start index. It then pumps
 * the main looper until playback starts and checks what was played. `AppRig.opened` holds the
 * paths that were opened, `PlayState2.mIndex` holds the current index and `MainPlayCtrl` holds the
 * position. The `chapter` and `list` helpers build those inputs: a URL is set only when a path is
 * given, and the size feeds the download file's key.
 */
package com.melnodex.child.story.media;

import static com.melnodex.child.story.AppRig.click;
import static com.melnodex.child.story.AppRig.playing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.melnodex.child.story.AppRig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.util.AppConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The branches the playback jobs rest on: where a chapter's file comes from, and how the transport moves. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    @Rule
    public final AppRig rig = new AppRig();

    @Test
    public void localFilePlaysAsItIs() throws Exception {
        AppRig.startMain();
        File song = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "本地.wav");
        // Puts a real audio file into the app's external files dir, so the local chapter has
        // something it can open.
        Files.copy(new File("stubs/server/cdn/audio/100102.wav").toPath(), song.toPath());
        CommonBean local = chapter(9001, null, 0);
        // A local chapter with no play URL has its file path as its only source, so the path
        // asserted below must be the one and only path opened.
        local.mIsLocal = true;
        local.mFilePath = song.getPath();
        // The second argument is a bare bean built by `chapter`, with rid 9000 and no URL; index 0
        // starts at the local chapter.
        PlayManager.getInstance().playChapters(list(local), chapter(9000, null, 0), 0);
        AppRig.waitFor(AppRig::playing);
        assertEquals(Arrays.asList(song.getPath()), AppRig.opened);
    }

    @Test
    public void aChapterPickedWhileABrokenOneWaitsToRetryPlaysOnFromWhereItIs() throws Exception {
        AppRig.startMain();
        CommonBean broken = chapter(9001, null, 0);
        broken.mIsLocal = true;
        // This names a file that is never created, so opening the chapter fails and its retry wait
        // begins.
        broken.mFilePath = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "缺.wav").getPath();
        DuoList<CommonBean> chapters = list(broken, chapter(100101, "audio/100101.mp3", 108576));
        PlayManager.getInstance().playChapters(chapters, chapter(9000, null, 0), 0);
        // Ten rounds of a 100 ms sleep plus a 50 ms main-looper pump come to about 1.5 s, so the
        // broken chapter is still waiting when index 1 is picked.
        for (int i = 0; i < 10; i++) { // its open failed: its thread waits 3 s to open it again
            Thread.sleep(100);
            AppRig.waitMain(50);
        }
        // Index 1 is the CDN mp3 chapter, chosen while the first chapter's retry is still pending.
        PlayManager.getInstance().playChapters(chapters, chapter(9000, null, 0), 1);
        AppRig.waitFor(AppRig::playing);
        long last = 0;
        // Up to 20 samples, stopping early if the index leaves 1. Each position must be at least
        // the one before it, so a late retry that restarted or rewound playback fails the
        // assertion.
        for (int i = 0; i < 20 && PlayState2.mIndex == 1; i++) {
            long now = MainPlayCtrl.getInstance().getServicePosition();
            assertTrue(now + " after " + last, now >= last);
            last = now;
            Thread.sleep(100);
            AppRig.waitMain(50);
        }
        // A position above zero shows that the chapter really advanced and did not sit at its
        // start.
        assertTrue(last > 0);
    }

    @Test
    public void anAlbumPlaysOnSkippingOnlyTheChaptersWhoseFileIsMissing() throws Exception {
        // the stand-in answers 404 for 第1夜 and 第13夜 (audio/100101.wav is not there): each is retried, then skipped
        AppRig.playChapter(AppRig.startMain(), 1004, 0);
        AppRig.waitFor(() -> PlayState2.mIndex == 13 && playing());
        List<String> played = new ArrayList<>();
        for (String path : AppRig.opened) {
            // Cuts each opened path down to the first number of its file name:
            // ".../100402-5000.aac" becomes "100402". A path that does not end that way is kept
            // whole and makes the comparison fail.
            played.add(path.replaceAll(".*/(\\d+)-\\d+\\.aac", "$1"));
        }
        assertEquals(Arrays.asList("100402", "100403", "100404", "100405", "100406", "100407", "100408", "100409",
                "100410", "100411", "100412", "100414"), played);
    }

    @Test
    public void anInterruptedDownloadResumesWhereItStopped() throws Exception {
        AppRig.startMain();
        // The download key is "100101-" plus the full length. For a 108576-byte file the key is
        // "100101-108576", and 67616 bytes remain after the 40960 written below.
        byte[] whole = Files.readAllBytes(new File("stubs/server/cdn/audio/100101.mp3").toPath());
        File part = new File(DownloadPaths.getTempFilePath("100101-" + whole.length, "mp3"));
        // A partial file at the temp path makes the downloader find 40960 bytes already there.
        Files.write(part.toPath(), Arrays.copyOf(whole, 40960));
        PlayManager.getInstance().playChapters(list(chapter(100101, "audio/100101.mp3", whole.length)), chapter(1001, null, 0), 0);
        File done = new File(DownloadPaths.getFilePathInDir("100101-" + whole.length, "mp3"));
        AppRig.waitFor(() -> done.length() == whole.length && playing());
        // The finished file must match the source byte for byte, so the rest must have been joined
        // onto the first 40960 bytes with no gap or repeat.
        assertArrayEquals(whole, Files.readAllBytes(done.toPath()));
        assertTrue(AppRig.opened.isEmpty()); // started before the rest had come: MelnoDexPlayer
    }

    @Test
    public void nextWrapsAndIgnoresSingleModePrevStopsAtTheFirst() throws Exception {
        PlayActivity play = AppRig.playChapter(AppRig.startMain(), 3);
        AppRig.waitPlaying(play, "1 月亮船出发啦"); // the last one's end wraps to the first
        // Previous on the first chapter shows `TIP_PLAYING_FIRST` and keeps it playing instead of
        // moving back.
        click(play, R.id.iv_pre);
        assertEquals(AppConstants.TIP_PLAYING_FIRST, ShadowToast.getTextOfLatestToast());
        assertTrue(playing());
        click(play, R.id.iv_circle); // single: the track repeats at its end, yet "next" moves on
        click(play, R.id.iv_next);
        AppRig.waitPlaying(play, "2 星星来做客");
    }

    @Test
    public void seekWhilePausedStaysPausedAndSeekToTheEndMovesOn() throws Exception {
        PlayActivity play = AppRig.playChapter(AppRig.startMain(), 1);
        // `iv_play` toggles, so this tap pauses the chapter that is playing.
        click(play, R.id.iv_play);
        drag(play, 250);
        assertFalse(playing());
        // The assertion ties bar progress 250 to a service position of 500.
        assertEquals(500, MainPlayCtrl.getInstance().getServicePosition());
        Thread.sleep(1000); // the app takes one drag per second
        // Progress 500 is the bar's end, so seeking there ends the chapter and the next one
        // starts.
        drag(play, 500);
        AppRig.waitPlaying(play, "3 云朵上的午餐");
    }

    /**
     * Plays a seek as the app sees it: the progress is set, then the listener gets the finger-up
     * call it acts on, then the main looper runs 50 ms.
     */
    private static void drag(PlayActivity play, int progress) throws InterruptedException {
        SeekBar bar = play.findViewById(R.id.v_prog);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        AppRig.waitMain(50);
    }

    /**
     * Every chapter gets request type 4 and a name built from its rid. With a null path it has no
     * play URL, so any source must come from its local fields.
     */
    private static CommonBean chapter(int rid, String path, int size) {
        CommonBean bean = new CommonBean();
        bean.mRid = rid;
        bean.mName = "第" + rid + "集";
        bean.mRequestType = 4;
        bean.mFileSize = size;
        if (path != null) {
            bean.setPlayUrl(AppRig.cdn(path));
        }
        return bean;
    }

    /**
     * Wraps the beans in the `DuoList` type that `playChapters` takes, keeping their order.
     */
    private static DuoList<CommonBean> list(CommonBean... beans) {
        DuoList<CommonBean> list = new DuoList<>();
        list.addAll(Arrays.asList(beans));
        return list;
    }
}
