/*
 * Holds an integer-coded message to the video player, with its type fixed when it is built.
 */
package com.melnodex.child.story.messagemgr.events;

/** A message to the video player; 101 turns autoplay off, 102 on. */
public class PlayerMessageEvent {
    private final int type;

    public PlayerMessageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
