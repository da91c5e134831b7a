/*
 * Holds one favourited entry as a flat record and converts it to and from the shared CommonBean
 * model. fromCommonBean builds a record from a bean and stamps the current time. toCommonBean
 * copies the fields back and marks the result as a favourite. toDuoList wraps each converted bean
 * in a StoryItem so a stored list can be shown as story items. The record is plain mutable state
 * with no checks, and neither conversion carries collectId or the three extra text fields.
 */
package com.melnodex.child.story.collect.model;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.StoryItem;

import java.util.List;

public class CollectItem {
    public static final String FR_COLL_VIDEO = "coll_video";
    public static final String FR_COLL_AUDIO = "coll_audio";
    public static final String FR_COLL_STUDY = "coll_study";
    public static final String FR_COLL_VIDEO_USER = "coll_video_user";
    public static final String FR_COLL_AUDIO_USER = "coll_audio_user";
    public static final String FR_COLL_PIC = "coll_pic";
    public static final String FR_COLL_PIC_LIST = "coll_pic_list";
    public static final String FR_COLL_PIC_USER = "coll_pic_user";
    /**
     * Boxed Long, so it can be null. The no-arg constructor and fromCommonBean leave it null, and
     * toCommonBean never reads it. Only the full constructor or setCollectId gives it a value.
     */
    private Long collectId;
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
    /**
     * The three extra text fields are set only through the full constructor or their setters.
     * Neither conversion copies them, so a round trip through CommonBean leaves them null.
     */
    private String extraText1;
    private String extraText2;
    private String extraText3;
    private int download;
    private String imgUrl;
    /**
     * Stored as an int, and both conversions treat exactly 1 as VIP. Any other value, such as 2 or
     * -1, reads as not VIP.
     */
    private int isVip;
    /**
     * Holds the string code of a SourceType. fromCommonBean stores getCode(), and toCommonBean
     * turns it back with SourceType.parse.
     */
    private String resType;
    /**
     * fromCommonBean sets this to System.currentTimeMillis(). toCommonBean does not copy it into
     * the bean.
     */
    private long collectTime;
    private String cdnHost;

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

