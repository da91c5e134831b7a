/*
 * Callback that reports night mode being switched on or off.
 */
package com.melnodex.child.story.data.mgr;

public interface NightModeListener {
    public void onNightModeChanged(boolean isNight);
}
