/*
 * Holds user-account events that carry no data: info changed, login or logout, offline, online.
 */
package com.melnodex.child.story.messagemgr.events;

public class UserEvents {

    public static class InfoChangedEvent {
    }

    public static class LoginoutEvent {
    }

    public static class OfflineEvent {
    }

    public static class OnlineEvent {
    }
}
