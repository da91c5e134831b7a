/*
 * A mutable record for one listed or playable item, with public fields for identity, display text,
 * media urls, download progress, ad data and a list of quality variants. A bean moves between
 * components in three forms. The first is a Parcel, where the Parcel constructor must read fields
 * in exactly the order writeToParcel writes them. The second is a Bundle holding a subset of
 * fields, under key names shared by toBundle and getBeanFmBundle. The third is a small JSON form
 * read by parseFrJson. Url choice runs from getAudioUrl or getVideoUrl through getPlayUrl to
 * getQuality, which prefers a quality-list entry over mUrl.
 */
package com.melnodex.child.story.data;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnodex.child.story.media.MediaPlayerContracts;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.newstory.gson.bean.quality.Resolution;
import com.melnodex.newstory.gson.bean.quality.VideoInfo;
import core.android.common.utils.JsonUtils;
import framework.core.common.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * All state lives in public fields with no synchronization, so callers read and write them
 * directly and any thread sharing a bean must coordinate itself.
 */
public class CommonBean implements Parcelable {
    public String mParentId;
    /**
     * Main id of the item; it starts getSigKey and getCacheName, is printed by toString and
     * travels under the "Rid" bundle key.
     */
    public int mRid;

    /**
     * Decides where setPlayUrl stores a url, and is carried in both the Parcel and the Bundle.
     */
    public boolean isVip;

    public long mUid;
    public int mAlbumId;
    public String mCtime;
    public String mUname;
    public String mUAvatar;
    public String mName;
    public String mAlbum;

    public String mArtist;

    /**
     * Fallback url returned by getPlayUrl when no quality entry fits; setPlayUrl writes it only
     * when isVip is false.
     */
    public String mUrl;

    public String mSummary;//简介
    public int mDuration;
    public long mPlayCount;
    public int mScoreCount;

    public int mRequestType;
    public String mSearchKey;
    public int mHasSeq;
    public int mPosition;
    public boolean mIsFavorite;
    /**
     * Starts at -1 in every constructor, so 0 is a real state rather than the unset value.
     */
    public int mCacheState;
    public boolean mIsLocal;
    public String mFilePath;
    public int mHotIndex;
    public String mImgUrl;
    public String mImgUrlV;
    public String mNavPic;
    public String mSnapshot;
    public int mSnapWidth;
    public int mSnapHeight;
    public int mSnapTop;
    public int mSnapBottom;
    public int mFullPlayState;
    public int mAudioPlayState;
    /**
     * Written into the Parcel with writeParcelable and read back with the Bitmap class loader, but
     * toBundle leaves it out.
     */
    public Bitmap mBitmap;
    public int mNewChapter;

    public String mMD5;
    public int mAudioId;
    public int mImgWidth;
    public int mImgHeight;
    public boolean mIsPraised;
    public int mPraiseCount;
    public int mCommentCount;
    public int mShareCount;
    /**
     * Part of getSigKey; the constructors default it to an empty string, so mRid 12 with mType 0
     * gives the key "12_0".
     */
    public String mDigest;
    /**
     * Picks the getCacheName suffix and ends the getSigKey string.
     */
    public int mType;
    public int mChildNum;


    public int mPlayto;
    public int mSeries;

    public int mIsMusic;
    public int mCateId;

    /**
     * Total size used by updateProgress; while it is 0, progress updates are ignored.
     */
    public int mFileSize;
    public int mDownload;
    public boolean mDloadError;
    /**
     * Percent from 0 to 100 kept by updateProgress; getProgress clamps it again on read.
     */
    public int mDlProgress;

    public String mFrPath;
    public int mRootId;

    public String mAdSrc;
    public String mWebUrl;

    public int mPrice;
    public int mOriginalPrice;
    public int mSales;

    public String mAdType;
    public int mViewStyle;
    public int mOpenType;
    public boolean mIsClickOnce;
    public String mPackageName;
    public String mGameUrl;
    public String mDesc;
    public int gtype;

