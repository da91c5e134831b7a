/*
 * Settings screen titled "设置" whose view logic lives in a MenuController created with the inflated
 * view; onDestroy calls onMenuDismissed before super, so the controller must have been created in
 * createContentView.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.controller.MenuController;

public class MenuFragment extends BaseTitleFrg {

    private MenuController controller;

    @Override
    protected View createContentView(ViewGroup parent) {
        View view = getInflater().inflate(R.layout.menu_fragment, parent, false);
        controller = new MenuController(view, MenuFragment.this.getActivity());
        return view;
    }

    @Override
    public void onDestroy() {
        controller.onMenuDismissed();
        super.onDestroy();
    }

    @Override
    protected String getTitle() {
        return "设置";
    }

}
