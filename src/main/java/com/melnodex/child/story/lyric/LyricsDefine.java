/*
 * Groups the enums and holders shared by the lyric code: LyricsSearchStatus decides what
 * DrawLyricView draws, and LyricsProgress is the out-parameter filled by
 * LyricsSource.updateProgress.
 */
package com.melnodex.child.story.lyric;

/**
 * 歌词搜索类配置
 */
public final class LyricsDefine {
	public static final String LOG_TAG = "LyricsMgr";

	/** 歌词文件展示的状态 */
	public enum LyricsSearchStatus {
		/** 未开始，初始化 */
		INITIALIZATION,
		/** 搜索中 */
		SEARCHING,
		/** 搜索成功 */
		SUCCESS,
		/** 搜索失败 */
		FAIL,
		/** 取消 */
		CANCEL
	}

	public enum DownloadStatus {
		BEGIN, SUCCESS, FAILED, NONE
	}

	/** 歌词文件类型 */
	public enum LyricsType {
		LRC, LRCX;

		public boolean isLRCX() {
			return this.equals(LRCX) ? true : false;
		}
	}

	public static class LyricsInfo {
		String name;
		LyricsType type;
		boolean cached;
	}

	/** 歌词信息：信息时效+信息内容 */
	public static class LyricsData {
		boolean valid;
		byte[] bytes;
	}

	/** 歌词文件下载协议类型 */
	public enum ProtocolType {
		/** 下载时包含文件列表 */
		LIST,
		/** 下载时包含文件内容 */
		CONTENT,
		/** 自定义协议 */
		NONE
	}

	public static class LyricsIndex {
		Integer startIndex;
		Integer endIndex;
		Integer currentIndex;
	}

	/**
	 * 逐行歌词的进度（包含当前行，进度百分比两个字段）
	 */
	public static class LyricsProgress {
		/**
		 * Index into LyricsSource.getLines() of the current row.
		 */
		public int line;
		/**
		 * Played share of the row's time window, rounded to a whole percent; 100 for a zero-length
		 * window.
		 */
		public int percent;
	}

	public static class LyricsText {
		public String text;
		public String tag;
		public String source;

		public LyricsText(String text, String tag, String source) {
			this.text = text;
			this.tag = tag;
			this.source = source;
		}
	}

	public enum ImageType {
		HEADPIC, BACKGROUNDPIC;

		public String getString() {
			if (this.equals(HEADPIC))
				return "HeadPic";
			else if (this.equals(BACKGROUNDPIC))
				return "BackgroundPic";
			else
				return "";
		}
	}
}