    public int mVer;
    public boolean mIsLeafCat;
    public String mCreateYear;//出版时间
    public String mArea;//国家地区
    public String mLang;
    public String mContentType;
    public String mScore;
    public boolean isEnd, isNew;
    public boolean mIsAd, mIsRec;//是否为广告
    /**
     * Not written to the Parcel or the Bundle, so a bean rebuilt from either form has a null
     * listener.
     */
    public MediaPlayerContracts.PlaylistListener listener = null;

    public String mAdurl, mAdtitle;
    /**
     * Neither parceled nor bundled; only copy carries it, as a shared reference.
     */
    public Object mObj;

    /**
     * Default state shared by all constructors: a Melnodex source, cache state -1, an empty MD5,
     * digest and artist, and an empty quality list rather than null.
     */
    public CommonBean() {
        // The Parcel constructor repeats this same block, and the four-argument constructor
        // repeats it before applying its arguments.
        this.mHasSeq = 0;
        this.mResType = SourceType.Melnodex;
        this.mPosition = 0;
        this.mIsError = false;
        this.mIsPlaying = false;
        this.mCacheState = -1;
        mIsLocal = false;
        mDloadError = false;
        mIsLeafCat = false;
        isVip = false;
        listener = null;
        mIsAd = false;
        mIsRec = false;
        mAudioId = 0;
        mImgWidth = 0;
        mImgHeight = 0;
        mIsPraised = false;
        mPraiseCount = 0;
        mCommentCount = 0;
        mShareCount = 0;

        this.mMD5 = "";
        mVideoInfos = new ArrayList<VideoInfo>();
        mDigest = "";
        mArtist = "";
        mIsFavorite = false;
    }

