/*
 * Message listener told when the player's lock, ad display and control visibility states change.
 */
package com.melnodex.child.story.i;

import com.melnodex.child.story.messagemgr.MessageListener;

public interface PlayerStateListener extends MessageListener {

	public void setLocked(boolean locked);

	public void setAdShown(boolean shown);

	public void setControlsShown(boolean shown);
}
