/*
 * Contract for the lyric loader that DrawLyricView polls: loadLyric starts loading for a chapter,
 * getStatus gives the search state that picks what is drawn, and getLyrics returns the parsed
 * lyrics.
 */
package com.melnodex.child.story.lyric;

import com.melnodex.child.story.data.CommonBean;

/**
 * @ClassName LyricsManager.java
 * 
 */

public interface LyricsManager {

	void init();

	/**
	 * 获取歌词搜索的状态，初始化，搜索中，搜索成功，搜索失败，取消
	 * 
	 * @return status
	 */
	LyricsDefine.LyricsSearchStatus getStatus();

	void setStatus(LyricsDefine.LyricsSearchStatus status);

	/**
	 * 加载歌曲的歌词，本地没有缓存时下载
	 */
	void loadLyric(CommonBean songItem);

	/**
	 * @return 返回加载好的歌词
	 */
	LyricsSource getLyrics();

	/**
	 * 下载歌词结束后的回调
	 */
	void onDownload(LyricsDefine.DownloadStatus isSuccess, LyricsSource lyrics, boolean isSaved);

	void prefetchLyric(CommonBean mCurrentInfo);

}
