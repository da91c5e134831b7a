/*
 * Sleep-time screen titled "时间设定" whose view logic is in a SleepTimerMenu built in
 * createContentView.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.controller.SleepTimerMenu;

public class MenuSleepSetFragment extends BaseTitleFrg {

    private SleepTimerMenu controller;

    @Override
    protected View createContentView(ViewGroup parent) {
        View view = getInflater().inflate(R.layout.menu_sleepset_fragment, parent, false);
        controller = new SleepTimerMenu(view, MenuSleepSetFragment.this.getActivity());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sleep mode is applied when the fragment is destroyed, after super.onDestroy, so
        // leaving the screen commits the choice.
        controller.applySleepMode();
    }

    @Override
    protected String getTitle() {
        return "时间设定";
    }
}
