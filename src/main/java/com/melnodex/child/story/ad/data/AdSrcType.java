/*
 * Maps ad source kinds to fixed integer codes and back; parse returns NULL for 0 or any
 * unrecognised code, such as 4.
 */
package com.melnodex.child.story.ad.data;

/**
 * 广告来源类型
 */

public enum AdSrcType {
    NULL(0),
    MELNODEX(1),
    // 百度广告
    BAIDU(2),
    // 广点通广告
    GDT(3);

    /**
     * Code returned by code(), set once by the constructor.
     */
    private int mCode = 0;

    private AdSrcType(int code) {
        mCode = code;
    }

    public static AdSrcType parse(int code) {
        switch (code) {
            case 1:
                return MELNODEX;
            case 2:
                return BAIDU;
            case 3:
                return GDT;
            default:
                return NULL;
        }
    }

    public int code() {
        return mCode;
    }
}
