/*
 * Lists audio sets in the shared home-list layout. Tapping a set opens its track list in the main
 * child container, and the favorite button on a row delegates to ContentActionHelper. The set
 * inherits the caller's path and root id, so later logs and requests keep the same context.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.AudioSetAdapter;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.util.NavigationUtils;

public class AudioSetFrg extends DuoHomeListViewFrg {
    /**
     * Defaults to the set's own title and enables local data.
     */
    public static AudioSetFrg newInstance(CommonBean channel) {
        return newInstance(channel, false, true);
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        // Built once and kept in the inherited field, so repeated calls return the same adapter.
        if (adapter == null) {
            adapter = new AudioSetAdapter(getHostActivity());
        }
        return adapter;
    }

    /**
     * Fields are set directly, not through arguments, so they are lost if the system re-creates
     * the fragment.
     */
    public static AudioSetFrg newInstance(CommonBean channel, boolean isItemName, boolean enableSound) {
        AudioSetFrg fragment = new AudioSetFrg();
        fragment.commonBean = channel;
        fragment.useItemNameAsTitle = isItemName;
        fragment.localDataEnabled = enableSound;
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the favorite button is handled; other clicks are ignored.
            case R.id.fav_btn:
                ContentActionHelper.onFavoriteClicked(adapter, view, commonBean, listView, getHostActivity(), 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean data = adapter.getItem(position);
        if (data == null) {
            return;
        }

        // The tapped set takes on the parent's path and root id, so the next page reports the same
        // origin.
        if (commonBean != null) {
            data.mFrPath = commonBean.mFrPath;
            data.mRootId = commonBean.mRootId;
        }

        // The new fragment receives the item both through newInstance and as its argument bundle.
        Fragment frg = AudioBookListFrg.newInstance(true, data);
        frg.setArguments(data.toBundle());

        NavigationUtils.replaceMainFragment(R.id.app_child_layout, frg);
    }
}