    /**
     * Sets the defaults, then reads every field in the exact order writeToParcel writes them. A
     * field added to one side must go at the same position on the other, or every later read takes
     * the wrong value.
     */
    protected CommonBean(Parcel in) {
        this.mHasSeq = 0;
        this.mResType = SourceType.Melnodex;
        this.mPosition = 0;
        this.mIsError = false;
        this.mIsPlaying = false;
        this.mCacheState = -1;
        mIsLocal = false;
        mDloadError = false;
        mIsLeafCat = false;
        isVip = false;
        listener = null;
        mIsAd = false;
        mIsRec = false;
        mAudioId = 0;
        mImgWidth = 0;
        mImgHeight = 0;
        mIsPraised = false;
        mPraiseCount = 0;
        mCommentCount = 0;
        mShareCount = 0;

        this.mMD5 = "";
        mVideoInfos = new ArrayList<VideoInfo>();
        // Reads overwrite the empty mArtist and mDigest defaults, but not mIsFavorite, which stays
        // false until its own byte is read below.
        mParentId = in.readString();
        mRid = in.readInt();
        mUid = in.readLong();
        mAlbumId = in.readInt();
        mCtime = in.readString();
        mUname = in.readString();
        mUAvatar = in.readString();
        mName = in.readString();
        mAlbum = in.readString();
        mArtist = in.readString();
        mUrl = in.readString();
        mEncrypUrl = in.readString();
        mSummary = in.readString();
        mDuration = in.readInt();
        mPlayCount = in.readLong();
        mScoreCount = in.readInt();
        mChildType = in.readInt();
        mRequestType = in.readInt();
        mSearchKey = in.readString();
        mHasSeq = in.readInt();
        mPosition = in.readInt();
        mIsFavorite = in.readByte() != 0;
        mIsError = in.readByte() != 0;
        mIsPlaying = in.readByte() != 0;
        mCacheState = in.readInt();
        mIsLocal = in.readByte() != 0;
        mFilePath = in.readString();
        mHotIndex = in.readInt();
        mImgUrl = in.readString();
        mImgUrlV = in.readString();
        mNavPic = in.readString();
        mSnapshot = in.readString();
        mSnapWidth = in.readInt();
        mSnapHeight = in.readInt();
        mSnapTop = in.readInt();
        mSnapBottom = in.readInt();
        mFullPlayState = in.readInt();
        mAudioPlayState = in.readInt();
        // Pairs with writeParcelable in writeToParcel; the class loader lets the Parcel rebuild
        // the Bitmap type.
        mBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        mNewChapter = in.readInt();
        mDigest = in.readString();
        mType = in.readInt();
        mChildNum = in.readInt();
        mPlayto = in.readInt();
        mSeries = in.readInt();
        mIsMusic = in.readInt();
        mCateId = in.readInt();
        mFileSize = in.readInt();
        mDownload = in.readInt();
        mDloadError = in.readByte() != 0;
        mDlProgress = in.readInt();
        mFrPath = in.readString();
        mRootId = in.readInt();
        mAdSrc = in.readString();
        mWebUrl = in.readString();
        mPrice = in.readInt();
        mOriginalPrice = in.readInt();
        mSales = in.readInt();
        mAdType = in.readString();
        mViewStyle = in.readInt();
        mOpenType = in.readInt();
        mIsClickOnce = in.readByte() != 0;
        mPackageName = in.readString();
        mGameUrl = in.readString();
        mDesc = in.readString();
        gtype = in.readInt();
        mVer = in.readInt();
        mIsLeafCat = in.readByte() != 0;
        mCreateYear = in.readString();
        mArea = in.readString();
        mLang = in.readString();
        mContentType = in.readString();
        mScore = in.readString();
        isEnd = in.readByte() != 0;
        isNew = in.readByte() != 0;
        isVip = in.readByte() != 0;
        mIsAd = in.readByte() != 0;
        mIsRec = in.readByte() != 0;
        mAudioId = in.readInt();
        mImgWidth = in.readInt();
        mImgHeight = in.readInt();
        mIsPraised = in.readByte() != 0;
        mPraiseCount = in.readInt();
        mCommentCount = in.readInt();
        mShareCount = in.readInt();
        mMD5 = in.readString();
        mAdurl = in.readString();
        mAdtitle = in.readString();
        mYoukukey = in.readString();
        mVideoid = in.readInt();
        mVideo = in.readString();
        mAid = in.readInt();
        mAudio = in.readString();
        mAcolid = in.readInt();
        mVcolid = in.readInt();
        cdnhost = in.readString();
        mCdnlrcx = in.readString();
        // This replaces the empty list set above; a null list written by writeTypedList comes back
        // as null, which getQuality handles.
        mVideoInfos = in.createTypedArrayList(VideoInfo.CREATOR);
    }

    /**
     * Required by Parcelable; Android calls it to rebuild single beans and arrays of beans from a
     * Parcel.
     */
    public static final Creator<CommonBean> CREATOR = new Creator<CommonBean>() {
        @Override
        public CommonBean createFromParcel(Parcel in) {
            return new CommonBean(in);
        }

        @Override
        public CommonBean[] newArray(int size) {
            return new CommonBean[size];
        }
    };


    /**
     * Carried in the Bundle and the JSON form as a code string, which SourceType.parse turns back
     * into the type.
     */
    public SourceType mResType;

    /**
     * Passes the bean's own mFrPath and mRootId, so the overload writes them back unchanged.
     */
    public Bundle toBundle() {
        return toBundle(mFrPath, mRootId);
    }

