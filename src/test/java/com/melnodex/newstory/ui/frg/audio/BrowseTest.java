package com.melnodex.newstory.ui.frg.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import com.melnodex.child.story.ui.adapter.CommonPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.TestServer;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.activity.SplashWithAdActivity;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.frg.AudioBookListFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Listen tab, audio albums and search, used from the main screen on the stand-in server's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    public static MainActivity main;

    private static final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** The app keeps its preferences and main screen in statics: each test starts as a first launch. */
    @Before
    public void firstLaunch() {
        PreferenceUtils.putBoolean("key_pricavy", false);
        PreferenceUtils.putInt("key_last_close_tab", -1);
        PreferenceUtils.putInt("key_last_close_home_id", 0);
    }

    @After
    public void destroy() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        started.clear();
    }

    @Test
    public void listenTabsRecommendMoreAndPagedGrid() throws Exception {
        start();
        View listen = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
        ViewPager pager = listen.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("故事", pager.getAdapter().getPageTitle(1));
        assertEquals(Integer.MAX_VALUE, ((ViewPager) listen.findViewById(R.id.vp)).getAdapter().getCount());
        assertTrue(texts(listen).containsAll(Arrays.asList("睡前故事", "小兔子的月亮船")));

        click(listen, "睡前故事");
        AudioMoreFrg more = (AudioMoreFrg) child();
        assertEquals(24, more.adapter.getItems().size());
        scrollToEnd(more.recycler);
        assertEquals(27, more.adapter.getItems().size());
        scrollToEnd(more.recycler);
        assertTrue(texts(more.recycler).contains("小星星的故事"));

        NavigationUtils.popMainFragment();
        pager.setCurrentItem(1);
        waitMain(800);
        NormalTabFrg grid = (NormalTabFrg) ((CommonPagerAdapter) pager.getAdapter()).getItem(1);
        assertEquals(30, grid.adapter.getItems().size());
        scrollToEnd(grid.recycler);
        assertEquals(33, grid.adapter.getItems().size());
        scrollToEnd(grid.recycler);
        assertTrue(texts(grid.recycler).contains("小星星的故事"));
    }

    @Test
    public void albumFromCellPagedChaptersButtonsAndPlay() throws Exception {
        start();
        click(main.findViewById(R.id.realtabcontent), "一千零一夜故事");
        View album = child().getView();
        assertTrue(texts(album).containsAll(Arrays.asList("一千零一夜故事", "共32集", "9.6万", "收藏专辑", "第1夜的故事")));
        ListView chapters = album.findViewById(R.id.lv_audios);
        assertEquals(30 + 1, chapters.getCount());
        chapters.setSelection(29);
        waitMain(800);
        assertEquals(32 + 1, chapters.getCount());

        View row = row(chapters, "第31夜的故事");
        chapters.performItemClick(row, chapters.getPositionForView(row), 0);
        assertEquals(1004, PlayState2.mBookId);
        assertEquals(32, PlayState2.mChapterList.size());
        assertEquals("第31夜的故事", PlayState2.getCurrentChapter().mName);
        assertEquals(PlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        album.findViewById(R.id.tv_coll).performClick();
        assertEquals("已收藏", ((TextView) album.findViewById(R.id.tv_coll)).getText().toString());
        row.findViewById(R.id.download_btn).performClick();
        waitMain(100);
        assertEquals("开始下载：第31夜的故事", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.iv_share).performClick();
    }

    @Test
    public void searchHistoryHotKeysPagedResultsOpenAlbumAndPlay() throws Exception {
        PreferenceUtils.putString("SP_SEARCH_HIS", "森林,小火车");
        start();
        main.findViewById(R.id.search_btn).performClick();
        waitMain(800);
        SearchFrgN search = (SearchFrgN) child();
        assertEquals(Arrays.asList("", "搜索", "最近搜索", "森林", "小火车", "热门搜索", "1", "小兔子", "2", "儿歌"),
                texts(search.getView()).subList(0, 10));

        EditText input = search.getView().findViewById(R.id.search_input_edit);
        input.setText("故事");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitMain(800);
        ViewPager tabs = search.getView().findViewById(R.id.viewPager);
        SearchBaseFrg albums = (SearchBaseFrg) ((CommonPagerAdapter) tabs.getAdapter()).getItem(0);
        SearchBaseFrg audios = (SearchBaseFrg) ((CommonPagerAdapter) tabs.getAdapter()).getItem(1);
        assertEquals(30, albums.adapter.getItems().size());
        assertEquals(30, audios.adapter.getItems().size());
        scrollToEnd((RecyclerView) albums.getView().findViewById(R.id.recycler));
        tabs.setCurrentItem(1);
        waitMain(300);
        scrollToEnd((RecyclerView) audios.getView().findViewById(R.id.recycler));
        assertEquals(31, albums.adapter.getItems().size());
        assertEquals(32, audios.adapter.getItems().size());

        tabs.setCurrentItem(0);
        click(search.getView().findViewById(R.id.rv_hot), "小兔子");
        assertEquals("小兔子,故事,森林,小火车", PreferenceUtils.getString2("SP_SEARCH_HIS"));
        click(albums.getView(), "小兔子的月亮船");
        assertTrue(texts(child().getView()).containsAll(Arrays.asList("共4集", "月亮船出发啦")));
        NavigationUtils.popMainFragment();
        tabs.setCurrentItem(1);
        waitMain(300);
        click(audios.getView(), "晚安，小兔子");
        assertEquals(100104, PlayState2.getCurrentChapter().mRid);
        assertEquals(PlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchRefusesEmptyKeyAndOpensAudioTabForAudioOnly() throws Exception {
        start();
        NavigationUtils.replaceMainFragment(R.id.app_child_layout, SearchFrgN.newInstance(main.getString(R.string.search_hint)));
        waitMain(300);
        SearchFrgN search = (SearchFrgN) child();
        search.getView().findViewById(R.id.iv_right_btn).performClick();
        waitMain(100);
        assertEquals("请输入搜索内容哦", ShadowToast.getTextOfLatestToast());
        assertNull(search.getChildFragmentManager().findFragmentById(R.id.fragment_container));

        EditText input = search.getView().findViewById(R.id.search_input_edit);
        input.setText("晚安");
        search.getView().findViewById(R.id.iv_right_btn).performClick();
        waitMain(800);
        ViewPager tabs = search.getView().findViewById(R.id.viewPager);
        assertEquals(1, tabs.getCurrentItem());
        assertTrue(texts(tabs).contains("晚安，小兔子"));
    }

    @Test
    public void tapsUnderTheCategoryHeaderOpenAndPlayTheTappedRow() throws Exception {
        start();
        CommonBean set = new CommonBean();
        set.mRid = 41;
        set.mRequestType = 26;
        NavigationUtils.replaceMainFragment(R.id.app_child_layout, ContentActionHelper.createFragment(set, "fav", 8));
        waitMain(800);
        tap("勇敢的小刺猬");
        assertTrue(child() instanceof AudioBookListFrg);
        tap("雨天的蘑菇伞");
        assertEquals("雨天的蘑菇伞", PlayState2.getCurrentChapter().mName);
        assertEquals(5, PlayState2.mChapterList.size());
    }

    @Test
    public void albumOpenedWhileItsChapterPlaysMarksThatRowOnly() throws Exception {
        start();
        PlayState2.mBookId = 1001;
        PlayState2.mRid = 100102;
        PlayState2.mPlaying = true;
        try {
            click(main.findViewById(R.id.realtabcontent), "小兔子的月亮船");
            ListView chapters = child().getView().findViewById(R.id.lv_audios);
            assertEquals(Arrays.asList("星星来做客", "4266"), texts(row(chapters, "星星来做客")));
            assertEquals(View.VISIBLE, row(chapters, "星星来做客").findViewById(R.id.icon_playing).getVisibility());
            assertEquals(Arrays.asList("1", "月亮船出发啦", "6400"), texts(row(chapters, "月亮船出发啦")));
        } finally {
            PlayState2.mPlaying = false;
        }
    }

    private static void tap(String text) throws InterruptedException {
        ListView list = child().getView().findViewById(R.id.content_lv);
        View row = row(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
        waitMain(800);
    }

    public static void start() throws Exception {
        ActivityController<SplashWithAdActivity> splash = Robolectric.buildActivity(SplashWithAdActivity.class).setup();
        started.add(splash);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_agree).performClick();
        waitMain(1600);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).setup();
        started.add(c);
        main = c.get();
        waitMain(800);
    }

    public static Fragment child() {
        return main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
    }

    /** Drags the list up slowly, as a finger does, until its last row shows; each drag ends at rest. */
    static void scrollToEnd(RecyclerView list) throws InterruptedException {
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        for (int n = 0; n < 20 && lm.findLastVisibleItemPosition() < lm.getItemCount() - 1; n++) {
            long t = SystemClock.uptimeMillis();
            float x = list.getWidth() / 2f;
            float y = list.getHeight() - 2;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (; y > 2; y -= 20) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t += 500, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
            waitMain(100);
        }
        waitMain(800);
    }

    /** The list's row that shows text. */
    public static View row(ListView list, String text) {
        View v = find(list, text);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the text as a user does: the nearest view that takes clicks gets it. */
    static void click(View root, String text) throws InterruptedException {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        waitMain(800);
    }

    static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The texts a user sees under v, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Lets the app's HTTP threads run while the main looper moves on by ms. */
    public static void waitMain(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }
}
