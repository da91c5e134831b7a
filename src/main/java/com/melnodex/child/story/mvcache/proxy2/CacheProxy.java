/*
 * Contract for storing one item's download in a local cache file: files in progress use the ".cat"
 * extension and finished ones ".mp4". Callers select the item with setBeanInfo before they create,
 * append to, load or save its file.
 */
package com.melnodex.child.story.mvcache.proxy2;

import android.net.Uri;

import com.melnodex.child.story.data.CommonBean;

import java.io.File;

public interface CacheProxy {
    public static final String EXT_UNFINISH = ".cat";
    public static final String EXT_UNFINISH_2 = ".mp4.download";
    public static final String EXT_FINISH = ".mp4";


    public File getCacheFile(CommonBean mv);

    public void appendCacheToFile(CommonBean mv, byte[] data, int length, long beginPos);

    public String exportFinishedFile();

    public void resetState(boolean resetMv);

    public void loadCacheFileToAppend(CommonBean mv, int retCode, long contentLength);

    public void reset();

    public Uri getFinishedUri();

    public void abortCache();


    public Uri getCacheUri();

    public boolean hasCacheFile(CommonBean mv);


    public void saveFinishCacheFile(CommonBean mv);

    public void saveUnfinishCacheFile(CommonBean mv);


    public void setBeanInfo(CommonBean bean, String quality);

    public void createCacheFile(CommonBean mv, byte[] data, long contentLength, long beginPos);
}
