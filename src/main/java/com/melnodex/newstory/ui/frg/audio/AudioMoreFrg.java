/*
 * Shows the full list of audio categories for one section in a linear recycler. It pages through
 * the server list and appends each page. createContentView2 reads the ids the caller has already
 * shown, then builds the recycler, the footer and click handling. buildRequest and parseResult
 * fetch and decode pages into cateList, and bindData pushes the accumulated list into the adapter.
 * bindData also sets canLoadMore, which gates the scroll listener's call to addShadows. Tapping a
 * row opens AudioHomeToVideoFrgN for that category through openItem.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.newstory.gson.bean.AudioCateBean;
import com.melnodex.newstory.gson.bean.type.ParameterizedTypeImpl;
import com.melnodex.newstory.gson.bean.wrap.DataBean;
import com.melnodex.newstory.ui.adapter.audio.AudioCateAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class AudioMoreFrg extends LoadableFrg {
    public static final String TAG = AudioMoreFrg.class.getSimpleName();
    public static final String PARAM_SHOWED_IDS = "PARAM_SHOWED_IDS";
    public boolean refreshing;
    /**
     * Ids handed in through PARAM_SHOWED_IDS. parseResult removes each id from this set the first
     * time it matches an incoming item, so each id filters out at most one item across all pages.
     */
    HashSet<Integer> showedIds = new HashSet<>();
    private String cdnHost;
    /**
     * Every accepted page, in arrival order. It outlives a rebuilt view, so loadData can rebind it
     * without a new request whenever it is non-empty.
     */
    private DuoList<AudioCateBean> cateList = new DuoList<>();
    protected DuoRecycleView recycler;// 用于显示
    protected AudioCateAdapter adapter;// 用于对接收的数据进行处理
    private LinearLayoutManager layoutManager;
    protected String path = "";
    /**
     * Starts true and afterwards mirrors the server's hasMore flag through bindData. The scroll
     * listener checks it before calling addShadows.
     */
    public boolean canLoadMore = true;


    /**
     * Pushes cateList into the adapter and returns view state 2, which parseResult hands back to
     * the loader. When the server reports no more pages, the adapter is marked as having no more
     * and the footer row is redrawn with the no-more marker.
     */
    private int bindData(boolean hasMore) {
        adapter.setPicParam(cdnHost);
        adapter.setItems(cateList);
        if (!hasMore && adapter.getItemCount() > 0) {
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            adapter.setHasMore(false);
        }
        canLoadMore = hasMore;
        return 2;
    }

    @Override
    protected void loadData() {
        // The current adapter is redrawn first. If pages are already held, they are rebound with
        // the last known canLoadMore, and super.loadData is not called.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if(cateList !=null && cateList.size() > 0) {
            bindData(canLoadMore);
        } else{
            super.loadData();
        }
    }

    @Override
    protected View createContentView2(ViewGroup parent) {
        if (getArguments() != null) {
            ArrayList<Integer> showedIdsList  = getArguments().getIntegerArrayList(PARAM_SHOWED_IDS);
            // Copies the caller's list into the HashSet, so duplicate ids collapse into one entry.
            // A missing or empty list leaves the set unchanged.
            if (showedIdsList != null && showedIdsList.size() > 0)
                for (Integer i : showedIdsList) {
                    showedIds.add(i);
                }
        }
        View frgView = getInflater().inflate(R.layout.frg_audio_more, parent, false);
        recycler = (DuoRecycleView) findView(frgView, R.id.recycler);
        layoutManager = new LinearLayoutManager(getHostActivity());
        recycler.setLayoutManager(layoutManager);
        adapter = new AudioCateAdapter(getHostActivity());
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acts only when scrolling stops.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.getItemCount();
                    // Requires first > 0, so the list must have scrolled past its first row. Also,
                    // with the footer included, the last visible position must reach the final
                    // index: with 11 items in the layout manager, position 10 must be visible.
                    if(first > 0) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition() >= last - 1) {
                            if (canLoadMore) {
                                addShadows();
                            }
                        }
                    }
                }
            }
        });


        // The footer row is the one that bindData redraws when the server reports no more pages.
        View footView = getInflater().inflate(R.layout.list_more_data, recycler, false);
        adapter.setFooterView(footView);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View view) {
                openItem(position);
            }
        });
        return frgView;
    }

    protected void openItem(int index) {
        AudioCateBean audioCateBean = (AudioCateBean) adapter.getItems().get(index);
        CommonBean tabCb = AudioCateBean.toCommonBean(audioCateBean);
        // Without a commonBean, the opened category gets root id 0 and path "recommend". Otherwise
        // it inherits both from this fragment's commonBean.
        int rootId = commonBean == null ? 0 : commonBean.mRootId;
        tabCb.mFrPath = commonBean == null ? "recommend" : commonBean.mFrPath;
        tabCb.mRootId = rootId;
        Bundle args = tabCb.toBundle();
        Fragment frg = AudioHomeToVideoFrgN.newInstance(tabCb);
        // The flag goes into the bundle that replaces the arguments newInstance may have set.
        args.putBoolean("showstatus", false);
        frg.setArguments(args);
        NavigationUtils.replaceMainFragment(R.id.app_child_layout, frg);
    }

    @Override
    protected String getTitle() {
        // Falls back to a fixed title when no commonBean was supplied.
        if (commonBean == null)
            return "推荐";
        return commonBean.mName;
    }

    @Override
    protected int parseResult(JSONObject jsonObject, boolean refresh) {
        // A null response leaves the current view state unchanged.
        if (jsonObject == null)
            return getViewState();

        // The generic type is built by hand so that Gson keeps AudioCateBean as the element type
        // of DataBean; a raw class literal would lose it.
        Type type = new ParameterizedTypeImpl(DataBean.class, new Class[]{AudioCateBean.class});
        DataBean dataBean = GsonHelper.getGson().fromJson(jsonObject.toString(), type);
        DataBean.ListBean listBean = dataBean.getList();
        if (listBean == null)
            return 4;
        List<AudioCateBean> list = listBean.getData();
        if (list != null && list.size() != 0) {
            // skip categories the caller has already shown
            if(showedIds != null && showedIds.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Worked example: showedIds {5, 7} and page ids [3, 5, 9, 7]. At i=1, 5 is
                    // removed and i steps back. At i=3, 7 is removed. The set is now empty, so the
                    // loop breaks, leaving [3, 9]. If every item is filtered out, the empty page
                    // still reaches bindData.
                    if(showedIds.remove(list.get(i).getId())) {
                        list.remove(i);
                        i--;
                    }
                    if(showedIds.size() == 0)
                        break;
                }
            }


            int curPage = listBean.getCurpage();
            // Pages older than loadCount are ignored. Each new page is appended to cateList, and the
            // whole list is bound.
            if (curPage >= loadCount) {// 只有当前面已经加载进来的数据后，才更新视图，否则不更新
                if(adapter != null) {
                    // cdnHost is replaced by the value from each accepted page before binding.
                    cdnHost = dataBean.getCdnhost();
                    cateList.addAll(list);
                    return bindData(listBean.hasMore());
                }
            }
        } else {
            return 4;
        }
        // Reached when the page is older than loadCount or the adapter is not built yet. Nothing
        // is appended in either case.
        return getViewState();
    }

    @Override
    protected RequestParams buildRequest(boolean refresh) {
        RequestParams params;
        // A refresh asks from offset 0; otherwise the offset is loadCount. Both paths read mRid
        // from commonBean, so commonBean must be set.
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
        return false;
    }
}
