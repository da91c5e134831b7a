/*
 * Wraps the Umeng analytics SDK and the WeChat share flow behind static calls. preInit and init
 * register the app key with a channel, taken from the cache or else from a default constant. The
 * log methods forward events, optionally with a value or a key-value map, to MobclickAgent. share
 * builds a mini-program page path for short videos, videos or audio and records a share_weixin
 * event. It then loads the cover image and sends a mini-program card to a WeChat chat from the
 * loader's callback, whether the load succeeded or failed. The class keeps no state beyond
 * constants.
 */
package com.melnodex.child.story.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.j.PackageListLoader;
import com.melnodex.child.story.j.WeChatApi;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.util.loadImage.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import lib.core.cache.CacheMgr;
import framework.core.common.utils.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UmengHelper {

    private static final String umengTag = "UMENG";
    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms.
     */
    private static final int SESSION_CONTINUE_MILLIS = 60 * 60 * 1000;//毫秒

    /**
     * These are the values for share's videoType; any other value leaves the event type and the
     * page path empty.
     */
    public static final int TYPE_SHARE_SVIDEO = 1;//短视频
    public static final int TYPE_SHARE_VIDEO = 2;//视频
    public static final int TYPE_SHARE_AUDIO = 3;//音频

    private static final String VIDEO_PAGE_PATH = "/pages/videos/videos";

    private static final String SHARE_TITLE = "宝宝们喜欢的都在这里，爸妈快点开";
    private static final String SHARE_DESCRIPTION = "最好的儿童类app，免费儿歌、故事、动画、三字经、胎教、绘本资源，一点就播，装一个给宝贝用哦";
    private static final String SHARE_COVER_URL = "http://cdn.share-cover.example/bama/mp/share_cover2.jpg";

    /** The mini-program's original id, which this tree doesn't hold: a placeholder, like the manifest's Umeng key. */
    private static final String SHARE_MINI_PROGRAM_ID = "gh_YOUR_MINI_PROGRAM";

    private static final String SHARE_LOG_URL = "http://main.share-redirect.example/share/logredirect.php?action=erge&key=ergevip&param=maintab";

    /**
     * Applies the one-hour session continuation globally on MobclickAgent; the context argument
     * plays no part.
     */
    public static void setSessionTimeout(Context context) {
        MobclickAgent.setSessionContinueMillis(SESSION_CONTINUE_MILLIS);
    }


    public static void init() {
        // Uses the same key and channel lookup as preInit, and registers the device as a phone.
        UMConfigure.init(App.getContext(), AppEnvironment.UMENG_KEY, getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");

        //选用AUTO页面采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
    }

    public static void preInit() {
        UMConfigure.preInit(App.getContext(), AppEnvironment.UMENG_KEY, getChannel());
    }

    private static String getChannel() {
        // The cached channel is resolved against the package list. A null or empty result falls
        // back to the configured default channel.
        String t = CacheMgr.getInstance().getChannel(App.getContext(), PackageListLoader.loadPackageList());
        if (TextUtils.isEmpty(t))
            t = AppEnvironment.UMENG_CHANNEL;

        AppLog.i("TAG", "umeng初始化了，渠道是：" + t);
        return t;
    }

    public static void logEvent(String event) {
        AppLog.d(umengTag, "UMeng Event: " + event);
        MobclickAgent.onEvent(App.getContext(), event);
    }

    /**
     * 生成分享视频的小程序返回路径，有两种情况
     * <p>
     * 1. 非多多视频
     * 2. 多多视频
     */
    private static String buildVideoShareParams(CommonBean src, CommonBean shareTo) {
        // With no source there is no path, and an empty string is shared as the page path.
        if (src == null) {
            return "";
        }

        StringBuilder s = new StringBuilder();

        // Without a separate target, a copy of the source supplies the pid value.
        if (shareTo == null) {
            shareTo = CommonBean.copy(src);
        }

        // For a Melnodex source with rid 42 the result reads
        // /pages/videos/videos?type=share&pid=P&restype=melnodex&rid=42, where P is shareTo's
        // mRid.
        s.append(VIDEO_PAGE_PATH).append("?type=");

        s.append("share");

        s.append("&pid=");
        s.append(shareTo.mRid);

        // Melnodex resources are addressed by rid alone; any other source also needs its play URL,
        // because the mini-program cannot resolve it by id.
        if (src.mResType == SourceType.Melnodex) {
            s.append("&restype=").append("melnodex");
            s.append("&rid=");
            s.append(src.mRid);
        } else {
            // restype is the enum's string form. The play URL is percent-encoded so its own ? and
            // & do not split the outer query, and it stays empty if encoding throws.
            s.append("&restype=").append(src.mResType);
            s.append("&vid=").append(src.mRid);
            String playUrl = "";
            try {
                playUrl = URLEncoder.encode(src.getVideoUrl(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            s.append("&playkey=").append(playUrl);
        }

        return s.toString();
    }

    public static void shareSvideo(Activity activity, CommonBean video, String platform) {
        share(activity, video, null, platform, TYPE_SHARE_SVIDEO);
    }

    /**
     * Builds a path such as vid 7 → /pages/svideolist/svideolist?vid=7; short videos need no
     * shareTo or source type.
     */
    private static String buildSvideoPath(int vid) {
        String params = "/pages/svideolist/svideolist?vid=" + vid;
        return params;
    }

    /**
     * Returns quietly for a null video. The title prefers the description when it is non-empty,
     * and otherwise uses the name.
     */
    public static void share(Activity activity, CommonBean video, CommonBean shareTo, String platform, int videoType) {
        if (video == null)
            return;

        String videoName = video.mName;
        if (!StringUtils.isEmpty(video.mDesc))
            videoName = video.mDesc;

        String type = "";
        String params = "";
        // An unmatched videoType still shares, with an empty type and an empty page path.
        switch (videoType) {
            case TYPE_SHARE_SVIDEO:
                type = "svideo";
                params = buildSvideoPath(video.mRid);
                break;
            case TYPE_SHARE_VIDEO:
                type = "video";
                params = buildVideoShareParams(video, shareTo);
                break;
            case TYPE_SHARE_AUDIO:
                type = "audio";
                params = buildAudioShareParams(video, shareTo);
                break;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("name", videoName);
        // The event is recorded before the WeChat check, so it is logged even when WeChat is
        // missing and nothing is sent.
        MobclickAgent.onEvent(App.getContext(), "share_weixin", map);

        shareToPlatform(activity, platform, video.mImgUrl, videoName, params);
    }

    public static void logCollectClick(String from) {
        Map<String, String> map = new HashMap<>();
        map.put("from", from);
        MobclickAgent.onEvent(App.getContext(), "coll_click", map);
    }

    /**
     * src must not be null, because it is dereferenced without a check. A null shareTo falls back
     * to a copy of src for pid.
     */
    private static String buildAudioShareParams(CommonBean src, CommonBean shareTo) {
        if (shareTo == null) {
            shareTo = CommonBean.copy(src);
        }
        // For example, rid 7, name Song, artist A and shareTo rid 3 give
        // /pages/audios/audios?type=share&rid=7&name=Song&artist=A&pid=3&url=, followed by the
        // encoded play URL.
        String params = "/pages/audios/audios?type=share";
        StringBuilder sb = new StringBuilder(params);
        sb.append("&rid=").append(src.mRid);
        sb.append("&name=").append(src.mName);
        sb.append("&artist=").append(src.mArtist);
        sb.append("&pid=").append(shareTo.mRid);

        String playUrl = "";
        try {
            playUrl = URLEncoder.encode(src.getPlayUrl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&url=").append(playUrl);
        return sb.toString();
    }

    /**
     * Renders the full stack trace to text and joins the tag directly in front of it, with no
     * separator.
     */
    public static void logException(String tag, Exception ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        logMessage(tag + writer.toString());
    }

    public static void logEventWithValue(String event, String value) {
        // Any Throwable from logging or the SDK is swallowed, so analytics failures never reach
        // the caller.
        try {
            AppLog.d(umengTag, "UMeng Event: " + event + " - " + value);
            MobclickAgent.onEvent(App.getContext(), event, value);
        } catch (Throwable e) {

        }
    }

    /**
     * Sends the event with a one-entry attribute map.
     */
    public static void logEventWithMap(String event, String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEvent(App.getContext(), event, map);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }


    public static void logMessage(String message) {

    }



    /**
     * Every share goes to a WeChat chat as the mini-program page _path, titled title, with the
     * picture at target_url as its cover (the app's logo when it can't be loaded). Without WeChat
     * the user is told to install it.
     */
    private static void shareToPlatform(Activity activity, String platform, String target_url, final String title, final String _path) {
        // Checked before the cover is loaded, so without WeChat no image is fetched and only the
        // toast appears.
        final WeChatApi api = WeChatApi.create(activity);
        if (!api.isInstalled()) {
            ToastUtils.showShort(activity.getString(R.string.share_no_wechat));
            return;
        }
        // The card is sent only from one of these two callbacks, so it goes out whether or not the
        // cover loads.
        ImageLoaderManager.getInstance().preload(activity, target_url, new ImageLoadingListener() {
            @Override
            public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                sendMiniProgram(api, title, _path, loadedImage);
            }

            @Override
            public void onLoadFailed(String s, View imageView) {
                // Falls back to the bundled app logo so that a failed download still yields a
                // card.
                sendMiniProgram(api, title, _path, BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.app_logo));
            }
        });
    }

    private static void sendMiniProgram(WeChatApi api, String title, String path, Bitmap cover) {
        WXMiniProgramObject page = new WXMiniProgramObject();
        page.webpageUrl = SHARE_LOG_URL; // opened by WeChat versions without mini-programs
        page.userName = SHARE_MINI_PROGRAM_ID;
        page.path = path;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = SHARE_DESCRIPTION;
        // a mini-program cover is 5:4 and at most 128 KB
        msg.setThumbImage(Bitmap.createScaledBitmap(cover, 500, 400, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current millisecond count gives each request a distinct transaction id.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends the card to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendRequest(req);
    }


}
