/*
 * Holds skin events that carry a ThemeConfig. Changed extends Ready, so a Changed event is also a
 * Ready carrying the same config.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.ThemeConfig;

public class SkinChangedEvent {

    /** The skin images are loaded and its config can be applied. */
    public static class Ready {
        private final ThemeConfig config;

        public Ready(ThemeConfig config) {
            this.config = config;
        }

        public ThemeConfig getConfig() {
            return config;
        }
    }

    public static class Changed extends Ready {
        public Changed(ThemeConfig config) {
            super(config);
        }
    }
}
