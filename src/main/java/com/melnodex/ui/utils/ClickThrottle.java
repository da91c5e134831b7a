/*
 * Debounces clicks per tag by keeping, in a static table, the last time each tag was let through.
 */
package com.melnodex.ui.utils;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * 单击保护类，按标签做简单的防抖
 */

public class ClickThrottle {
    // 点击保护的时间间隔
    private static long interval = 500;

    // 记录每个被保护点击的最后一次点击时间
    private static Dictionary<Integer, Long> lastClickTimes = new Hashtable<Integer, Long>();

    /**
     * 是否允许点击
     */
    public static Boolean allowClick(String tag) {
        return allowClick(tag,interval);
    }

    /**
     * 是否允许点击
     */
    public static Boolean allowClick(String tag, long interval) {
        int hashcode = tag.hashCode();
        long now = System.currentTimeMillis();
        if (lastClickTimes.get(hashcode) != null) {
            // With interval 500 and a last allowed click at 1000, a click at 1300 is refused and
            // leaves 1000 stored; one at 1500 is allowed and stores 1500.
            if ((now - lastClickTimes.get(hashcode)) < interval) {
                return false;
            }
            lastClickTimes.put(hashcode, now);
        } else {
            lastClickTimes.put(hashcode, now);
        }
        return true;
    }
}
