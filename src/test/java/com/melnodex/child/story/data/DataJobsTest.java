/*
 * Drives the app's favourites, play history and download screens end to end under Robolectric:
 * each test starts the main screen through AppRig, acts through real view clicks and, where it
 * matters, restarts the app to prove the state reached storage. The private helpers carry the
 * shared steps: openAlbum, episodeRows and mineTab reach a screen, started and tapRow turn the
 * intent an activity asked for into a running activity, and list polls until a manage screen's
 * RecyclerView shows an exact row count. Screens fill in asynchronously, so every lookup goes
 * through AppRig.waitFor or waitMain before its result is read.
 */
package com.melnodex.child.story.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.AppRig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.activity.book.BookActivity;
import com.melnodex.child.story.ui.adapter.video.UserDownAdapter;
import com.melnodex.child.story.ui.adapter.video.UserHistoryAdapter;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.frg.AudioBookListFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.view.UserPanelView;
import com.melnodex.newstory.ui.frg.audio.BrowseTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Favourites, play history and downloads from the start, on the stand-in's catalogue: one test per job. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

    /**
     * A JUnit rule, so AppRig's set-up and tear-down wrap every test method in this class.
     */
    @Rule
    public final AppRig rig = new AppRig();

    /**
     * Favourites the album, one of its chapters, a book and a series, then after a restart checks
     * that the mine tab lists all four and that the collection page's select-all delete removes
     * the album and chapter favourites together, since both read unfavourited afterwards.
     */
    @Test
    public void heartsStoreFavouritesThatTheMineTabOpensAndTheCollectionPageDeletes() throws Exception {
        MainActivity main = AppRig.startMain();
        ListView rows = openAlbum(main, 1002, "森林音乐会");
        // Tapping the album page's collect label favourites the whole album before any chapter
        // heart is touched.
        albumPage(main).findViewById(R.id.tv_coll).performClick();
        // The row is built fresh by the adapter because it sits below the fold and is not a child
        // of the list.
        ImageView rowHeart = collectionRowHeart(rows);
        for (int i = 0; i < 3; i++) { // added, removed, added
            rowHeart.performClick();
        }
        // Fetched again rather than reusing the clicked view, so the drawable comes from a newly
        // bound row and shows the stored state after the odd number of taps.
        rowHeart = collectionRowHeart(rows);
        assertEquals(R.drawable.icon_favourite_checked, shadowOf(rowHeart.getDrawable()).getCreatedFromResId());
        // The book and series pages are opened directly and their top-right heart tapped, giving
        // two more favourites for four in total.
        ContainerActivity.startBookList(main, book());
        started(main).findViewById(R.id.iv_right_btn).performClick();
        ContainerActivity.startVideoList(main, series());
        started(main).findViewById(R.id.iv_right_btn).performClick();

        // After the restart the mine tab can only show what was written to storage.
        AppRig.restart();
        main = AppRig.startMain();
        UserPanelView mine = mineTab(main);
        RecyclerView coll = mine.findViewById(R.id.rv_coll);
        // Four rows: the album, the chapter, the book and the series.
        assertEquals(4, coll.getAdapter().getItemCount());
        // Row 1 opens the book reader and row 0 the series page, the two favourited last.
        assertEquals(BookActivity.class, tapRow(main, coll, 1).getClass());
        ImageView seriesHeart = tapRow(main, coll, 0).findViewById(R.id.iv_right_btn);
        assertEquals(R.drawable.icon_favourite_checked, shadowOf(seriesHeart.getDrawable()).getCreatedFromResId());
        mine.findViewById(R.id.tv_coll).performClick();
        Activity page = started(main);
        // The collection page's first list holds two of the four, the album and its chapter.
        list(page, 2);
        AppRig.click(page, R.id.tv_edit);
        AppRig.click(page, R.id.tv_all);
        AppRig.click(page, R.id.tv_del);
        // list() waits for exactly zero rows, so the delete must have emptied the adapter and the
        // laid-out children.
        list(page, 0);
        rows = openAlbum(main, 1002, "森林音乐会");
        // Reopening the album shows the collect label back in its unfavourited text and the
        // chapter heart plain, so the collection page's delete reached both favourites.
        assertEquals("收藏专辑", ((TextView) albumPage(main).findViewById(R.id.tv_coll)).getText().toString());
        rowHeart = collectionRowHeart(rows);
        assertEquals(R.drawable.icon_favourite_normal, shadowOf(rowHeart.getDrawable()).getCreatedFromResId());
    }

    /**
     * Checks that the collection page keeps working after AppRig.recreate rebuilds it: the new
     * instance must reload its one row, toggle select-all and delete.
     */
    @Test
    public void collectionPageMadeAnewAfterTurningStillSelectsAndDeletes() throws Exception {
        MainActivity main = AppRig.startMain();
        openAlbum(main, 1002, "森林音乐会");
        albumPage(main).findViewById(R.id.tv_coll).performClick();
        mineTab(main).findViewById(R.id.tv_coll).performClick();
        Activity page = started(main);
        list(page, 1);
        // The old page object is dropped; every later lookup must use the recreated activity.
        page = AppRig.recreate(page);
        list(page, 1);
        AppRig.click(page, R.id.tv_edit);
        AppRig.click(page, R.id.tv_all);
        // After select all, the same button's text switches to its deselect label.
        assertEquals("取消全选", AppRig.text(page, R.id.tv_all));
        AppRig.click(page, R.id.tv_del);
        list(page, 0);
        // With no rows left the edit bar is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.v_edit).getVisibility());
    }

    /**
     * Opens a chapter as its own book, the way a history row does, and checks its heart favourites
     * that chapter, shown both by the toast and by FavDataMgr.
     */
    @Test
    public void heartOnAChapterOpenedFromHistoryAsItsOwnBookFavouritesThatChapter() throws Exception {
        AppRig.startMain();
        CommonBean chapter = bean(100101, 4, "月亮船出发啦");
        chapter.mFrPath = "his_audio_user"; // as the mine tab's history row opens it
        chapter.mRootId = 8;
        // setArguments replaces the arguments newInstance set with the chapter's own bundle.
        AudioBookListFrg page = AudioBookListFrg.newInstance(true, chapter, chapter.mRid);
        page.setArguments(chapter.toBundle());
        NavigationUtils.replaceMainFragment(R.id.app_child_layout, page);
        // Half a second lets the fragment attach and build its view before getView is used.
        AppRig.waitMain(500);
        page.getView().findViewById(R.id.iv_right_btn).performClick();
        AppRig.waitMain(150);
        assertTrue(ShadowToast.showedToast("已收藏：月亮船出发啦"));
        assertTrue(FavDataMgr.getInstance().isFavorite(chapter));
    }

    /**
     * Starts a chapter download and abandons it. After a restart it checks the download starts
     * again and completes, appears in the mine tab and on the downloads page, plays from its file
     * and is deleted together with that file.
     */
    @Test
    public void chapterDownloadLeftUnfinishedIsResumedAfterARestartListedAndPlaysFromItsFile() throws Exception {
        downloadFirstChapter(AppRig.startMain());
        // the process ends before the download does, its download thread with it
        DataManager.getInstance().getDownloadMgr().remove(new ArrayList<>(DataManager.getInstance().getDownloadMgr().getQueue()));
        AppRig.restart();
        // The record is read straight from the download database, not from the queue, which was
        // emptied by hand above.
        assertEquals(0, DataManager.getInstance().getDownloadDbHelper().getDownloadState(100101));

        MainActivity main = AppRig.startMain();
        // Tapping download again must start the same chapter anew; its progress text is polled
        // until it reads the finished label.
        TextView again = downloadFirstChapter(main);
        AppRig.waitFor(() -> again.getText().toString().equals("完成"));
        // Finished files are named from the chapter rid followed by -0 and the audio extension.
        File file = new File(StorageDirs.getDir(2), "100101-0.mp3");
        // 108576 bytes is the expected full size, so the second attempt wrote the whole chapter.
        assertEquals(108576, file.length());
        UserPanelView mine = mineTab(main);
        // The mine tab's download row is the album, rid 1001, not the chapter.
        assertEquals(1001, ((UserDownAdapter) ((RecyclerView) mine.findViewById(R.id.rv_down)).getAdapter()).getItem(0).getBean().mRid);
        mine.findViewById(R.id.tv_down).performClick();
        Activity downloads = started(main);
        // 108576 / 1024 = 106.03, shown to one decimal as 106.0KB.
        assertTrue(AppRig.text(downloads, R.id.tv_size).startsWith("已用106.0KB，"));
        // The downloads page row opens the downloaded album in MgtContainerActivity.
        Activity album = tapRow(downloads, list(downloads, 1), 0);
        assertEquals(MgtContainerActivity.class, album.getClass());
        list(album, 1).getChildAt(0).performClick();
        AppRig.waitFor(AppRig::playing);
        // The first path AppRig recorded as opened is the downloaded file, so playback used it.
        assertEquals(file.getPath(), AppRig.opened.get(0));

        // With this preference on, deleting a download also deletes its file, as the last
        // assertion checks.
        PreferenceUtils.putBoolean("sp_del_download_with_file", true);
        AppRig.click(downloads, R.id.tv_edit);
        AppRig.click(downloads, R.id.tv_all);
        AppRig.click(downloads, R.id.tv_del);
        list(downloads, 0);
        assertFalse(file.exists());
    }

    /**
     * Downloads the playing chapter with the player screen's own button, then checks the file and
     * the downloads page entry.
     */
    @Test
    public void playerScreensDownloadButtonFetchesThePlayingChapterThatTheDownloadsPageLists() throws Exception {
        MainActivity main = AppRig.startMain();
        ImageView button = AppRig.playChapter(main, 0).findViewById(R.id.iv_download);
        button.performClick();
        // The button's drawable switches to the finished icon when the download completes; polling
        // it avoids a fixed sleep.
        AppRig.waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_audio_down_finish);
        // The file checked is chapter 100101's, the one playChapter(main, 0) started.
        assertEquals(108576, new File(StorageDirs.getDir(2), "100101-0.mp3").length());
        mineTab(main).findViewById(R.id.tv_down).performClick();
        Activity downloads = started(main);
        // The page lists the album by its name, not the chapter.
        assertEquals("小兔子的月亮船", BrowseTest.texts(list(downloads, 1)).get(0));
    }

    /**
     * Queues two episodes, abandons them, restarts, finishes them from the in-progress screen,
     * then checks the size line and deletes both files from the series' manage screen.
     */
    @Test
    public void episodesQueuedBeforeARestartAreResumedListedAndDeletedWithTheirFilesOnTheManageScreens() throws Exception {
        // Set before any download, so the deletes at the end also remove the files.
        PreferenceUtils.putBoolean("sp_del_download_with_file", true);
        MainActivity main = AppRig.startMain();
        // Only rows with a download button count; the first two are queued.
        for (View episode : episodeRows(main).subList(0, 2)) {
            episode.findViewById(R.id.iv_download).performClick();
        }
        // the process ends before the downloads do, its download thread with it
        DataManager.getInstance().getDownloadMgr().remove(new ArrayList<>(DataManager.getInstance().getDownloadMgr().getQueue()));
        AppRig.restart();
        main = AppRig.startMain();
        // The mine tab's first download row opens the screen of unfinished downloads, which lists
        // both episodes.
        Activity downing = tapRow(main, mineTab(main).findViewById(R.id.rv_down), 0);
        // Each tap resumes the top row, and a finished row leaves the list, so it shrinks from 2
        // to 1 to 0.
        list(downing, 2).getChildAt(0).performClick();
        list(downing, 1).getChildAt(0).performClick();
        list(downing, 0);
        File first = new File(StorageDirs.getDir(2), "300101-0.mp4");
        File second = new File(StorageDirs.getDir(2), "300102-0.mp4");
        // Each episode file is 1577 bytes, 3154 together.
        assertEquals(1577 * 2, first.length() + second.length());

        UserPanelView mine = mineTab(main);
        mine.findViewById(R.id.tv_down).performClick();
        Activity downloads = started(main);
        // 3154 / 1024 = 3.08, shown to one decimal as 3.1KB.
        assertTrue(AppRig.text(downloads, R.id.tv_size).startsWith("已用3.1KB，"));
        ((ViewPager) downloads.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Gives the pager time to move to its second page before its lists are searched.
        AppRig.waitMain(100);
        // The first list found once the pager has moved holds the series row, which opens the
        // series' own manage screen.
        Activity inSeries = tapRow(downloads, list(downloads, 1), 0);
        Activity more = tapRow(inSeries, list(inSeries, 3), 0); // "more" on top of the two episodes
        list(more, 3); // the series' episodes, to download more
        // Edit mode is switched on in the series screen, not on the screen opened on top of it.
        AppRig.click(inSeries, R.id.tv_edit);
        // In edit mode the more row is gone and only the two episodes remain.
        list(inSeries, 2);
        AppRig.click(inSeries, R.id.tv_all);
        AppRig.click(inSeries, R.id.tv_del);
        // Both files go with their rows because of the preference set at the start.
        assertFalse(first.exists() || second.exists());
        list(inSeries, 1); // "more" again, which no selection takes
        AppRig.click(inSeries, R.id.tv_all);
        AppRig.click(inSeries, R.id.tv_del);
        // Delete with nothing selected shows this toast instead of removing the more row.
        assertEquals("请至少选择一个视频", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A chapter whose file cannot be fetched must leave no file, no finished record and no
     * download row on the mine tab.
     */
    @Test
    public void chapterWhoseFileTheStandInLacksIsNeitherSavedNorListed() throws Exception {
        MainActivity main = AppRig.startMain();
        ListView rows = openAlbum(main, 1002, "森林音乐会");
        // The third row from the end is drawn through the adapter because it may lie below the
        // fold.
        View row = rows.getAdapter().getView(rows.getCount() - 3, null, rows);
        assertEquals("松鼠的新歌", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        row.findViewById(R.id.download_btn).performClick();
        // An empty queue marks the attempt as over, whatever its outcome.
        AppRig.waitFor(() -> DataManager.getInstance().getDownloadMgr().getQueue().isEmpty());
        assertEquals(0, DataManager.getInstance().getDownloadDbHelper().getDownloadState(100204));
        assertFalse(new File(StorageDirs.getDir(2), "100204-0.aac").exists());
        // The mine tab's download strip stays hidden because nothing finished.
        assertEquals(View.GONE, mineTab(main).findViewById(R.id.rv_down).getVisibility());
    }

    /**
     * Plays a chapter and an episode, restarts, and checks that the mine tab and the history page
     * list both. It then checks that the audio row resumes the chapter and that deleting the audio
     * history empties storage while the mine tab keeps the episode.
     */
    @Test
    public void playedChapterAndEpisodeAreListedAfterARestartResumedFromHistoryAndDeleted() throws Exception {
        MainActivity main = AppRig.startMain();
        AppRig.playChapter(main, 1);
        MainPlayCtrl.getInstance().stopPlayback();
        episodeRows(main).get(0).performClick();
        AppRig.restart();
        main = AppRig.startMain();
        UserPanelView mine = mineTab(main);
        UserHistoryAdapter his = (UserHistoryAdapter) ((RecyclerView) mine.findViewById(R.id.rv_his)).getAdapter();
        // The newest entry comes first: item 0 is the episode, whose parent is series 3001, and
        // item 1 is the chapter's album 1001.
        assertEquals(3001, Integer.parseInt(his.getItem(0).getBean().mParentId));
        assertEquals(1001, his.getItem(1).getBean().mRid);
        mine.findViewById(R.id.tv_his).performClick();
        Activity history = started(main);
        // The history screen's second page holds the video history, a single row with the series
        // and episode names joined.
        assertEquals("泡泡鱼历险记  第1集 海底大冒险", BrowseTest.texts(list(history, 1, 1)).get(0));
        // Tapping the audio row reopens the album in ContainerActivity and resumes the chapter
        // last played there.
        Activity album = tapRow(history, list(history, 0, 1), 0);
        AppRig.waitFor(AppRig::playing);
        assertEquals(album.getClass(), ContainerActivity.class);
        assertEquals("星星来做客", PlayState2.getCurrentChapter().mName);
        MainPlayCtrl.getInstance().stopPlayback();

        AppRig.click(history, R.id.tv_edit);
        AppRig.click(history, R.id.tv_all);
        AppRig.click(history, R.id.tv_del);
        list(history, 0, 0);
        // Deleting all audio history leaves HistoryDataMgr with nothing to load.
        assertNull(HistoryDataMgr.Ins.load());
        // Bringing the main screen back refreshes the mine tab's adapter, which now holds only the
        // episode.
        AppRig.toFront(main);
        assertEquals(1, his.getItemCount());
    }

    /** Taps the download button of album 1001's first chapter; the row's progress text. */
    private static TextView downloadFirstChapter(MainActivity main) throws InterruptedException {
        // Row 0 is a laid-out child because openAlbum waited for more than one child.
        View row = openAlbum(main, 1001, "小兔子的月亮船").getChildAt(0);
        row.findViewById(R.id.download_btn).performClick();
        // The progress text lives on the same row, so callers can poll it for completion.
        return row.findViewById(R.id.item_dl_progress);
    }

    private static CommonBean bean(int rid, int type, String name) {
        return new CommonBean.CommonBeanBuilder().setRid(rid).setRequestType(type).setName(name).build();
    }

    private static CommonBean book() {
        return bean(2001, 18, "小熊找蜂蜜");
    }

    private static CommonBean series() {
        return bean(3001, 15, "泡泡鱼历险记");
    }

    /** Opens series 3001 as the 我 tab does; its episode rows once shown. */
    private static List<View> episodeRows(MainActivity main) throws InterruptedException {
        // The intent is only recorded; started() then runs the page as its own activity.
        ContainerActivity.startVideoList(main, series());
        Activity page = started(main);
        List<View> rows = new ArrayList<>();
        AppRig.waitFor(() -> {
            // Cleared on every poll so rows from an earlier, half-drawn pass are not kept twice.
            rows.clear();
            RecyclerView list = page.findViewById(R.id.recycler);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Rows without a download button are skipped.
                if (list.getChildAt(i).findViewById(R.id.iv_download) != null) {
                    rows.add(list.getChildAt(i));
                }
            }
            // More than one row is required, so a caller's subList(0, 2) has two to take.
            return rows.size() > 1;
        });
        return rows;
    }

    /** Opens the audio album as a cell click does; its chapter rows once shown. */
    private static ListView openAlbum(MainActivity main, int rid, String name) throws InterruptedException {
        ContentActionHelper.openBean(main, bean(rid, 1, name), "test", 0);
        // The list exists only once the album fragment is shown, so it is null-checked before its
        // child count is read; more than one child means chapters have been bound.
        AppRig.waitFor(() -> main.findViewById(R.id.lv_audios) != null
                && ((ListView) main.findViewById(R.id.lv_audios)).getChildCount() > 1);
        return main.findViewById(R.id.lv_audios);
    }

    /** The heart of album 1002's last row, "[合集]勇敢的小刺猬", as its list draws it below the fold. */
    private static ImageView collectionRowHeart(ListView rows) {
        // getView with a null convertView inflates a new row on each call, detached from the list.
        View row = rows.getAdapter().getView(rows.getCount() - 2, null, rows);
        // The title check makes sure the index still lands on the expected chapter.
        assertEquals("[合集]勇敢的小刺猬", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        return row.findViewById(R.id.download_btn);
    }

    private static View albumPage(MainActivity main) {
        // The current content fragment's root view, so album-page ids are looked up only within
        // that fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout).getView();
    }

    private static UserPanelView mineTab(MainActivity main) throws InterruptedException {
        ((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(4).performClick();
        // Tab index 4 is the mine tab; 100 ms lets its panel attach before it is searched.
        AppRig.waitMain(100);
        // Null if no UserPanelView is in the window yet.
        return find(main.getWindow().getDecorView(), UserPanelView.class);
    }

    /** Taps the row and starts the screen it opens. */
    private static Activity tapRow(Activity from, RecyclerView list, int pos) throws InterruptedException {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so pos must
        // be on screen.
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return started(from);
    }

    /** Starts the screen that from asked for. */
    private static Activity started(Activity from) throws InterruptedException {
        AppRig.waitMain(100);
        // Robolectric records the intent instead of launching it; the test pops it and starts the
        // named class itself.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // An unloadable class name becomes an AssertionError, so the test fails without
            // declaring the checked exception.
            return AppRig.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The manage screen's list once it shows n rows. */
    private static RecyclerView list(Activity screen, int n) throws InterruptedException {
        // Page 0 is the first RecyclerView in the window.
        return list(screen, 0, n);
    }

    /** The list of the manage screen's page once it shows n rows. */
    private static RecyclerView list(Activity screen, int page, int n) throws InterruptedException {
        List<RecyclerView> lists = new ArrayList<>();
        AppRig.waitFor(() -> {
            lists.clear();
            // The search is pre-order, so page counts RecyclerViews in layout order, not pager
            // pages.
            find(screen.getWindow().getDecorView(), RecyclerView.class, lists);
            RecyclerView list = lists.size() > page ? lists.get(page) : null;
            // Both the adapter count and the laid-out children must reach n, so the rows are bound
            // and clickable on return; n = 0 waits for an emptied adapter.
            return list != null && list.getAdapter().getItemCount() == n && list.getChildCount() >= n;
        });
        // Returns the list found on the last poll, the one that met the condition.
        return lists.get(page);
    }

    /** The first view of the type under v. */
    private static <T extends View> T find(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        find(v, type, found);
        // Null when nothing under v has the type.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The views of the type under v, in layout order. */
    private static <T extends View> void find(View v, Class<T> type, List<T> found) {
        // A view is added before its children, so results come in pre-order.
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        // The instanceof test inside the loop condition stops the recursion at leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, found);
        }
    }
}
