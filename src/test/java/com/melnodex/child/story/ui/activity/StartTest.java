/*
 * Robolectric tests that drive the app as a user would, first from the launcher screen through the
 * privacy dialog to MainActivity, then through the bottom tab bar, the header's age chooser and a
 * second launch. Every test starts its activities with AppRig and lets the main thread run with
 * waitMain or waitFor before it checks the screen. The shownTab helper finds the visible page
 * under the tab container, and find searches a fragment's view tree for a view of a given class.
 * The AppRig rule wraps every test method.
 */
package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.AppRig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.ui.adapter.video.UserDownAdapter;
import com.melnodex.child.story.ui.frg.MineTabFrg;
import com.melnodex.child.story.ui.util.GradeSelectPopup;
import com.melnodex.child.story.ui.util.PrivacyDialog;
import com.melnodex.newstory.ui.act.WebViewActivity;
import com.melnodex.newstory.ui.frg.audio.ListenFrg;
import com.melnodex.newstory.ui.frg.book.BookFrg;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The app started as a user starts it: the launcher, the privacy consent, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppRig rig = new AppRig();

    @Test
    public void splashConsentThenMainScreenWithServerTabs() throws Exception {
        // A null intent starts the splash screen the way the launcher does, and the privacy dialog
        // is expected to be showing at once.
        SplashWithAdActivity splash = AppRig.start(SplashWithAdActivity.class, null);
        // The privacy dialog is taken as the most recent dialog shown, so no other dialog may open
        // between the splash start and this line.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        TextView text = privacy.findViewById(R.id.tv_content);
        // The spans come back in text order, and index 1 is the second link; the assertions below
        // tie it to the privacy agreement. Text with fewer than two links ends the test here.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[1].onClick(text);
        // getNextStartedActivity takes the intent off the queue, so the null check after the wait
        // sees only launches made after this point.
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PrivacyDialog.PRIVACY_AGREEMENT_URL, page.getStringExtra("adUrl"));
        // The screen waits 1.6 s with the dialog unanswered, and no screen may start in that time.
        AppRig.waitMain(1600);
        assertNull("no jump before consent", shadowOf(splash).getNextStartedActivity());
        privacy.findViewById(R.id.bt_agree).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is started with the very intent the splash screen sent, as the system would
        // deliver it.
        MainActivity main = AppRig.start(MainActivity.class, next);
        List<String> hints = Arrays.asList("小兔子", "儿歌", "森林", "小刺猬", "小火车");
        // The search hint is filled later, so the test waits until it shows any one of these five
        // keys from the test data.
        AppRig.waitFor(() -> hints.contains(((TextView) main.findViewById(R.id.tv_search_hint)).getText().toString()));
        Fragment listen = shownTab(main);
        assertTrue(listen instanceof ListenFrg);
        ViewPager pager = find(listen.getView(), ViewPager.class);
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        // The first tab shows three pages, and the first one is titled 推荐.
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void tabBarSwitchesPagesAndMineTabShowsFavouritesNewestFirst() throws Exception {
        // The favourite is stored before MainActivity starts, so the Mine tab must list it the
        // first time it shows.
        FavDataMgr.getInstance().addFavorite(null, album(1001, "小兔子的月亮船"));
        MainActivity main = AppRig.start(MainActivity.class, null);
        ViewGroup tabs = main.findViewById(R.id.main_tab_panel);
        // Child 4 of the tab panel is the Mine tab and child 1 is the Book tab, as the instanceof
        // checks confirm.
        tabs.getChildAt(4).performClick();
        AppRig.waitMain(100);
        assertTrue(shownTab(main) instanceof MineTabFrg);
        assertEquals(View.GONE, main.findViewById(R.id.app_header).getVisibility());
        RecyclerView coll = main.findViewById(R.id.rv_coll);
        assertEquals(View.VISIBLE, coll.getVisibility());
        // The adapter is read only once, and the checks after the tab switches read the same
        // object. The Mine tab must therefore refresh this adapter and not swap in a new one.
        UserDownAdapter rows = (UserDownAdapter) coll.getAdapter();
        assertEquals("小兔子的月亮船", rows.getItem(0).getTitle());

        tabs.getChildAt(1).performClick();
        AppRig.waitMain(100);
        assertTrue(shownTab(main) instanceof BookFrg);
        // This favourite is added while the Mine tab is hidden. After the tab shows again, the
        // newer album is row 0 and the older one has moved to row 1.
        FavDataMgr.getInstance().addFavorite(null, album(1002, "森林音乐会"));
        tabs.getChildAt(4).performClick();
        AppRig.waitMain(100);
        assertEquals("森林音乐会", rows.getItem(0).getTitle());
        assertEquals("小兔子的月亮船", rows.getItem(1).getTitle());
    }

    @Test
    public void headerAgeChoiceShowsOnTheHeader() throws Exception {
        MainActivity main = AppRig.start(MainActivity.class, null);
        main.findViewById(R.id.iv_grade_sex).performClick();
        GradeSelectPopup popup = GradeSelectPopup.getInstance();
        assertTrue(popup.isShowing());
        AppRig.waitMain(50); // its layout pass: the content is as wide as the layout says, so every label shows
        View content = popup.getContentView();
        // 300 dp is turned into pixels with the screen density, and the test allows 1 px of
        // rounding. At density 2 that is 600 px.
        assertEquals(300 * content.getResources().getDisplayMetrics().density, content.getWidth(), 1);
        popup.getContentView().findViewById(R.id.radioFemale).performClick();
        popup.getContentView().findViewById(R.id.radio_3_5).performClick();
        // The header is checked only after the popup is dismissed and the main thread has run.
        popup.dismiss();
        AppRig.waitMain(100);
        assertEquals("6-8岁", ((TextView) main.findViewById(R.id.tv_grade_age)).getText().toString());
        // Female is stored as 0 under global_sex. The default of -1 lets the test tell a stored 0
        // apart from no value at all.
        assertEquals(0, PreferenceUtils.getInt2("global_sex", -1));
    }

    @Test
    public void laterLaunchHandsItsIntentToTheLivingMainScreen() throws Exception {
        // startMain gives a MainActivity that is already running, and the later launch must find
        // it.
        MainActivity main = AppRig.startMain();
        Intent again = new Intent(Intent.ACTION_VIEW).putExtra("from", "notification");
        // A second launch with its own intent ends the splash screen at once.
        assertTrue(AppRig.start(SplashWithAdActivity.class, again).isFinishing());
        AppRig.toFront(main);
        // Once main is back in front, its intent is the relaunch's intent with the notification
        // extra. The extra was handed to the running screen, and no new screen was opened for it.
        assertEquals("notification", main.getIntent().getStringExtra("from"));
    }

    /**
     * Builds a bean with only an rid, a name and request type 1, which is enough for FavDataMgr to
     * store it and for the Mine list to show its title.
     */
    private static CommonBean album(int rid, String name) {
        CommonBean album = new CommonBean();
        album.mRid = rid;
        album.mName = name;
        album.mRequestType = 1;
        return album;
    }

    /**
     * Tab pages are kept in the fragment manager and hidden, not replaced. The page on screen is
     * the first fragment in the tab container that is not hidden, and null comes back if there is
     * none.
     */
    private static Fragment shownTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.realtabcontent && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /**
     * A depth-first, pre-order search that returns the first view of the given class, v itself
     * included, or null if there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
