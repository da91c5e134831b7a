/*
 * Parses LRC text line by line into an LrcLyrics. Info tags go to parseTag, and timed lines are
 * collected as (ms, text index) pairs. The pairs are then sorted by time and unpacked into
 * parallel lines and times lists. Subclasses change only how a line's text is cleaned, through
 * lineText.
 */
package com.melnodex.child.story.lyric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses "[mm:ss.xx]text" lines (several time tags may share one text) and the ti/ar/al/by/offset
 * tags; lines come out sorted by time, in milliseconds.
 */
public class LrcParserImpl implements LrcParser {
	/**
	 * Groups are minutes, one or two second digits, and an optional one to three digit fraction
	 * after '.' or ':'.
	 */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
	/**
	 * Needs a letter-only name over the whole line, so a time tag such as "[00:12]" never matches
	 * here.
	 */
	private static final Pattern INFO_TAG = Pattern.compile("^\\[([A-Za-z]+):(.*)\\]$");

	@Override
	public LyricsSource parse(String text) {
		if (text == null) {
			return null;
		}
		LrcLyrics lyrics = new LrcLyrics();
		final List<int[]> entries = new ArrayList<int[]>();
		final List<String> texts = new ArrayList<String>();
		// Splits on CRLF, CR or LF.
		for (String raw : text.split("\r\n|\r|\n")) {
			String line = raw.trim();
			if (!line.startsWith("[")) {
				continue;
			}
			Matcher info = INFO_TAG.matcher(line);
			if (info.matches()) {
				lyrics.parseTag(info.group(1).toLowerCase(), info.group(2).trim());
				continue;
			}
			Matcher time = TIME_TAG.matcher(line);
			int end = 0;
			List<Integer> stamps = new ArrayList<Integer>();
			// Only tags that follow each other from the start of the line count, so
			// "[00:01][00:05]Hi" gives two stamps and a tag later in the text is left in it.
			while (time.find() && time.start() == end) {
				stamps.add(toMillis(time.group(1), time.group(2), time.group(3)));
				end = time.end();
			}
			if (stamps.isEmpty()) {
				continue;
			}
			// The text is stored once, and every stamp points to it by index.
			texts.add(lineText(line.substring(end)));
			for (Integer ms : stamps) {
				entries.add(new int[]{ms, texts.size() - 1});
			}
		}
		// A file with only info tags still yields null.
		if (entries.isEmpty()) {
			return null;
		}
		// stable sort keeps the file order of lines with the same time
		Collections.sort(entries, new Comparator<int[]>() {
			@Override
			public int compare(int[] a, int[] b) {
				return a[0] < b[0] ? -1 : (a[0] == b[0] ? 0 : 1);
			}
		});
		List<String> lines = new ArrayList<String>();
		List<Integer> times = new ArrayList<Integer>();
		for (int[] entry : entries) {
			times.add(entry[0]);
			lines.add(texts.get(entry[1]));
		}
		lyrics.setLines(lines, times);
		return lyrics;
	}

	/**
	 * The text shown for one line, from what follows its time tags.
	 */
	protected String lineText(String text) {
		return text.trim();
	}

	private static int toMillis(String min, String sec, String frac) {
		// Minutes are not capped at 59, and seconds up to 99 pass the pattern. For "01:02.5":
		// (1*60+2)*1000 = 62000, plus 500, gives 62500.
		int ms = (Integer.parseInt(min) * 60 + Integer.parseInt(sec)) * 1000;
		if (frac != null) {
			// "5" is 500 ms, "05" 50 ms, "005" 5 ms
			int value = Integer.parseInt(frac);
			for (int i = frac.length(); i < 3; i++) {
				value *= 10;
			}
			ms += value;
		}
		return ms;
	}
}
