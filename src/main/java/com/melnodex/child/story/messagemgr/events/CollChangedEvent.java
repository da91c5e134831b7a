package com.melnodex.child.story.messagemgr.events;

/** Posted when the collection table changes. */
public class CollChangedEvent {
}
