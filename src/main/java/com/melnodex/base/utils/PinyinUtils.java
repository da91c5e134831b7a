/*
 * Encodes a character in GB2312 and finds which pair of consecutive BOUNDS its two-byte code falls
 * between; the letter in that slot of INITIALS is the initial.
 */
package com.melnodex.base.utils;

import java.nio.charset.Charset;

/**
 * Pinyin initial of a character, for alphabetical sections. Covers the level-1 characters of
 * GB2312 (ordered by pinyin there); other characters come back as they are.
 */
public class PinyinUtils {
    private static final int[] BOUNDS = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062,
            49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    public static String getPinyin(char c) {
        if (c < 0x80) {
            return String.valueOf(c);
        }
        try {
            byte[] gb = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            // A character GB2312 cannot map does not encode to two bytes, so it falls through and
            // is returned unchanged.
            if (gb.length == 2) {
                int code = (gb[0] & 0xFF) << 8 | (gb[1] & 0xFF);
                // BOUNDS holds one more entry than INITIALS, so BOUNDS[i + 1] stays in range. A
                // code below BOUNDS[0], or at or above the last bound, matches no slot.
                for (int i = 0; i < INITIALS.length(); i++) {
                    if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                        return String.valueOf(INITIALS.charAt(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(c);
    }
}
