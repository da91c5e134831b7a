package com.melnodex.child.story.dlna;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.AppRig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.newstory.ui.frg.audio.BrowseTest;
import com.melnodex.stub.server.TvRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import com.melnodex.child.story.ui.view.popup.DlnaDevicePopup;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    @Rule
    public final AppRig rig = new AppRig();

    @Test
    public void probe() throws Exception {
        TvRenderer tv = new TvRenderer("客厅电视");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        MainActivity main = AppRig.startMain();
        BrowseTest.main = main;
        for (NetworkInfo ni : cm.getAllNetworkInfo()) System.out.println("NI " + ni.getType() + " " + ni.isConnected());
        com.melnodex.child.story.util.NetworkStateUtil.refreshNetworkState(RuntimeEnvironment.getApplication());
        System.out.println("NETS wifi=" + com.melnodex.child.story.util.NetworkStateUtil.isWifi() + " " + com.melnodex.child.story.util.NetworkStateUtil.isConnected2());
        ((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(3).performClick();
        AppRig.waitMain(200);
        View content = main.findViewById(R.id.realtabcontent);
        BrowseTest.click(content, "泡泡鱼历险记");
        AppRig.waitFor(() -> BrowseTest.child() != null && BrowseTest.child().getView() != null
                && BrowseTest.texts(BrowseTest.child().getView()).contains("1. 第1集 海底大冒险"));
        BrowseTest.click(BrowseTest.child().getView(), "1. 第1集 海底大冒险");
        PlayActivity play = AppRig.start(PlayActivity.class, shadowOf(main).getNextStartedActivity());
        AppRig.waitMain(1000);
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
        System.out.println("PLAY " + BrowseTest.texts(play.getWindow().getDecorView()));
        play.findViewById(R.id.mv_cast_screen).performClick();
        AppRig.waitMain(3000);
        System.out.println("AFTER " + BrowseTest.texts(play.getWindow().getDecorView()));
        DlnaDevicePopup popup = DLNAManager.getInstance().popup;
        System.out.println("POPUP " + popup + " " + (popup == null ? "" : popup.isShowing() + " " + BrowseTest.texts(popup.getContentView())));
        AppRig.waitMain(5000);
        System.out.println("POPUP " + popup + " " + (popup == null ? "" : popup.isShowing() + " " + BrowseTest.texts(popup.getContentView())));
        tv.stop();
    }
}
