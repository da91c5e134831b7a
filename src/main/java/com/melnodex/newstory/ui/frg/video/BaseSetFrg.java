/*
 * Shows a ready-made list of CommonBean items handed in through newInstance in a CartoonAdapter,
 * and opens the matching content fragment for a tapped item in the main child layout. loadData
 * fills the adapter straight from commonBeans, so the first screen needs no request. buildRequest
 * and parseResult still describe how a page would be fetched by nav id and parsed from JSON into
 * the same kind of list. Paging follows loadCount: a refresh asks for page 0, later requests ask
 * for page loadCount, and a response is applied only when its page is not older than loadCount.
 */
package com.melnodex.newstory.ui.frg.video;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.frg.DuoHomeListViewFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.newstory.gson.bean.VideoCateBean;
import com.melnodex.newstory.gson.bean.type.ParameterizedTypeImpl;
import com.melnodex.newstory.gson.bean.wrap.DataBean;

import app.cartoon.adapter.CartoonAdapter;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class BaseSetFrg extends DuoHomeListViewFrg implements View.OnClickListener {
    /**
     * Filled once by newInstance; loadData hands this same list to the adapter.
     */
    public DuoList<CommonBean> commonBeans = new DuoList<>();

    public static BaseSetFrg newInstance(DuoList<CommonBean> beans) {
        BaseSetFrg frg = new BaseSetFrg();
        frg.commonBeans.appendList(beans);
        return frg;
    }

    @Override
    protected boolean hasLocalData() {
        return false;
    }

    // Shows the list handed over in newInstance instead of requesting it
    @Override
    protected void loadData() {
        adapter.setItems(commonBeans);
        loadCount++;
        // HasMore on the handed-in list decides whether the list view offers further pages.
        listView.setHasMore(commonBeans != null && commonBeans.HasMore());
        updateState(2);
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        // Built only on the first call, so later calls return the same adapter that loadData and
        // onItemClick use.
        if (adapter == null) {
            adapter = new CartoonAdapter(getHostActivity());
        }
        return adapter;
    }

    @Override
    protected int parseResult(JSONObject jsonObject, boolean isRefresh) {
        if (jsonObject == null) {
            return getViewState();
        }
        // Gson needs the full generic type DataBean<VideoCateBean>, which a plain class literal
        // cannot express because of type erasure.
        Type type = new ParameterizedTypeImpl(DataBean.class, new Class[]{VideoCateBean.class});
        DataBean<VideoCateBean> dataBean = GsonHelper.getGson().fromJson(jsonObject.toString(), type);
        DuoList<CommonBean> albums = dataBean.getNav() != null ? dataBean.getNav().getCommonBeanL(dataBean.getCdnhost()) : null;
        if (albums == null || albums.size() == 0) {
            return 4;
        }
        // A response whose page is below loadCount is stale, e.g. page 1 arriving when loadCount
        // is 2, and it leaves the view state unchanged instead of being applied.
        return albums.getCurPage() >= loadCount && adapter != null
                ? applyListResult(null, null, albums) : getViewState();
    }

    @Override
    protected void setupPlayCtrl(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        CommonBean bean = adapter.getItem(position);
        if (bean != null) {
            Fragment frg = ContentActionHelper.createFragment(bean, commonBean.mFrPath, commonBean.mRootId);
            frg.setArguments(bean.toBundle(commonBean.mFrPath, commonBean.mRootId));
            NavigationUtils.replaceMainFragment(R.id.app_child_layout, frg);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_coll) {
            ContentActionHelper.onFavoriteClicked(adapter, v, commonBean, listView, getHostActivity(), commonBean.mRequestType);
        }
    }

    @Override
    public String getTitle() {
        return commonBean == null ? "未知分类" : commonBean.mName;
    }

    @Override
    protected RequestParams buildRequest(boolean isRefresh) {
        if (commonBean == null) {
            return null;
        } else {
            if (isRefresh) {
                return ApiUrls.getNavListRequest(commonBean.mRid, 0, pageSize);
            } else {
                return ApiUrls.getNavListRequest(commonBean.mRid, loadCount, pageSize);
            }
        }
    }
}