    /**
     * Writes a subset of fields under fixed keys that getBeanFmBundle reads back. It also stores
     * frPath and rootId into this bean, so the call changes the object as well as producing the
     * bundle. mArtist, mDuration, download state and the Parcel-only fields are not carried.
     */
    public Bundle toBundle(String frPath, int rootId) {
        // Only an initial capacity; the bundle grows past it, since far more than twelve keys are
        // added below.
        final int num = 12;
        final Bundle bundle = new Bundle(num);
        bundle.putInt("Rid", mRid);
        bundle.putInt("Method", mRequestType);
        bundle.putString("Title", mName);
        bundle.putString("SearchKey", mSearchKey);
        bundle.putString("Album", mAlbum);
        bundle.putString("WebUrl", mWebUrl);
        // mResType must be non-null here. Every constructor sets it to Melnodex, but the field is
        // public.
        bundle.putString("ResType", mResType.getCode());
        bundle.putBoolean("isLeafCat", mIsLeafCat);
        bundle.putString("Url", mUrl);
        bundle.putString("Img", mImgUrl);
        // When StringUtils.isEmpty reports the score empty, the literal "8.3" goes into the bundle
        // instead, and getBeanFmBundle will read that literal back as the score.
        bundle.putString("Score", StringUtils.isEmpty(mScore) ? "8.3" : mScore);
        // The passed value replaces the field before it is written, which keeps the bean and the
        // bundle in agreement.
        mFrPath = frPath;
        bundle.putString("FrmPath", mFrPath);
        bundle.putBoolean("IsVIP", isVip);
        bundle.putInt("Ver", mVer);
        bundle.putInt("ChildNum", mChildNum);
        mRootId = rootId;
        bundle.putInt("RootId", mRootId);
        bundle.putInt("ViewStyle", mViewStyle);
        bundle.putInt("Gtype", gtype);
        bundle.putLong("PlayCount", mPlayCount);
        bundle.putString("YoukuKey", mYoukukey);
        bundle.putInt("VideoId", mVideoid);
        bundle.putString("Video", mVideo);
        bundle.putInt("AId", mAid);
        bundle.putString("Audio", mAudio);
        bundle.putInt("AColId", mAcolid);
        bundle.putInt("VColId", mVcolid);
        bundle.putString("CdnHost", cdnhost);
        bundle.putString("CdnLrcx", mCdnlrcx);
        // May be null after the bean was rebuilt from a Parcel or Bundle that held no list.
        bundle.putParcelableArrayList("plist", mVideoInfos);
        // banlist travels only through the Bundle; writeToParcel does not write it.
        bundle.putInt("Banlist", banlist);
        return bundle;
    }

    /**
     * Creates a bean through the no-argument constructor, so the defaults apply, and then sets
     * only seven fields. name starts as an empty string rather than null, while frPath stays null
     * unless it is set.
     */
    public static class CommonBeanBuilder {
        private int rid;
        private long uid;
        private String name;
        private int requestType;
        private int rootId;
        private int viewStyle;
        private String frPath;

        public CommonBeanBuilder() {
            name = "";
        }

        public CommonBeanBuilder setUid(long uid) {
            this.uid = uid;
            return this;
        }

        public CommonBeanBuilder setRid(int rid) {
            this.rid = rid;
            return this;
        }

        public CommonBeanBuilder setRootId(int rootId) {
            this.rootId = rootId;
            return this;
        }

        public CommonBeanBuilder setViewStyle(int viewStyle) {
            this.viewStyle = viewStyle;
            return this;
        }

        public CommonBeanBuilder setRequestType(int requestType) {
            this.requestType = requestType;
            return this;
        }

        public CommonBeanBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public CommonBeanBuilder setFrPath(String frPath) {
            this.frPath = frPath;
            return this;
        }

        /**
         * Each call makes a new bean, so one builder can produce several beans without them
         * sharing state.
         */
        public CommonBean build() {
            CommonBean commonBean = new CommonBean();
            commonBean.mRid = rid;
            commonBean.mUid = uid;
            commonBean.mRequestType = requestType;
            commonBean.mName = name;
            commonBean.mViewStyle = viewStyle;
            commonBean.mRootId = rootId;
            commonBean.mFrPath = frPath;
            return commonBean;
        }
    }

