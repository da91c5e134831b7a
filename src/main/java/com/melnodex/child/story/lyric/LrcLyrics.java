/*
 * Maps a playback position to the current lyric row and the percent of that row already played,
 * using rows and start times held as parallel lists. setLines installs them and resets the cursor.
 * updateProgress keeps a cached window around the last row found, and only a step past it or a
 * jump back triggers a scan of times.
 */
package com.melnodex.child.story.lyric;

import android.text.TextUtils;

import com.melnodex.child.story.lyric.LyricsDefine.LyricsType;

import java.util.List;

public class LrcLyrics implements LyricsSource {
	// 辅助信息标签

	private String title = null;
	private String album = null;
	private String artist = null;
	private String creator = null;

	// 时间偏移
	private long offset = 0;

	// 歌词内容描述
	private List<String> lines = null;
	private List<Integer> times = null;

	private int currentIndex = 0;

	/**
	 * Cached window: row currentIndex runs from currentStart up to, not including, currentEnd;
	 * Integer.MAX_VALUE means no window or no end.
	 */
	private Integer currentStart = Integer.MAX_VALUE;
	private Integer currentEnd = Integer.MAX_VALUE;

	/**
	 * Example: times 1000, 4000, 7000 with window [1000, 4000). Position 5500 passes the end, the
	 * scan stops at 7000, and row 1 gets 1500 * 100 / 3000 + 0.5, i.e. 50 percent; the call
	 * returns true.
	 */
	@Override
	public boolean updateProgress(long time, LyricsDefine.LyricsProgress progress) {
		long millis = (time - offset);
		if (progress == null) {
			return false;
		}

		// 开头一小段时间不更新进度
		if (millis < 300) {
			progress.line = 0;
			progress.percent = 0;
			return false;
		}

		if (millis >= currentStart) {
			if (millis < currentEnd) {
				progress.line = currentIndex;
				// Equal start and end times report 100 instead of dividing by zero.
				if(currentEnd - currentStart == 0)
					progress.percent = 100;
				else
					progress.percent = (int) ((millis - currentStart) * 100f / (currentEnd - currentStart) + 0.5f);
				return true;
			} else {
				++currentIndex;
			}
		} else {
			// At row 0 this means before the first row; otherwise the position jumped back and the
			// scan restarts at row 0.
			if (currentIndex == 0) {
				progress.line = 0;
				progress.percent = 0;
				return false;
			} else {
				currentIndex = 0;
			}
		}

		// 从当前行开始查找时间所在的行
		for (int i = currentIndex; i < times.size(); i++) {
			// Relies on ascending times: the first time above the position ends the wanted row.
			currentEnd = times.get(i);
			if (millis < currentEnd) {
				// Still before the first row: the window is primed for row 0, but the call reports
				// false.
				if (i == 0) {
					currentStart = currentEnd;
					currentEnd = getTimeAt(i + 1);
					progress.line = currentIndex;
					progress.percent = 0;
					return false;
				} else {
					currentIndex = i - 1;
					currentStart = times.get(currentIndex);
					progress.line = currentIndex;
					if(currentEnd - currentStart == 0)
						progress.percent = 100;
					else
						progress.percent = (int) ((millis - currentStart) * 100f / (currentEnd - currentStart) + 0.5f);
					return true;
				}
			}
		}

		// 已超过最后一行的时间
		currentIndex = times.size() - 1;
		currentStart = times.get(currentIndex);
		currentEnd = getTimeAt(currentIndex + 1);
		progress.line = currentIndex;
		if(currentEnd - currentStart == 0)
			progress.percent = 100;
		else
			progress.percent = (int) (((millis - currentStart) * 100f / (currentEnd - currentStart)) + 0.5f);
		return true;
	}

	@Override
	public LyricsType getLyricsType() {
		return LyricsType.LRC;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public List<String> getLines() {
		return lines;
	}

	@Override
	public String getArtist() {
		return artist;
	}

	@Override
	public String getCreator() {
		return creator;
	}

	@Override
	public List<Integer> getTimes() {
		return times;
	}

	@Override
	public String getAlbum() {
		return album;
	}

	@Override
	public void setOffset(long offset) {
		this.offset = offset;
	}

	private Integer getTimeAt(int i) {
		if (i >= 0 && i < times.size()) {
			return times.get(i);
		} else {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Only non-empty keys and values count; unknown keys are ignored, and an unparsable offset
	 * becomes 0.
	 */
	void parseTag(String key, String value) {
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			if (key.equals("ti")) {
				title = value;
			} else if (key.equals("al")) {
				album = value;
			} else if (key.equals("ar")) {
				artist = value;
			} else if (key.equals("by")) {
				creator = value;
			} else if (key.equals("offset")) {
				try {
					offset = Long.valueOf(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					offset = 0;
				}
			}
		}
	}

	/**
	 * Null or empty input leaves both bounds at Integer.MAX_VALUE, so updateProgress takes the
	 * before-start branch and never reaches times.
	 */
	public void setLines(List<String> txt, List<Integer> time) {
		currentIndex = 0;
		if ((txt == null) || (time == null)) {
			lines = null;
			times = null;
			currentStart = Integer.MAX_VALUE;
			currentEnd = Integer.MAX_VALUE;
		} else {
			lines = txt;
			times = time;

			if(times.isEmpty()){
				currentStart = Integer.MAX_VALUE;
				currentEnd = Integer.MAX_VALUE;
			}else{
				currentStart = times.get(currentIndex);
				currentEnd = getTimeAt(currentIndex + 1);
			}
		}
	}
}
