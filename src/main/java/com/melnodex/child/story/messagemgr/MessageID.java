/*
 * Listener channels, each given its own list by MessageManager.
 */
package com.melnodex.child.story.messagemgr;

/** Channels that MessageManager keeps listeners for. */
public enum MessageID {
    OBSERVER_PLAY,
    OBSERVER_MVCACHE
}