    /**
     * Applies the same defaults as the no-argument constructor, then the id, method, title and
     * search key; getBeanFmBundle builds its beans through this constructor.
     */
    public CommonBean(int id, int method, String title, String searchKey) {
        this.mHasSeq = 0;
        this.mResType = SourceType.Melnodex;
        this.mPosition = 0;
        this.mIsError = false;
        this.mIsPlaying = false;
        this.mCacheState = -1;
        mIsLocal = false;
        mDloadError = false;
        mIsLeafCat = false;
        isVip = false;
        listener = null;
        mIsAd = false;
        mIsRec = false;
        mAudioId = 0;
        mImgWidth = 0;
        mImgHeight = 0;
        mIsPraised = false;
        mPraiseCount = 0;
        mCommentCount = 0;
        mShareCount = 0;

        this.mMD5 = "";
        this.mVideoInfos = new ArrayList<VideoInfo>();
        this.mDigest = "";
        this.mArtist = "";
        this.mRid = id;
        this.mRequestType = method;
        this.mName = title;
        if (searchKey != "") {
            this.mSearchKey = searchKey;
        }
        this.mIsFavorite = false;
    }

    /**
     * Reverses toBundle using the same key names. A null bundle, or any throwable while reading,
     * gives null. Missing keys take the Bundle defaults, which are 0, null or false. For example,
     * a bundle holding only "Rid"=5 gives mRid 5, mRequestType 0 and a null mName.
     */
    public static CommonBean getBeanFmBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        try {
            CommonBean bean = new CommonBean(
                    bundle.getInt("Rid"),
                    bundle.getInt("Method"),
                    bundle.getString("Title"),
                    bundle.getString("SearchKey"));
            bean.mAlbum = bundle.getString("Album");
            bean.mFrPath = bundle.getString("FrmPath");
            bean.mWebUrl = bundle.getString("WebUrl");
            // Restores the type from the code string that toBundle wrote with getCode.
            bean.mResType = SourceType.parse(bundle.getString("ResType"));
            bean.mIsLeafCat = bundle.getBoolean("isLeafCat");
            bean.mUrl = bundle.getString("Url");
            bean.isVip = bundle.getBoolean("IsVIP");
            bean.mVer = bundle.getInt("Ver");
            bean.mChildNum = bundle.getInt("ChildNum");
            bean.mImgUrl = bundle.getString("Img");
            bean.mScore = bundle.getString("Score");
            bean.mRootId = bundle.getInt("RootId");
            bean.mViewStyle = bundle.containsKey("ViewStyle") ? bundle.getInt("ViewStyle") : 0;
            bean.gtype = bundle.getInt("Gtype");
            bean.mPlayCount = bundle.getLong("PlayCount");
            bean.mYoukukey = bundle.getString("YoukuKey");
            bean.mVideoid = bundle.getInt("VideoId");
            bean.mVideo = bundle.getString("Video");
            bean.mAid = bundle.getInt("AId");
            bean.mAudio = bundle.getString("Audio");
            bean.mAcolid = bundle.getInt("AColId");
            bean.mVcolid = bundle.getInt("VColId");
            bean.cdnhost = bundle.getString("CdnHost");
            bean.mCdnlrcx = bundle.getString("CdnLrcx");
            // Replaces the empty list from the constructor; without a "plist" entry it becomes
            // null, and getPlayUrl then falls back to mUrl.
            bean.mVideoInfos = bundle.getParcelableArrayList("plist");
            bean.banlist = bundle.getInt("Banlist");
            return bean;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Builds a bean from JSON using only id, method, name, album, searchKey, restype and
     * viewstyle. A missing name falls back to the app name, and a missing restype to "melnodex". Any
     * error is printed and null is returned.
     */
    public static CommonBean parseFrJson(JSONObject dataObj) {
        if (dataObj == null)
            return null;

        try {
            CommonBean bean = new CommonBean();
            // Only these seven keys are read; every other field keeps the no-argument
            // constructor's defaults.
            bean.mRid = JsonUtils.getInt(dataObj, "id");
            bean.mRequestType = JsonUtils.getInt(dataObj, "method");
            bean.mName = JsonUtils.getString(dataObj, "name", AppConstants.APP_NAME);
            bean.mAlbum = JsonUtils.getString(dataObj, "album", "");
            bean.mSearchKey = JsonUtils.getString(dataObj, "searchKey", "");
            bean.mResType = SourceType.parse(JsonUtils.getString(dataObj,
                    "restype", "melnodex"));
            bean.mViewStyle = JsonUtils.getInt(dataObj,
                    "viewstyle", 0);
            return bean;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Turns the amount done (del) into a percent of mFileSize. With mFileSize 200, del 50 gives
     * 25. del 1 gives 0.5, which truncates to 0 and is raised to 1. del 200 gives 100, which is
     * clamped to 99 and then set to 100 because del reached the size.
     */
    public void updateProgress(int del) {
        if (mFileSize == 0) {
            return;
        }
        // The float math keeps the fraction before the cast truncates it; the max with 1 keeps the
        // divisor positive.
        mDlProgress = (int) (del * 100.0f / Math.max(1, mFileSize));
        // Keeps a running download between 1 and 99, so it never reads as not started or as
        // finished from rounding alone.
        mDlProgress = Math.min(99, Math.max(1, mDlProgress));
        // Only reaching the full size reports 100. With size 1000 and del 995 the result is 99.5,
        // truncated to 99, and it stays 99 because del is below the size.
        if (del >= mFileSize && mDlProgress == 99) {
            mDlProgress = 100;
        }
    }

    /**
     * Clamps to 0..100 because mDlProgress is public and may be set from the Parcel or directly,
     * not only through updateProgress.
     */
    public int getProgress() {
        return Math.min(100, Math.max(0, mDlProgress));
    }

    /**
     * For name "Song" and artist "Band" it returns "Song - Band"; with an empty artist it returns
     * mName alone, which may be null.
     */
    public String getWholeTitle() {
        if (StringUtils.isEmpty(mArtist)) {
            return mName;
        }

        return mName + " - " + mArtist;
    }

    @Override
    public String toString() {
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("tableid = ").append(mRid);
        sbuilder.append("; title = ").append(mName);
        sbuilder.append("; count = ").append(mPlayCount);
        sbuilder.append("; popularity = ").append(mHotIndex);
        sbuilder.append("; imageurl = ").append(mImgUrl);
        sbuilder.append("; bitmap = ").append(mBitmap);
        sbuilder.append("; newchapter = ").append(mNewChapter);
        sbuilder.append(" ;");
        return sbuilder.toString();
    }

    /**
     * Makes a shallow copy through reflection over the public fields of the runtime class, setting
     * each one on a fresh CommonBean. References such as mVideoInfos, mBitmap, listener and mObj
     * are shared with the source, not duplicated. A field that cannot be set has its exception
     * printed and keeps its default in the copy.
     */
    public static CommonBean copy(CommonBean bean) {
        if (bean == null) {
            return null;
        }
        CommonBean obj = new CommonBean();
        Class<?> cls = bean.getClass();
        for (Field field : cls.getFields()) {
            field.setAccessible(true);
            try {
                field.set(obj, field.get(bean));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Survives a Bundle round trip but not a Parcel round trip, where it comes back as 0.
     */
    public int banlist;
    /**
     * Holds the url that setPlayUrl stores for VIP beans; it is parceled but not bundled.
     */
    public String mEncrypUrl;
    /**
     * mIsError and mIsPlaying are parceled but not bundled, and every constructor starts them
     * false.
     */
    public boolean mIsError;
    public boolean mIsPlaying;
    /**
     * These id and url pairs drive the cast checks and url getters below; each pair is also
     * carried in both the Parcel and the Bundle.
     */
    public String mYoukukey;
    public int mVideoid;
    public String mVideo;
    public int mAid;
    public String mAudio;
    public int mAcolid;
    public int mVcolid;

    /**
     * Parceled only; neither toBundle nor the constructors set it.
     */
    public int mChildType;


    /**
     * Quality variants, scanned in list order by getQuality. The list starts empty, but a restore
     * from a Parcel or Bundle can leave it null.
     */
    public ArrayList<VideoInfo> mVideoInfos;//多清晰度列表
    public String cdnhost;
    public String mCdnlrcx;

    /**
     * Needs an id above zero and a non-empty mAudio; getAudioUrl applies a looser id test,
     * returning mAudio for any non-zero id.
     */
    public static boolean canCastToAudio(CommonBean bean) {
        if (bean == null) {
            return false;
        }
        return bean.mAid > 0 && !TextUtils.isEmpty(bean.mAudio);
    }

    /**
     * Without a direct audio url it falls back to getPlayUrl, so the result is a quality-list url
     * or mUrl.
     */
    public String getAudioUrl() {
        if (!TextUtils.isEmpty(mAudio) && mAid != 0)
            return mAudio;
        return getPlayUrl();
    }

    /**
     * Same rule as canCastToAudio, applied to mVideoid and mVideo.
     */
    public static boolean canCastToVideo(CommonBean bean) {
        if (bean == null) {
            return false;
        }
        return bean.mVideoid > 0 && !TextUtils.isEmpty(bean.mVideo);
    }

    /**
     * Returns mVideo for any non-zero id, otherwise getPlayUrl's choice.
     */
    public String getVideoUrl() {
        if (!TextUtils.isEmpty(mVideo) && mVideoid != 0)
            return mVideo;
        return getPlayUrl();
    }

    /**
     * The expression starts from int plus String, so mRid becomes text. mRid 12, mDigest "ab" and
     * mType 2 give "12ab_2", and a null mDigest appears as "null".
     */
    public String getSigKey() {
        return mRid + mDigest + "_" + mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * mType 2 gives "<rid>_chapter_V2" and 3 gives "<rid>_local"; any other type, including the
     * default 0, gives "<rid>_song_V2". mRid 7 with mType 2 gives "7_chapter_V2".
     */
    public String getCacheName() {
        if (mType == 2) {
            return mRid + "_chapter_V2";
        } else if (mType == 3) {
            return mRid + "_local";
        }
        return mRid + "_song_V2";
    }

    /**
     * For VIP beans the url goes to mEncrypUrl and mUrl stays as it was, so getPlayUrl, which
     * reads mUrl, does not return the new value.
     */
    public void setPlayUrl(String playUrl) {
        if (isVip) {
            mEncrypUrl = playUrl;
        } else {
            mUrl = playUrl;
        }
    }

    /**
     * A quality-list url takes priority; otherwise mUrl is returned even when it is null or empty.
     */
    public String getPlayUrl() {
        String quality = getQuality();
        if (!TextUtils.isEmpty(quality)) {
            return quality;
        }
        return mUrl;
    }

    // First entry at or below normal resolution that has a url
    private String getQuality() {
        if (mVideoInfos == null || mVideoInfos.size() == 0) {
            return null;
        }
        // The first entry at or below this ceiling wins, not the highest one below it. With
        // entries above, below and equal to the ceiling, in that order, the second entry's url is
        // returned.
        int quality = Resolution.NORMAL.getNum();
        for (int i = 0; i < mVideoInfos.size(); i++) {
            VideoInfo videoInfo = mVideoInfos.get(i);
            // An entry within the ceiling but with an empty url is skipped, and the scan goes on
            // to the next entry.
            if (videoInfo.getVq() <= quality && !TextUtils.isEmpty(videoInfo.getUrl())) {
                return videoInfo.getUrl();
            }
        }
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mParentId);
        dest.writeInt(mRid);
        dest.writeLong(mUid);
        dest.writeInt(mAlbumId);
        dest.writeString(mCtime);
        dest.writeString(mUname);
        dest.writeString(mUAvatar);
        dest.writeString(mName);
        dest.writeString(mAlbum);
        dest.writeString(mArtist);
        dest.writeString(mUrl);
        dest.writeString(mEncrypUrl);
        dest.writeString(mSummary);
        dest.writeInt(mDuration);
        dest.writeLong(mPlayCount);
        dest.writeInt(mScoreCount);
        dest.writeInt(mChildType);
        dest.writeInt(mRequestType);
        dest.writeString(mSearchKey);
        dest.writeInt(mHasSeq);
        dest.writeInt(mPosition);
        dest.writeByte((byte) (mIsFavorite ? 1 : 0));
        dest.writeByte((byte) (mIsError ? 1 : 0));
        dest.writeByte((byte) (mIsPlaying ? 1 : 0));
        dest.writeInt(mCacheState);
        dest.writeByte((byte) (mIsLocal ? 1 : 0));
        dest.writeString(mFilePath);
        dest.writeInt(mHotIndex);
        dest.writeString(mImgUrl);
        dest.writeString(mImgUrlV);
        dest.writeString(mNavPic);
        dest.writeString(mSnapshot);
        dest.writeInt(mSnapWidth);
        dest.writeInt(mSnapHeight);
        dest.writeInt(mSnapTop);
        dest.writeInt(mSnapBottom);
        dest.writeInt(mFullPlayState);
        dest.writeInt(mAudioPlayState);
        dest.writeParcelable(mBitmap, flags);
        dest.writeInt(mNewChapter);
        dest.writeString(mDigest);
        dest.writeInt(mType);
        dest.writeInt(mChildNum);
        dest.writeInt(mPlayto);
        dest.writeInt(mSeries);
        dest.writeInt(mIsMusic);
        dest.writeInt(mCateId);
        dest.writeInt(mFileSize);
        dest.writeInt(mDownload);
        dest.writeByte((byte) (mDloadError ? 1 : 0));
        dest.writeInt(mDlProgress);
        dest.writeString(mFrPath);
        dest.writeInt(mRootId);
        dest.writeString(mAdSrc);
        dest.writeString(mWebUrl);
        dest.writeInt(mPrice);
        dest.writeInt(mOriginalPrice);
        dest.writeInt(mSales);
        dest.writeString(mAdType);
        dest.writeInt(mViewStyle);
        dest.writeInt(mOpenType);
        dest.writeByte((byte) (mIsClickOnce ? 1 : 0));
        dest.writeString(mPackageName);
        dest.writeString(mGameUrl);
        dest.writeString(mDesc);
        dest.writeInt(gtype);
        dest.writeInt(mVer);
        dest.writeByte((byte) (mIsLeafCat ? 1 : 0));
        dest.writeString(mCreateYear);
        dest.writeString(mArea);
        dest.writeString(mLang);
        dest.writeString(mContentType);
        dest.writeString(mScore);
        dest.writeByte((byte) (isEnd ? 1 : 0));
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeByte((byte) (isVip ? 1 : 0));
        dest.writeByte((byte) (mIsAd ? 1 : 0));
        dest.writeByte((byte) (mIsRec ? 1 : 0));
        dest.writeInt(mAudioId);
        dest.writeInt(mImgWidth);
        dest.writeInt(mImgHeight);
        dest.writeByte((byte) (mIsPraised ? 1 : 0));
        dest.writeInt(mPraiseCount);
        dest.writeInt(mCommentCount);
        dest.writeInt(mShareCount);
        dest.writeString(mMD5);
        dest.writeString(mAdurl);
        dest.writeString(mAdtitle);
        dest.writeString(mYoukukey);
        dest.writeInt(mVideoid);
        dest.writeString(mVideo);
        dest.writeInt(mAid);
        dest.writeString(mAudio);
        dest.writeInt(mAcolid);
        dest.writeInt(mVcolid);
        dest.writeString(cdnhost);
        dest.writeString(mCdnlrcx);
        // VideoInfo must be Parcelable for this call; a null list is written as a marker that
        // createTypedArrayList reads back as null.
        dest.writeTypedList(mVideoInfos);
    }
}
