/*
 * Holds one parsed audio track and turns it into the shared CommonBean record. The static
 * toCommonBean copies the ids, counts and name across and scales the duration by 1000. It also
 * prefixes the video, play and lyric paths with the cdnhost inherited from BaseBean, using
 * UrlUtils.joinUrl. The instance method required by IToCommonBean delegates to the static one, so
 * both routes give the same result.
 */
package com.melnodex.newstory.gson.bean;

import com.melnodex.child.story.data.CommonBean;

import app.home.url.UrlUtils;

public class AudioBean extends BaseBean implements IToCommonBean {

    private double duration;
    private String name;
    private int vcolid;
    private long videoid;
    private int size;
    private String cdnlrcx;
    private String video;
    private int method;
    private String url;
    private int playcnt;
    private String album;
    private int id;
    private int banlist;

    public AudioBean(int id, int method, String name, int playcnt, double duration, int size, String url, String album, long videoid, String video, int vcolid, String cdnlrcx, int banlist) {
        this.id = id;
        this.method = method;
        this.name = name;
        this.playcnt = playcnt;
        this.duration = duration;
        this.size = size;
        this.url = url;
        this.album = album;
        this.videoid = videoid;
        this.video = video;
        this.vcolid = vcolid;
        this.cdnlrcx = cdnlrcx;
        this.banlist = banlist;
    }

    /**
     * Builds a new CommonBean on every call and keeps no reference to it, so later setter calls on
     * this bean do not reach results already returned.
     */
    public static CommonBean toCommonBean(AudioBean bean) {
        CommonBean common = new CommonBean();
        common.mRid = bean.getId();
        common.mRequestType = bean.getMethod();
        common.mName = bean.getName();
        common.mPlayCount = bean.getPlaycnt();
        // The duration goes through getCommonDuration rather than being copied raw, so 125.7
        // arrives as 125000.
        common.mDuration = bean.getCommonDuration();
        common.mFileSize = bean.getSize();
        // The cast keeps only the low 32 bits of the long id, so any videoid above
        // Integer.MAX_VALUE arrives as a different int.
        common.mVideoid = (int)bean.getVideoid();
        common.mVcolid = bean.getVcolid();
        // The video, play and lyric paths are all joined with the same cdnhost from BaseBean, so
        // the host has to be on this bean, from parsing or setCdnhost, before converting.
        common.mVideo = UrlUtils.joinUrl(bean.getCdnhost(), bean.getVideo());
        common.setPlayUrl(UrlUtils.joinUrl(bean.getCdnhost(), bean.getUrl()));
        common.mCdnlrcx = UrlUtils.joinUrl(bean.getCdnhost(), bean.getCdnlrcx());
        common.banlist = bean.banlist;
        return common;
    }

    @Override
    public CommonBean toCommonBean() {
        return toCommonBean(this);
    }

    public String getAlbum() {
        return album;
    }

    /**
     * The fractional part is cut off before the multiply, so 3.9 gives 3000, not 3900, and the int
     * product overflows for values above about 2147483.
     */
    public int getCommonDuration() {
        return ((int) duration) * 1000;
    }

    public String getName(){
        return name;
    }

    public String getCdnlrcx() {
        return cdnlrcx;
    }

    public String getVideo() {
        return video;
    }

    /**
     * Returns the value as parsed, without the truncation and scaling that getCommonDuration
     * applies.
     */
    public double getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public int getMethod() {
        return method;
    }

    public int getPlaycnt() {
        return playcnt;
    }

    public int getSize() {
        return size;
    }

    public int getVcolid() {
        return vcolid;
    }

    public long getVideoid() {
        return videoid;
    }

    public String getUrl(){
        return url;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setVideoid(long videoid) {
        this.videoid = videoid;
    }

    public void setVcolid(int vcolid) {
        this.vcolid = vcolid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCdnlrcx(String cdnlrcx) {
        this.cdnlrcx = cdnlrcx;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getBanlist() {
        return banlist;
    }

    public void setBanlist(int banlist) {
        this.banlist = banlist;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setPlaycnt(int playcnt) {
        this.playcnt = playcnt;
    }
}
