/*
 * Implements CacheStore with an item list that init creates and an in-memory map from
 * rid-and-quality keys to downloaded file paths. getCacheUri finds cached media on disk, first at
 * the DownloadMgr path for the bean and then by rid-prefixed names in StorageDirs directory 2.
 */
package com.melnodex.child.story.mvcache.cache;

import android.net.Uri;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.core.download.DownloadMgr;
import com.melnodex.child.story.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DefaultCacheStore implements CacheStore {
    List<CommonBean> items;
    /** Downloaded copies exported from the cache: buildKey(rid, quality) to file path. */
    private final HashMap<String, String> downloads = new HashMap<>();

    /**
     * Joins id and quality with an underscore, so vid 42 and quality "hd" give "42_hd". A null
     * quality gives "42_null".
     */
    public static String buildKey(long vid, String quality) {
        return vid + "_" + quality;
    }

    @Override
    public List<CommonBean> getItems() {
        return items;
    }

    /**
     * Returns null for a null bean or when neither lookup finds a file. Any exception from the
     * wildcard search is swallowed and also yields null.
     */
    @Override
    public Uri getCacheUri(CommonBean bean, String quality) {
        if (bean == null)
            return null;
        File file = new File(DownloadMgr.getFilePath(bean));
        // A file at the download path counts only when it is larger than 1024 bytes. A file of
        // 1024 bytes or less is deleted, and the wildcard search runs instead.
        if (file.exists()) {
            if (file.length() > 1024)
                return Uri.fromFile(file);
            else
                file.delete();
        }
        try {
            // The rid ends at "-" or "_" in every name written here, so rid 1 never takes 12-0.mp4.
            File[] files = FileUtils.findFilesByWildcard(StorageDirs.getDir(2), bean.mRid + "-*");
            // The underscore pattern is tried only when the dash search returns null, not when it
            // returns an empty array. When several files match, the first in returned order is
            // used.
            if (files == null) {
                files = FileUtils.findFilesByWildcard(StorageDirs.getDir(2), bean.mRid + "_*");
            }
            if (files != null && files.length > 0) {
                return Uri.fromFile(files[0]);
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void init() {
        items = new ArrayList<CommonBean>();
        reset();
    }

    @Override
    public int size() {
        // items exists only after init, so size reports 0 before then.
        return items != null ? items.size() : 0;
    }

    private void reset() {

    }

    @Override
    public CommonBean getBean(CommonBean bean, String quality) {
        return null;
    }

    @Override
    public boolean containsBean(CommonBean cur, String url, String quality) {
        return cur != null;
    }

    @Override
    public void delete(CommonBean bean, String quality) {
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isPlayable(CommonBean bean, String requestedQuality) {
        return true;
    }

    @Override
    public CommonBean peekBean(CommonBean defaultBean, String forceQuality) {
        return null;
    }

    @Override
    public boolean isDownloaded(CommonBean bean, String quality) {
        // A mapping whose file has since been removed from disk counts as not downloaded. The
        // entry stays in the map until deleteDownload removes it.
        String path = downloads.get(buildKey(bean.mRid, quality));
        return path != null && new File(path).exists();
    }

    @Override
    public void addDownload(CommonBean bean, String quality, String path) {
        downloads.put(buildKey(bean.mRid, quality), path);
    }

    @Override
    public void deleteDownload(CommonBean bean, String quality) {
        // Removes the mapping first, then deletes the file only if a path was recorded. The result
        // of File.delete is ignored.
        String path = downloads.remove(buildKey(bean.mRid, quality));
        if (path != null) {
            new File(path).delete();
        }
    }
}
