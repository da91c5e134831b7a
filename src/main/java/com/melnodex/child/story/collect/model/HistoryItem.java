/*
 * Holds one playback-history entry as a flat set of fields and converts it to and from CommonBean.
 * fromCommonBean copies a bean's fields, stamps the current time and records the history type, tag
 * and sub-index, and toCommonBean copies the same fields back. toDataList and toDataItem turn
 * stored entries into StoryItems for display, taking a path set by the history type. Audio entries
 * rebuild their bean directly. Video entries pull the current episode from the playlist that
 * HistoryDataMgr.Ins loads for the entry's rid. Single videos get a one-item playlist. Playlists
 * found or built on the way go into the caller's map, keyed by the shown bean's rid.
 */
package com.melnodex.child.story.collect.model;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.media.data.CurPlaylist;

import java.util.HashMap;
import java.util.List;

public class HistoryItem {
    public static final String FR_HIS_VIDEO = "his_video";
    public static final String FR_HIS_AUDIO = "his_audio";
    public static final String FR_HIS_VIDEO_USER = "his_video_user";
    public static final String FR_HIS_AUDIO_USER = "his_audio_user";
    /**
     * These are the historyType values that toDataItem dispatches on: 1 rebuilds from the stored
     * playlist, 2 rebuilds the bean directly, and 11 builds a one-item playlist. Any other value
     * makes toDataItem return null, including the 0 that fromCommonBean(bean) uses.
     */
    public static final int HIS_TYPE_VIDEO = 1;
    public static final int HIS_TYPE_AUDIO = 2;
    public static final int HIS_TYPE_VIDEO_SINGLE = 11;
    
    /**
     * bean
     */
    private int rid;
    /**
     * Copied from and back to CommonBean.mParentId. For both video types, toDataItem overrides the
     * output bean's parent id with the rid as a string.
     */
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
    /**
     * Stored as the SourceType's code string: fromCommonBean writes getCode(), and toCommonBean
     * turns it back with SourceType.parse.
     */
    private String resType;
    private String imgUrl;
    private long uid;
    private String uname;
    private int playto;        
    private int rootId;
    private String score;
    private int isMusic; //是否是音乐

    /**
     * db other param
     */
    private Long id;
    /**
     * Selects the branch toDataItem takes; see the HIS_TYPE_ constants.
     */
    private int historyType;
    /**
     * CommonBean.isVip as an int: fromCommonBean writes 1 for true and 0 for false, and
     * toCommonBean treats only 1 as true, so any other stored value reads back as false.
     */
    private int isVip;
    /**
     * fromCommonBean sets this to System.currentTimeMillis() at creation, while the full
     * constructor takes it as given. Neither conversion passes it into a CommonBean.
     */
    private long timestamp;
    /**
     * fromCommonBean does not fill this and toCommonBean does not pass it on, so it is set only
     * through the constructor or setPosition.
     */
    private int position;
    
    private int series;
    /**
     * For audio entries this becomes the StoryItem's position. When it equals rid, the tag is not
     * shown as the name.
     */
    private int subIndex;
    /**
     * Display name for audio entries in toDataItem. The one- and two-argument fromCommonBean
     * overloads leave it null.
     */
    private String tag;
    
    /**
     * Neither conversion copies these three image fields, so they hold values only through the
     * constructor or their setters.
     */
    private String thumbUrl;
    private String thumbLocal;
    private String bannerUrl;
    
    private String video;
    private int videoid;
    private String audio;
    private int aid;
    private int acolid;
    private int vcolid;
    private String cdnhost;
    private int banlist;

    public int getPlayto() {
        return playto;
    }

