/*
 * Checks LrcParserImpl on small texts: how tags, time fractions and untimed lines become parallel,
 * sorted time and line lists, and how updateProgress maps a play position, less the offset tag, to
 * a line and a percentage through it.
 */
package com.melnodex.child.story.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** How lyric text becomes timed lines, and which line a play position lands on. */
@RunWith(RobolectricTestRunner.class)
public class LyricsRulesTest {

    @Test
    public void lrcLinesComeSortedWithSharedTagsFractionsAndInfo() {
        // [00:00.05] becomes 50 ms, [00:01.5] 1500 ms and [00:02.005] 2005 ms; the line with two
        // tags appears twice and the untimed line is dropped.
        LyricsSource lrc = new LrcParserImpl().parse("[ti:月亮船]\r\n[ar:兔妈妈]\n[00:01.5]二\n[00:00.05][00:02.005]一\n没有时间的行\n[01:00]三");
        assertEquals("月亮船", lrc.getTitle());
        assertEquals("兔妈妈", lrc.getArtist());
        assertEquals(Arrays.asList(50, 1500, 2005, 60000), lrc.getTimes());
        assertEquals(Arrays.asList("一", "二", "一", "三"), lrc.getLines());

        // Info tags with no timed line give null.
        assertNull(new LrcParserImpl().parse("[ti:只有标题]\n一句歌词"));
    }

    @Test
    public void positionPicksTheLineAndItsShareAfterTheOffset() {
        LyricsSource lrc = new LrcParserImpl().parse("[offset:100]\n[00:00.50]一\n[00:01.50]二\n[00:02.50]三");
        LyricsDefine.LyricsProgress at = new LyricsDefine.LyricsProgress();
        assertFalse(lrc.updateProgress(350, at)); // the first 300 ms stay on line 0
        assertEquals(0, at.line);
        assertTrue(lrc.updateProgress(1100, at));
        assertEquals(0, at.line);
        assertEquals(50, at.percent);
        assertTrue(lrc.updateProgress(2350, at));
        assertEquals(1, at.line);
        assertEquals(75, at.percent);
        assertTrue(lrc.updateProgress(1350, at)); // back again, as after a seek
        assertEquals(0, at.line);
        assertTrue(lrc.updateProgress(9000, at));
        assertEquals(2, at.line);
    }
}
