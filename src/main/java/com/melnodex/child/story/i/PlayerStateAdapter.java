/*
 * No-op implementation of the player state callbacks, so subclasses override only what they need.
 */
package com.melnodex.child.story.i;

public class PlayerStateAdapter implements PlayerStateListener {

	@Override
	public void setLocked(boolean locked) {

	}

	@Override
	public void setAdShown(boolean shown) {

	}

	@Override
	public void setControlsShown(boolean shown) {

	}


}
