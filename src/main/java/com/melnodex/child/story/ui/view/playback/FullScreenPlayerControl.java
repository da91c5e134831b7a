/*
 * Adds full-screen switching and hiding of controls to the basic media player control contract.
 */
package com.melnodex.child.story.ui.view.playback;

public interface FullScreenPlayerControl extends MediaPlayerControl {
    void enterFullScreen();//进入全屏
    void setFullScreen(boolean fullScreen);//设置全屏
    void exitFullScreen();//退出全屏
    void hideControls();
}
