/*
 * Resets the app's static state before every test and tears its activities down afterwards, so
 * each test starts like a first launch against a local StoryServer. freshProcess clears
 * singletons, storage paths and preferences by reflection, and tells Robolectric's MediaPlayer how
 * long each file plays. start, recreate, toBack and toFront drive activity lifecycles through
 * tracked controllers, which end destroys in reverse. waitMain and waitFor interleave short real
 * sleeps with main-looper time, so background threads and posted work both make progress.
 */
package com.melnodex.child.story;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.GlobalState;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.h.ServiceProvider;
import com.melnodex.child.story.thirdparty.vidoecache.ProxyCacheHolder;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.activity.SplashWithAdActivity;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.util.ClickThrottle;
import com.melnodex.child.story.util.PlayNotification;
import com.melnodex.media.decoder.AudioDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;
import com.melnodex.stub.server.StoryServer;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The app as a user starts it, on the content server stand-in: each test runs as a fresh process on its
 * first launch, and ends its playback and screens. A rule of every screen test.
 */
public final class AppRig implements TestRule {
    /** The media the host's MediaPlayer was asked to play (MelnoDexPlayer decodes without it). */
    public static final List<String> opened = new ArrayList<>();
    /**
     * Controllers of every screen a test started, in start order. end destroys them last-first,
     * and recreate swaps an entry for its replacement.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Screens stopped by toBack. toFront takes one out and runs restart then resume, instead of a
     * bare pause and resume.
     */
    private static final List<Activity> covered = new ArrayList<>();

    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // The reset runs before the test body and end runs in finally, so a failing test
                // still destroys its screens and stops playback.
                freshProcess();
                try {
                    test.evaluate();
                } finally {
                    end();
                }
            }
        };
    }

    /** Starts the stand-in on the port that the story.api.domain setting names. */
    public static StoryServer server() {
        String domain = System.getProperty("story.api.domain", "127.0.0.1:18080");
        return StoryServer.start(Integer.parseInt(domain.substring(domain.lastIndexOf(':') + 1)));
    }

    /** Clears the singletons and settings that Robolectric's shared class loader keeps from test to test. */
    private static void freshProcess() throws Exception {
        server();
        // frames come with the clock, so the player's endless cover rotation can't run the clock on by itself
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // Clearing instance here, and playCtrl below, drops the previous test's playback
        // controller; appContext is pointed at this test's Application.
        setStatic(MainPlayCtrl.class, "instance", null);
        setStatic(MainPlayCtrl.class, "appContext", app);
        setStatic(ServiceProvider.class, "playCtrl", null);
        setStatic(ServiceProvider.class, "mvCacheManager", null); // its caches are in the last test's folders
        setStatic(ProxyCacheHolder.class, "proxy", null);
        GlobalState.PLAY_MOBILE_CONFIRM = false;
        setStatic(PreferenceUtils.class, "context", app);
        setStatic(SplashWithAdActivity.class, "sMainStarted", false);
        setStatic(PlayNotification.class, "controlReceiverRegistered", false);
        setStatic(ClickThrottle.class, "lastClickTimes", new Hashtable<Integer, Long>());
        // Storage roots move to this test's external files directory, with the app folder beneath
        // it and the SD card path unset.
        String root = app.getExternalFilesDir(null).getAbsolutePath();
        setStatic(StorageDirs.class, "rootDir", root);
        setStatic(StorageDirs.class, "appDir", root + "/MediaNest");
        StorageDirs.mSdcardPath = null;
        MainActivity.Instance = null;
        // Playback state goes back to nothing chosen: no chapter list, index -1, ids 0, not
        // playing, mode 0. The Application serves as the activity reference.
        PlayState2.mActivity = app;
        PlayState2.mChapterList = null;
        PlayState2.mIndex = -1;
        PlayState2.mBookId = 0;
        PlayState2.mRid = 0;
        PlayState2.mPlaying = false;
        PlayState2.mPlayMode = 0;
        // cur is an instance field of the Ins singleton, so it is set on that object rather than
        // statically.
        setStatic(HistoryDataMgr.class.getDeclaredField("cur"), HistoryDataMgr.Ins, null);
        AppConfig.IS_SHARE_OPEN = false; // as no stored config sets it
        for (Field f : DataManager.class.getDeclaredFields()) { // story.db is opened again from its file
            // Finals are left alone. For a static field, Field.set ignores the owner argument.
            if (!Modifier.isFinal(f.getModifiers())) {
                setStatic(f, DataManager.getInstance(), null);
            }
        }
        // Consent is set back to not given, so startMain meets the consent dialog again. The
        // last-closed tab and home id are reset as well.
        PreferenceUtils.putBoolean("key_pricavy", false);
        PreferenceUtils.putInt("key_last_close_tab", -1);
        PreferenceUtils.putInt("key_last_close_home_id", 0);
        // the host's MediaPlayer decodes nothing: it learns each file's real length here
        opened.clear();
        // Preparation delay is 0. lengthMs also records each qualifying path in opened.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(lengthMs(ds), 0));
    }

    /** Stops playback as the app does and ends the test's screens, so nothing of one test runs on into the next. */
    private static void end() throws InterruptedException {
        // The main looper gets 50 ms to run what the stop posts before the screens are destroyed.
        MainPlayCtrl.getInstance().stopPlayback();
        waitMain(50);
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        started.clear();
        covered.clear();
    }

    /** Ends the app's screens and singletons as the end of its process does; its files and settings stay. */
    public static void restart() throws Exception {
        // Stored files remain, apart from the three preferences that freshProcess writes again.
        end();
        freshProcess();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared by c itself, not inherited ones. A wrong name
        // throws NoSuchFieldException.
        setStatic(c.getDeclaredField(name), null, value);
    }

    private static void setStatic(Field f, Object owner, Object value) throws Exception {
        f.setAccessible(true);
        f.set(owner, value);
    }

    private static int lengthMs(DataSource ds) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String path = (String) f.get(ds);
            // Anything not starting with '/' is never read from disk and is given 200 ms.
            if (!path.startsWith("/")) {
                return 200; // the app's own short sounds (R.raw)
            }
            // Only files under the external files directory are recorded, so opened lists what the
            // app played from its own storage.
            if (path.startsWith(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath())) {
                opened.add(path);
            }
            if (path.endsWith(".mp3")) {
                AudioDecoder d = new NativeMP3Decoder();
                d.load(path);
                // getDuration is multiplied by 1000, so it is taken as seconds: 3 becomes 3000 ms.
                int s = d.getDuration();
                d.release();
                return s * 1000;
            }
            AudioFileFormat wav = AudioSystem.getAudioFileFormat(new File(path));
            // Other files go through javax.sound: frames times 1000 divided by frame rate, so
            // 88200 frames at 44100 Hz give 2000 ms.
            return (int) (wav.getFrameLength() * 1000L / (long) wav.getFormat().getFrameRate());
        } catch (Exception e) {
            // Any failure, such as an unreadable file, surfaces as an IllegalArgumentException
            // from the provider.
            throw new IllegalArgumentException(e);
        }
    }

    /** Starts the screen as the system does; the test's end ends it. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup drives create, start, resume and visible. The controller is kept so that end can
        // destroy it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Makes a started screen anew from its saved state, as the system does when the screen turns. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T a) {
        Bundle state = new Bundle();
        // The loop runs over a copy because it removes the matching controller. A screen not
        // tracked here leaves state empty, yet is still rebuilt.
        for (ActivityController<?> c : new ArrayList<>(started)) {
            if (c.get() == a) {
                c.pause().stop().saveInstanceState(state).destroy();
                started.remove(c);
            }
        }
        ActivityController<T> made = Robolectric.buildActivity((Class<T>) a.getClass(), a.getIntent()).setup(state);
        started.add(made);
        return made.get();
    }

    /** Stops a started screen, as the system does when another screen covers it whole. */
    public static void toBack(Activity a) {
        for (ActivityController<?> c : started) {
            if (c.get() == a) {
                // Only pause and stop run. The screen stays created and is marked covered for
                // toFront.
                c.pause().stop();
                covered.add(a);
            }
        }
    }

    /** Brings a started screen back to the front, as the system does when the screen above it ends. */
    public static void toFront(Activity a) {
        for (ActivityController<?> c : started) {
            // A covered screen goes through restart then resume. An uncovered one just cycles
            // pause then resume.
            if (c.get() == a && covered.remove(a)) {
                c.restart().resume();
            } else if (c.get() == a) {
                c.pause().resume();
            }
        }
    }

    /** Splash, privacy consent, then the main screen once its Listen tab has the server's tabs. */
    public static MainActivity startMain() throws InterruptedException {
        SplashWithAdActivity splash = start(SplashWithAdActivity.class, null);
        // The dialog appears because freshProcess resets key_pricavy. Agreeing lets the splash
        // start its next screen, whose intent is consumed below.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_agree).performClick();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = start(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        // The main screen counts as ready once its ViewPager has an adapter with at least one
        // page.
        waitFor(() -> {
            ViewPager tabs = main.findViewById(R.id.viewPager);
            return tabs != null && tabs.getAdapter() != null && tabs.getAdapter().getCount() > 0;
        });
        return main;
    }

    /** Opens album 1001 as a cell click does, clicks a chapter row, and opens the player screen it starts. */
    public static PlayActivity playChapter(MainActivity main, int row) throws Exception {
        return playChapter(main, 1001, row);
    }

    /** The same for another album. */
    public static PlayActivity playChapter(MainActivity main, int albumId, int row) throws Exception {
        CommonBean album = new CommonBean();
        album.mRid = albumId;
        album.mRequestType = 1;
        ContentActionHelper.openBean(main, album, "test", 0);
        // Waits until the chapter list exists and holds more than row rows, not counting header
        // and footer views.
        waitFor(() -> main.findViewById(R.id.lv_audios) != null && chapters(main.findViewById(R.id.lv_audios)) > row);
        ListView list = main.findViewById(R.id.lv_audios);
        list.performItemClick(list.getChildAt(row), row, row);
        // The row click starts the player through an intent taken from main's queue. The helper
        // then waits for the service to play and gives the looper 100 ms more.
        PlayActivity play = start(PlayActivity.class, shadowOf(main).getNextStartedActivity());
        waitFor(AppRig::playing);
        waitMain(100);
        return play;
    }

    private static int chapters(ListView list) {
        // getCount includes header and footer views, so 12 entries with one header give 11
        // chapters.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    public static String cdn(String path) {
        // Files named this way are served by the same server the app talks to, on its current
        // port.
        return "http://127.0.0.1:" + server().getPort() + "/cdn/" + path;
    }

    public static boolean playing() {
        return MainPlayCtrl.getInstance().isServicePlaying();
    }

    public static String text(Activity a, int id) {
        // The view must be a TextView; any other type throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the screen shows the title and the service plays it. */
    public static void waitPlaying(Activity play, String title) throws InterruptedException {
        waitFor(() -> text(play, R.id.tv_name).equals(title) && playing());
    }

    /** Clicks the view and lets the broadcast it sends reach the service and the answer come back. */
    public static void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        waitMain(150);
    }

    /** Lets the app's threads (HTTP on loopback, player threads) run while the main looper moves on by ms. */
    public static void waitMain(long ms) throws InterruptedException {
        // ms is taken in 50 ms steps, rounded up. 120 gives three steps: 150 ms of looper time and
        // 60 ms of sleep. 0 does nothing.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the app's threads and main looper run until done holds; fails after 20 s or more of real time. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // done is checked before each round and once more by the assertion. 1000 rounds also move
        // the looper on by up to 50 s.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            waitMain(50); // sleeps 20 ms
        }
        assertTrue("not reached in 20 s", done.getAsBoolean());
    }
}
