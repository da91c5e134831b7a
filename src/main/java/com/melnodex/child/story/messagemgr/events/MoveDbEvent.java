package com.melnodex.child.story.messagemgr.events;

/** Posted when the download records were moved. */
public class MoveDbEvent {
}
