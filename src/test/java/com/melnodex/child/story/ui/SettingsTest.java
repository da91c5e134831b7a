package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.AppRig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.AboutFragment;
import com.melnodex.child.story.ui.frg.FeedbackFrg;
import com.melnodex.child.story.ui.frg.WebViewFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The settings page and the dialogs of the main screen, started as a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final AppRig rig = new AppRig();

    @Test
    public void settingsSwitchesPagesAndExit() throws Exception {
        MainActivity main = openSettings(AppRig.startMain());
        tap(main, R.id.menu_night_check);
        assertEquals(View.VISIBLE, main.findViewById(R.id.night_mask).getVisibility());
        assertTrue(((CompoundButton) main.findViewById(R.id.night_mode_tbtn)).isChecked());
        tap(main, R.id.menu_earphone_pull_check);
        assertFalse(PreferenceUtils.getBoolean("sp_headphone_pause", true));
        tap(main, R.id.menu_delete_download_check);
        assertTrue(PreferenceUtils.getBoolean("sp_del_download_with_file", false));

        tap(main, R.id.menu_praise);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market", market.getData().getScheme());

        File cached = new File(StorageDirs.getDir(3), "cover.jpg");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        tap(main, R.id.menu_clear_cache);
        View ok = find(main.findViewById(R.id.common_dialog), "确定");
        ok.performClick();
        AppRig.waitMain(100);
        assertFalse(cached.exists());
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
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // kept across a restart: the next main screen starts dark, its drawer's switch on
        MainActivity again = AppRig.start(MainActivity.class, null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.night_mask).getVisibility());
        assertTrue(((CompoundButton) again.findViewById(R.id.night_mode_tbtn)).isChecked());
    }

    static MainActivity openSettings(MainActivity main) throws InterruptedException {
        ((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(4).performClick();
        AppRig.waitMain(100);
        tap(main, R.id.tv_setting);
        return main;
    }

    static void tap(MainActivity main, int id) throws InterruptedException {
        main.findViewById(id).performClick();
        AppRig.waitMain(100);
    }

    static void back(MainActivity main) throws InterruptedException {
        main.onBackPressed();
        AppRig.waitMain(100);
    }

    /** The page shown over the tabs, which must be of the given type. */
    static <T extends Fragment> T top(MainActivity main, Class<T> type) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
        assertTrue(String.valueOf(f), type.isInstance(f));
        return type.cast(f);
    }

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
        v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        return found.get(found.size() - 1); // the button, after a message that may hold its text
    }
}
