/*
 * Shows a list passed in at construction instead of fetching one. loadData is overridden to hand
 * that list straight to the adapter and mark the page as content. The adapter is chosen once by
 * the page bean's request type. An item click opens the fragment built by ContentActionHelper,
 * with the parent bean's path and root id in its arguments.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.ui.adapter.AlbumGridAdapter;
import com.melnodex.child.story.ui.adapter.AudioSetAdapter;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.util.NavigationUtils;

public class SetlistFrg extends SetHomeFrg implements View.OnClickListener {
    private DuoList<CommonBean> dataList = new DuoList<>();

    /**
     * Beans are appended to this fragment's own dataList; commonBean is not set here, so unless
     * set elsewhere the title is "未知分类" and the list uses AudioSetAdapter.
     */
    public static SetlistFrg newInstanceFromList(DuoList<CommonBean> beans) {
        SetlistFrg frg = new SetlistFrg();
        frg.dataList.appendList(beans);
        return frg;
    }

    @Override
    protected void setupPlayCtrl(View listHeader) {
    }

    @Override
    protected void loadData() {
        // No request is sent; loadCount still advances as for a loaded result, and load-more is
        // enabled only when the list reports more items.
        adapter.setItems(dataList);
        ++loadCount;
        listView.setLoadMoreEnabled(dataList != null && dataList.HasMore());
        updateState(STATE_CONTENT);
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        // Built once and then reused; request type 15 gets the grid adapter, and any other type,
        // or no page bean, gets AudioSetAdapter.
        if (adapter == null) {
            if ((commonBean != null) && commonBean.mRequestType == 15) {
                adapter = new AlbumGridAdapter(getHostActivity());
            } else {
                adapter = new AudioSetAdapter(getHostActivity());
            }
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean bean = adapter.getItem(position);

        if (bean != null) {
            // Falls back to the clicked item itself when no page bean was set, so its own path and
            // root id are used.
            CommonBean parentBean = (commonBean != null) ? commonBean : bean;
            Fragment fragment = ContentActionHelper.createFragment(bean, parentBean.mFrPath, parentBean.mRootId);
            // The arguments built here replace any the helper set on the fragment, carrying the
            // parent's path and root id, or the item's own when no parent bean was set.
            Bundle bd = bean.toBundle(parentBean.mFrPath, parentBean.mRootId);
            fragment.setArguments(bd);
            NavigationUtils.replaceMainFragment(R.id.app_child_layout, fragment);
        }
    }

    @Override
    public String getTitle() {
        // Uses the page bean's name, or "未知分类" when none was set.
        if (null == commonBean) {
            return "未知分类";
        }
        return commonBean.mName;
    }

    @Override
    protected boolean hasLocalData() {
        // False lets loadIfReady call loadData as soon as the view is created.
        return false;
    }

}
