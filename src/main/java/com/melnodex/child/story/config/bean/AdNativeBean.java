/*
 * Holds native ad settings and decides, through isNativeAdEnable, whether a native ad may be shown
 * for a content source. init turns the showsrc bitmask into three per-source flags. It must run
 * after the fields are filled, because the flags start false and neither constructor calls it.
 * Getters such as getBnativeid and getNativeAdBufferSize are aliases that return the same fields
 * as the plain getters.
 */
package com.melnodex.child.story.config.bean;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.data.SourceType;

/**
 * 原生广告配置
 */

public class AdNativeBean {
    /**
     * Unlike in the banner bean, most fields have no initializer. A default instance therefore has
     * enable 0 (disabled), skipad 0, interval 0 and zero width, height and buffer size.
     */
    private int enable;
    private String appid;
    private int srctype = 2;
    private int showtype = 1;
    private int skipad;
    private int showtimes = 1;
    private String posid;
    private int showsrc;
    private int interval;
    private int bufsize;
    private int width;
    private int height;

    /**
     * Set only by init from showsrc. A showsrc left at 0 keeps all three false, so
     * isNativeAdEnable then returns false for every source.
     */
    private boolean mDDBanner = false;
    private boolean mYoukuBanner = false;
    private boolean mIqiyiBanner = false;

    public AdNativeBean() {

    }

    public AdNativeBean(int enable, String appid, int srctype, int showtype, int skipad, int showtimes, String posid, int showsrc, int interval, int bufsize, int width, int height) {
        this.enable = enable;
        this.appid = appid;
        this.srctype = srctype;
        this.showtype = showtype;
        this.skipad = skipad;
        this.showtimes = showtimes;
        this.posid = posid;
        this.showsrc = showsrc;
        this.interval = interval;
        this.bufsize = bufsize;
        this.width = width;
        this.height = height;
    }

    public int getSrctype() {
        return srctype;
    }

    public void setSrctype(int srctype) {
        this.srctype = srctype;
    }

    public String getBnativeid() {
        return getPosid();
    }

    public int getEnable() {
        return enable;
    }

    public int getNativeAdBufferSize() {
        return getBufsize();
    }

    public int getNativeShowTimes() {
        return getShowtimes();
    }

    public boolean isEnable() {
        return enable == 1;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public AdSrcType getSrcType() {
        return AdSrcType.parse(srctype);
    }

    public int getShowsrc() {
        return showsrc;
    }

    public void setShowsrc(int showsrc) {
        this.showsrc = showsrc;
    }

    public String getPosid() {
        return posid;
    }

    public void setPosid(String posid) {
        this.posid = posid;
    }

    public int getShowtype() {
        return showtype;
    }

    public void setShowtype(int showtype) {
        this.showtype = showtype;
    }

    public int getSkipad() {
        return skipad;
    }

    public void setSkipad(int skipad) {
        this.skipad = skipad;
    }

    public int getShowtimes() {
        return showtimes;
    }

    public void setShowtimes(int showtimes) {
        this.showtimes = showtimes;
    }

    /**
     * Converts seconds to milliseconds: an interval of 20 gives 20000, and the default 0 gives 0.
     */
    public int getInterval() {
        return interval*1000;
    }

    /**
     * 间隔时间 单位秒
     *
     * @param interval
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getBufsize() {
        return bufsize;
    }

    public void setBufsize(int bufsize) {
        this.bufsize = bufsize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void init() {
        // Each flag is true when showsrc shares a bit with that source's code. A showsrc of 0
        // leaves the earlier flag values untouched.
        if (showsrc != 0) {
            mDDBanner = (showsrc & SourceType.Melnodex.getCodeInt()) != 0;
            mYoukuBanner = (showsrc & SourceType.Youku.getCodeInt()) != 0;
            mIqiyiBanner = (showsrc & SourceType.Iqiyi.getCodeInt()) != 0;
        }
    }

    /**
     * Requires enable == 1 and at least skipad recorded plays; for the play count, skipad 0 always
     * passes. Null or unrecognized source types use the Melnodex flag.
     */
    public boolean isNativeAdEnable(SourceType srcType) {
        if (!isEnable())
            return false;
        if (PreferenceUtils.getInt("key_video_play_times" , 0) < skipad)
            return false;

        if (srcType == SourceType.Youku)
            return mYoukuBanner;
        else if (srcType == SourceType.Iqiyi)
            return mIqiyiBanner;
        else
            return mDDBanner;
    }
}
