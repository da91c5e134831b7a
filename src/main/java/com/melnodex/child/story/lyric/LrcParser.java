/*
 * Contract for turning lyric text into a timed LyricsSource.
 */
package com.melnodex.child.story.lyric;

/**
 * Turns the text of a lyric file into a LyricsSource; null when it holds no timed line.
 */
public interface LrcParser {
	LyricsSource parse(String text);
}
