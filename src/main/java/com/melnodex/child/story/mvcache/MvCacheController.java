package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.data.CommonBean;

/**
 * Contract for caching one audio/video item at a chosen quality; implementations report failures
 * through getErrorCode using the ERROR_ constants below.
 */
public interface MvCacheController {

    /**
     * Error codes returned by getErrorCode; each names the stage that failed: missing remote URL,
     * missing local path, network, or file I/O.
     */
    public static final int ERROR_URL_EMPTY = 1;
    public static final int ERROR_LOCALURL_EMPTY = 2;
    public static final int ERROR_NETWORK_ERROR = 3;
    public static final int ERROR_FILEIO_ERROR = 4;

    /**
     * 是否支持缓存
     *
     * @return 支持缓存返回true，否则返回false
     */
    public boolean isEnabled();

    /**
     * 启动缓存
     *
     * @param mv 要缓存的音视频
     * @return 成功返回true，否则返回false
     */
    public boolean startCache(CommonBean mv);

    /**
     * 启动缓存
     *
     * @param mv      要缓存的音视频
     * @param quality 缓存的质量
     * @return 成功返回true，否则返回false
     */
    public boolean startCacheByQuality(CommonBean mv, String quality);

    /**
     * 启动缓存
     *
     * @param mv       要缓存的音视频
     * @param quality  缓存的质量
     * @param beginPos 起始位置
     * @return 成功返回true，否则返回false
     */
    public boolean startCacheAt(CommonBean mv, String quality, long beginPos);

    /**
     * 查看是否完成
     *
     * @param mv 要查看的音视频
     * @return 完成返回true，否则返回false
     */
    public boolean isCached(CommonBean mv);

    /**
     * 查看某种质量类型的缓存是否完成
     *
     * @param mv      查看的音视频
     * @param quality 要查看的音视频质量
     * @return 完成返回true，否则返回false
     */
    public boolean isCachedByQuality(CommonBean mv, String quality);

    /**
     * 测试是否正在缓存数据
     *
     * @return 正在缓存返回true，否则是false
     */
    public boolean isBusy();

    /**
     * 获取缓存的错误号
     *
     * @return 错误号
     */
    public int getErrorCode();

    /**
     * 删除已经缓存的部分数据
     *
     * @param mv      删除缓存的音视频信息
     * @param quality 删除缓存的质量
     */
    public void deleteCache(CommonBean mv, String quality);

    /**
     * 停止当前正在缓存的通道
     */
    public void cancel();

    /**
     * 停止当前正在缓存的通道，并保存
     * @param mv 保存的音视频
     * @param quality 保存的视频质量
     */
    public void saveCache(CommonBean mv, String quality);

    /**
     * 释放缓存相关资源
     */
    public void release();

    /**
     * 获取某个音视频的缓存文件的地址
     *
     * @param mv      音视频信息
     * @param quality 获取的质量版本
     * @return 获取的地址
     */
    public String getCachePath(CommonBean mv, String quality);

    /**
     * 判断是否缓存完成
     *
     * @param mv      要判断的音视频
     * @param quality 音视频质量
     * @return 完成返回true，否则返回false
     */
    public boolean isFinished(CommonBean mv, String quality);

    /**
     * 更新历史缓存
     */
    public void updateCache(CommonBean mv, String quality);

    /**
     * 暂停缓存
     */
    public void pause();

    /**
     * 恢复缓存
     */
    public void resume();

    /**
     * Reports whether a cache transfer is currently active, as distinct from isBusy and from a
     * paused state.
     */
    public boolean isRunning();

    /**
     * True after cancel has stopped the current channel, so callers can tell a cancel from a
     * finished or failed transfer.
     */
    public boolean isCancelled();

    /**
     * Separate from isEnabled: whether this implementation can cache at all, rather than whether
     * caching is switched on.
     */
    public boolean isSupported();

}
