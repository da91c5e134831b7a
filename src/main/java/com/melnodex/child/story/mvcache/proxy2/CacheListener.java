package com.melnodex.child.story.mvcache.proxy2;

/**
 * 缓存事件反馈接口
 */
public interface CacheListener {

    /**
     * 缓存文件 被创建时的反馈事件
     *
     * @param node 缓存节点
     */
    public void onCacheSaved(CacheNode node);

    /**
     * 某时刻的缓存的进度反馈
     *
     * @param node     缓存节点
     * @param progress 本地缓存文件与整体文件的进度 单位:百分比
     */
    public void onCacheProgress(CacheNode node, int progress);

    /**
     * 已有缓存文件被加载时的反馈
     *
     * @param node     缓存节点
     * @param fileSize 已有缓存文件的大小
     */
    public void onCacheLoaded(CacheNode node, long fileSize);

    /**
     * 缓存事件出错时的通知
     *
     * @param node 缓存节点
     * @param e    错误
     */
    public void onCacheError(CacheNode node, Exception e);

    /**
     * 缓存文件 被创建时的反馈事件
     *
     * @param node 缓存节点
     */
    public void onCacheCreated(CacheNode node);

    /**
     * Sent when the user aborts caching; the node may be null if nothing was created or loaded
     * first.
     */
    public void onCacheAborted(CacheNode node);
}
