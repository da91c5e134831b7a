package com.melnodex.child.story.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.TestServer;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.h.ServiceProvider;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.activity.SplashWithAdActivity;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.util.PlayNotification;
import com.melnodex.media.decoder.AudioDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/** The app started as a user starts it, in a fresh process, with its real PlayService bound by the system. */
final class PlayRig {
    /** The media the host's MediaPlayer was asked to play (MelnoDexPlayer decodes without it). */
    static final List<String> opened = new ArrayList<>();

    /** A new process per test: clears the playback singletons that Robolectric's shared class loader keeps. */
    static void freshProcess() throws Exception {
        TestServer.start();
        // frames come with the clock, so the endless cover rotation can't run the clock on by itself
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        setStatic(MainPlayCtrl.class, "instance", null);
        setStatic(MainPlayCtrl.class, "appContext", app);
        setStatic(ServiceProvider.class, "playCtrl", null);
        setStatic(PreferenceUtils.class, "context", app);
        setStatic(SplashWithAdActivity.class, "sMainStarted", false);
        setStatic(PlayNotification.class, "controlReceiverRegistered", false);
        String root = app.getExternalFilesDir(null).getAbsolutePath();
        setStatic(StorageDirs.class, "rootDir", root);
        setStatic(StorageDirs.class, "appDir", root + "/MediaNest");
        StorageDirs.mSdcardPath = null;
        MainActivity.Instance = null;
        PlayState2.mActivity = app;
        PlayState2.mChapterList = null;
        PlayState2.mIndex = -1;
        PlayState2.mPlaying = false;
        PlayState2.mPlayMode = 0;
        setStatic(HistoryDataMgr.class.getDeclaredField("cur"), HistoryDataMgr.Ins, null);
        // the host's MediaPlayer decodes nothing: it learns each file's real length here
        opened.clear();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(lengthMs(ds), 0));
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        setStatic(c.getDeclaredField(name), null, value);
    }

    static void setStatic(Field f, Object owner, Object value) throws Exception {
        f.setAccessible(true);
        f.set(owner, value);
    }

    private static int lengthMs(DataSource ds) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String path = (String) f.get(ds);
            if (!path.startsWith("/")) {
                return 200; // the app's own short sounds (R.raw)
            }
            if (path.startsWith(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath())) {
                opened.add(path);
            }
            if (path.endsWith(".mp3")) {
                AudioDecoder d = new NativeMP3Decoder();
                d.load(path);
                int s = d.getDuration();
                d.release();
                return s * 1000;
            }
            AudioFileFormat wav = AudioSystem.getAudioFileFormat(new File(path));
            return (int) (wav.getFrameLength() * 1000L / (long) wav.getFormat().getFrameRate());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Splash, privacy consent, main screen. */
    static MainActivity startMain() throws Exception {
        freshProcess();
        SplashWithAdActivity splash = Robolectric.buildActivity(SplashWithAdActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_agree).performClick();
        waitMain(1600);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        waitMain(500);
        return main;
    }

    /** Opens album 1001 as a cell click does, clicks a chapter row, and opens the player screen it starts. */
    static PlayActivity playChapter(MainActivity main, int row) throws Exception {
        CommonBean album = new CommonBean();
        album.mRid = 1001;
        album.mRequestType = 1;
        album.mName = "小兔子的月亮船";
        ContentActionHelper.openBean(main, album, "test", 0);
        waitFor(() -> main.findViewById(R.id.lv_audios) != null && chapters(main.findViewById(R.id.lv_audios)) > row);
        ListView list = main.findViewById(R.id.lv_audios);
        list.performItemClick(list.getChildAt(row), row, row);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        waitFor(() -> MainPlayCtrl.getInstance().isServicePlaying());
        waitMain(100);
        return play;
    }

    private static int chapters(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String cdn(String path) {
        return "http://127.0.0.1:" + TestServer.start().getPort() + "/cdn/" + path;
    }

    /** Stops playback as the app does, so no player of this test runs on into the next one. */
    static void stop() throws InterruptedException {
        MainPlayCtrl.getInstance().stopPlayback();
        waitMain(50);
    }

    static boolean playing() {
        return MainPlayCtrl.getInstance().isServicePlaying();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the screen shows the title and the service plays it. */
    static void waitPlaying(Activity play, String title) throws InterruptedException {
        waitFor(() -> text(play, R.id.tv_name).equals(title) && playing());
        assertEquals(title, text(play, R.id.tv_name));
        assertTrue(playing());
    }

    /** Clicks the view and lets the broadcast it sends reach the service and the answer come back. */
    static void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        waitMain(150);
    }

    /** Lets the app's threads (HTTP on loopback, player threads) run while the main looper moves on. */
    static void waitMain(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            waitMain(50);
        }
    }
}
