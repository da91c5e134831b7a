/*
 * CommonBean with one more int, mIndex, and no behaviour of its own.
 */
package com.melnodex.child.story.data;

/**
 * A recently played book, with the chapter index it was left at.
 */
public class RecentBean extends CommonBean {
    public int mIndex;
}
