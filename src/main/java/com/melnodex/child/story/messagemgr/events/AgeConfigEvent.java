package com.melnodex.child.story.messagemgr.events;

/** Posted after the birthday/age setting is saved. */
public class AgeConfigEvent {
}
