/*
 * Named content sources, each with a lowercase code string and a bit flag; parse maps a code
 * string back to a constant.
 */
package com.melnodex.child.story.data;

public enum SourceType {
    Melnodex("melnodex", 0), Web("web", 3), Iqiyi("iqiyi", 1), Youku("youku", 2), Other("other", 4);

    private String mCode = "melnodex";
    // 1 : 爱奇艺
    // 2 : 优酷
    private int mCodeInt = 0;

    private SourceType(String code, int codeInt) {
        mCode = code;
        // Stores a bit rather than the plain number: Melnodex 1, Iqiyi 2, Youku 4, Web 8, Other
        // 16.
        mCodeInt = 1 << codeInt;
    }

    /**
     * Any unknown or null code falls back to Melnodex.
     */
    public static SourceType parse(String code) {
        // Matching is exact and case-sensitive, so "Youku" also yields Melnodex.
        if ("youku".equals(code)) {
            return Youku;
        } else if ("web".equals(code)) {
            return Web;
        } else if ("iqiyi".equals(code)) {
            return Iqiyi;
        } else if ("other".equals(code)) {
            return Other;
        }
        return Melnodex;
    }

    public String getCode() {
        return mCode;
    }

    public int getCodeInt() {
        return mCodeInt;
    }
}
