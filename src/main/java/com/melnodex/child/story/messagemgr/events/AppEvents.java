/*
 * Holds app-wide event types, currently one network event that carries the connected and Wi-Fi
 * flags.
 */
package com.melnodex.child.story.messagemgr.events;

public class AppEvents {

    /** Posted when the network state changes. */
    public static class NetworkChangedEvent {
        public final boolean connected;
        public final boolean wifi;

        public NetworkChangedEvent(boolean connected, boolean wifi) {
            this.connected = connected;
            this.wifi = wifi;
        }
    }
}
