/*
 * Mutable record of one cache file's id, quality, path, bytes on disk and expected content length,
 * which CacheFileProxy fills in and passes to every CacheListener callback.
 */
package com.melnodex.child.story.mvcache.proxy2;

/**
 * 缓存文件节点的描述
 */
public final class CacheNode {

    public long cacheId;
    public String quality;

    public String cacheFile;
    public long cacheFileSize;// cache file size
    public long urlContentSize;// url content size

    @Override
    public String toString() {
        return "CacheFilterNode [cacheId=" + cacheId + ",\n quality=" + quality + ",\n cacheFile=" + cacheFile
                + ",\n cacheFileSize=" + cacheFileSize + ",\n urlContentSize=" + urlContentSize + "]";
    }
}
