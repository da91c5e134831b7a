/*
 * Plain holder that pairs a tab's title with the fragment shown under it; both fields are public
 * and can be changed.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.Fragment;

/**
 * One page of a swipe tab screen: its title and fragment.
 */
public class TabItem {
    public String title;
    public Fragment fragment;

    public TabItem(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }
}
