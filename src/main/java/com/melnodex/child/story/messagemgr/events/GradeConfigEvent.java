package com.melnodex.child.story.messagemgr.events;

/** Posted when the grade popup is dismissed. */
public class GradeConfigEvent {
}
