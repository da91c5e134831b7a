/*
 * Does nothing for an empty string; if PackageUtils reports the string as installed it launches
 * it, otherwise it clears that string's CacheMgr entry and opens its MarketUtils page.
 */
package com.melnodex.child.story.util;

import com.melnodex.base.utils.MarketUtils;
import com.melnodex.base.utils.PackageUtils;
import com.melnodex.child.story.App;
import lib.core.cache.CacheMgr;
import framework.core.common.utils.StringUtils;

public class FileCacheCleaner {
    public static void clearFileCache(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }

        if (PackageUtils.isInstalled(path)) {
            PackageUtils.launch(path);
        } else {
            CacheMgr.getInstance().clear(App.getContext(), path);
            MarketUtils.openMarket(path);
        }
    }
}
