/*
 * Maps an integer quality code to one of three fixed levels, each holding its code and a display
 * description. getQuality converts a raw code. The setters change the shared enum constant itself,
 * so any change is seen by every user of that level.
 */
package com.melnodex.newstory.gson.bean.quality;

public enum Resolution {
    NORMAL(1, "标清"),
    HIGH(2,"高清"),
    HD(4,"超清");

    Resolution(int num, String des) {
        this.num = num;
        this.des = des;
    }

    private int num;

    /**
     * Codes 1, 2 and 4 select their level, and any other code, such as 0 or 3, falls back to
     * NORMAL. Matching is done against literal values, not num, so setNum does not change how
     * codes are looked up.
     */
    public static Resolution getQuality(int vq) {
        Resolution quality = Resolution.NORMAL;
        switch (vq) {
            case 1:
                quality = Resolution.NORMAL;
                break;
            case 2:
                quality = Resolution.HIGH;
                break;
            case 4:
                quality = Resolution.HD;
                break;
        }
        return quality;
    }

    private String des;

    public String getDes() {
        return des;
    }

    public int getNum() {
        return num;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
