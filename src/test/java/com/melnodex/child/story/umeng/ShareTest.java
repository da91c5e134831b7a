/*
 * Tests for sharing to WeChat. The first test turns sharing on through a stored config and then
 * shares a chapter row of an audio album, an episode row of a video series and the player's
 * button; each time it checks the intent the WeChat SDK starts and the mini-program path inside
 * it. The second test sends WeChat's refresh broadcast and checks that the app answers with a
 * register broadcast. installWeChat puts a fake WeChat package into Robolectric's package manager,
 * which the SDK accepts as installed. Navigation relies on BrowseTest's static helpers and on its
 * shared main field.
 */
package com.melnodex.child.story.umeng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.AppRig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.util.PlatformId;
import com.melnodex.newstory.ui.frg.audio.BrowseTest;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Share to WeChat, from an audio album's row, a series page's row and the video panel; WeChat's own broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public final AppRig rig = new AppRig();

    @Test
    public void shareButtonsSendWeChatTheItemsMiniProgramPage() throws Exception {
        // a former run stored the config with share on; the app's start reads it
        PreferenceUtils.putString("DUO_CONFIG_JSON", "{\"open_share\":1}");
        // The runner creates the application before the test body runs, so onCreate is called
        // again to make it read the preference just written.
        RuntimeEnvironment.getApplication().onCreate();
        // BrowseTest.start sets BrowseTest.main, and every BrowseTest helper below reads the
        // screen through that field.
        BrowseTest.start();
        MainActivity main = BrowseTest.main;
        BrowseTest.click(main.findViewById(R.id.realtabcontent), "一千零一夜故事");
        AppRig.waitFor(() -> BrowseTest.find(BrowseTest.child().getView(), "第1夜的故事") != null);
        ListView chapters = BrowseTest.child().getView().findViewById(R.id.lv_audios);
        View share = BrowseTest.row(chapters, "第1夜的故事").findViewById(R.id.iv_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        AppRig.waitMain(100);
        // With no WeChat package installed, the share button only shows this toast.
        assertEquals("请先安装微信再分享", ShadowToast.getTextOfLatestToast());

        // The same share button is clicked again, now with WeChat present.
        installWeChat();
        share.performClick();
        assertShared(main, "第1夜的故事", "/pages/audios/audios.html?type=share&rid=100401&name=第1夜的故事&artist=&pid=1004&url="
                + AppRig.cdn("audio/100101.wav").replace(":", "%3A").replace("/", "%2F"));

        // Tapping the 看 tab moves the main screen to the video pages before the series is opened.
        BrowseTest.click(main.findViewById(R.id.main_tab_panel), "看");
        BrowseTest.click(main.findViewById(R.id.realtabcontent), "泡泡鱼历险记");
        // The opened page's view may still be null while its fragment is being created, so it is
        // checked before it is searched.
        AppRig.waitFor(() -> BrowseTest.child().getView() != null
                && BrowseTest.find(BrowseTest.child().getView(), "1. 第1集 海底大冒险") != null);
        View episode = BrowseTest.find(BrowseTest.child().getView(), "1. 第1集 海底大冒险");
        // The test climbs from the episode's text view up to the first ancestor that holds a share
        // button, which is the episode's row.
        while (episode.findViewById(R.id.iv_share) == null) {
            episode = (View) episode.getParent();
        }
        share = episode.findViewById(R.id.iv_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // The row and the player are both expected to send this same page for the episode. The
        // share title drops the list's "1. " prefix.
        String episodePage = "/pages/videos/videos.html?type=share&pid=3001&restype=melnodex&rid=300101";
        assertShared(main, "第1集 海底大冒险", episodePage);

        BrowseTest.click(BrowseTest.child().getView(), "1. 第1集 海底大冒险");
        // The intent the main screen sent after the episode tap is used to start the player
        // itself.
        PlayActivity player = AppRig.start(PlayActivity.class, shadowOf(main).getNextStartedActivity());
        AppRig.waitFor(() -> player.findViewById(R.id.iv_share) != null);
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_share).getVisibility());
        player.findViewById(R.id.iv_share).performClick();
        assertShared(player, "第1集 海底大冒险", episodePage);
    }

    @Test
    public void weChatsRefreshBroadcastRegistersTheAppWithWeChat() throws Exception {
        installWeChat();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Idling the main looper delivers the broadcast to the app's receiver, and that receiver
        // sends its answer.
        shadowOf(Looper.getMainLooper()).idle();
        // Broadcast 0 is the refresh broadcast the test sent itself, and broadcast 1 is the
        // register broadcast the app sent back.
        Intent register = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
        assertEquals("weixin://registerapp?appid=" + PlatformId.WeiXin.AppId, register.getStringExtra("_mmessage_content"));
    }

    /** The share WeChat's entry screen was started with: the item's title, a cover, and the mini-program page built for it. */
    private static void assertShared(Activity a, String title, String page) throws InterruptedException {
        // peek leaves the intent on the queue, so the intent read next is the same one that ended
        // the wait.
        AppRig.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        // The message is rebuilt from the extras the SDK packed into the intent. The cast below
        // fails unless the media object is a mini-program object.
        WXMediaMessage msg = WXMediaMessage.Builder.fromBundle(sent.getExtras());
        assertEquals(title, msg.title);
        assertEquals(page, ((WXMiniProgramObject) msg.mediaObject).path);
    }

    /** WeChat as its maker signs it, serving this SDK's level. */
    private static void installWeChat() throws Exception {
        // The SDK's private expected signature is read by reflection, so the fake package's
        // signature is built from that same string and matches it.
        Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature((String) sign.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        // The SDK version WeChat reports is set to this SDK's own level.
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        // The package goes into Robolectric's package manager, where the SDK's install lookup
        // finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }
}
