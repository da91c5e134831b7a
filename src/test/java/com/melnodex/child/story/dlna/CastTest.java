/*
 * Exercises casting under Robolectric: a TvRenderer on the loopback address plays the TV, and the
 * app finds it, serves the cached episode from its own HTTP server and drives play, pause, seek
 * and stop, while the tests read the renderer's fields. castButtonOnPlayingEpisode sets up Wi-Fi,
 * plays the first cartoon episode full screen and taps the cast button, after which each test
 * works the device popup, the playback panel or the app's media server. readMedia feeds
 * Robolectric's MediaPlayer by reading the whole episode URL, which is how the episode reaches the
 * cache the cast URL points to.
 */
package com.melnodex.child.story.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.melnodex.child.story.AppRig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.newstory.ui.frg.audio.BrowseTest;
import com.melnodex.stub.server.TvRenderer;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.TransportState;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/** Casting an episode to a TV on the network (the stand-in renderer) and the app's own media server. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * AppRig's rule wraps each test; the renderer is separate and is switched off in tvOff.
     */
    @Rule
    public final AppRig rig = new AppRig();
    /**
     * One renderer per test, since JUnit makes a new instance for each test method.
     */
    private final TvRenderer tv;

    public CastTest() throws Exception {
        // This name is the entry the device popup shows and the tests tap.
        tv = new TvRenderer("客厅电视");
    }

    @After
    public void tvOff() {
        // Runs after every test, pass or fail, so no renderer outlives its test.
        tv.stop();
    }

    /**
     * Casts the playing episode and checks the URL and bytes the TV fetched, then follows
     * position, pause, seek and stop between phone and TV.
     */
    @Test
    public void castPlayingEpisodeToTv() throws Exception {
        PlayActivity play = castButtonOnPlayingEpisode();
        // Tapping the device name in the popup starts the cast.
        BrowseTest.click(DLNAManager.getInstance().popup.getContentView(), "客厅电视");
        // played once, the episode is in the cache: the TV gets it from the app's own HTTP server
        AppRig.waitFor(() -> tv.state == TransportState.PLAYING);
        // The name ends in 1577, the same count of bytes the TV is checked to have fetched.
        String cached = new File(StorageDirs.getDir(StorageDirs.KWDIR_HOME), "cache/300101-1577.mp4").getPath();
        // Any port is accepted, but the host must be loopback and the path must be the cached
        // file's, quoted so its characters match literally.
        assertTrue(tv.uri, tv.uri.matches("http://127\\.0\\.0\\.1:\\d+" + Pattern.quote(cached)));
        assertEquals(1577, tv.fetched);
        assertEquals("正在投屏", AppRig.text(play, R.id.tv_cast_screen_status));
        // a second after the start the TV is sought to where the phone was (past 00:02), before the test moves it on
        AppRig.waitFor(() -> !tv.position.equals("00:00:00"));

        // the TV plays on (the stand-in's clock is the test): the position poll brings its position to the panel
        tv.position = "00:00:01";
        // The panel gets the position only through its poll, so the new value must show up as
        // 00:01/00:01.
        AppRig.waitFor(() -> AppRig.text(play, R.id.mv_time).equals("00:01/00:01"));

        // While casting, the same play button pauses the TV.
        AppRig.click(play, R.id.mv_btnplay);
        AppRig.waitFor(() -> tv.state == TransportState.PAUSED_PLAYBACK);
        SeekBar bar = play.findViewById(R.id.mv_progress);
        // The listener is driven by hand because setProgress alone does not fire the start and
        // stop tracking callbacks.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(0);
        drag.onStopTrackingTouch(bar);
        // Dragging to 0 seeks the TV back to the start.
        AppRig.waitFor(() -> tv.position.equals("00:00:00"));

        // Quitting stops the renderer and hides the panel that shows the device title.
        AppRig.click(play, R.id.bt_quit_cast_screen);
        AppRig.waitFor(() -> tv.state == TransportState.STOPPED);
        assertEquals(View.GONE, ((View) play.findViewById(R.id.tv_device_title).getParent()).getVisibility());
    }

    /**
     * Switches between Wi-Fi and mobile four times and checks that the popup shows the device list
     * on Wi-Fi and the network notice otherwise.
     */
    @Test
    public void devicePopupFollowsEachNetworkChange() throws Exception {
        castButtonOnPlayingEpisode();
        View popup = DLNAManager.getInstance().popup.getContentView();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // false, true, false, true makes each step a real change, twice in each direction.
        for (boolean wifi : new boolean[] {false, true, false, true}) {
            shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI))
                    .setConnectionStatus(wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE))
                    .setConnectionStatus(wifi ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED);
            // Changing the shadowed state sends nothing by itself, so the change is announced with
            // the broadcast.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppRig.waitMain(50);
            assertEquals(wifi ? View.VISIBLE : View.GONE, popup.findViewById(R.id.rv_device).getVisibility());
            assertEquals(wifi ? View.GONE : View.VISIBLE, popup.findViewById(R.id.view_net_state).getVisibility());
        }
    }

    /**
     * Browses the app's media server from the renderer's own control point and expects an empty
     * root.
     */
    @Test
    public void mediaServerAnswersBrowse() throws Exception {
        castButtonOnPlayingEpisode();
        // the TV's control point finds the app's media server on the network and browses its root
        AppRig.waitFor(() -> mediaServer() != null);
        // A one-element array lets the anonymous callback hand its result back to the test.
        DIDLContent[] answer = new DIDLContent[1];
        // In ContentDirectory, object id 0 is the root container, and DIRECT_CHILDREN asks for its
        // immediate items.
        tv.upnp.getControlPoint().execute(new Browse(mediaServer().findService(new UDAServiceType("ContentDirectory")),
                "0", BrowseFlag.DIRECT_CHILDREN) {
            @Override
            public void received(ActionInvocation invocation, DIDLContent didl) {
                answer[0] = didl;
            }

            @Override
            public void updateStatus(Status status) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String msg) {
            }
        }).get(10, TimeUnit.SECONDS);
        // get waits up to ten seconds for the browse to finish before the answer is read.
        assertEquals(0, answer[0].getItems().size());
    }

    /**
     * Returns the first remote device of type MediaServer in the renderer's registry, or null
     * while none has been discovered.
     */
    private RemoteDevice mediaServer() {
        for (RemoteDevice d : tv.upnp.getRegistry().getRemoteDevices()) {
            if (d.getType().getType().equals("MediaServer")) {
                return d;
            }
        }
        return null;
    }

    /**
     * On Wi-Fi, as a TV needs, the first cartoon episode plays full screen (the test is the host: it makes the
     * surface and its player reads the episode for a minute), then the panel's cast button is tapped.
     */
    private PlayActivity castButtonOnPlayingEpisode() throws Exception {
        // Both the active network and the mobile entry are set, so the app sees Wi-Fi only,
        // whichever one it asks about.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        // Set before the app starts, so the first MediaPlayer data source already goes through
        // readMedia.
        ShadowMediaPlayer.setMediaInfoProvider(CastTest::readMedia);
        MainActivity main = AppRig.startMain();
        // BrowseTest's static helpers act on this main activity.
        BrowseTest.main = main;
        ((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(3).performClick();
        // Clicks the series by its title within the tab content, then waits for its child fragment
        // to have a view.
        BrowseTest.click(main.findViewById(R.id.realtabcontent), "泡泡鱼历险记");
        AppRig.waitFor(() -> BrowseTest.child() != null && BrowseTest.child().getView() != null);
        BrowseTest.click(BrowseTest.child().getView(), "1. 第1集 海底大冒险");
        // The episode click only records an intent; the player screen is started from it here.
        PlayActivity play = AppRig.start(PlayActivity.class, shadowOf(main).getNextStartedActivity());
        AppRig.waitFor(() -> surface(play.getWindow().getDecorView()) != null);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface(play.getWindow().getDecorView())).getFakeSurfaceHolder();
        // The callbacks are copied so that any added or removed during surfaceCreated don't
        // disturb the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
            c.surfaceCreated(holder);
        }
        // Compares strings on the fixed-width time text: "00:01/01:00" sorts below "00:02", while
        // "00:02/01:00" already sorts above it, being longer with the same prefix, so this waits
        // for 00:02.
        AppRig.waitFor(() -> AppRig.text(play, R.id.mv_time).compareTo("00:02") > 0);
        AppRig.click(play, R.id.mv_cast_screen);
        return play;
    }

    private static ShadowMediaPlayer.MediaInfo readMedia(DataSource ds) {
        try {
            // The source string is read by reflection from DataSource's private field dataSource.
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            try (InputStream in = new URL((String) f.get(ds)).openStream()) {
                // Reads to the end of the stream, 8 KB at a time, discarding the bytes.
                while (in.read(new byte[8192]) > 0) {
                    // as the host's player, it reads the whole episode
                }
            }
            // Every source gets a 60000 ms duration and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        } catch (Exception e) {
            // Any failure is rethrown unchecked so the provider can throw it.
            throw new IllegalArgumentException(e);
        }
    }

    private static SurfaceView surface(View v) {
        // Depth first, children before the view itself; returns the first SurfaceView found, or
        // null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SurfaceView s = surface(((ViewGroup) v).getChildAt(i));
            if (s != null) {
                return s;
            }
        }
        return v instanceof SurfaceView ? (SurfaceView) v : null;
    }
}
