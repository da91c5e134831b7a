/*
 * Holds splash ad settings as plain fields with defaults, read through getters that often come in
 * two spellings returning the same field. Only isVSplashEnable and getSrc derive anything: the
 * first treats enable 1 as on, and the second maps srctype through AdSrcType.parse. init has an
 * empty body, so calling it changes no state.
 */
package com.melnodex.child.story.config.bean;

import com.melnodex.child.story.ad.data.AdSrcType;

import java.util.List;

/**
 * 开屏广告配置
 */

public class AdVSplashBean {
    private static final String DEFAULT_APP_ID = "YOUR_APP_ID";
    private static final String DEFAULT_POS_ID = "YOUR_SPLASH_POS_ID";
    /**
     * Defaults to 0, so a default-constructed bean reports isVSplashEnable false until enable is
     * set to 1.
     */
    private int enable = 0;
    /**
     * The field initializers repeat the DEFAULT_ constants. The full constructor overwrites them
     * with whatever it is given, including null.
     */
    private String appid = "YOUR_APP_ID";
    private String posid = "YOUR_SPLASH_POS_ID";
    private int srctype = 2;
    private int btntype = 0;
    private int bufsize = 0;
    private int showtimes = 1;
    private List<Integer> idblist;
    private List<Integer> idwlist;
    /**
     * Only getShowsrc reads it; nothing in this class treats it as a bitmask, unlike the banner
     * and native beans.
     */
    private int showsrc = 7;
    /**
     * Returned unchanged by getShortAdDuration and getLongAdDuration, with no unit conversion,
     * unlike getInterval in the other ad beans.
     */
    private int shortdur = 3;
    private int logndur = 5;

    public AdVSplashBean() {

    }

    public AdVSplashBean(int enable, String appid, String posid, int srctype, int btntype, int bufsize, int showtimes, List<Integer> idblist, List<Integer> idwlist, int showsrc, int shortdur,
                         int logndur) {
        this.enable = enable;
        this.appid = appid;
        this.posid = posid;
        this.srctype = srctype;
        this.btntype = btntype;
        this.bufsize = bufsize;
        this.showtimes = showtimes;
        this.idblist = idblist;
        this.idwlist = idwlist;
        this.showsrc = showsrc;
        this.shortdur = shortdur;
        this.logndur = logndur;
    }

    public void init() {

    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    /**
     * Only the value 1 enables the splash; 0 or any other value does not.
     */
    public boolean isVSplashEnable() {
        return enable == 1;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppId() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPosid() {
        return posid;
    }

    public String getPosId() {
        return posid;
    }

    public void setPosid(String posid) {
        this.posid = posid;
    }

    public AdSrcType getSrc() {
        return AdSrcType.parse(srctype);
    }

    public int getSrctype() {
        return srctype;
    }

    public void setSrctype(int srctype) {
        this.srctype = srctype;
    }

    public int getBtnType() {
        return btntype;
    }

    public int getBtntype() {
        return btntype;
    }

    public void setBtntype(int btntype) {
        this.btntype = btntype;
    }

    public int getBufferSize() {
        return bufsize;
    }

    public int getBufsize() {
        return bufsize;
    }

    public void setBufsize(int bufsize) {
        this.bufsize = bufsize;
    }

    public int getShowTimes() {
        return showtimes;
    }

    public int getShowtimes() {
        return showtimes;
    }

    public void setShowtimes(int showtimes) {
        this.showtimes = showtimes;
    }

    public List<Integer> getIdblist() {
        return idblist;
    }

    public void setIdblist(List<Integer> idblist) {
        this.idblist = idblist;
    }

    public List<Integer> getIdwlist() {
        return idwlist;
    }

    public void setIdwlist(List<Integer> idwlist) {
        this.idwlist = idwlist;
    }

    public int getShowsrc() {
        return showsrc;
    }

    public void setShowsrc(int showsrc) {
        this.showsrc = showsrc;
    }

    public int getShortAdDuration() {
        return shortdur;
    }

    public int getShortdur() {
        return shortdur;
    }

    public void setShortdur(int shortdur) {
        this.shortdur = shortdur;
    }

    public int getLongAdDuration() {
        return logndur;
    }

    public int getLogndur() {
        return logndur;
    }

    public void setLogndur(int logndur) {
        this.logndur = logndur;
    }
}
