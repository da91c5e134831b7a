/*
 * Reuses LRC parsing and strips inline per-word timing tags from each line's text.
 */
package com.melnodex.child.story.lyric;

/**
 * LRCX: an LRC file opened by a "lrcx" line whose lines may carry per-word timings such as
 * "<0,320>"; the words are shown as one line.
 */
public class LrcxParserImpl extends LrcParserImpl {

	@Override
	protected String lineText(String text) {
		// "<0,320>Hel<320,200>lo" becomes "Hello".
		return text.replaceAll("<-?\\d+(,-?\\d+)*>", "").trim();
	}
}
