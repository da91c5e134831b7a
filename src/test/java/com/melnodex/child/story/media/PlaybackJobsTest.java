package com.melnodex.child.story.media;

import static com.melnodex.child.story.media.PlayRig.click;
import static com.melnodex.child.story.media.PlayRig.playing;
import static com.melnodex.child.story.media.PlayRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    @Test
    public void chapterClickPlaysItThenTheNext() throws Exception {
        PlayActivity play = PlayRig.playChapter(PlayRig.startMain(), 0);
        // a 27-s mp3 that starts while it still downloads: MelnoDexPlayer decodes it, the host's MediaPlayer never opens it
        assertEquals("1 月亮船出发啦", text(play, R.id.tv_name));
        assertTrue(PlayRig.opened.isEmpty());
        SeekBar bar = play.findViewById(R.id.v_prog);
        PlayRig.waitFor(() -> bar.getProgress() > 0);
        assertTrue(bar.getProgress() > 0);
        assertEquals(0, HistoryDataMgr.Ins.load(1001).getCurIndex());

        // at its end the next one, downloaded whole before it starts, goes to MediaPlayer
        PlayRig.waitPlaying(play, "2 星星来做客");
        assertTrue(PlayRig.opened.get(0).endsWith("/cache/100102-8044.aac"));
        assertEquals(1, HistoryDataMgr.Ins.load(1001).getCurIndex());
    }

    @Test
    public void playerScreenButtonsPlaylistAndMiniPlayer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity main = PlayRig.startMain();
        PlayActivity play = PlayRig.playChapter(main, 1);
        ImageView playButton = play.findViewById(R.id.iv_play);
        click(play, R.id.iv_play);
        assertFalse(playing());
        assertEquals(R.drawable.ic_audio_play, shadowOf(playButton.getDrawable()).getCreatedFromResId());
        View mini = main.findViewById(R.id.v_floating_aucio);
        System.out.println("mini play " + mini.findViewById(R.id.iv_play).getVisibility());
        Thread.sleep(500); // the app lets one play/pause through per 500 ms
        click(play, R.id.iv_play);
        assertTrue(playing());
        assertEquals(R.drawable.ic_audio_pause, shadowOf(playButton.getDrawable()).getCreatedFromResId());

        click(play, R.id.iv_next);
        PlayRig.waitPlaying(play, "3 云朵上的午餐");
        click(play, R.id.iv_pre);
        PlayRig.waitPlaying(play, "2 星星来做客");

        click(play, R.id.iv_list);
        Dialog list = ShadowDialog.getLatestDialog();
        ListView rows = list.findViewById(R.id.data_view);
        System.out.println("rows " + rows.getCount());
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        PlayRig.waitPlaying(play, "4 晚安，小兔子");
        System.out.println("cover " + ((ImageView) play.findViewById(R.id.iv_cover)).getDrawable());
    }
}
