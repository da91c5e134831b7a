package com.melnodex.child.story.messagemgr;

/** Marker for listeners attached to a MessageID channel. */
public interface MessageListener {
}
