/*
 * Hands out the DefaultPlayer singleton as the app's PlayerController.
 */
package com.melnodex.child.story.media.playback;

public class PlayerProvider {
    public static PlayerController getPlayer() {
        return DefaultPlayer.getInstance();
    }
}