    public void setCollectId(Long collectId) {
        this.collectId = collectId;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setExtraText1(String extraText1) {
        this.extraText1 = extraText1;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public Long getCollectId() {
        return this.collectId;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getName() {
        return this.name;
    }

    public String getParentId() {
        return this.parentId;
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

    public String getAlbum() {
        return this.album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getCateId() {
        return this.cateId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getChildNum() {
        return this.childNum;
    }

    public void setIsMusic(int isMusic) {
        this.isMusic = isMusic;
    }

    public int getDownload() {
        return this.download;
    }

    public void setPlayto(int playto) {
        this.playto = playto;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setSeries(int series) {
        this.series = series;
    }

    public int getIsVip() {
        return this.isVip;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public String getCdnHost() {
        return this.cdnHost;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public long getCollectTime() {
        return this.collectTime;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setExtraText2(String extraText2) {
        this.extraText2 = extraText2;
    }

    public void setExtraText3(String extraText3) {
        this.extraText3 = extraText3;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public int getIsMusic() {
        return this.isMusic;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public void setChildNum(int childNum) {
        this.childNum = childNum;
    }

    public void setCdnHost(String cdnHost) {
        this.cdnHost = cdnHost;
    }

    /**
     * Assigns all 30 fields in declaration order. Many neighbouring parameters share a type (int,
     * String, long), so passing two of them in the wrong order compiles but silently swaps the
     * values.
     */
    public CollectItem(Long collectId, String parentId, int rid, long uid, String name, String uname, String album, String artist, String url, String summary, int duration, long playCount, int scoreCount, int requestType, String searchKey, int childNum, int playto, int series, int isMusic, int cateId, int fileSize, String extraText1, String extraText2, String extraText3, int download, String imgUrl, int isVip, String resType, long collectTime, String cdnHost) {
        this.collectId = collectId;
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
        this.collectTime = collectTime;
        this.cdnHost = cdnHost;
    }

    /**
     * Copies the shared fields one by one into a new CommonBean. The result takes no reference
     * back to this record, so later setters here do not change it. collectId, collectTime and the
     * extra text fields are not carried over.
     */
    public static CommonBean toCommonBean(CollectItem collectItem) {
        CommonBean bean = new CommonBean();
        bean.mParentId = collectItem.parentId;
        bean.mRid = collectItem.rid;
        bean.mName = collectItem.name;
        bean.mAlbum = collectItem.album;
        bean.mArtist = collectItem.artist;
        bean.mUrl = collectItem.url;
        bean.mSummary = collectItem.summary;
        bean.mDuration = collectItem.duration;
        bean.mPlayCount = collectItem.playCount;
        bean.mScoreCount = collectItem.scoreCount;
        bean.mRequestType = collectItem.requestType;
        bean.mSearchKey = collectItem.searchKey;
        bean.mChildNum = collectItem.childNum;
        bean.mSeries = collectItem.series;
        bean.mPlayto = collectItem.playto;
        bean.mCateId = collectItem.cateId;
        bean.mIsMusic = collectItem.isMusic;
        bean.mFileSize = collectItem.fileSize;
        // Rebuilds the enum from the stored string code, which is the reverse of the getCode()
        // call in fromCommonBean.
        bean.mResType = SourceType.parse(collectItem.resType);
        bean.mUid = collectItem.uid;
        bean.mUname = collectItem.uname;
        bean.mDownload = collectItem.download;
        bean.mImgUrl = collectItem.imgUrl;
        // Turns the int flag into a boolean. For example, isVip 1 gives true, while 0 or 2 gives
        // false.
        bean.isVip = collectItem.isVip == 1;
        // Always set to true. The flag is not taken from any field of the record, so every bean
        // made here is marked as a favourite.
        bean.mIsFavorite = true;
        bean.cdnhost = collectItem.cdnHost;
        return bean;
    }

    /**
     * Leaves every field at its Java default: null references, 0 numbers and a null collectId.
     * fromCommonBean starts from this state.
     */
    public CollectItem() {

    }

    /**
     * Builds a new record from the bean's fields and leaves collectId null. Because collectTime is
     * set from the clock, converting the same bean twice gives two records with different times.
     */
    public static CollectItem fromCommonBean(CommonBean bean) {
        CollectItem collectItem = new CollectItem();
        collectItem.parentId = bean.mParentId;
        collectItem.rid = bean.mRid;
        collectItem.name = bean.mName;
        collectItem.album = bean.mAlbum;
        collectItem.artist = bean.mArtist;
        collectItem.url = bean.mUrl;
        collectItem.summary = bean.mSummary;
        collectItem.duration = bean.mDuration;
        collectItem.playCount = bean.mPlayCount;
        collectItem.scoreCount = bean.mScoreCount;
        collectItem.requestType = bean.mRequestType;
        collectItem.searchKey = bean.mSearchKey;
        collectItem.childNum = bean.mChildNum;
        collectItem.series = bean.mSeries;
        collectItem.playto = bean.mPlayto;
        collectItem.cateId = bean.mCateId;
        collectItem.isMusic = bean.mIsMusic;
        collectItem.fileSize = bean.mFileSize;
        // Calls getCode() on the bean's resource type, so mResType must not be null or this throws
        // a NullPointerException.
        collectItem.resType = bean.mResType.getCode();
        collectItem.uid = bean.mUid;
        collectItem.uname = bean.mUname;
        collectItem.download = bean.mDownload;
        collectItem.imgUrl = bean.mImgUrl;
        // Writes the boolean back as 1 or 0, so a stored value other than 1 becomes 0 after a
        // round trip.
        collectItem.isVip = bean.isVip ? 1 : 0;
        // Records when the item was collected. This is the call time, not any time held in the
        // bean.
        collectItem.collectTime = System.currentTimeMillis();
        collectItem.cdnHost = bean.cdnhost;
        return collectItem;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    /**
     * Returns a new DuoList in every case. It is empty for a null or empty input; otherwise it
     * holds one StoryItem per record, in list order, each built from toCommonBean.
     */
    public static DuoList<StoryItem> toDuoList(List<CollectItem> list) {
        DuoList<StoryItem> ds = new DuoList<>();
        // Guards against a null list before iterating. A size of zero or less also takes the early
        // return, so callers never get null back.
        if (list == null || list.size() <= 0) {
            return ds;
        }

        for (CollectItem item : list) {
            StoryItem storyItem = new StoryItem(toCommonBean(item));
            ds.add(storyItem);
        }
        return ds;
    }
}
