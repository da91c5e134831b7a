/*
 * Stores one story record as a flat set of fields and converts it to and from CommonBean.
 * fromCommonBean copies a bean's fields, stamps the current time, saves download progress and
 * serialises the video info list to JSON with the shared Gson instance. toCommonBean reverses the
 * copy and parses that JSON back into a List of VideoInfo. toDataList wraps each record's bean in
 * a StoryItem. The series number is kept in field series2, while field series holds the root id,
 * and the accessors and the full constructor follow that split.
 */
package com.melnodex.child.story.collect.model;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.newstory.gson.bean.quality.VideoInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StoryRecord {
    
    /**
     * bean
     */
    private int rid;
    private String parentId;
    private String name;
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
    private int cateId;
    private int fileSize;
    private int download;
    private String resType;
    private String imgUrl;
    private long uid;
    private String uname;
    private int playto;
    /**
     * JSON text of the bean's List<VideoInfo>. Gson writes a null list as "null", which parses
     * back to null.
     */
    public String videoInfos;
    private String cdnhost;

    /**
     * db other param
     */
    private Long id;
    private int historyType;
    /**
     * fromCommonBean writes 1 or 0, and toCommonBean treats only 1 as true.
     */
    private int isVip; //是否vip
    private int isMusic; //是否是音乐
    /**
     * fromCommonBean stamps this with System.currentTimeMillis(). It is not passed back into the
     * bean.
     */
    private long timestamp;
    /**
     * Set only through the constructor or setExtraFlag; neither conversion reads or writes it.
     */
    private int extraFlag;
    
    /**
     * Taken from bean.getProgress() and returned to a bean as mDlProgress.
     */
    private int progress;
    private int position;
    
    /**
     * Holds the root id: the constructor's rootId argument and getRootId/setRootId all use this
     * field. fromCommonBean does not set it, and toCommonBean does not read it.
     */
    private int series;
    /**
     * Holds the series number that maps to CommonBean.mSeries. getSeries, setSeries and the
     * constructor's series argument all use it.
     */
    private int series2;
    
    private String thumbUrl; //图片地址
    private String thumbLocal;//图片本地地址
    private String bannerUrl;

    private String video;
    private int videoid;
    private String audio;
    private int aid;
    private int acolid;
    private int vcolid;

    /**
     * Null or empty input gives an empty list. Otherwise each record yields one StoryItem, in
     * order and with no filtering, so every element must be non-null.
     */
    public static DuoList<StoryItem> toDataList(List<StoryRecord> dbs){
        DuoList<StoryItem> list = new DuoList<>();
        if(dbs!=null && dbs.size()>0){
            for(StoryRecord son : dbs){
                list.add(new StoryItem(toCommonBean(son)));
            }
        }
        return list;
    }

    /**
     * historyType, position, extraFlag, timestamp, id, the root id and the thumb and banner fields
     * are not copied into the bean.
     */
    public static CommonBean toCommonBean(StoryRecord son) {
        CommonBean bean = new CommonBean();
        bean.mParentId = son.parentId;
        bean.mRid = son.rid;
        bean.mName = son.name;
        bean.mAlbum = son.album;
        bean.mArtist = son.artist;
        bean.mUrl = son.url;
        bean.mSummary = son.summary;
        bean.mDuration = son.duration;
        bean.mPlayCount = son.playCount;
        bean.mScoreCount = son.scoreCount;
        bean.mRequestType = son.requestType;
        bean.mSearchKey = son.searchKey;
        bean.mChildNum = son.childNum;
        // mSeries comes from series2, not from the field named series.
        bean.mSeries = son.series2;
        bean.mPlayto = son.playto;
        bean.mCateId = son.cateId;
        bean.mIsMusic = son.isMusic;
        bean.mFileSize = son.fileSize;
        // The stored code string goes back through SourceType.parse.
        bean.mResType = SourceType.parse(son.resType);
        bean.mUid = son.uid;
        bean.mUname = son.uname;
        bean.mDownload = son.download;
        bean.mImgUrl = son.imgUrl;
        bean.isVip = (son.isVip==1);
        // The record's progress becomes the bean's download progress.
        bean.mDlProgress = son.progress;
        
        bean.mVideoid = son.videoid;
        bean.mVideo = son.video;
        bean.mAid = son.aid;
        bean.mAudio = son.audio;
        bean.mAcolid = son.acolid;
        bean.mVcolid = son.vcolid;
        bean.cdnhost = son.cdnhost;
        
        // A null string, or the text "null", gives a null list. Malformed JSON makes Gson throw.
        bean.mVideoInfos = GsonHelper.getGson().fromJson(son.videoInfos, new TypeToken<List<VideoInfo>>(){}.getType());
        return bean;
    }
    
    /**
     * Mirrors toCommonBean and stamps the current time. id, historyType, position, extraFlag, the
     * root id field and the thumb and banner fields keep their defaults. bean.mResType must be
     * non-null, because its code is read directly.
     */
    public static StoryRecord fromCommonBean(CommonBean bean){
        StoryRecord record = new StoryRecord();
        record.parentId = bean.mParentId;
        record.rid = bean.mRid;
        record.name = bean.mName;
        record.album = bean.mAlbum;
        record.artist = bean.mArtist;
        record.url = bean.mUrl;
        record.summary = bean.mSummary;
        record.duration = bean.mDuration;
        record.playCount = bean.mPlayCount;
        record.scoreCount = bean.mScoreCount;
        record.requestType = bean.mRequestType;
        record.searchKey = bean.mSearchKey;
        record.childNum = bean.mChildNum;
        // The series number goes into series2, so getSeries and toCommonBean read it back.
        record.series2 = bean.mSeries;
        record.playto = bean.mPlayto;
        record.cateId = bean.mCateId;
        record.isMusic = bean.mIsMusic;
        record.fileSize = bean.mFileSize;
        record.resType = bean.mResType.getCode();
        record.uid = bean.mUid;
        record.uname = bean.mUname;
        record.download = bean.mDownload;
        record.imgUrl = bean.mImgUrl;
        record.isVip = bean.isVip?1:0;

        record.timestamp = System.currentTimeMillis();
        record.progress = bean.getProgress();
        record.videoid = bean.mVideoid;
        record.video = bean.mVideo;
        record.aid = bean.mAid;
        record.audio = bean.mAudio;
        record.acolid = bean.mAcolid;
        record.vcolid = bean.mVcolid;
        record.cdnhost = bean.cdnhost;
        // Serialised with the same shared Gson instance that toCommonBean uses to parse it, so the
        // list round-trips through this string.
        record.videoInfos = GsonHelper.getGson().toJson(bean.mVideoInfos);
        return record;
    }

    /**
     * Sets fields from arguments in parameter order, with two remappings: series goes to series2,
     * and rootId goes to series. videoInfos is stored as given, without parsing.
     */
    public StoryRecord(Long id, String parentId, int rid, long uid,
                        String name,String uname, String album,
                        String artist, String url, 
                        String summary, int duration, long playCount,
                        int scoreCount, int requestType, String searchKey,
                        int childNum, int playto, int series,
                        int isMusic, int cateId, int fileSize, 
                        String thumbUrl, String thumbLocal, String bannerUrl,
                        int download, String imgUrl, int isVip,
                        String resType, int historyType, long timestamp,
                        int progress,int extraFlag, 
                        int position, int rootId, 
                        String video, int videoid, String audio, int aid,
                        int acolid,int vcolid,String cdnhost, String videoInfos) {
        super();
        this.id = id;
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
        this.series2 = series;
        this.isMusic = isMusic;
        this.cateId = cateId;
        this.fileSize = fileSize;
        this.thumbUrl = thumbUrl;
        this.thumbLocal = thumbLocal;
        this.bannerUrl = bannerUrl;
        this.download = download;
        this.imgUrl = imgUrl;
        this.isVip = isVip;
        this.resType = resType;
        this.historyType = historyType;
        this.timestamp = timestamp;
        this.progress = progress;
        this.extraFlag = extraFlag;
        this.position = position;
        this.series = rootId;
        this.video = video;
        this.videoid = videoid;
        this.audio = audio;
        this.aid = aid;
        this.acolid = acolid;
        this.vcolid = vcolid;
        this.cdnhost = cdnhost;
        this.videoInfos = videoInfos;
    }

    public StoryRecord() {
        super();
    }
    
    

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbLocal() {
        return thumbLocal;
    }
    
    public String getBannerUrl() {
        return bannerUrl;
    }

    public int getPlayto() {
        return playto;
    }

    public void setPlayto(int playto) {
        this.playto = playto;
    }

    public int getCateId() {
        return cateId;
    }

    public int getDuration() {
        return duration;
    }

    public String getResType() {
        return resType;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public int getDownload() {
        return download;
    }

    public String getAlbum() {
        return album;
    }

    public int getRid() {
        return rid;
    }
    
    public int getExtraFlag() {
        return extraFlag;
    }

    /**
     * Reads series2, the series number.
     */
    public int getSeries() {
        return series2;
    }

    public String getSummary() {
        return summary;
    }

    public long getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }
    
    public String getUrl() {
        return url;
    }

    public int getVcolid() {
        return vcolid;
    }

    public void setVcolid(int vcolid) {
        this.vcolid = vcolid;
    }

    public int getVideoid() {
        return videoid;
    }


    public void setVideoid(int videoid) {
        this.videoid = videoid;
    }
    
    public String getVideoInfos() {
        return videoInfos;
    }
    
    public void setVideoInfos(String videoInfos) {
        this.videoInfos = videoInfos;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }
    
    public int getAcolid() {
        return acolid;
    }

    public void setAcolid(int acolid) {
        this.acolid = acolid;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getArtist() {
        return artist;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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

    public void setThumbLocal(String thumbLocal) {
        this.thumbLocal = thumbLocal;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setIsMusic(int isMusic) {
        this.isMusic = isMusic;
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

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAlbum(String album) {
        this.album = album;
    }
    
    public void setRid(int rid) {
        this.rid = rid;
    }
    
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    /**
     * Writes series2, the same field getSeries reads.
     */
    public void setSeries(int series) {
        this.series2 = series;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getParentId() {
        return this.parentId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getPlayCount() {
        return this.playCount;
    }

    public int getRequestType() {
        return this.requestType;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public void setChildNum(int childNum) {
        this.childNum = childNum;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public int getChildNum() {
        return this.childNum;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public int getIsMusic() {
        return this.isMusic;
    }

    public int getIsVip() {
        return this.isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    /**
     * The root id is stored in the field named series.
     */
    public int getRootId() {
        return series;
    }

    /**
     * Writes the field named series, which also holds the constructor's rootId argument.
     */
    public void setRootId(int rootId) {
        this.series = rootId;
    }

    /**
     * Same effect as setAid.
     */
    public void resetAid(int aid) {
        this.aid = aid;
    }
    
    /**
     * Returns the same aid as getAid.
     */
    public int getAid2(){
        return aid;
    }
    
    public int getProgress() {
        return progress;
    }
    
    public void setProgress(int progress) {
        this.progress = progress;
    }
    
    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }
    
    public String getCdnhost(){
        return cdnhost;
    }
    
    
    public void setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
    }
    
    public int getHistoryType(){
        return historyType;
    }
    

}
