/*
 * Holds playback events: item completed, sleep timer started, sleep timer finished.
 */
package com.melnodex.child.story.messagemgr.events;

public class PlayerEvents {

    public static class PlayCompletedEvent {
    }

    public static class SleepStartedEvent {
    }

    /** The sleep timer ran out at the end of an item, so playback stopped there. */
    public static class SleepFinishedEvent {
    }
}
