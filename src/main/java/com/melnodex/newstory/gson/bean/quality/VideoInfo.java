/*
 * Holds one video entry (a quality code vq, a second code vc, a size, a URL and a VIP flag) and
 * passes it between Android components as a Parcelable or exports it as a JSONObject. compareTo
 * orders entries by descending vq, then descending vc, and getQuality maps vq through Resolution.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.melnodex.newstory.gson.bean.quality;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoInfo implements Parcelable ,Comparable {

    private int vq;
    private int vc;
    private int size;
    private String url;
    private int showvip;

    public VideoInfo() {
    }

    public VideoInfo(int vq, int vc, int size, String url, int showvip) {
        this.vq = vq;
        this.vc = vc;
        this.size = size;
        this.url = url;
        this.showvip = showvip;
    }

    @Override
    public int compareTo(Object another) {
        // Negating the comparison gives descending order, so vq 4 sorts before vq 2. The cast
        // means comparing with anything that is not a VideoInfo throws ClassCastException.
        int ret =  -Integer.valueOf(this.vq).compareTo(Integer.valueOf(((VideoInfo)another).vq));
        // vc decides only when vq ties, again in descending order, so (vq 4, vc 3) comes before
        // (vq 4, vc 1).
        return ret==0?-Integer.valueOf(this.vc).compareTo(Integer.valueOf(((VideoInfo)another).vc)):ret;
    }

    public int getShowvip() {
        return showvip;
    }

    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public int getVc() {
        return vc;
    }

    public int getVq() {
        return vq;
    }

    public boolean isShowVip() {
        // Only the exact value 1 counts as VIP; 0, 2 or any other value gives false.
        return showvip == 1;
    }

    public void setShowvip(int showvip) {
        this.showvip = showvip;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVc(int vc) {
        this.vc = vc;
    }

    public void setVq(int vq) {
        this.vq = vq;
    }

    public Resolution getQuality() {
        return Resolution.getQuality(vq);
    }

    public JSONObject toJSONObject() {
        Map<String, Object> map = new HashMap<>();
        // The map keys match the field names, so the JSON object has the same five keys: vq, vc,
        // size, url and showvip.
        map.put("vq", vq);
        map.put("vc", vc);
        map.put("size", size);
        map.put("url", url);
        map.put("showvip", showvip);
        return new JSONObject(map);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order vq, vc, size, url, showvip must match the read order in the Parcel
        // constructor below, or the receiving side gets its fields swapped.
        dest.writeInt(this.vq);
        dest.writeInt(this.vc);
        dest.writeInt(this.size);
        dest.writeString(this.url);
        dest.writeInt(this.showvip);
    }

    /**
     * Rebuilds an instance by reading fields in exactly the order writeToParcel wrote them.
     */
    protected VideoInfo(Parcel in) {
        this.vq = in.readInt();
        this.vc = in.readInt();
        this.size = in.readInt();
        this.url = in.readString();
        this.showvip = in.readInt();
    }

    /**
     * The Android runtime uses this Creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
