/*
 * Holds one album or category entry: id, method, name, track count, play count and a picture path.
 * The static toCommonBean copies these into a CommonBean, carrying the cdnhost across as well and
 * joining it onto the picture path. This class does not implement IToCommonBean, so callers
 * convert it through the static method only.
 */
package com.melnodex.newstory.gson.bean;

import com.melnodex.child.story.data.CommonBean;
import com.google.gson.annotations.SerializedName;

import app.home.url.UrlUtils;

public class AudioCateBean extends BaseBean {

    private int id;
    private int method;
    private String name;
    private int tracks;
    private long playcnt;
    /**
     * Gson fills this field from either the "pic" or the "cdnpic" JSON key, so both response
     * shapes give the same picture path.
     */
    @SerializedName(value = "pic", alternate ={"cdnpic"})
    private String pic;

    public AudioCateBean(int id, int method, String name, int tracks, long playcnt, String pic){
        this.id = id;
        this.method = method;
        this.name = name;
        this.tracks = tracks;
        this.playcnt = playcnt;
        this.pic = pic;
    }

    /**
     * Unlike AudioBean's conversion, this one also stores cdnhost on the CommonBean itself, and
     * the picture is the only path it joins to that host.
     */
    public static CommonBean toCommonBean(AudioCateBean bean) {
        CommonBean common = new CommonBean();
        common.cdnhost = bean.getCdnhost();
        common.mRid = bean.getId();
        common.mRequestType = bean.getMethod();
        common.mName = bean.getName();
        common.mChildNum =  bean.getTracks();
        common.mPlayCount = bean.getPlaycnt();
        common.mImgUrl = UrlUtils.joinUrl(common.cdnhost, bean.getPic());
        return common;
    }


    public int getId() {
        return id;
    }

    public int getMethod() {
        return method;
    }

    public int getTracks() {
        return tracks;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public long getPlaycnt() {
        return playcnt;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setPlaycnt(long playcnt) {
        this.playcnt = playcnt;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public void setName(String name) {
        this.name = name;
    }
}
