/*
 * Holds banner ad settings and decides whether a banner may be shown for a given content source
 * and id. Either constructor or the setters fill the fields, and init must run afterwards. init
 * turns the showsrc bitmask into the three per-source flags that isBannerEnable returns, and it
 * strips animation codes that BannerAnimator does not list. Position ids are kept as PosId
 * entries, and getPosId picks one by list index.
 */
package com.melnodex.child.story.config.bean;

import android.view.ViewGroup;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.ui.view.playback.BannerAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner广告配置
 */

public class AdBannerBean {
    public final static  int POS_TYPE_BANNER = 1;
    public final static  int POS_TYPE_NATIVE = 2;
    public final static int NATIVE_SHOW_TYPE_PIC = 1;
    public final static int NATIVE_SHOW_TYPE_PIC_TEXT = 2;
    /**
     * isBannerEnable does not read this field; it is reachable only through getEnable and
     * setEnable.
     */
    private int enable = 0;
    private String appid = "YOUR_APP_ID";
    private int srctype = 2;
    private static final String DEFAULT_APP_ID = "YOUR_APP_ID";
    private static final String DEFAULT_POS_ID = "YOUR_BANNER_POS_ID";
    private static final String DEFAULT_NATIVE_POS_ID = "YOUR_NATIVE_POS_ID";
    private static final int DEFAULT_POS_TYPE = 1;
    private List<Integer> idblist;
    private List<Integer> idwlist;
    private int closeable = 1;
    /**
     * Minimum count stored under "key_video_play_times" before isBannerEnable can return true.
     * With the default of 1000, no banner is allowed until 1000 plays are recorded.
     */
    private int skipad = 1000;
    private List<PosId> posids;
    /**
     * Bitmask of content sources. Each bit that matches a SourceType code turns on that source's
     * flag in init, and zero leaves the flags as they are.
     */
    private int showsrc = 0;
    private int small = 2;
    private int showcount = 1;
    private int showinter = 15;
    /**
     * WRAP_CONTENT is Android's -2 layout constant, not a pixel size.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = 55;
    private List<Integer> anim;
    private int showTimes = 0;
    /**
     * Stored in seconds; getInterval multiplies it by 1000.
     */
    private int interval = 30;
    private int showtype = 1;

    /**
     * Computed by init from showsrc; they stay false until init runs with a nonzero showsrc.
     */
    private boolean mDDBanner = false;
    private boolean mYoukuBanner = false;
    private boolean mIqiyiBanner = false;

    /**
     * Seeds one default position so that getPosId and isBannerEnable find a non-empty list. The
     * other constructor takes posids as given, which may be null.
     */
    public AdBannerBean() {
        posids = new ArrayList<>();
        posids.add(new PosId(DEFAULT_POS_ID , DEFAULT_POS_TYPE));
    }

    /**
     * Stores the lists by reference, so init's removal of animation codes changes the caller's
     * list too. An unmodifiable list would throw from remove.
     */
    public AdBannerBean(int enable, String appid, int srctype, List<Integer> idblist, List<Integer> idwlist, int closeable, int skipad, List<PosId> posids, int showsrc, int small, int showcount,
                        int showinter, int width, int height, List<Integer> anim, int showTimes, int interval, int showtype) {
        this.enable = enable;
        this.appid = appid;
        this.srctype = srctype;
        this.idblist = idblist;
        this.idwlist = idwlist;
        this.closeable = closeable;
        this.skipad = skipad;
        this.posids = posids;
        this.showsrc = showsrc;
        this.small = small;
        this.showcount = showcount;
        this.showinter = showinter;
        this.width = width;
        this.height = height;
        this.anim = anim;
        this.showTimes = showTimes;
        this.interval = interval;
        this.showtype = showtype;
    }

    public void init() {
        // With showsrc 0 the flags keep their earlier values, so calling init after setShowsrc(0)
        // does not clear them. Example: a showsrc equal to the Melnodex code OR the Iqiyi code
        // sets those two flags and leaves Youku false.
        if (showsrc != 0) {
            mDDBanner = (showsrc & SourceType.Melnodex.getCodeInt()) != 0;
            mYoukuBanner = (showsrc & SourceType.Youku.getCodeInt()) != 0;
            mIqiyiBanner = (showsrc & SourceType.Iqiyi.getCodeInt()) != 0;
        }
        if(anim != null && anim.size()>0){
            for (int i = 0; i < anim.size(); i++) {
                if(!BannerAnimator.BANNER_ANIMS.contains(anim.get(i))){
                    // remove(int) deletes by index, not by Integer value, and the next element
                    // shifts into position i, so i-- makes the loop check it. Example: [a, x, b]
                    // with x unknown becomes [a, b], and b is still checked.
                    anim.remove(i);
                    i--;
                }
            }
        }
    }

