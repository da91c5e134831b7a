/*
 * Lists video entries through a VideoIndexAdapter and opens CartoonlistFrgN for a tapped entry,
 * passing the entry's bundle along with the parent category's source path and root id. A favorite
 * button in a row goes through ContentActionHelper with the parent's request type. Local data is
 * turned off, and the title falls back to a fixed name when there is no parent category.
 */
package com.melnodex.newstory.ui.frg.video;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.frg.DuoHomeListViewFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;

import framework.core.common.utils.StringUtils;
import app.cartoon.adapter.VideoIndexAdapter;

public class VideoNormalListFrgN extends DuoHomeListViewFrg {

    private VideoIndexAdapter indexAdapter;

    @Override
    protected boolean hasLocalData() {
        return false;
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        // Created once and reused, so onClick and onItemClick read the same adapter the list
        // shows.
        if (indexAdapter == null) {
            indexAdapter = new VideoIndexAdapter(getHostActivity());
        }
        return indexAdapter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_coll && commonBean != null) {
            // commonBean is dereferenced for mRequestType, so the favorite action is skipped
            // when it is null.
            ContentActionHelper.onFavoriteClicked(indexAdapter, v,
                    commonBean, listView, getHostActivity(), commonBean.mRequestType);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        CommonBean bean = indexAdapter.getItem(position);
        if (bean != null) {
            Fragment frg = new CartoonlistFrgN();
            // A missing parent or a blank path falls back to "nav", and a missing parent gives
            // root id 0.
            String fromPath = commonBean != null && !StringUtils.isBlank(commonBean.mFrPath) ?
                    commonBean.mFrPath : "nav";
            frg.setArguments(bean.toBundle(fromPath, commonBean == null ? 0 : commonBean.mRootId));
            NavigationUtils.showMainFragment(frg, "");
        }
    }

    @Override
    protected String getTitle() {
        return commonBean == null ? "动画片" : commonBean.mName;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.common_listview_fragment_book_list;
    }
}
