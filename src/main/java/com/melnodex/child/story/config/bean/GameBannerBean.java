/*
 * Holds the settings for a game banner ad: an on/off flag, app and slot ids, a closable flag and
 * an ad source code. isGameShowBanner and isClosable turn the 1/0 ints into booleans, and getSrc
 * maps srctype to AdSrcType. The no-arg constructor keeps the field defaults (enabled, not
 * closable, source 2) for setters to overwrite.
 */
package com.melnodex.child.story.config.bean;

import com.melnodex.child.story.ad.data.AdSrcType;

public class GameBannerBean {
    //开关：1 开，0 关
    private int enable = 1;
    //默认 appid
    private static final String DEFAULT_APP_ID="YOUR_APP_ID";
    //默认，游戏banner详情页广告位id
    private static final String DEFAULT_POS_ID="YOUR_POS_ID";
    //游戏banner appid
    private String appid = DEFAULT_APP_ID;
    //游戏banner位id
    private String posid = DEFAULT_POS_ID;
    //1 可关闭
    private int closeable = 0;

    //默认广告源
    private int srctype = 2;

    public GameBannerBean() {}

    public String getAppid() {
        return appid;
    }

    public int getCloseable() {
        return closeable;
    }

    public int getEnable() {
        return enable;
    }

    public String getPosid() {
        return posid;
    }

    /**
     * Parses the stored int again on every call; with the default, 2 is passed to AdSrcType.parse.
     */
    public AdSrcType getSrc() {
        return AdSrcType.parse(srctype);
    }

    public int getSrctype() {
        return srctype;
    }

    /**
     * Only exactly 1 counts as closable; 0, 2 or -1 all give false.
     */
    public boolean isClosable() {
        return closeable == 1;
    }

    /**
     * Any value other than 1, such as 2, hides the banner.
     */
    public boolean isGameShowBanner() {
        return enable == 1;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCloseable(int closeable) {
        this.closeable = closeable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setPosid(String posid) {
        this.posid = posid;
    }

    public void setSrctype(int srctype) {
        this.srctype = srctype;
    }

    /**
     * Overwrites every default, so a null appid or posid stays null.
     */
    public GameBannerBean(int enable, String appid, String posid, int closeable,int srctype) {
        this.enable = enable;
        this.appid = appid;
        this.posid = posid;
        this.closeable = closeable;
        this.srctype = srctype;
    }
}
