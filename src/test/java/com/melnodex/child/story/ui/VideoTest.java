/*
 * Robolectric tests for the Video tab, the series page and the player screen. Each test starts
 * from the main screen and follows taps through to playback and downloads. Before each test, the
 * MediaPlayer shadow is given a provider that records every data source the player receives into
 * `sources` and reports a 10 s clip. `last()` then tells whether playback went through the app's
 * local proxy, a cache file or the video-cache proxy. `playEpisode` and `surface` must run in that
 * order: tap the episode, start the player activity, accept the mobile-data question, then create
 * the surface that makes the player ask for its source. Uncaught errors on other threads are
 * gathered in `offMain`, and the default handler is cleared after each test.
 */
package com.melnodex.child.story.ui;

import static com.melnodex.newstory.ui.frg.audio.BrowseTest.child;
import static com.melnodex.newstory.ui.frg.audio.BrowseTest.click;
import static com.melnodex.newstory.ui.frg.audio.BrowseTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.child.story.AppRig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.ui.adapter.CommonPagerAdapter;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.newstory.ui.frg.audio.BrowseTest;
import com.melnodex.newstory.ui.frg.video.VideoFrg;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** The Video tab, the series page and video playback, from the main screen on the stand-in's cartoons. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /** Player screens this test ends itself, before it turns the video cache off again. */
    private List<ActivityController<?>> own;
    /** What threads other than the test's threw and didn't catch. */
    private final List<Throwable> offMain = new ArrayList<>();
    /** What the host's MediaPlayer was handed to play, in order. */
    private final List<String> sources = new ArrayList<>();

    @Rule
    public final AppRig rig = new AppRig();

    @After
    public void uncaughtAsBefore() {
        // Clearing the handler stops the lambda that adds to this instance's list from catching
        // errors in later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Before
    public void hostPlayer() {
        // Errors on worker threads would otherwise not fail the test. They are stored here and
        // checked at the end of the playback test.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> offMain.add(e));
        // the host's MediaPlayer decodes nothing: each video lasts 10 s on the looper's clock
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sources.add(source(ds));
            // A duration of 10,000 ms and no preparation delay: the clip starts as soon as it is
            // prepared and lasts 10 s on the looper clock.
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
    }

    @Test
    public void videoTabRowsRecentlyWatchedCategoryRowAndMoreGrid() throws Exception {
        View cartoons = tabPage(0);
        assertEquals("早教", pager().getAdapter().getPageTitle(2));
        // Each cell shows its update label before its name, so the first four texts are two cells,
        // label then name.
        assertEquals(Arrays.asList("更新至3集", "泡泡鱼历险记", "更新至2集", "小火车嘟嘟"), texts(cartoons).subList(0, 4));
        click(cartoons, "小火车嘟嘟");
        click(waitShown("1. 第1集 嘟嘟上路啦"), "1. 第1集 嘟嘟上路啦");
        // Closing the series page returns to the tab, which has by then moved the watched series
        // to the front.
        NavigationUtils.popMainFragment();
        AppRig.waitMain(100);
        // the series played from this tab comes first, marked as recently watched
        assertEquals("小火车嘟嘟", texts(cartoons).get(1));
        assertEquals(View.VISIBLE, cartoons.findViewById(R.id.recent_play_iv).getVisibility());

        pager().setCurrentItem(2);
        View early = tabPage(2);
        // The grid shows nine categories and then a "more" cell, so "更多..." sits at position 9,
        // which is the index passed to `performItemClick` below.
        assertEquals(Arrays.asList("动物", "交通", "海洋", "数字", "颜色", "形状", "音乐", "英语", "礼貌", "更多...",
                "更新至3集", "泡泡鱼历险记", "更新至2集", "认知"), texts(early));
        click(early, "认知"); // a category row
        waitShown("2. 小火车嘟嘟");
        NavigationUtils.popMainFragment();
        GridView grid = find(early, GridView.class);
        // The grid's item click is fired directly with the cell view and position 9, as the
        // adapter view would on a tap.
        grid.performItemClick(find(grid, "更多..."), 9, 0);
        tap("科学");
        tap("1. 泡泡鱼历险记");
        waitShown("1. 第1集 海底大冒险");
    }

    @Test
    public void seriesPageHeaderEpisodesLastPlayedFavouriteDownloadShareAndVipGate() throws Exception {
        View page = series("泡泡鱼历险记");
        // The header texts come first, then each episode title followed by its play count.
        assertEquals(Arrays.asList("泡泡鱼历险记", "0分", "3.6万次播放", "更新至3集", "·动画片", "暂无简介",
                "1. 第1集 海底大冒险", "1.8万", "2. 第2集 珊瑚城堡", "1.2万"), texts(page));
        page.findViewById(R.id.iv_right_btn).performClick();
        AppRig.waitMain(50);
        assertEquals("已收藏：泡泡鱼历险记", ShadowToast.getTextOfLatestToast());
        ((View) find(page, "1. 第1集 海底大冒险").getParent().getParent()).findViewById(R.id.iv_download).performClick();
        AppRig.waitMain(50);
        assertEquals("开始下载：第1集 海底大冒险", ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.iv_share).hasOnClickListeners()); // what it does is the share's own

        click(page, "2. 第2集 珊瑚城堡");
        assertEquals(PlayActivity.class.getName(), shadowOf(BrowseTest.main).getNextStartedActivity().getComponent().getClassName());
        // After an episode starts, the page shows a resume line naming it in place of the first
        // row's texts.
        assertEquals(Arrays.asList("继续播放：", "第2集 第2集 珊瑚城堡"), texts(page).subList(6, 8));
        ((RecyclerView) page.findViewById(R.id.recycler)).scrollToPosition(3);
        AppRig.waitMain(100);
        click(page, "3. 第3集 会唱歌的贝壳");
        assertEquals("开通vip，极速观看专属资源", ShadowToast.getTextOfLatestToast());
        // A VIP-only episode shows a toast and starts no activity.
        assertNull(shadowOf(BrowseTest.main).getNextStartedActivity());
    }

    @Test
    public void episodePlaysThroughTheAppProxyWithItsPanel() throws Exception {
        PlayActivity play = playEpisode(series("泡泡鱼历险记"), "1. 第1集 海底大冒险");
        // the host's MediaPlayer is handed the app's proxy, which serves the file while it caches it
        String proxied = last();
        // The source ends with the CDN path but is not the CDN URL itself, so it points at the
        // app's proxy.
        assertTrue(proxied, proxied.endsWith("/cdn/video/300101.mp4") && !proxied.equals(AppRig.cdn("video/300101.mp4")));
        assertArrayEquals(cdnFile("video/300101.mp4"), fetch(proxied));
        AppRig.waitFor(() -> new File(StorageDirs.getDir(StorageDirs.DIR_MVCACHE), "300101-1577.mp4").isFile());
        // the loading countdown starts it; time and bar move, updated on the main thread
        AppRig.waitFor(() -> time(play).startsWith("00:02"));
        // The bar runs to 1000 for the whole clip. Two seconds of a 10 s clip is 20 %, so a
        // progress of at least 200.
        assertTrue(((SeekBar) play.findViewById(R.id.mv_progress)).getProgress() >= 200);

        play.findViewById(R.id.mv_btnplay).performClick();
        String paused = time(play);
        // 1.5 s of looper time with the clip paused must leave the time text unchanged.
        AppRig.waitMain(1500);
        assertEquals(paused, time(play));
        play.findViewById(R.id.mv_btnplay).performClick();
        AppRig.waitFor(() -> !time(play).equals(paused));
        View volume = play.findViewById(R.id.mv_volumnslide); // a drag on it leaves the time moving
        volume.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        volume.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        String dragged = time(play);
        AppRig.waitFor(() -> !time(play).equals(dragged));

        play.findViewById(R.id.video_lock_op).performClick();
        AppRig.waitMain(50);
        assertEquals("屏幕已锁定", ShadowToast.getTextOfLatestToast());
        play.findViewById(R.id.mv_btnplay).performClick();
        // The lock blocks the play button: the time keeps moving after the tap.
        String locked = time(play);
        AppRig.waitFor(() -> !time(play).equals(locked));
        play.findViewById(R.id.video_lock_op).performClick();

        // the same story as audio, and back to its video
        play.findViewById(R.id.iv_to_audio).performClick();
        AppRig.waitFor(AppRig::playing);
        assertEquals("1 海底大冒险", AppRig.text(play, R.id.tv_name));
        play.findViewById(R.id.iv_video).performClick();
        // Returning to video stops audio playback and plays the clip again from its start.
        AppRig.waitFor(() -> !AppRig.playing() && time(play).startsWith("00:01"));

        play.findViewById(R.id.mv_btnnext).performClick();
        AppRig.waitMain(300);
        // Next makes a new player, which needs the surface again before it asks for episode 2's
        // source.
        surface(play);
        assertTrue(last().endsWith("/cdn/video/300102.mp4"));
        AppRig.waitFor(() -> time(play).startsWith("00:01"));
        Thread.sleep(500); // the panel takes one next per 500 ms
        play.findViewById(R.id.mv_btnnext).performClick();
        AppRig.waitMain(100);
        // Episode 3 is VIP-only, so the second next shows the buy-VIP toast.
        assertEquals("请购买VIP服务播放此资源，开始播放下一首", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) play.findViewById(R.id.rec_layout)).getChildAt(1).performClick();
        AppRig.waitFor(() -> AppRig.text(play, R.id.mv_title).equals("第1集 嘟嘟上路啦"));
        assertTrue(offMain.toString(), offMain.isEmpty());
    }

    @Test
    public void secondPlayOfAnEpisodeComesFromTheCacheFileTheFirstWrote() throws Exception {
        View page = series("泡泡鱼历险记");
        PlayActivity play = playEpisode(page, "1. 第1集 海底大冒险");
        // Reading the whole proxied stream lets the proxy finish writing the cache file.
        fetch(last());
        File cached = new File(StorageDirs.getDir(StorageDirs.DIR_MVCACHE), "300101-1577.mp4");
        AppRig.waitFor(cached::isFile);
        back(play);
        assertTrue(play.isFinishing());
        playEpisode(page, "1. 第1集 海底大冒险"); // no question about mobile data for a cached one
        // The replay's source is the cache file's `file:` URI, so the proxy is not used.
        assertEquals(Uri.fromFile(cached).toString(), last());
    }

    @Test
    public void anEpisodeWithNoFileOfItsOwnIsNotPlayedFromAnotherWhoseIdBeginsWithItsId() throws Exception {
        View page = series("泡泡鱼历险记");
        // The file's name starts with episode 300101's id but belongs to another id. The episode
        // must ignore it and stream its own file.
        File other = new File(StorageDirs.getDir(2), "3001010-0.mp4");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), cdnFile("video/300102.mp4"));
        playEpisode(page, "1. 第1集 海底大冒险");
        assertTrue(last(), last().endsWith("/cdn/video/300101.mp4"));
    }

    @Test
    public void aPartCacheThatFailsToPlayIsFinishedThroughTheAppProxyFromWhereItEnds() throws Exception {
        byte[] video = cdnFile("video/300101.mp4");
        File part = new File(StorageDirs.getDir(StorageDirs.DIR_MVCACHE), "300101-1577.cat");
        part.getParentFile().mkdirs();
        // A `.cat` file holding only the first 1100 bytes is a partial cache for episode 300101.
        Files.write(part.toPath(), Arrays.copyOf(video, 1100));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sources.add(source(ds));
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            if (source(ds).endsWith(".cat")) {
                // The error 500 ms in is reported only for sources ending in `.cat`, so only the
                // partial file fails.
                info.scheduleErrorAtOffset(500, 1, -1004); // the player reaches the part's end
            }
            return info;
        });
        PlayActivity play = playEpisode(series("泡泡鱼历险记"), "1. 第1集 海底大冒险");
        assertTrue(last(), last().endsWith("300101-1577.cat"));
        SurfaceView first = find(play.getWindow().getDecorView(), SurfaceView.class);
        // the countdown, the part's end, and the app goes online for the rest
        AppRig.waitFor(() -> find(play.getWindow().getDecorView(), SurfaceView.class) != first);
        surface(play);
        assertTrue(last(), last().startsWith("http://127.0.0.1"));
        // The proxy joins the partial file's bytes with the rest from the server, and the result
        // must equal the full CDN file.
        assertArrayEquals(video, fetch(last())); // the part from the file, the rest from the server
        File whole = new File(StorageDirs.getDir(StorageDirs.DIR_MVCACHE), "300101-1577.mp4");
        AppRig.waitFor(whole::isFile);
        // Once the stream has been read through, the partial file is replaced by a complete `.mp4`
        // with the same bytes.
        assertArrayEquals(video, Files.readAllBytes(whole.toPath()));
    }

    @Test
    public void withTheVideoCacheOnTheCacheProxyStreamsCachesAndThenServesTheFile() throws Exception {
        AppConfig.USE_VIDEO_CACHE = true;
        // A non-null `own` makes `playEpisode` create player screens through controllers that the
        // `finally` block destroys.
        own = new ArrayList<>();
        try {
            View page = series("泡泡鱼历险记");
            PlayActivity play = playEpisode(page, "1. 第1集 海底大冒险");
            String proxied = last();
            // With the video cache on, the source is a loopback port followed by the URL-encoded
            // CDN URL.
            assertTrue(proxied, proxied.matches("http://127\\.0\\.0\\.1:\\d+/" + Pattern.quote(Uri.encode(AppRig.cdn("video/300101.mp4")))));
            assertArrayEquals(cdnFile("video/300101.mp4"), fetch(proxied));
            SeekBar bar = play.findViewById(R.id.mv_progress);
            // The bar's secondary progress of 1000 is the buffered share at 100 %.
            AppRig.waitFor(() -> bar.getSecondaryProgress() == 1000); // its listener was told 100 %
            AppRig.waitFor(() -> time(play).startsWith("00:01"));
            File[] cached = new File(play.getExternalCacheDir(), "video-cache").listFiles();
            // The cache keeps exactly one file in the external cache directory's video-cache
            // folder.
            assertEquals(1, cached.length);
            assertArrayEquals(cdnFile("video/300101.mp4"), Files.readAllBytes(cached[0].toPath()));

            back(play);
            playEpisode(page, "1. 第1集 海底大冒险");
            assertEquals(Uri.fromFile(cached[0]).toString(), last());
        } finally {
            for (ActivityController<?> c : own) {
                // Player screens are torn down before the cache flag turns off.
                c.pause().stop().destroy();
            }
            AppConfig.USE_VIDEO_CACHE = false;
        }
    }

    @Test
    public void panelsDownloadOpensTheDialogWhosePickedEpisodeIsFetchedAndListedOnTheDownloadsPage() throws Exception {
        PlayActivity play = playEpisode(series("泡泡鱼历险记"), "1. 第1集 海底大冒险");
        play.findViewById(R.id.v_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.rv);
        // The dialog's grid fills after a load. Child 1 is the second episode, the first being the
        // one playing.
        AppRig.waitFor(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).performClick();
        // The download writes episode 300102 under directory 2 and is done when the file reaches
        // 1577 bytes.
        AppRig.waitFor(() -> new File(StorageDirs.getDir(2), "300102-0.mp4").length() == 1577);
        dialog.findViewById(R.id.tv_go_download).performClick();
        Activity downloads = AppRig.start(DownloadMgtActivity.class, shadowOf(play).getNextStartedActivity());
        ((ViewPager) downloads.findViewById(R.id.view_pager)).setCurrentItem(1);
        View page = downloads.getWindow().getDecorView();
        AppRig.waitFor(() -> texts(page).contains("泡泡鱼历险记"));
        // The series appears with a count of one episode after the page's first four texts.
        assertEquals(Arrays.asList("泡泡鱼历险记", "1集"), texts(page).subList(4, 6));
    }

    /** The Video tab's page at index, once its rows show. */
    private static View tabPage(int index) throws Exception {
        if (index == 0) {
            // Index 0 starts a fresh main screen and opens the fifth tab. The other indexes reuse
            // that screen.
            BrowseTest.main = AppRig.startMain();
            ((ViewGroup) BrowseTest.main.findViewById(R.id.main_tab_panel)).getChildAt(3).performClick();
        }
        // The pager and its adapter appear only after the Video fragment's view exists, and the
        // adapter must have a page at `index`.
        AppRig.waitFor(() -> pager() != null && pager().getAdapter() != null && pager().getAdapter().getCount() > index);
        Fragment page = ((CommonPagerAdapter) pager().getAdapter()).getItem(index);
        // A page counts as shown once its view contains the series name.
        AppRig.waitFor(() -> page.getView() != null && texts(page.getView()).contains("泡泡鱼历险记"));
        return page.getView();
    }

    private static ViewPager pager() {
        // The pager comes from the first Video fragment that has a view.
        for (Fragment f : BrowseTest.main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFrg && f.getView() != null) {
                return f.getView().findViewById(R.id.viewPager);
            }
        }
        return null;
    }

    /** Waits until the opened page shows the text. */
    private static View waitShown(String text) throws InterruptedException {
        // `child()` is the page opened over the tabs. Waiting ends when it has a view holding an
        // exact text match.
        AppRig.waitFor(() -> child() != null && child().getView() != null && find(child().getView(), text) != null);
        return child().getView();
    }

    /** Taps the opened page's list row that shows the text. */
    private static void tap(String text) throws InterruptedException {
        ListView list = waitShown(text).findViewById(R.id.content_lv);
        View row = BrowseTest.row(list, text);
        // The list's item click is fired directly with the row view and the position the list
        // gives it.
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppRig.waitMain(100);
    }

    /** The series page of the named cell on the Video tab's first page. */
    private static View series(String name) throws Exception {
        click(tabPage(0), name);
        return waitShown("1. 第1集 海底大冒险");
    }

    /** Taps the episode, opens the player screen it starts and plays: mobile data allowed, the surface made. */
    private PlayActivity playEpisode(View page, String episode) throws Exception {
        click(page, episode);
        Intent intent = shadowOf(BrowseTest.main).getNextStartedActivity();
        // Only the video-cache test sets `own`. There the screen is built by a controller that the
        // test destroys itself.
        PlayActivity play = own == null ? AppRig.start(PlayActivity.class, intent) : own(intent);
        AppRig.waitMain(200);
        // The mobile-data question may not appear, for example for a cached episode, so its button
        // is clicked only when present.
        View allow = find(play.getWindow().getDecorView(), "继续播放");
        if (allow != null) {
            click(play.getWindow().getDecorView(), "继续播放");
        }
        surface(play);
        return play;
    }

    /** Creates the video surface, as the host does once the view is laid out, and waits for its player. */
    private void surface(PlayActivity play) throws InterruptedException {
        int before = sources.size();
        AppRig.waitFor(() -> find(play.getWindow().getDecorView(), SurfaceView.class) != null);
        SurfaceView view = find(play.getWindow().getDecorView(), SurfaceView.class);
        // The callbacks are copied so a callback that adds or removes one during the loop does not
        // disturb the iteration.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(view.getHolder());
        }
        // Waits until the player has asked the provider for a new source, meaning it has been
        // given one.
        AppRig.waitFor(() -> sources.size() > before);
    }

    private PlayActivity own(Intent intent) {
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        // Controllers are added at the front, so the `finally` block destroys screens newest
        // first.
        own.add(0, c);
        return c.get();
    }

    private static void back(PlayActivity play) {
        // A full down and up pair reaches the activity's key handling, as a hardware back press
        // would.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private String last() {
        return sources.get(sources.size() - 1);
    }

    private static String time(PlayActivity play) {
        return ((TextView) play.findViewById(R.id.mv_time)).getText().toString();
    }

    /** Reads the url as a player does. */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body, so a caching proxy sees the stream to its end.
            return in.readAllBytes();
        }
    }

    private static byte[] cdnFile(String path) throws Exception {
        // The path is relative to the working directory, which holds the files the test server
        // serves.
        return Files.readAllBytes(new File("stubs/server/cdn/" + path).toPath());
    }

    private static String source(DataSource ds) {
        try {
            // The data source's string lives in a private field, read here by reflection. Any
            // failure is rethrown unchecked.
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(ds);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View find(View v, String text) {
        // Matches only `TextView`s whose whole text equals the given text. Unlike the settings
        // test's search, this is no containment match.
        return find(v, t -> t instanceof TextView && text.equals(((TextView) t).getText().toString()));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        return type.cast(find(v, type::isInstance));
    }

    private static View find(View v, java.util.function.Predicate<View> match) {
        // Depth-first search that tests the view first, then each child in order. It returns the
        // first match, or null if there is none.
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = find(((ViewGroup) v).getChildAt(i), match);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
