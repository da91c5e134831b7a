/*
 * Holds a playback event that carries the CurPlaylist whose playback started.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.media.data.CurPlaylist;

public class PlayEvents {

    /** Playback of a playlist started. */
    public static class StartPlayEvent {
        private final CurPlaylist playlist;

        public StartPlayEvent(CurPlaylist playlist) {
            this.playlist = playlist;
        }

        public CurPlaylist getPlaylist() {
            return playlist;
        }
    }
}
