package com.melnodex.child.story.messagemgr.events;

/** Posted when a picture story starts playing. */
public class PicPlayEvent {
}
