/*
 * Lists the third-party login platforms with fixed integer codes 0 to 4 and short lowercase names.
 * parse(int) maps a code back to a constant and returns null for codes outside 0 to 4.
 * parse(String) lowercases its input and returns UNKNWON for empty or unmatched names. As a
 * result, parse(p.toString()) gives back p for every constant.
 */
package com.melnodex.child.story.data.user;

import framework.core.common.utils.StringUtils;

public enum ThirdPlatform {
    UNKNWON(0),
    QQ(1),
    WEIXIN(2),
    HW(3),
    XIAOMI(4);

    private int mCode = 0;

    private ThirdPlatform(int iCode) {
        mCode = iCode;
    }

    public static ThirdPlatform parse(int iCode) {

        switch (iCode) {
            case 0:
                return UNKNWON;
            case 1:
                return QQ;
            case 2:
                return WEIXIN;
            case 3:
            	return HW;
            case 4:
            	return XIAOMI;
            default:
                break;
        }
        // Unmatched codes return null rather than UNKNWON, so callers must allow for a null
        // result.
        return null;
    }

    public int getCode() {
        return mCode;
    }

    public String toString() {
        switch (mCode) {
            case 1:
                return "qq";
            case 2:
                return "wx";
            case 3:
            	return "hw";
            case 4:
            	return "xiaomi";
            case 0:
            default:
                break;
        }
        return "unknown";
    }

    public static ThirdPlatform parse(String iStr) {
        if (StringUtils.isEmpty(iStr)) return UNKNWON;
        String str = iStr.toLowerCase();
        if (str.equals("qq")) {
            return QQ;
        }else
        if (str.equals("wx")) {
            return WEIXIN;
        }else
        if (str.equals("hw")) {
            return HW;
        }else
        if (str.equals("xiaomi")) {
            return XIAOMI;
        }else {
            return UNKNWON;
        }
    }
}
