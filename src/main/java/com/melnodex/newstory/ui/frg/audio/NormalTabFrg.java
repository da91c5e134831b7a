/*
 * Shows one audio tab's categories as a grid, paging through the server list by the tab's mRid and
 * appending each page to cateList. The grid starts at two columns. The first parsed response sets
 * columnCount from the server, and loadData reapplies it when the view is rebuilt. bindData binds
 * the accumulated list and sets canLoadMore, which gates the scroll listener's call to addShadows.
 * A grade-change event clears the list and starts loading again from offset zero.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.messagemgr.events.GradeChangedEvent;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.newstory.gson.bean.AudioCateBean;
import com.melnodex.newstory.gson.bean.type.ParameterizedTypeImpl;
import com.melnodex.newstory.gson.bean.wrap.DataBean;
import com.melnodex.newstory.ui.adapter.audio.AudioGridAdapter;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NormalTabFrg extends LoadableFrg {
    public static final String TAG = NormalTabFrg.class.getSimpleName();
    protected DuoRecycleView recycler;// 用于显示
    protected AudioGridAdapter adapter;// 用于对接收的数据进行处理
    protected String path = "";
    public boolean canLoadMore = true;
    private String cdnHost;
    /**
     * Guards the one-time read of colnum and cdnHost. It is never reset, so both keep the first
     * response's values, including after a grade change.
     */
    private boolean initialized = false;
    private GridLayoutManager gridLayoutManager;
    /**
     * Server column count. Only a positive value other than 2 changes the span, because the layout
     * manager is created with 2 spans.
     */
    private int columnCount = 2;

    private DuoList<AudioCateBean> cateList = new DuoList<>();

    /**
     * Binds all pages held in cateList into the adapter. If
     * !hasMore, the footer row is redrawn with the no-more marker.
     */
    private int bindData(boolean hasMore, DuoList<AudioCateBean> list) {
        adapter.setPicParam(cdnHost);
        adapter.setItems(list);
        if (!hasMore && adapter.getItemCount() > 0) {
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            adapter.setHasMore(false);
        }
        canLoadMore = hasMore;
        return 2;
    }

    @Override
    protected void loadData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if(cateList !=null && cateList.size() > 0) {
            // createContentView2 makes a new two-span layout manager, so a stored column count
            // must be applied again before rebinding.
            if (columnCount != 2 && columnCount > 0)
                gridLayoutManager.setSpanCount(columnCount);
            bindData(canLoadMore, cateList);
        } else{
            super.loadData();
        }
    }

    /**
     * Shows state 1 and then calls loadData; with an empty cateList this falls through to
     * super.loadData.
     */
    protected void attachContentView() {
        showState(1);
        loadData();
    }

    @Override
    protected View createContentView2(ViewGroup parent) {
        View frgView = getInflater().inflate(R.layout.frg_normal_tab, parent, false);
        recycler = (DuoRecycleView) findView(frgView, R.id.recycler);
        gridLayoutManager = new GridLayoutManager(getHostActivity(), 2);
        recycler.setLayoutManager(gridLayoutManager);
        adapter = new AudioGridAdapter(getHostActivity());
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = gridLayoutManager.findFirstVisibleItemPosition();
                    int last = gridLayoutManager.getItemCount();
                    // Same end-of-list test as AudioMoreFrg: the list must have scrolled past
                    // position 0, and the final position, the footer, must be visible.
                    if(first > 0) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && gridLayoutManager.findLastVisibleItemPosition() >= last - 1) {
                            if (canLoadMore) {
                                addShadows();
                            }
                        }
                    }
                }
            }
        });


        View footView = getInflater().inflate(R.layout.list_more_data_space_listen, recycler, false);
        adapter.setFooterView(footView);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View view) {
                AudioCateBean audioCateBean = (AudioCateBean) adapter.getItems().get(position);
                CommonBean tabCb = AudioCateBean.toCommonBean(audioCateBean);
                tabCb.mFrPath = "default";
                // Root id is this tab's mRid, or 2 when there is no commonBean. The path is always
                // "default".
                tabCb.mRootId = commonBean == null ?
                        2 : ((CommonBean) commonBean).mRid;
                Bundle args = tabCb.toBundle();
                Fragment frg = AudioHomeToVideoFrgN.newInstance(tabCb);
                args.putBoolean("showstatus", false);
                frg.setArguments(args);
                NavigationUtils.replaceMainFragment(R.id.app_child_layout, frg);
            }
        });
        return frgView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, from onCreate to onDestroy, so grade changes
        // arrive even while the view is off screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_GradeChanged(GradeChangedEvent.Changed msg) {
        if (cateList != null)
            cateList.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Resetting loadCount to 0 makes the next request start at offset 0. It also makes
        // parseResult's curPage >= loadCount check accept the first page again.
        needsReload = false;
        loadCount = 0;
        attachContentView();
    }


    @Override
    protected int parseResult(JSONObject jsonObject, boolean refresh) {
        if (jsonObject == null)
            return getViewState();

        Type type = new ParameterizedTypeImpl(DataBean.class, new Class[]{AudioCateBean.class});
        DataBean dataBean = GsonHelper.getGson().fromJson(jsonObject.toString(), type);
        // Runs on the first response only. Later pages neither change the column count nor replace
        // cdnHost.
        if (!initialized) {
            initialized = true;
            columnCount = dataBean.getColnum();
            if (columnCount != 2  && columnCount > 0)
                gridLayoutManager.setSpanCount(columnCount);
            cdnHost = dataBean.getCdnhost();
        }
        DataBean.ListBean listBean = dataBean.getList();
        List<AudioCateBean> list = listBean.getData();
        if (list != null && list.size() != 0) {
            int curPage = listBean.getCurpage();
            // Example: with loadCount 2, a response reporting curPage 1 is not appended, and the
            // current view state is returned.
            if (curPage >= loadCount) {// 只有当前面已经加载进来的数据后，才更新视图，否则不更新
                if(adapter != null) {
                    this.cateList.addAll(list);
                    return bindData(listBean.hasMore(), cateList);
                }
            }
        } else {
            return 4;
        }
        return getViewState();
    }

    @Override
    protected RequestParams buildRequest(boolean refresh) {
        RequestParams params;
        // A refresh asks from offset 0; otherwise the offset is loadCount. Both paths need a
        // non-null commonBean.
        if (refresh) {
            params = ApiUrls.getListRequest(((CommonBean) commonBean).mRid, 0, pageSize);
        } else {
            params = ApiUrls.getListRequest(((CommonBean) commonBean).mRid, loadCount, pageSize);
        }
        return params;
    }

    protected boolean isRefreshable() {
        return false;
    }

    @Override
    protected boolean hasLocalData() {
        // Unlike AudioMoreFrg, this reports local data to LoadableFrg.
        return true;
    }
}
