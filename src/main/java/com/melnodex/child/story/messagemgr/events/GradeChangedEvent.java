/*
 * Holds grade and navigation events. Changed is a Message, and SettingClickEvent is a
 * NavShowEvent.
 */
package com.melnodex.child.story.messagemgr.events;

public class GradeChangedEvent {

    /** Grade or sex changed; lists reload. */
    public static class Message {
    }

    public static class Changed extends Message {
    }

    public static class SettingClickEvent extends NavShowEvent {
    }

    public static class NavShowEvent {
    }

    public static class NavSwitchEvent {
    }
}
