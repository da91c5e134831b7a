/*
 * Holds history events: record updated and record removed, both without data.
 */
package com.melnodex.child.story.messagemgr.events;

public class HistoryEvents {

    /** A history record was added or updated. */
    public static class DownUpdateEvent {
    }

    public static class HisRemovedEvent {
    }
}
