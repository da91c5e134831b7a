package com.melnodex.child.story.lyric;

import java.util.List;

/**
 * @Remark 逐句歌词类配置
 * 
 */
public interface LyricsSource {
	/**
	 * @Remark 更新歌词进度
	 * @param progress
	 *            播放进度
	 * @param state
	 *            输出歌词进度，包括歌词所在行数及行数百分比
	 * @return 是否更新成功，在第一行开始之前返回false
	 */
	boolean updateProgress(long progress, LyricsDefine.LyricsProgress state);

	/**
	 * @return 歌词类型
	 */
	LyricsDefine.LyricsType getLyricsType();

	/**
	 * @return 歌曲名
	 */
	String getTitle();

	/**
	 * @return 以一个单独Item显示的歌词内容
	 */
	List<String> getLines();

	/**
	 * @return 歌手名
	 */
	String getArtist();

	/**
	 * @return 专辑名
	 */
	String getAlbum();

	/**
	 * @return 歌词创建者名称
	 */
	String getCreator();

	/**
	 * @return 歌词各个Item显示对应的时间
	 */
	List<Integer> getTimes();

	/**
	 * @Remark 设置延时校准
	 */
	void setOffset(long offset);
}
