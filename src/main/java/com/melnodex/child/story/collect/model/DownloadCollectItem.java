/*
 * Holds one downloaded entry as a flat record, with its collect type and its linked video and
 * audio fields, and converts it to and from CommonBean. fromCommonBean takes the collect type from
 * its caller and stamps the current time. toCommonBean copies the shared and media fields back
 * into a new bean. toDuoList wraps each converted bean in a StoryItem and puts the record's
 * collect type into that item's count. Unlike the favourite record, the bean built here is not
 * marked as a favourite. collId, the extra text fields and the extra int fields are carried by
 * neither conversion.
 */
package com.melnodex.child.story.collect.model;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.StoryItem;

import java.util.List;

public class DownloadCollectItem {
    /**
     * The values 1, 2 and 3 are meant for collectType. fromCommonBean stores whatever int it is
     * given there without checking it against these constants.
     */
    public static final int COLL_TYPE_VIDEO_ING = 1;
    public static final int COLL_TYPE_VIDEO = 2;
    public static final int COLL_TYPE_AUDIO = 3;
    public static final String FR_DOWN_VIDEO = "down_video";
    public static final String FR_DOWN_AUDIO = "down_audio";
    public static final String FR_DOWN_VIDEO_USER = "down_video_user";
    public static final String FR_DOWN_AUDIO_USER = "down_audio_user";
    /**
     * Boxed Long, so it can be null. fromCommonBean and the no-arg constructor leave it null, and
     * toCommonBean never reads it.
     */
    private Long collId;
    private String parentId;
    private int rid;
    private long uid;
    private String name;
    private String uname;
    private String album;
    private String artist;
    private String url;
    private String summary;
    private int duration;
    private long playCount;
    private int scoreCount;
    private int requestType;
    private String searchKey;
    private int childNum;
    private int playto;
    private int series;
    private int isMusic;
    private int cateId;
    private int fileSize;
    private String extraText1;
    private String extraText2;
    private String extraText3;
    private int download;
    private String imgUrl;
    /**
     * An int flag that both conversions treat as VIP only when it equals 1.
     */
    private int isVip;
    /**
     * Holds the string code of a SourceType. It is written with getCode() and read back through
     * SourceType.parse.
     */
    private String resType;
    /**
     * Set from the argument of fromCommonBean. toCommonBean does not copy it into the bean;
     * toDuoList copies it into StoryItem.setCount instead.
     */
    private int collectType;
    private long collectTime;
    /**
     * The two extra int fields, like the extra text fields, are set only by the full constructor
     * or their setters. They are lost on a round trip through CommonBean.
     */
    private int extraInt1;
    private int extraInt2;
    /**
     * The video, videoId, audio, aid, acolId and vcolId fields are copied both ways between this
     * record and CommonBean's matching fields. A round trip keeps them.
     */
    private String video;
    private int videoId;
    private String audio;
    private int aid;
    private int acolId;
    private int vcolId;
    private String cdnHost;

    public String getExtraText3() {
        return this.extraText3;
    }

    public String getResType() {
        return this.resType;
    }

    public int getRid() {
        return this.rid;
    }

    public int getScoreCount() {
        return this.scoreCount;
    }

    public String getSearchKey() {
        return this.searchKey;
    }

    public int getSeries() {
        return this.series;
    }

    public String getSummary() {
        return this.summary;
    }

    public long getUid() {
        return this.uid;
    }

    public String getUname() {
        return this.uname;
    }

    public String getUrl() {
        return this.url;
    }

    public int getVcolId() {
        return this.vcolId;
    }

    public int getVideoId() {
        return this.videoId;
    }

    public String getVideo() {
        return this.video;
    }

