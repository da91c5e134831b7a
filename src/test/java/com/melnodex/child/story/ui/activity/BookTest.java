/*
 * Drives the Book tab and the picture-book reader under Robolectric. openBookTab() starts the main
 * screen, stores it in the field main, which shown(), child() and the intents read from, and
 * returns the tab's pager. pick() climbs from a matching text up to its AdapterView cell and
 * clicks the item as a finger would. The reader test prepares the narration sources before the
 * reader starts, then waits on page turns and data sources. marks() reports which cell of the
 * reader's strip is selected.
 */
package com.melnodex.child.story.ui.activity;

import static com.melnodex.newstory.ui.frg.audio.BrowseTest.find;
import static com.melnodex.newstory.ui.frg.audio.BrowseTest.row;
import static com.melnodex.newstory.ui.frg.audio.BrowseTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.melnodex.child.story.AppRig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.book.BookActivity;
import com.melnodex.child.story.ui.adapter.CommonPagerAdapter;
import com.melnodex.child.story.ui.controller.MainTabController;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.newstory.ui.frg.audio.BrowseTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Book tab and the picture-book reader from the main screen, on the stand-in's books: one test per job. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {
    @Rule
    public final AppRig rig = new AppRig();
    /**
     * Set only by openBookTab(), so every test calls that first.
     */
    private MainActivity main;

    @Test
    public void bookTabShowsServerTabsSubCategoriesAndEveryBook() throws Exception {
        ViewPager pager = openBookTab();
        // The tab's three pages come from the server.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("自然", pager.getAdapter().getPageTitle(2));
        assertEquals(Arrays.asList("故事", "自然", "动物", "成长", "亲情", "友谊", "习惯", "情绪", "科普", "更多...",
                "", "小熊找蜂蜜", "5400", "", "蒲公英去旅行", "4300"), texts(page(pager, 0)));
        pager.setCurrentItem(2);
        // The third page is built only after it is selected, so the wait covers both its view and
        // its book.
        AppRig.waitFor(() -> page(pager, 2) != null && find(page(pager, 2), "蒲公英去旅行") != null);
        assertEquals(Arrays.asList("", "蒲公英去旅行", "4300"), texts(page(pager, 2)));
    }

    @Test
    public void headerCellOpensItsBooksAndMoreOpensTheOtherSubCategories() throws Exception {
        View rec = page(openBookTab(), 0);
        pick(rec, "故事");
        View books = shown("1. 小熊找蜂蜜");
        // The sub-category title, then its one book with its page count.
        assertEquals(Arrays.asList("故事", "1. 小熊找蜂蜜", "共3页"), texts(books));
        row(books.findViewById(R.id.content_lv), "1. 小熊找蜂蜜").findViewById(R.id.iv_coll).performClick();
        AppRig.waitMain(100);
        assertEquals("已收藏：小熊找蜂蜜", ShadowToast.getTextOfLatestToast());
        pick(books, "1. 小熊找蜂蜜");
        // Picking the book starts the reader by intent, with the book's position 0 passed in
        // PARAM_POS.
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(0, reader.getIntExtra(BookActivity.PARAM_POS, -1));

        NavigationUtils.popMainFragment();
        Thread.sleep(500); // the header takes one tap per 500 ms
        pick(rec, "更多...");
        View more = shown("四季");
        // Each other sub-category is listed with its book count.
        assertEquals(Arrays.asList("推荐", "安全", "共1本", "节日", "共1本", "四季", "共2本"), texts(more));
        pick(more, "四季");
        assertEquals(Arrays.asList("四季", "1. 蒲公英去旅行", "共3页", "2. 小熊找蜂蜜", "共3页"),
                texts(shown("2. 小熊找蜂蜜")));
    }

    @Test
    public void readerPlaysEachPageTurnsItFinishesReplaysAndOpensTheNextBook() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so the reader's player can be
        // picked out by index.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // the second page's narration can't be fetched: the host's player reports an error as it plays it
        ShadowMediaPlayer.MediaInfo lost = new ShadowMediaPlayer.MediaInfo(200, 0);
        // The error fires 100 ms into a 200 ms clip, with MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO.
        lost.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppRig.cdn("audio/200102.wav")), lost);
        // the first page's narration is long enough to pause
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppRig.cdn("audio/200101.wav")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        BrowseTest.click(page(openBookTab(), 0), "小熊找蜂蜜");
        // The count before the reader starts, so players.get(made) is the first player the reader
        // makes; the same player is later checked against each page's source.
        int made = players.size();
        BookActivity book = AppRig.start(BookActivity.class, shadowOf(main).getNextStartedActivity());
        MediaPlayer narration = players.get(made);
        AppRig.waitFor(() -> AppRig.text(book, R.id.tv_title).equals("小熊找蜂蜜-小熊饿了") && narration.isPlaying());
        assertEquals(DataSource.toDataSource(AppRig.cdn("audio/200101.wav")), shadowOf(narration).getDataSource());
        AppRig.click(book, R.id.v_cover); // the controls, with the strip of the list's books
        // The first cell of the strip, the open book, is selected.
        assertEquals(Arrays.asList(true, false), marks(book));
        ViewPager pages = book.findViewById(R.id.book_vp);
        assertEquals(3, pages.getAdapter().getCount());
        AppRig.waitFor(() -> ((ImageView) pages.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        // The first narration ends after 3 s and the page turns to 1; the error on page 2's
        // narration moves on to page 2 with the third source.
        AppRig.waitFor(() -> pages.getCurrentItem() == 1);
        DataSource third = DataSource.toDataSource(AppRig.cdn("audio/200103.wav"));
        AppRig.waitFor(() -> pages.getCurrentItem() == 2 && third.equals(shadowOf(narration).getDataSource()));
        assertEquals("小熊找蜂蜜-蜜蜂朋友", AppRig.text(book, R.id.tv_title));
        // The next-book button shows once the last page has played.
        AppRig.waitFor(() -> book.findViewById(R.id.tv_next_book).isShown());

        AppRig.click(book, R.id.tv_replay);
        // Replay goes back to page 0 at once, and its narration plays again.
        assertEquals(0, pages.getCurrentItem());
        AppRig.waitFor(narration::isPlaying);
        AppRig.click(book, R.id.iv_play_pause);
        // The play/pause button pauses and resumes the same player.
        assertFalse(narration.isPlaying());
        AppRig.click(book, R.id.iv_play_pause);
        assertTrue(narration.isPlaying());
        swipeLeft(pages);
        // The swipe turns to page 1.
        assertEquals(1, pages.getCurrentItem());

        AppRig.waitFor(() -> book.findViewById(R.id.tv_next_book).isShown());
        book.findViewById(R.id.tv_next_book).performClick();
        // a layout pass before the next book's pages arrive measures the pager of the last one
        pages.forceLayout();
        // Measures at the pager's current size, exactly, before the next book's pages arrive.
        pages.measure(View.MeasureSpec.makeMeasureSpec(pages.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pages.getHeight(), View.MeasureSpec.EXACTLY));
        DataSource next = DataSource.toDataSource(AppRig.cdn("audio/200201.wav"));
        AppRig.waitFor(() -> AppRig.text(book, R.id.tv_title).equals("蒲公英去旅行-风来了")
                && next.equals(shadowOf(narration).getDataSource()));
        // The strip still lists the list's two books.
        assertEquals(2, ((RecyclerView) book.findViewById(R.id.rv)).getAdapter().getItemCount());
        AppRig.click(book, R.id.v_cover);
        // The selection has moved to the second book.
        assertEquals(Arrays.asList(false, true), marks(book));
    }

    @Test
    public void emptyPictureFavouritesButtonShowsTheBookTabsFirstPageOnReturn() throws Exception {
        ViewPager pager = openBookTab();
        // The Book pager is left on its third page before leaving the tab.
        pager.setCurrentItem(2);
        ViewGroup tabs = main.findViewById(R.id.main_tab_panel);
        // The fifth tab child opens the screen with the favourites button tv_coll.
        tabs.getChildAt(4).performClick();
        AppRig.waitMain(100);
        main.findViewById(R.id.tv_coll).performClick();
        CollActivity coll = AppRig.start(CollActivity.class, shadowOf(main).getNextStartedActivity());
        // The main screen goes to the background while the favourites screen is in front.
        AppRig.toBack(main);
        ((ViewPager) coll.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The picture-book favourites are on page 1, where the empty list's button sends the user
        // to the Book tab.
        BrowseTest.click(coll.findViewById(R.id.view_pager), "去看绘本");
        assertTrue(coll.isFinishing());
        AppRig.waitMain(100);
        AppRig.toFront(main);
        AppRig.waitMain(100);
        assertTrue(pager.isShown());
        // On return, the Book tab is shown again and its pager is back on page 0 instead of page
        // 2.
        assertEquals(0, pager.getCurrentItem());
    }

    /** The main screen with its Book tab tapped, once the tab's first page shows its books. */
    private ViewPager openBookTab() throws InterruptedException {
        main = AppRig.startMain();
        ViewGroup tabs = main.findViewById(R.id.main_tab_panel);
        tabs.getChildAt(1).performClick();
        // Waits until a known book is shown in the tab content, so the Book fragment's view and
        // pager exist.
        AppRig.waitFor(() -> find(main.findViewById(R.id.realtabcontent), "小熊找蜂蜜") != null);
        return main.getSupportFragmentManager().findFragmentByTag(MainTabController.TAB_BOOK).getView()
                .findViewById(R.id.viewPager);
    }

    private static View page(ViewPager pager, int i) {
        // The adapter's fragment for the index; its view is null until the page has been built.
        return ((CommonPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** The page opened over the tabs, once it shows the text. */
    private View shown(String text) throws InterruptedException {
        AppRig.waitFor(() -> child() != null && find(child(), text) != null);
        return child();
    }

    private View child() {
        // The page opened over the tabs is the fragment in app_child_layout; null until one is
        // there.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
        return f == null ? null : f.getView();
    }

    /** Taps the cell of a list or grid that shows the text, as a finger does. */
    private static void pick(View root, String text) throws InterruptedException {
        AppRig.waitFor(() -> find(root, text) != null);
        View cell = find(root, text);
        // Climbs from the text to the view whose parent is the AdapterView, so the position lookup
        // gets the whole cell.
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) cell.getParent();
        list.performItemClick(cell, list.getPositionForView(cell), 0);
        // Gives the click's work time on the main looper before returning.
        AppRig.waitMain(100);
    }

    /** Whether each cell of the reader's strip is drawn as the open book. */
    private static List<Boolean> marks(BookActivity book) {
        RecyclerView strip = book.findViewById(R.id.rv);
        List<Boolean> marks = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Each cell's book_item is selected only for the open book.
            marks.add(strip.getChildAt(i).findViewById(R.id.book_item).isSelected());
        }
        return marks;
    }

    /** Drags a finger across the pager from its right edge to its left. */
    private static void swipeLeft(ViewPager pager) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Starts 5 px inside the right edge and moves left in 20 px steps, 10 ms apart, so the
        // pager sees a drag and turns to the next page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 5, y, 0));
        for (float x = pager.getWidth() - 5; x > 5; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
        // Lets the page settle before the current item is read.
        AppRig.waitMain(500);
    }
}
