/*
 * Shows a grid of cartoon categories through a CartoonGridAdapter. Tapping an entry opens
 * CartoonlistFrgN with that entry's bundle, and the favorite button inside a cell finds its entry
 * through the position held in the view's tag.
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
import app.cartoon.adapter.CartoonGridAdapter;

/**
 * 动漫分类UI
 */
public class CartoonCategoryFrg extends DuoHomeListViewFrg {

    private CartoonGridAdapter gridAdapter;

    /**
     * Reads the position from the view's tag; a null view or a null tag gives -1, and a
     * non-numeric tag makes parseInt throw.
     */
    private int getItemPosition(View v) {
        if (v != null) {
            if (v.getTag() != null) {
                return Integer.parseInt(v.getTag().toString());
            }
        }
        return -1;
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        if (gridAdapter == null) {
            gridAdapter = new CartoonGridAdapter(getHostActivity());
        }
        return gridAdapter;
    }

    @Override
    public void onClick(View v) {
        int position = getItemPosition(v);
        CommonBean bean = gridAdapter.getItem(position);
        if (bean == null) {
            return;
        }
        if (bean != null && v.getId() == R.id.fav_btn) {
            // The fixed request type 15 is passed here instead of commonBean.mRequestType.
            ContentActionHelper.onFavoriteClicked(gridAdapter, v, commonBean, listView, getHostActivity(), 15);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        CommonBean bean = gridAdapter.getItem(position);
        if (bean == null) {
            return;
        }
        Fragment frg = new CartoonlistFrgN();
        // Without a parent category, or with a blank path, the source path falls back to "nav" and
        // the root id to 0.
        String fromPath = commonBean != null && !StringUtils.isBlank(commonBean.mFrPath) ? commonBean.mFrPath : "nav";
        int root = commonBean == null ? 0 : commonBean.mRootId;
        frg.setArguments(bean.toBundle(fromPath, root));
        NavigationUtils.showMainFragment(frg, "");
    }

    @Override
    protected boolean hasLocalData() {
        return false;
    }

    @Override
    protected String getTitle() {
        // Falls back to a fixed title when no category was passed in.
        return commonBean == null ? "未知分类" : commonBean.mName;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.common_listview_fragment_video_list;
    }

}
