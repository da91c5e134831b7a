/*
 * Lazily created singleton that saves the night-mode flag to preferences and then notifies its
 * single listener; setting a listener replaces the earlier one.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.base.utils.PreferenceUtils;

public class NightModeManager {
    private NightModeListener listener;

    private static NightModeManager instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NightModeManager getInstance() {
        if (instance == null) {
            instance = new NightModeManager();
        }

        return instance;
    }

    public void setListener(NightModeListener nightModeListener) {
        this.listener = nightModeListener;
    }

    public void setNightMode(boolean isNightMode) {
        PreferenceUtils.putBoolean("sp_night_model", isNightMode);
        if (listener != null) {
            listener.onNightModeChanged(isNightMode);
        }
    }
}
