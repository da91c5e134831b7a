/*
 * Robolectric tests that drive the main screen as a user would: taps, back presses, an edge swipe
 * on the drawer and dialog buttons. After each action they check views, stored preferences,
 * started intents, toasts, popups and whether the process was killed. The helpers `tap` and `back`
 * each wait 100 ms on the main looper, so work the app posts has run before the next assertion.
 * `find` and `top` locate a view or the fragment shown over the tabs, and `swipe` and `settle`
 * produce a drawer drag and run its slide. Static state such as the sleep mode, the `AppConfig`
 * flags and `ApiUrls.LOG_HOST` is put back in `@After` or in a `finally` block, so later tests
 * start clean.
 */
package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.CompoundButton;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.AppRig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.remoteconfig.UpdateConfig;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.SleepController;
import com.melnodex.child.story.ui.frg.AboutFragment;
import com.melnodex.child.story.ui.frg.FeedbackFrg;
import com.melnodex.child.story.ui.frg.MenuFragment;
import com.melnodex.child.story.ui.frg.WebViewFrg;
import com.melnodex.child.story.ui.view.popup.QuitPopup;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The settings page and the dialogs of the main screen, started as a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final AppRig rig = new AppRig();

    @Test
    public void webViewLauncherLoadsTheUrlUnderItsTitle() throws Exception {
        MainActivity main = AppRig.startMain();
        // The static launcher only builds and starts an intent. The shadow records it, and the
        // test hands that intent to `AppRig.start` to create the container screen it names.
        ContainerActivity.startWebView(main, "用户协议", "http://cdn.policy.example/bb/agreement.html");
        ContainerActivity page = AppRig.start(ContainerActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("http://cdn.policy.example/bb/agreement.html",
                shadowOf(find(page.findViewById(R.id.v_container), WebView.class)).getLastLoadedUrl());
        // `find` asserts that some view under the container shows the title, so this line checks
        // the title without needing its return value.
        find(page.findViewById(R.id.v_container), "用户协议");
    }

    @Test
    public void settingsSwitchesPagesAndExit() throws Exception {
        MainActivity main = openSettings(AppRig.startMain());
        // Each switch row flips a setting. The stored-value checks pass a default opposite to the
        // expected value, so they pass only if the tap really wrote it.
        tap(main, R.id.menu_night_check);
        assertEquals(View.VISIBLE, main.findViewById(R.id.night_mask).getVisibility());
        assertTrue(((CompoundButton) main.findViewById(R.id.night_mode_tbtn)).isChecked());
        tap(main, R.id.menu_earphone_pull_check);
        assertFalse(PreferenceUtils.getBoolean("sp_headphone_pause", true));
        tap(main, R.id.menu_delete_download_check);
        assertTrue(PreferenceUtils.getBoolean("sp_del_download_with_file", false));

        tap(main, R.id.menu_praise);
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());

        // An empty file placed in cache directory 3 gives the clear-cache action at least one file
        // to delete.
        File cached = new File(StorageDirs.getDir(3), "cover.jpg");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        tap(main, R.id.menu_clear_cache);
        // The confirm button is looked up by its text inside the common dialog; `find` returns the
        // last match, which is the button.
        tap(find(main.findViewById(R.id.common_dialog), "确定"));
        assertFalse(cached.exists());
        // The regex needs a count of one or more with no leading zero before the suffix. So a
        // message such as "1个文件…" passes, while "0个文件…" fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("[1-9]\\d*个文件.*"));

        tap(main, R.id.menu_private_policy);
        WebView web = find(top(main, WebViewFrg.class).getView(), WebView.class);
        assertEquals("https://policy.example/baby/private_policy/story.html", shadowOf(web).getLastLoadedUrl());
        back(main);
        tap(main, R.id.menu_about);
        top(main, AboutFragment.class);
        back(main);
        tap(main, R.id.menu_feedback);
        top(main, FeedbackFrg.class);
        back(main);

        tap(main, R.id.menu_exit);
        // Exit kills the app's own pid, which Robolectric's process shadow records instead of
        // ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // kept across a restart: the next main screen starts dark, its drawer's switch on
        MainActivity again = AppRig.start(MainActivity.class, null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.night_mask).getVisibility());
        assertTrue(((CompoundButton) again.findViewById(R.id.night_mode_tbtn)).isChecked());
    }

    @Test
    public void rightDrawerOpensByEdgeSwipeAndItsRowsWork() throws Exception {
        MainActivity main = AppRig.startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        AppRig.waitMain(100); // its first frame lays it out
        // The drag starts 2 px inside the right edge and ends at one third of the width. For a
        // width of 1080 that is 1078 to 360.
        swipe(drawer, drawer.getWidth() - 2, drawer.getWidth() / 3);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        tap(main, R.id.btn_wifi_only);
        // Each tap on the Wi-Fi-only row toggles `NetworkStateUtil`'s mock flag. The two taps
        // check both directions.
        assertTrue(NetworkStateUtil.isMockEnabled());
        tap(main, R.id.btn_wifi_only);
        assertFalse(NetworkStateUtil.isMockEnabled());
        tap(main, R.id.btn_night_mode);
        assertEquals(View.VISIBLE, main.findViewById(R.id.night_mask).getVisibility());
        tap(main, R.id.btn_welcome_sound);
        assertFalse(PreferenceUtils.getBoolean("key_welcome_sound", true));
        tap(main, R.id.btn_praise);
        // The drawer's slide runs to its end before the started activity is read.
        settle(drawer);
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());

        swipe(drawer, drawer.getWidth() - 2, drawer.getWidth() / 3);
        tap(main, R.id.btn_go_setting);
        settle(drawer);
        // Going to settings closes the drawer once its slide has settled, and then opens the menu
        // page over the tabs.
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        top(main, MenuFragment.class);
        // The settings page's night switch shows the night mode turned on from the drawer a few
        // steps earlier, so both rows read the same stored setting.
        assertTrue(((CompoundButton) main.findViewById(R.id.menu_night_check)).isChecked());
        back(main);
        swipe(drawer, drawer.getWidth() - 2, drawer.getWidth() / 3);
        tap(main, R.id.btn_feed_back);
        settle(drawer);
        top(main, FeedbackFrg.class);
        tap(main, R.id.btn_app_exit);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void quitPopupStaysHidesAndExits() throws Exception {
        MainActivity main = AppRig.startMain();
        AppRig.playChapter(main, 1);
        AppRig.toFront(main);
        // With a chapter playing, the first back closes the album page. Only the second back
        // reaches the main screen and shows the quit popup.
        back(main); // the album's page
        back(main);
        QuitPopup quit = QuitPopup.getInstance(main);
        assertTrue(quit.isShowing());
        // Each state of the OK button's background is a `GradientDrawable`. The set keeps only
        // distinct colours, and five states with different shades give a size of 5.
        StateListDrawable bg = (StateListDrawable) quit.getContentView().findViewById(R.id.btn_ok).getBackground();
        Set<Integer> shades = new HashSet<>();
        for (int i = 0; i < bg.getStateCount(); i++) {
            shades.add(((GradientDrawable) bg.getStateDrawable(i)).getColor().getDefaultColor());
        }
        assertEquals(5, shades.size());
        // Cancel hides the popup, and the next back shows it again for the hide and OK paths.
        quit.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(quit.isShowing());
        back(main);
        // Hide sends the user to the home screen while playback goes on. OK kills the process and
        // stops playback.
        quit.getContentView().findViewById(R.id.btn_hide).performClick();
        assertFalse(quit.isShowing());
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(AppRig.playing());
        back(main);
        quit.getContentView().findViewById(R.id.btn_ok).performClick();
        AppRig.waitMain(100);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(AppRig.playing());
    }

    @Test
    public void sleepMinutesEndPlaybackAndTheApp() throws Exception {
        MainActivity main = AppRig.startMain();
        AppRig.playChapter(main, 1);
        openSettings(main);
        tap(main, R.id.menu_sleep_time_set);
        tap(main, R.id.menu_sleep_10min);
        back(main);
        // Ten minutes is 600,000 ms. Idling for 599,000 ms stops one second short of the timer, so
        // the process must still be alive.
        shadowOf(Looper.getMainLooper()).idleFor(10 * 60 * 1000 - 1000, TimeUnit.MILLISECONDS);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The extra 1000 ms takes the looper clock to the full 600,000 ms, where the timer kills
        // the process and stops playback.
        AppRig.waitMain(1000);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(AppRig.playing());
    }

    @Test
    public void sleepEpisodesEndPlaybackAndTheAppAfterThatMany() throws Exception {
        MainActivity main = AppRig.startMain();
        PlayActivity play = AppRig.playChapter(main, 1);
        openSettings(main);
        tap(main, R.id.menu_sleep_sets_set);
        tap(main, R.id.menu_sets_2);
        back(main);
        // Choosing the two-episode mode and leaving the page shows a toast naming the count.
        assertEquals("2集后退出", ShadowToast.getTextOfLatestToast());
        tap(main, R.id.menu_sleep_time_set);
        // The sleep modes exclude each other: choosing an episode count clears the ten-minute
        // choice.
        assertFalse(((CompoundButton) main.findViewById(R.id.menu_sleep_10min)).isChecked());
        back(main);
        // The process ends once the episode count runs out. The player's title is then the third
        // chapter, and `AppRig.opened` has two entries.
        AppRig.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(AppRig.playing());
        assertEquals("3 云朵上的午餐", AppRig.text(play, R.id.tv_name));
        assertEquals(2, AppRig.opened.size());
    }

    @Test
    public void sleepEpisodesChosenBeforeAnythingPlaysCountTheFirstToPlay() throws Exception {
        // Here the episode count is chosen before any chapter plays. The same end state as in the
        // previous test shows the first chapter played is counted.
        MainActivity main = openSettings(AppRig.startMain());
        tap(main, R.id.menu_sleep_sets_set);
        tap(main, R.id.menu_sets_2);
        back(main);
        PlayActivity play = AppRig.playChapter(main, 1);
        AppRig.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("3 云朵上的午餐", AppRig.text(play, R.id.tv_name));
        assertEquals(2, AppRig.opened.size());
    }

    @Test
    public void sleepEpisodesPageLeftUntouchedKeepsTheActiveMode() throws Exception {
        MainActivity main = AppRig.startMain();
        AppRig.playChapter(main, 1);
        openSettings(main);
        tap(main, R.id.menu_sleep_sets_set);
        tap(main, R.id.menu_sets_2);
        back(main);
        tap(main, R.id.menu_sleep_sets_set);
        // Choosing none turns the episode mode off.
        tap(main, R.id.menu_sets_none);
        back(main);
        tap(main, R.id.menu_sleep_sets_set);
        // Opening the page and leaving without a choice keeps the mode unchanged, here none, shown
        // by `SLEEP_MODE` being -1.
        back(main);
        assertEquals(-1, AppConstants.SLEEP_MODE);
        tap(main, R.id.menu_sleep_time_set);
        tap(main, R.id.menu_sleep_10min);
        back(main);
        // Visiting the episode page untouched while the timer mode is active must not cancel the
        // timer. It still fires after the full ten minutes.
        tap(main, R.id.menu_sleep_sets_set);
        back(main);
        shadowOf(Looper.getMainLooper()).idleFor(10 * 60 * 1000, TimeUnit.MILLISECONDS);
        AppRig.waitMain(1000);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void feedbackIsPostedToTheLogHostAndItsAnswerShown() throws Exception {
        MainActivity main = openSettings(AppRig.startMain());
        tap(main, R.id.menu_feedback);
        // Submitting with an empty text box only shows a prompt toast and sends nothing.
        tap(main, R.id.tv_btn_submit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.et_fb_content)).setText("想听恐龙的故事");
        String host = ApiUrls.LOG_HOST;
        // The log host is pointed at a loopback port nothing answers on, which drives the failure
        // path.
        ApiUrls.LOG_HOST = "http://127.0.0.1:1"; // nothing answers there
        try {
            tap(main, R.id.tv_btn_submit);
            AppRig.waitFor(() -> "反馈失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The original host is restored even if the wait fails, so the next submit and later
            // tests reach the real log server.
            ApiUrls.LOG_HOST = host;
        }
        // After a failed post the feedback page stays on top, with its text still there for a
        // retry.
        top(main, FeedbackFrg.class);
        List<Map<String, String>> logs = AppRig.server().logs;
        // Only log entries added after this index belong to the successful submit.
        int before = logs.size();
        tap(main, R.id.tv_btn_submit);
        AppRig.waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        // The post is recorded with act "fb", and its data field is JSON carrying the typed
        // message under "Msg".
        assertEquals("fb", logs.get(before).get("act"));
        assertTrue(logs.get(before).get("data"), logs.get(before).get("data").contains("\"Msg\":\"想听恐龙的故事\""));
        // After a successful post the feedback page closes, and the menu page is back on top.
        top(main, MenuFragment.class);
    }

    @Test
    public void storedConfigAtStartAsksForUpdateAndTurnsShareAndVideoCacheOn() throws Exception {
        String update = "\"update\":{\"onlinever\":" + (AppEnvironment.VERSION + 1) + ",\"enable\":1";
        // forced: back is held while it shows; dismissed, it lets go of back
        startWith("{" + update + ",\"force\":2}}");
        MainActivity main = AppRig.startMain();
        PopupWindow prompt = shownPopup();
        // A forced update hides the cancel button.
        assertEquals(View.GONE, prompt.getContentView().findViewById(R.id.dialog_btn_cancel).getVisibility());
        back(main);
        // While the forced prompt shows, back is taken by the prompt: it stays up and the quit
        // popup does not appear.
        assertTrue(prompt.isShowing());
        assertFalse(QuitPopup.getInstance(main).isShowing());
        prompt.dismiss();
        back(main);
        assertTrue(QuitPopup.getInstance(main).isShowing());
        QuitPopup.getInstance(main).dismiss();

        // The second start has no force field, so cancel is shown. The same start turns on sharing
        // and the video cache.
        startWith("{\"open_share\":1,\"usevideocache\":1," + update + "}}");
        assertTrue(AppConfig.IS_SHARE_OPEN);
        assertTrue(AppEnvironment.isVideoCacheEnabled());
        prompt = shownPopup();
        prompt.getContentView().findViewById(R.id.dialog_btn_cancel).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.night_mask).getVisibility());

        // Registering a package lets the update's OK button pick it. The store intent is pinned to
        // that package.
        shadowOf(main.getPackageManager()).installPackage(market("com.oppo.market"));
        startWith("{" + update + "}}");
        shownPopup().getContentView().findViewById(R.id.dialog_btn_sure).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The store intent opens the details page for the app's own package id.
        assertEquals("market://details?id=com.melnodex.child.story", store.getDataString());
        assertEquals("com.oppo.market", store.getPackage());
    }

    /** Stores the config, then starts the process again: the start reads it. */
    private static void startWith(String config) {
        PreferenceUtils.putString("DUO_CONFIG_JSON", config);
        // Running the application's `onCreate` again stands in for a fresh process start, so the
        // stored config is read as at launch.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static PopupWindow shownPopup() throws InterruptedException {
        // 100 ms on the main looper lets a popup posted by the start appear before the latest one
        // is fetched.
        AppRig.waitMain(100);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p;
    }

    /**
     * Builds the smallest package record the package manager shadow accepts. Both the package name
     * and its `ApplicationInfo` name are set to the same value.
     */
    private static PackageInfo market(String name) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        return p;
    }

    @Test
    public void birthdayRowChoiceReachesTheHeaderAndTheLists() throws Exception {
        MainActivity main = AppRig.startMain();
        // Waits until the Listen tab's list exists and its first page has loaded, so the later
        // empty check means a reload.
        AppRig.waitFor(() -> main.findViewById(R.id.recycler) != null && items(main) > 0); // Listen's first page
        // The tab panel's fifth child is the "me" tab, which holds the age row and the settings
        // row.
        tap(((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(4));
        tap(main, R.id.tv_age);
        Dialog birthday = ShadowDialog.getLatestDialog();
        birthday.findViewById(R.id.iv_girl).performClick();
        NumberPicker year = find(birthday.findViewById(R.id.dp_container), NumberPicker.class);
        int old = year.getValue();
        year.setValue(Calendar.getInstance().get(Calendar.YEAR) - 2); // with June: 1.5 to 2.5 years old
        // `NumberPicker.setValue` does not call the change listener, so the dialog's listener is
        // called by hand with the old and new years.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, old, year.getValue());
        birthday.findViewById(R.id.v_save).performClick();
        // Saving a new age clears the list at once, and then it fills again from a new request.
        assertEquals(0, items(main));
        AppRig.waitFor(() -> items(main) > 0);
        assertEquals("4-6岁", AppRig.text(main, R.id.tv_grade_age));
        assertEquals("年龄段：4-6岁", AppRig.text(main, R.id.tv_age));
        // Picking the girl icon stores 0 under the global sex key.
        assertEquals(0, PreferenceUtils.getInt2("global_sex", -1));
    }

    private static int items(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    @After
    public void noSleepOrConfigLeft() {
        // Resets the static sleep and config state that tests change, so later tests see no sleep
        // mode, a blank update config and sharing and video cache off.
        AppConstants.SLEEP_MODE = -1;
        SleepController.getDefault().reset();
        AppConfig.UPDATE_CONF = new UpdateConfig();
        AppConfig.IS_SHARE_OPEN = false;
        AppConfig.USE_VIDEO_CACHE = false;
    }

    /** A finger's drag across the screen, as the user swipes the drawer in from the edge. */
    static void swipe(View v, int fromX, int toX) throws InterruptedException {
        // All events share the down time `t`, and move `i` is dated `t + 16·i` ms. Its x is `fromX
        // + (toX - fromX)·i/10` in integer math, so with a width of 1080 the fifth move is at 719.
        long t = SystemClock.uptimeMillis();
        int y = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, toX, y, 0));
        // The cast means `swipe` accepts only a `DrawerLayout`.
        settle((DrawerLayout) v);
    }

    /** Lets the drawer's slide run to its end, frame by frame. */
    static void settle(DrawerLayout drawer) throws InterruptedException {
        // Twenty rounds of 50 ms give the slide one second of looper time. Each `computeScroll`
        // call moves the drawer's drag helper one step.
        for (int i = 0; i < 20; i++) {
            AppRig.waitMain(50);
            drawer.computeScroll();
        }
    }

    static MainActivity openSettings(MainActivity main) throws InterruptedException {
        // Opens the "me" tab, then its settings row, and returns the same activity so calls can be
        // chained.
        tap(((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(4));
        tap(main, R.id.tv_setting);
        return main;
    }

    static void tap(MainActivity main, int id) throws InterruptedException {
        tap(main.findViewById(id));
    }

    static void tap(View v) throws InterruptedException {
        // `performClick` runs the listener at once. The wait then runs whatever it posted to the
        // main looper.
        v.performClick();
        AppRig.waitMain(100);
    }

    static void back(MainActivity main) throws InterruptedException {
        main.onBackPressed();
        AppRig.waitMain(100);
    }

    /** The page shown over the tabs, which must be of the given type. */
    static <T extends Fragment> T top(MainActivity main, Class<T> type) {
        // The fragment shown over the tabs lives in `app_child_layout`. The assertion message
        // prints it when the type does not match.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
        assertTrue(String.valueOf(f), type.isInstance(f));
        return type.cast(f);
    }

    /**
     * Depth-first search that checks the view itself, then its children in order. It returns the
     * first view of the type, or null if none is found.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The view under v whose text is the given one. */
    static View find(View v, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Android matches text here case-insensitively and by containment, so a message that
        // contains the button's label is found too.
        v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        return found.get(found.size() - 1); // the button, after a message that may hold its text
    }
}
