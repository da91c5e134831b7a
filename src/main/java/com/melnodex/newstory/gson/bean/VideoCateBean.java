/*
 * Extends the album entry with a download path and a nav picture path, and implements
 * IToCommonBean. Its conversion repeats the copying done by AudioCateBean and then adds the play
 * URL and nav picture. The picture, play URL and nav picture are each joined with the same
 * cdnhost.
 */
package com.melnodex.newstory.gson.bean;

import com.melnodex.child.story.data.CommonBean;
import com.google.gson.annotations.SerializedName;

import app.home.url.UrlUtils;

public class VideoCateBean extends AudioCateBean implements IToCommonBean{

    /**
     * Gson maps only the "cdnnav" key here, because the annotation replaces the field name; a
     * "nav" key in the JSON is not read into this field.
     */
    @SerializedName(value = "cdnnav")
    private String nav;
    private String downurl;

    public VideoCateBean(int id, int method, String name, int tracks, long playcnt, String pic, String downurl, String nav) {
        super(id, method, name, tracks, playcnt, pic);
        this.downurl = downurl;
        this.nav = nav;
    }

    /**
     * Static methods are hidden, not overridden, so calling AudioCateBean.toCommonBean on a
     * VideoCateBean skips this method and leaves out the play URL and nav picture; toCommonBean()
     * always comes here.
     */
    public static CommonBean toCommonBean(VideoCateBean bean){
        CommonBean common = new CommonBean();
        common.mRid = bean.getId();
        common.mRequestType = bean.getMethod();
        common.mName = bean.getName();
        common.mChildNum =  bean.getTracks();
        common.mPlayCount = bean.getPlaycnt();
        common.cdnhost = bean.getCdnhost();
        common.mImgUrl = UrlUtils.joinUrl(common.cdnhost, bean.getPic());
        common.setPlayUrl(UrlUtils.joinUrl(common.cdnhost, bean.getDownurl()));
        common.mNavPic = UrlUtils.joinUrl(common.cdnhost, bean.getNav());
        return common;
    }

    @Override
    public CommonBean toCommonBean() {
        return toCommonBean(this);
    }

    public String getDownurl() {
        return downurl;
    }

    public String getNav() {
        return nav;
    }


    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public void setNav(String nav) {
        this.nav = nav;
    }
}
