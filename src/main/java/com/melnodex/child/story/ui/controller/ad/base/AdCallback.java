/*
 * Base ad listener with empty defaults. setVisible only forwards to onAdShow, so overriding
 * onAdShow covers both calls.
 */
package com.melnodex.child.story.ui.controller.ad.base;

/** Ad events; subclasses override the ones they need. */
public abstract class AdCallback {
    public void success() {
    }

    public void onError(int errorCode) {
    }

    public void onAdShow(boolean visible) {
    }

    public void onClose() {
    }

    public void setVisible(boolean visible) {
        onAdShow(visible);
    }
}
