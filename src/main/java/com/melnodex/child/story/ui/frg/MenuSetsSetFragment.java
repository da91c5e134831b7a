package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.controller.SleepSetController;

public class MenuSetsSetFragment extends BaseFragment {

    private SleepSetController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_setset_fragment, parent, false);
        controller = new SleepSetController(view, MenuSetsSetFragment.this.getActivity());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sleep episode count is applied when the fragment is destroyed, so leaving the screen
        // commits the choice.
        controller.applySleepEpisodes();
    }
}
