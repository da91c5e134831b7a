/*
 * Wraps PreferenceUtils for string values and silently ignores empty keys and, for writes, empty
 * content. Because putString skips empty content it cannot clear a stored value; removeString does
 * that. getString passes its key to PreferenceUtils.getString2 without any check.
 */
package com.melnodex.child.story.base.network;

import com.melnodex.base.utils.PreferenceUtils;
import framework.core.common.utils.StringUtils;

public class NetworkPrefs {

    public static void putString(String key, String content) {
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(content)) {
            return;
        }
        PreferenceUtils.putString(key, content);
    }

    public static String getString(String key) {
        return PreferenceUtils.getString2(key);
    }

    public static void removeString(String key) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        PreferenceUtils.remove(key);
    }

}
