/*
 * Converts between one CommonBean and its JSON form, filling fields from server keys with defaults
 * and joining relative image, audio and video URLs onto an optional base URL. One shared instance
 * carries that base URL as state. withBaseUrl sets it and getInstance resets it to null, so the
 * value parse uses depends on which of the two was called last, and every caller shares it. parse
 * also derives several fields from fallbacks between keys, and serialize writes many fields back
 * under the key names parse reads.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.newstory.gson.bean.quality.VideoInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import core.android.common.utils.JsonUtils;
import framework.core.common.utils.StringUtils;
import app.home.url.UrlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonBeanParser implements ItemParser<CommonBean> {
    /**
     * Shared by every caller; the list parsers in this package reach it through getInstance.
     */
    private static CommonBeanParser sInstance = new CommonBeanParser();
    /**
     * Prefix passed to UrlUtils.joinUrl for pic, pic_v, audio and each plist URL; it is null after
     * getInstance.
     */
    private String baseUrl = null;

    /**
     * Changes and returns the shared instance, so a later getInstance call clears the base URL
     * again.
     */
    public static CommonBeanParser withBaseUrl(String baseUrl) {
        sInstance.setBaseUrl(baseUrl);
        return sInstance;
    }

    @Override
    public JSONObject serialize(CommonBean cb) {
        Map<String, Object> temp = new HashMap<>();
        temp.put("name", cb.mName);
        temp.put("downurl", cb.getUrl());
        temp.put("id", cb.mRid);
        temp.put("child", cb.mChildType);
        temp.put("method", cb.mRequestType);

        temp.put("playcnt", cb.mPlayCount);

        // Duration is held in milliseconds and written as seconds, so 12500 becomes 12.5.
        temp.put("duration", cb.mDuration * 1.0 / 1000);
        temp.put("artist", cb.mArtist);
        temp.put("album", cb.mAlbum);

        temp.put("ismusic", cb.mIsMusic);
        temp.put("cateid", cb.mCateId);

        temp.put("filesize", cb.mFileSize);
        temp.put("score", cb.mScore);
        temp.put("total", cb.mChildNum);
        temp.put("pic", cb.mImgUrl);
        temp.put("pic_v", cb.mImgUrl);
        temp.put("adsrc", cb.mAdSrc);
        temp.put("clickonce", cb.mIsClickOnce ? 1 : 0);
        temp.put("weburl", cb.mWebUrl);
        temp.put("price", cb.mPrice);
        temp.put("originalprice", cb.mOriginalPrice);
        temp.put("sales", cb.mSales);
        temp.put("fixed", cb.mAdType);
        temp.put("viewstyle", cb.mViewStyle);
        temp.put("opentyle", cb.mOpenType);
        temp.put("pkgname", cb.mPackageName);

        // getUrl is written both here and under downurl, so parse can read it back through either
        // key.
        temp.put("game_url", cb.getUrl());
        temp.put("gtype", cb.gtype);
        temp.put("desc", cb.mDesc);
        temp.put("ver", cb.mVer);
        temp.put("searchkey", cb.mSearchKey);
        SourceType rt = cb.mResType;
        // A missing source type is written as melnodex, the same default parse uses.
        temp.put("restype", rt == null ? "melnodex" : rt.getCode());
        // Booleans are written as 1 or 0, matching parse, which treats isLeaf == 1 and isvip > 0
        // as true.
        temp.put("isLeaf", cb.mIsLeafCat ? 1 : 0);
        temp.put("tvYear", cb.mCreateYear);
        temp.put("area", cb.mArea);
        temp.put("lang", cb.mLang);
        temp.put("contentType", cb.mContentType);
        temp.put("isvip", cb.isVip ? 1 : 0);
        // 话题相关
        temp.put("uid", cb.mUid);
        temp.put("uname", cb.mUname);
        temp.put("uavatar", cb.mUAvatar);
        temp.put("position", cb.mPosition);
        temp.put("snapshot", cb.mSnapshot);
        temp.put("youkukey", cb.mYoukukey);
        temp.put("videoid", cb.mVideoid);
        temp.put("video", cb.mVideo);
        temp.put("aid", cb.mAid);
        temp.put("audio", cb.mAudio);
        temp.put("acolid", cb.mAcolid);
        temp.put("vcolid", cb.mVcolid);
        temp.put("cdnhost", cb.cdnhost);
        temp.put("banlist", cb.banlist);
        JSONObject obj = new JSONObject(temp);

        // plist is added separately because each VideoInfo converts itself with toJSONObject; a
        // null list gives an empty array.
        JSONArray plists = new JSONArray();
        ArrayList<VideoInfo> videoInfos = cb.mVideoInfos;
        if (videoInfos != null) {
            for (VideoInfo v : videoInfos) {
                plists.put(v.toJSONObject());
            }
        }
        try {
            obj.put("plist", plists);
        } catch (JSONException ioe) {
            ioe.printStackTrace();
        }
        return obj;
    }

    @Override
    public CommonBean parse(final JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        final CommonBean cb = new CommonBean();

        cb.mName = JsonUtils.getString(json, "name", "");
        // URL precedence is url, then downurl when the play URL is still empty, then a non-empty
        // game_url, then playkey for Youku sources.
        cb.setUrl(JsonUtils.getString(json, "url", ""));
        if (StringUtils.isEmpty(cb.getPlayUrl())) {
            cb.setUrl(JsonUtils.getString(json, "downurl",""));;
        }
        cb.mRid = JsonUtils.getInt(json, "id", 0);


        // 话题相关
        cb.mUid = JsonUtils.getInt(json, "uid", 0);
        cb.mUname = JsonUtils.getString(json, "uname", "");
        cb.mUAvatar = JsonUtils.getString(json, "uavatar", "");

        cb.mChildType = JsonUtils.getInt(json, "child", 0);
        cb.mRequestType = JsonUtils.getInt(json, "method", 0);
        // A missing play count defaults to 10, not 0.
        cb.mPlayCount = JsonUtils.getLong(json, "playcnt", 10);
        double dt = JsonUtils.getDouble(json, "duration", 0);
        // The server sends seconds: 3.25 becomes 3250 ms, and anything below a millisecond is cut
        // off by the int cast.
        cb.mDuration = (int) (dt * 1000);
        cb.mArtist = JsonUtils.getString(json, "artist", "");
        if (StringUtils.isEmpty(cb.mArtist)) {
            // With no artist, the uploader name read above is used, which is why uname is parsed
            // before this point.
            cb.mArtist = cb.mUname;
        }
        cb.mAlbum = JsonUtils.getString(json, "album", "");
        cb.mIsMusic = JsonUtils.getInt(json, "ismusic", 0);
        cb.mCateId = JsonUtils.getInt(json, "cateid", 0);

        cb.mFileSize = JsonUtils.getInt(json, "filesize", 0);

        cb.mScore = JsonUtils.getString(json, "score", "0");
        cb.mCtime = JsonUtils.getString(json, "ctime", "");
        cb.mChildNum = JsonUtils.getInt(json, "tracks", 0);
        // tracks wins and total is only a fallback, so a tracks value of 0 also falls through to
        // total.
        if (cb.mChildNum == 0) {
            cb.mChildNum = JsonUtils.getInt(json, "total", 0);
        }

        // 相对路径拼接 baseUrl
        cb.mImgUrl = UrlUtils.joinUrl(baseUrl, JsonUtils.getString(json, "pic", ""));
        cb.mImgUrlV = UrlUtils.joinUrl(baseUrl, JsonUtils.getString(json, "pic_v", ""));

        cb.mAdSrc = JsonUtils.getString(json, "adsrc", "");
        cb.mIsClickOnce = JsonUtils.getInt(json, "clickonce", 0) > 0;
        cb.mWebUrl = JsonUtils.getString(json, "weburl", "");
        cb.mPrice = JsonUtils.getInt(json, "price", 0);
        cb.mOriginalPrice = JsonUtils.getInt(json, "originalprice", 0);
        cb.mSales = JsonUtils.getInt(json, "sales", 0);

        cb.mAdType = JsonUtils.getString(json, "fixed", "");
        cb.mPackageName = JsonUtils.getString(json, "pkgname", "");


        final String gameUrl = JsonUtils.getString(json, "game_url", "");
        if (!StringUtils.isEmpty(gameUrl))
            cb.setUrl(gameUrl);

        cb.gtype = JsonUtils.getInt(json, "gtype", 0);
        cb.mDesc = JsonUtils.getString(json, "desc", "");
        cb.mVer = JsonUtils.getInt(json, "ver", 0);

        cb.mViewStyle = JsonUtils.getInt(json, "viewstyle", 1);
        cb.mOpenType = JsonUtils.getInt(json, "opentype", 1);
        cb.isVip = JsonUtils.getInt(json, "isvip", 0) > 0;

        cb.mResType = SourceType.parse(JsonUtils.getString(json, "restype", "melnodex"));
        // For Youku items playkey replaces the URL when present; otherwise the URL set above is
        // kept.
        if (SourceType.Youku.equals(cb.mResType)) {
            cb.setUrl(JsonUtils.getString(json, "playkey", cb.getUrl()));
        }

        cb.mIsLeafCat = JsonUtils.getInt(json, "isLeaf", 0) == 1;
        cb.mCreateYear = JsonUtils.getString(json, "tvYear", "");

        cb.mArea = JsonUtils.getString(json, "area", "");
        cb.mLang = JsonUtils.getString(json, "lang", "");
        cb.mContentType = JsonUtils.getString(json, "contentType", "");

        // 是否是最后一集的信息
        cb.isEnd = JsonUtils.getInt(json, "isend", 1) > 0;
        // 是否是新添加的故事
        cb.isNew = JsonUtils.getInt(json, "isnew", 0) > 0;
        // The search key falls back from searchkey, to hasseq as text, to the name; a non-numeric
        // hasseq makes getInt throw JSONException, which leaves parse.
        if (json.has("searchkey")) {
            cb.mSearchKey = json.getString("searchkey");
        } else if (json.has("hasseq")) {
            cb.mSearchKey = "" + json.getInt("hasseq");
        } else {
            cb.mSearchKey = cb.mName;
        }

        // 导航图标
        cb.mNavPic = JsonUtils.getString(json, "starpic", "");
        // starpic is preferred, and navpic only fills an empty value.
        if (StringUtils.isEmpty(cb.mNavPic))
            cb.mNavPic = JsonUtils.getString(json, "navpic", "");

        cb.mAlbumId = JsonUtils.getInt(json, "pid", 0);

        // 话题相关
        cb.mPosition = JsonUtils.getInt(json, "position", 0);
        cb.mSnapshot = JsonUtils.getString(json, "snapshot", "");
        cb.mSnapWidth = JsonUtils.getInt(json, "snapwidth", 0);
        cb.mSnapHeight = JsonUtils.getInt(json, "snapheight", 0);
        cb.mAudioId = JsonUtils.getInt(json, "audioid", 0);
        cb.mImgWidth = JsonUtils.getInt(json, "width", 0);
        cb.mImgHeight = JsonUtils.getInt(json, "height", 0);
        cb.mShareCount = JsonUtils.getInt(json, "share", 0);
        cb.mPraiseCount = JsonUtils.getInt(json, "praise", 0);
        cb.mMD5 = JsonUtils.getString(json, "md5", "");

        cb.mAdurl = JsonUtils.getString(json, "adurl", "");
        cb.mAdtitle = JsonUtils.getString(json, "adtitle", "");
        cb.mYoukukey = JsonUtils.getString(json, "youkukey", "");
        cb.mVideoid = JsonUtils.getInt(json, "videoid", 0);
        cb.mVideo = JsonUtils.getString(json, "video", "");
        cb.mAid = JsonUtils.getInt(json, "aid", 0);
        cb.mAudio = UrlUtils.joinUrl(baseUrl, JsonUtils.getString(json, "audio", ""));

        cb.mAcolid = JsonUtils.getInt(json, "acolid", 0);
        cb.mVcolid = JsonUtils.getInt(json, "vcolid", 0);

        cb.cdnhost = JsonUtils.getString(json, "cdnhost", "");
        cb.banlist = JsonUtils.getInt(json, "banlist", 0);

        // plist is decoded with Gson into VideoInfo objects and each URL is joined with baseUrl;
        // any failure here is swallowed so the rest of the bean is still returned.
        try {
            JSONArray plists = JsonUtils.getJSONArray(json, "plist");
            if (plists != null) {
                Gson gson = GsonHelper.getGson();
                cb.mVideoInfos = gson.fromJson(plists.toString(), new TypeToken<List<VideoInfo>>() {
                }.getType());
                if (cb.mVideoInfos != null && cb.mVideoInfos.size() > 0) {
                    for (VideoInfo vi : cb.mVideoInfos) {
                        vi.setUrl(UrlUtils.joinUrl(baseUrl, vi.getUrl()));
                    }
                }
            }
        } catch (Exception e) {
        }
        // Orders the video entries by VideoInfo's own natural ordering.
        Collections.sort(cb.mVideoInfos);
        return cb;
    }

    /**
     * Changes the shared instance for every caller, not a copy.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Resets the shared base URL to null before returning, so relative URLs are no longer joined
     * afterwards.
     */
    public static CommonBeanParser getInstance() {
        return withBaseUrl(null);
    }
}