    public int getAid() {
        return this.aid;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCollectType() {
        return this.collectType;
    }

    public void setIsMusic(int isMusic) {
        this.isMusic = isMusic;
    }

    public int getDownload() {
        return this.download;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public Long getCollId() {
        return this.collId;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public void setSeries(int series) {
        this.series = series;
    }

    public int getIsVip() {
        return this.isVip;
    }

    public String getName() {
        return this.name;
    }

    public String getParentId() {
        return this.parentId;
    }

    public int getExtraInt1() {
        return this.extraInt1;
    }

    public int getPlayto() {
        return this.playto;
    }

    public long getPlayCount() {
        return this.playCount;
    }

    public int getRequestType() {
        return this.requestType;
    }

    public String getExtraText1() {
        return this.extraText1;
    }

    public String getExtraText2() {
        return this.extraText2;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setChildNum(int childNum) {
        this.childNum = childNum;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getCateId() {
        return this.cateId;
    }

    public void setExtraInt2(int extraInt2) {
        this.extraInt2 = extraInt2;
    }

    public int getChildNum() {
        return this.childNum;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setExtraText3(String extraText3) {
        this.extraText3 = extraText3;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setExtraInt1(int extraInt1) {
        this.extraInt1 = extraInt1;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public int getIsMusic() {
        return this.isMusic;
    }

    public void setVcolId(int vcolId) {
        this.vcolId = vcolId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    /**
     * Writes the same aid field as setAid. The two setters are interchangeable, and the last call
     * wins.
     */
    public void setAid2(int aid) {
        this.aid = aid;
    }

    /**
     * Reads the same aid field as getAid, so both getters always return the same value.
     */
    public int getAid2() {
        return this.aid;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public void setCdnHost(String cdnHost) {
        this.cdnHost = cdnHost;
    }

    public String getAudio() {
        return this.audio;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public String getCdnHost() {
        return this.cdnHost;
    }

    public void setExtraText1(String extraText1) {
        this.extraText1 = extraText1;
    }

    public void setExtraText2(String extraText2) {
        this.extraText2 = extraText2;
    }

    public long getCollectTime() {
        return this.collectTime;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public int getExtraInt2() {
        return this.extraInt2;
    }

    public void setPlayto(int playto) {
        this.playto = playto;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    /**
     * Assigns all 39 fields in declaration order. Long runs of int and String parameters mean a
     * swapped pair still compiles and silently stores the wrong values. Note that collectType
     * comes directly before collectTime, and the six media fields come just before cdnHost.
     */
    public DownloadCollectItem(Long collId, String parentId, int rid, long uid, String name, String uname, String album, String artist, String url, String summary, int duration, long playCount, int scoreCount, int requestType, String searchKey, int childNum, int playto, int series, int isMusic, int cateId, int fileSize, String extraText1, String extraText2, String extraText3, int download, String imgUrl, int isVip, String resType, int collectType, long collectTime, int extraInt1, int extraInt2, String video, int videoId, String audio, int aid, int acolId, int vcolId, String cdnHost) {
        this.collId = collId;
        this.parentId = parentId;
        this.rid = rid;
        this.uid = uid;
        this.name = name;
        this.uname = uname;
        this.album = album;
        this.artist = artist;
        this.url = url;
        this.summary = summary;
        this.duration = duration;
        this.playCount = playCount;
        this.scoreCount = scoreCount;
        this.requestType = requestType;
        this.searchKey = searchKey;
        this.childNum = childNum;
        this.playto = playto;
        this.series = series;
        this.isMusic = isMusic;
        this.cateId = cateId;
        this.fileSize = fileSize;
        this.extraText1 = extraText1;
        this.extraText2 = extraText2;
        this.extraText3 = extraText3;
        this.download = download;
        this.imgUrl = imgUrl;
        this.isVip = isVip;
        this.resType = resType;
        this.collectType = collectType;
        this.collectTime = collectTime;
        this.extraInt1 = extraInt1;
        this.extraInt2 = extraInt2;
        this.video = video;
        this.videoId = videoId;
        this.audio = audio;
        this.aid = aid;
        this.acolId = acolId;
        this.vcolId = vcolId;
        this.cdnHost = cdnHost;
    }

    /**
     * Copies the shared fields and the six media fields into a new CommonBean. It leaves collId,
     * collectType, collectTime and the extra fields out. It does not set the bean's favourite
     * flag.
     */
    public static CommonBean toCommonBean(DownloadCollectItem downloadCollectItem) {
        CommonBean bean = new CommonBean();
        bean.mParentId = downloadCollectItem.parentId;
        bean.mRid = downloadCollectItem.rid;
        bean.mName = downloadCollectItem.name;
        bean.mAlbum = downloadCollectItem.album;
        bean.mArtist = downloadCollectItem.artist;
        bean.mUrl = downloadCollectItem.url;
        bean.mSummary = downloadCollectItem.summary;
        bean.mDuration = downloadCollectItem.duration;
        bean.mPlayCount = downloadCollectItem.playCount;
        bean.mScoreCount = downloadCollectItem.scoreCount;
        bean.mRequestType = downloadCollectItem.requestType;
        bean.mSearchKey = downloadCollectItem.searchKey;
        bean.mChildNum = downloadCollectItem.childNum;
        bean.mSeries = downloadCollectItem.series;
        bean.mPlayto = downloadCollectItem.playto;
        bean.mCateId = downloadCollectItem.cateId;
        bean.mIsMusic = downloadCollectItem.isMusic;
        bean.mFileSize = downloadCollectItem.fileSize;
        // Rebuilds the enum from the stored string code, the reverse of getCode() in
        // fromCommonBean.
        bean.mResType = SourceType.parse(downloadCollectItem.resType);
        bean.mUid = downloadCollectItem.uid;
        bean.mUname = downloadCollectItem.uname;
        bean.mDownload = downloadCollectItem.download;
        bean.mImgUrl = downloadCollectItem.imgUrl;
        // Exactly 1 maps to true. For example, a stored 2 would become false here and then 0 if
        // converted back.
        bean.isVip = downloadCollectItem.isVip == 1;
        // These media identifiers and names are copied back field for field, so the bean gets the
        // same values that fromCommonBean took from it.
        bean.mVideoid = downloadCollectItem.videoId;
        bean.mVideo = downloadCollectItem.video;
        bean.mAid = downloadCollectItem.aid;
        bean.mAudio = downloadCollectItem.audio;
        bean.mAcolid = downloadCollectItem.acolId;
        bean.mVcolid = downloadCollectItem.vcolId;
        bean.cdnhost = downloadCollectItem.cdnHost;
        return bean;
    }

    /**
     * Leaves every field at its Java default: null references, 0 numbers and a null collId.
     * fromCommonBean starts from this state.
     */
    public DownloadCollectItem() {

    }

    /**
     * Builds a record from the bean plus the caller's collectType, and leaves collId null. Because
     * collectTime comes from the clock, two calls with the same bean give records with different
     * times.
     */
    public static DownloadCollectItem fromCommonBean(CommonBean bean, int collectType) {
        DownloadCollectItem downloadCollectItem = new DownloadCollectItem();
        downloadCollectItem.parentId = bean.mParentId;
        downloadCollectItem.rid = bean.mRid;
        downloadCollectItem.name = bean.mName;
        downloadCollectItem.album = bean.mAlbum;
        downloadCollectItem.artist = bean.mArtist;
        downloadCollectItem.url = bean.mUrl;
        downloadCollectItem.summary = bean.mSummary;
        downloadCollectItem.duration = bean.mDuration;
        downloadCollectItem.playCount = bean.mPlayCount;
        downloadCollectItem.scoreCount = bean.mScoreCount;
        downloadCollectItem.requestType = bean.mRequestType;
        downloadCollectItem.searchKey = bean.mSearchKey;
        downloadCollectItem.childNum = bean.mChildNum;
        downloadCollectItem.series = bean.mSeries;
        downloadCollectItem.playto = bean.mPlayto;
        downloadCollectItem.cateId = bean.mCateId;
        downloadCollectItem.isMusic = bean.mIsMusic;
        downloadCollectItem.fileSize = bean.mFileSize;
        // Calls getCode() on the bean's resource type, so mResType must not be null or a
        // NullPointerException is thrown here.
        downloadCollectItem.resType = bean.mResType.getCode();
        downloadCollectItem.uid = bean.mUid;
        downloadCollectItem.uname = bean.mUname;
        downloadCollectItem.download = bean.mDownload;
        downloadCollectItem.imgUrl = bean.mImgUrl;
        // Writes the boolean as 1 or 0.
        downloadCollectItem.isVip = bean.isVip ? 1 : 0;
        // Stored exactly as passed. For example, passing 3 stores 3, and toDuoList later hands
        // that 3 to StoryItem.setCount.
        downloadCollectItem.collectType = collectType;
        // The collect time is the call time and is not read from the bean.
        downloadCollectItem.collectTime = System.currentTimeMillis();
        downloadCollectItem.videoId = bean.mVideoid;
        downloadCollectItem.video = bean.mVideo;
        downloadCollectItem.aid = bean.mAid;
        downloadCollectItem.audio = bean.mAudio;
        downloadCollectItem.acolId = bean.mAcolid;
        downloadCollectItem.vcolId = bean.mVcolid;
        downloadCollectItem.cdnHost = bean.cdnhost;
        return downloadCollectItem;
    }

    public void setCollId(Long collId) {
        this.collId = collId;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    /**
     * Returns a new DuoList in every case. It is empty for a null or empty input; otherwise it
     * holds one StoryItem per record in list order.
     */
    public static DuoList<StoryItem> toDuoList(List<DownloadCollectItem> list) {
        DuoList<StoryItem> ds = new DuoList<>();
        if (list == null || list.size() <= 0) {
            return ds;
        }

        for (DownloadCollectItem item : list) {
            StoryItem storyItem = new StoryItem(toCommonBean(item));
            // Puts the record's collect type (for example 1, 2 or 3) into the item's count.
            // Without this line, toCommonBean alone would drop the collect type.
            storyItem.setCount(item.getCollectType());
            ds.add(storyItem);
        }
        return ds;
    }

    public int getAcolId() {
        return this.acolId;
    }

    public void setAcolId(int acolId) {
        this.acolId = acolId;
    }
}
