package com.melnodex.newstory.ui.frg.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.melnodex.child.story.AppRig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.frg.AudioBookListFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Listen tab, audio albums and search, used from the main screen on the stand-in server's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    public static MainActivity main;

    @Rule
    public final AppRig rig = new AppRig();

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
        AppRig.waitFor(() -> more.adapter.getItems().size() > 0);
        assertEquals(24, more.adapter.getItems().size());
        scrollToEnd(more.recycler);
        AppRig.waitFor(() -> more.adapter.getItems().size() > 24);
        assertEquals(27, more.adapter.getItems().size());
        scrollToEnd(more.recycler);
        assertTrue(texts(more.recycler).contains("小星星的故事"));

        NavigationUtils.popMainFragment();
        pager.setCurrentItem(1);
        NormalTabFrg grid = (NormalTabFrg) ((CommonPagerAdapter) pager.getAdapter()).getItem(1);
        AppRig.waitFor(() -> grid.adapter.getItems().size() > 0);
        assertEquals(30, grid.adapter.getItems().size());
        scrollToEnd(grid.recycler);
        AppRig.waitFor(() -> grid.adapter.getItems().size() > 30);
        assertEquals(33, grid.adapter.getItems().size());
        scrollToEnd(grid.recycler);
        assertTrue(texts(grid.recycler).contains("小星星的故事"));
    }

    @Test
    public void albumFromCellPagedChaptersButtonsAndPlay() throws Exception {
        start();
        click(main.findViewById(R.id.realtabcontent), "一千零一夜故事");
        waitShown("第1夜的故事");
        View album = child().getView();
        assertTrue(texts(album).containsAll(Arrays.asList("一千零一夜故事", "共32集", "9.6万", "收藏专辑", "第1夜的故事")));
        ListView chapters = album.findViewById(R.id.lv_audios);
        assertEquals(30 + 1, chapters.getCount());
        chapters.setSelection(29);
        AppRig.waitFor(() -> find(chapters, "第31夜的故事") != null);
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
        AppRig.waitMain(100);
        assertEquals("开始下载：第31夜的故事", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchHistoryHotKeysPagedResultsOpenAlbumAndPlay() throws Exception {
        PreferenceUtils.putString("SP_SEARCH_HIS", "森林,小火车");
        start();
        main.findViewById(R.id.search_btn).performClick();
        waitShown("儿歌"); // the hot keys
        SearchFrgN search = (SearchFrgN) child();
        assertEquals(Arrays.asList("", "搜索", "最近搜索", "森林", "小火车", "热门搜索", "1", "小兔子", "2", "儿歌"),
                texts(search.getView()).subList(0, 10));

        EditText input = search.getView().findViewById(R.id.search_input_edit);
        input.setText("故事");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRig.waitMain(100);
        ViewPager tabs = search.getView().findViewById(R.id.viewPager);
        SearchBaseFrg albums = (SearchBaseFrg) ((CommonPagerAdapter) tabs.getAdapter()).getItem(0);
        SearchBaseFrg audios = (SearchBaseFrg) ((CommonPagerAdapter) tabs.getAdapter()).getItem(1);
        AppRig.waitFor(() -> albums.adapter.getItems().size() > 0);
        assertEquals(30, albums.adapter.getItems().size());
        assertEquals(30, audios.adapter.getItems().size());
        scrollToEnd((RecyclerView) albums.getView().findViewById(R.id.recycler));
        tabs.setCurrentItem(1);
        AppRig.waitMain(300);
        scrollToEnd((RecyclerView) audios.getView().findViewById(R.id.recycler));
        AppRig.waitFor(() -> albums.adapter.getItems().size() > 30 && audios.adapter.getItems().size() > 30);
        assertEquals(31, albums.adapter.getItems().size());
        assertEquals(32, audios.adapter.getItems().size());

        tabs.setCurrentItem(0);
        click(search.getView().findViewById(R.id.rv_hot), "小兔子");
        assertEquals("小兔子,故事,森林,小火车", PreferenceUtils.getString2("SP_SEARCH_HIS"));
        click(albums.getView(), "小兔子的月亮船");
        waitShown("月亮船出发啦");
        assertTrue(texts(child().getView()).contains("共4集"));
        NavigationUtils.popMainFragment();
        tabs.setCurrentItem(1);
        AppRig.waitMain(300);
        click(audios.getView(), "晚安，小兔子");
        assertEquals(100104, PlayState2.getCurrentChapter().mRid);
        assertEquals(PlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchRefusesEmptyKeyAndOpensAudioTabForAudioOnly() throws Exception {
        start();
        NavigationUtils.replaceMainFragment(R.id.app_child_layout, SearchFrgN.newInstance(main.getString(R.string.search_hint)));
        AppRig.waitMain(100);
        SearchFrgN search = (SearchFrgN) child();
        search.getView().findViewById(R.id.iv_right_btn).performClick();
        AppRig.waitMain(100);
        assertEquals("请输入搜索内容哦", ShadowToast.getTextOfLatestToast());
        assertNull(search.getChildFragmentManager().findFragmentById(R.id.fragment_container));

        EditText input = search.getView().findViewById(R.id.search_input_edit);
        input.setText("晚安");
        search.getView().findViewById(R.id.iv_right_btn).performClick();
        waitShown("晚安，小兔子");
        ViewPager tabs = search.getView().findViewById(R.id.viewPager);
        assertEquals(1, tabs.getCurrentItem());
    }

    @Test
    public void tapsUnderTheCategoryHeaderOpenAndPlayTheTappedRow() throws Exception {
        start();
        CommonBean set = new CommonBean();
        set.mRid = 41;
        set.mRequestType = 26;
        NavigationUtils.replaceMainFragment(R.id.app_child_layout, ContentActionHelper.createFragment(set, "fav", 8));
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
        click(main.findViewById(R.id.realtabcontent), "小兔子的月亮船");
        waitShown("星星来做客");
        ListView chapters = child().getView().findViewById(R.id.lv_audios);
        assertEquals(Arrays.asList("星星来做客", "4266"), texts(row(chapters, "星星来做客")));
        assertEquals(View.VISIBLE, row(chapters, "星星来做客").findViewById(R.id.icon_playing).getVisibility());
        assertEquals(Arrays.asList("1", "月亮船出发啦", "6400"), texts(row(chapters, "月亮船出发啦")));
    }

    /** Taps the opened page's row once it shows the text. */
    private static void tap(String text) throws InterruptedException {
        waitShown(text);
        ListView list = child().getView().findViewById(R.id.content_lv);
        View row = row(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppRig.waitMain(100);
    }

    /** The main screen once the Listen tab's recommend page shows. */
    public static void start() throws Exception {
        main = AppRig.startMain();
        AppRig.waitFor(() -> find(main.findViewById(R.id.realtabcontent), "睡前故事") != null);
    }

    /** Waits until the opened page shows the text. */
    private static void waitShown(String text) throws InterruptedException {
        AppRig.waitFor(() -> child() != null && child().getView() != null && find(child().getView(), text) != null);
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
            AppRig.waitMain(100);
        }
    }

    /** The list's row that shows text. */
    public static View row(ListView list, String text) {
        View v = find(list, text);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the text once it shows, as a user does: the nearest view that takes clicks gets it. */
    public static void click(View root, String text) throws InterruptedException {
        AppRig.waitFor(() -> find(root, text) != null);
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppRig.waitMain(100);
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
}
