/*
 * Modes read by CurPlaylist.getNext: ORDER and CIRCLE wrap forward, SINGLE stays.
 */
package com.melnodex.child.story.media.data;

public enum PlayMode {
    ORDER,
    CIRCLE,
    SINGLE
}