    public void setPlayto(int playto) {
        this.playto = playto;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getCateId() {
        return cateId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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
    
    public int getSeries() {
        return series;
    }

    public int getRootId() {
        return rootId;
    }

    public String getScore() {
        return score;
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

    public int getVideoid() {
        return videoid;
    }
    
    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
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

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public void setChildNum(int childNum) {
        this.childNum = childNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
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

    public void setThumbLocal(String thumbLocal) {
        this.thumbLocal = thumbLocal;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public int getChildNum() {
        return childNum;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setRid(int rid) {
        this.rid = rid;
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
    
    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public void setSeries(int series) {
        this.series = series;
    }
    
    public int getIsVip() {
        return isVip;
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
    
    public int getHistoryType() {
        return historyType;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
    

    public String getTag() {
        return tag;
    }

    public void setDownload(int download) {
        this.download = download;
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

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getIsMusic() {
        return this.isMusic;
    }

    public void setIsMusic(int isMusic) {
        this.isMusic = isMusic;
    }
    
    public void setVcolid(int vcolid) {
        this.vcolid = vcolid;
    }

    public void setVideoid(int videoid) {
        this.videoid = videoid;
    }

 
    public void setAid(int aid) {
        this.aid = aid;
    }

    /**
     * Same effect as setAid.
     */
    public void resetAid(int aid) {
        this.aid = aid;
    }

    public int getAid() {
        return aid;
    }

    /**
     * Returns the same aid as getAid.
     */
    public int getAid2() {
        return aid;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getAudio() {
        return audio;
    }

    
    public int getAcolid() {
        return acolid;
    }

    public void setAcolid(int acolid) {
        this.acolid = acolid;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }
    

    public int getSubIndex() {
        return subIndex;
    }

    public String getCdnhost() {
        return cdnhost;
    }
    
    public void setBanlist(int banlist) {
        this.banlist = banlist;
    }
    
    public int getBanlist() {
        return banlist;
    }
    
    /**
     * Uses history type 0, which toDataItem turns into no item.
     */
    public static HistoryItem fromCommonBean(CommonBean bean){
        return fromCommonBean(bean,0);
    }

    /**
     * Leaves tag null and subIndex 0.
     */
    public static HistoryItem fromCommonBean(CommonBean bean, int historyType) {
        return fromCommonBean(bean,historyType,null,0);
    }

    /**
     * Copies every CommonBean field this class mirrors, plus the given history type, tag and
     * sub-index, and stamps the current time. id, position and the thumb and banner fields stay at
     * their defaults. bean.mResType must be non-null, because its code is read directly.
     */
    public static HistoryItem fromCommonBean(CommonBean bean, int historyType, String tag,int subIndex){
        HistoryItem record = new HistoryItem();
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
        record.series = bean.mSeries;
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

        record.historyType = historyType;
        record.subIndex = subIndex;
        record.tag = tag;
        // Each call takes a fresh time, so two entries built from the same bean differ by
        // timestamp.
        record.timestamp = System.currentTimeMillis();
        record.rootId = bean.mRootId;
        record.score = bean.mScore;
        record.videoid = bean.mVideoid;
        record.video = bean.mVideo;
        record.aid = bean.mAid;
        record.audio = bean.mAudio;
        record.acolid = bean.mAcolid;
        record.vcolid = bean.mVcolid;
        record.cdnhost = bean.cdnhost;
        record.banlist = bean.banlist;
        return record;
    }

    /**
     * Sets every field straight from its argument, including id and timestamp, with no conversion
     * or defaulting. The parameter order differs from the field declaration order, so callers must
     * match the parameter list exactly.
     */
    public HistoryItem(Long id, String parentId, int rid, long uid,
                        String name, String uname, String album,
                        String artist, String url,
                        String summary, int duration, long playCount,
                        int scoreCount, int requestType, String searchKey,
                        int childNum, int playto, int series,
                        int isMusic, int cateId, int fileSize,
                        String thumbUrl, String thumbLocal, String bannerUrl,
                       int download, String imgUrl, int isVip,
                        String resType, int historyType, int subIndex,String tag, long timestamp,
                        int position, int rootId, String score,
                        String video, int videoid, String audio, int aid,
                       int acolid,int vcolid,String cdnhost,int banlist) {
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
        this.series = series;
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
        this.subIndex = subIndex;
        this.tag = tag;
        this.timestamp = timestamp;
        this.position = position;
        this.rootId = rootId;
        this.score = score;
        this.video = video;
        this.videoid = videoid;
        this.audio = audio;
        this.aid = aid;
        this.acolid = acolid;
        this.vcolid = vcolid;
        this.cdnhost = cdnhost;
        this.banlist = banlist;
    }

    /**
     * Leaves all fields at Java defaults: id and strings null, numbers 0.
     */
    public HistoryItem() {
        super();
    }
    
    /**
     * Converts each entry with toDataItem and keeps only non-null results. Entries of an unknown
     * type, and video entries without a stored playlist, are dropped. Null or empty input gives an
     * empty list. playlists may be null, in which case nothing is collected.
     */
    public static DuoList<StoryItem> toDataList(List<HistoryItem> dbs, HashMap<Integer, CurPlaylist> playlists){
        DuoList<StoryItem> list = new DuoList<>();
        if(dbs==null || dbs.size()==0)
            return list;
        
        for(HistoryItem son : dbs){
            StoryItem item = toDataItem(son, playlists);
            if(item!=null)
                list.add(item);
        }
        return list;
    }
    
    /**
     * Returns null for a null entry, for a history type other than 1, 2 or 11, and for a video
     * entry whose stored playlist or current bean is missing.
     */
    public static StoryItem toDataItem(HistoryItem son, HashMap<Integer, CurPlaylist> playlists){
        if(son==null)
            return null;

        StoryItem item;
        if (son.getHistoryType() == HIS_TYPE_AUDIO) {
            String name = son.getTag();
            // Example: rid 7 with subIndex 7 shows an empty name, while rid 7 with subIndex 3 and
            // tag "Ep 3" shows "Ep 3" at position 3.
            if (son.getRid() == son.getSubIndex()) {
                name = "";
            }
            item = new StoryItem(HistoryItem.toCommonBean(son), name, son.getHistoryType());
            item.setPosition(son.getSubIndex());
            return item;
        }

        if (son.getHistoryType() == HIS_TYPE_VIDEO) {
            // The playlist is looked up by the entry's rid. Its current bean, not this entry's own
            // fields, supplies most of the item.
            CurPlaylist playlist = HistoryDataMgr.Ins.load(son.getRid());
            if (playlist != null && playlist.getCurBean() != null) {
                CommonBean curBean = CommonBean.copy(playlist.getCurBean());
                // The parent id becomes this entry's rid, and the image and CDN host come from the
                // history entry rather than the episode bean.
                curBean.mParentId = "" + son.getRid();
                curBean.mImgUrl = son.getImgUrl();
                curBean.cdnhost = son.getCdnhost();
                // The title joins the series name and the episode name with two spaces, e.g.
                // "Story" and "Part 2" give "Story  Part 2".
                item = new StoryItem(curBean, son.getName() + "  " + curBean.mName, son.getHistoryType());
                // Keyed by the current episode's rid, which can differ from the entry's rid used
                // for the lookup.
                if(playlists!=null)
                    playlists.put(curBean.mRid, playlist);
                return item;
            }
            return null;
        }

        if (son.getHistoryType() == HIS_TYPE_VIDEO_SINGLE) {
            CommonBean bean = HistoryItem.toCommonBean(son);
            
            // A single video is its own parent, so its parent id is its rid as a string, e.g. rid
            // 42 gives "42".
            bean.mParentId =""+bean.mRid;
            DuoList<CommonBean> list = new DuoList<>();
            list.add(bean);
            if(playlists!=null){
                // Built only when the caller supplies a map, from a blank parent bean and the
                // single-bean list.
                CurPlaylist playlist = new CurPlaylist(new CommonBean(), list,0);
                playlists.put(bean.mRid, playlist);
            }
            return new StoryItem(bean, son.getName(), son.getHistoryType());
        }
        return null;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Reverses fromCommonBean field by field. tag, subIndex, historyType, timestamp, id, position
     * and the thumb and banner fields are not carried into the bean. resType goes back through
     * SourceType.parse.
     */
    public static CommonBean toCommonBean(HistoryItem son) {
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
        bean.mSeries = son.series;
        bean.mPlayto = son.playto;
        bean.mCateId = son.cateId;
        bean.mIsMusic = son.isMusic;
        bean.mFileSize = son.fileSize;
        bean.mResType = SourceType.parse(son.resType);
        bean.mUid = son.uid;
        bean.mUname = son.uname;
        bean.mDownload = son.download;
        bean.mImgUrl = son.imgUrl;
        bean.isVip = (son.isVip==1);
        bean.mRootId = son.rootId;
        bean.mScore = son.score;
        bean.mVideoid = son.videoid;
        bean.mVideo = son.video;
        bean.mAid = son.aid;
        bean.mAudio = son.audio;
        bean.mAcolid = son.acolid;
        bean.mVcolid = son.vcolid;
        bean.cdnhost = son.cdnhost;
        bean.banlist = son.banlist;
        return bean;
    }

}
