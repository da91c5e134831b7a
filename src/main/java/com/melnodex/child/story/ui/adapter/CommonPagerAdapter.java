/*
 * Serves a fixed list of pages and titles to a ViewPager through the host fragment's child
 * fragment manager. The lists are used as passed in. titles needs an entry at every fragment
 * position, since getCount follows the fragment list alone.
 */
package com.melnodex.child.story.ui.adapter;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Pages of a tab screen, kept in the host fragment's child fragment manager.
 */
public class CommonPagerAdapter extends FragmentPagerAdapterEx {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public CommonPagerAdapter(Fragment host, List<Fragment> fragments, List<String> titles) {
        super(host.getChildFragmentManager());
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
