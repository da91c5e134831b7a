/*
 * Contract a host activity offers: content layout, full-screen switching and callback-based
 * permission requests.
 */
package com.melnodex.child.story.ui.activity;

public interface ActivityHost {

    public int getContentLayout();

    public void setFullScreen(boolean full);

    public void requestPermissions(String[] permissions, DdFragmentActivity.PermissionCallback callback);

}