    public void setShowtype(int showtype) {
        this.showtype = showtype;
    }

    public int getShowtype() {
        return showtype;
    }

    public int getEnable() {
        return enable;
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

    public int getSrctype() {
        return srctype;
    }

    public void setSrctype(int srctype) {
        this.srctype = srctype;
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

    public int getCloseable() {
        return closeable;
    }

    /**
     * 是否可关闭
     *
     * @param closeable
     */
    public void setCloseable(int closeable) {
        this.closeable = closeable;
    }

    /**
     * Only the value 1 counts as closable; 0, 2 or any other value does not.
     */
    public boolean isBannerClosealbe() {
        return closeable == 1;
    }

    public int getSkipad() {
        return skipad;
    }

    public void setSkipad(int skipad) {
        this.skipad = skipad;
    }

    public List<PosId> getPosids() {
        return posids;
    }

    /**
     * posType is used as a list index, not matched against PosId.type. Example: with two entries,
     * posType 1 returns the second, posType 5 falls back to the first, and -1 returns null.
     */
    public PosId getPosId(int posType) {
        if (posids == null || posids.size() == 0) {
            return null;
        }
        if (posType < 0) {
            return null;
        }
        if (posType >= posids.size())
            return posids.get(0);
        return posids.get(posType);
    }

    public void setPosids(List<PosId> posids) {
        this.posids = posids;
    }

    public int getShowsrc() {
        return showsrc;
    }

    public void setShowsrc(int showsrc) {
        this.showsrc = showsrc;
    }

    public int getSmall() {
        return small;
    }

    public void setSmall(int small) {
        this.small = small;
    }

    public int getShowcount() {
        return showcount;
    }

    public void setShowcount(int showcount) {
        this.showcount = showcount;
    }

    public int getShowinter() {
        return showinter;
    }

    public void setShowinter(int showinter) {
        this.showinter = showinter;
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

    public List<Integer> getAnim() {
        return anim;
    }

    public void setAnim(List<Integer> anim) {
        this.anim = anim;
    }

    public int getBannerShowCount() {
        return showcount;
    }

    public int getBannerShowInter() {
        return showinter;
    }

    public int getBannerWidth() {
        return width;
    }

    public int getBannerHeight() {
        return height;
    }

    /**
     * Never returns null: a missing list is replaced by a new empty list, which is kept in the
     * field.
     */
    public List<Integer> getBannerAnims() {
        if (anim == null) {
            anim = new ArrayList<>();
        }
        return anim;
    }

    public int getBannerSmall() {
        return small;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    /**
     * Converts seconds to milliseconds, so the default 30 gives 30000. The int result overflows
     * above 2147483 seconds.
     */
    public int getInterval() {
        return interval*1000;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Checks run in a fixed order. Too few plays returns false, even for a whitelisted id. A
     * whitelisted bid then returns true without consulting the blacklist, posids or source flags.
     * A blacklisted bid returns false, an empty posids list returns false, and otherwise the flag
     * for srcType decides. Example: with 1200 plays, skipad 1000 and bid in both lists, the result
     * is true.
     */
    public boolean isBannerEnable(SourceType srcType, int bid) {
        if (PreferenceUtils.getInt("key_video_play_times" , 0) < skipad)
            return false;
        if (idwlist != null && idwlist.size() > 0) {
            if (idwlist.contains(bid))
                return true;
        }
        if (idblist != null && idblist.size() > 0) {
            if (idblist.contains(bid))
                return false;
        }
        if (posids == null || posids.size() == 0)
            return false;
        if (srcType == SourceType.Youku) {
            return mYoukuBanner;
        } else if (srcType == SourceType.Iqiyi) {
            return mIqiyiBanner;
        } else {
             // Any other source type, including null, falls back to the Melnodex flag.
             return mDDBanner;
        }
    }

    public static class PosId {
        private int type;
        private String posid;

        public PosId() {

        }

        public PosId(String posid, int type) {
            this.posid = posid;
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPosid() {
            return posid;
        }

        public void setPosid(String posid) {
            this.posid = posid;
        }
    }
}
