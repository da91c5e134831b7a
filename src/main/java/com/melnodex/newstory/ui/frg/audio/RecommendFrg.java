/*
 * Shows the recommend tab as one mixed grid built from a single response. parseResult turns
 * RecommendBean into a flat DuoList of AudioHomeState rows: type 11 holds the filtered banners,
 * each section adds a type 12 row holding its data, and then 13 or 14 rows follow for its
 * categories. attachEmptyView binds that list to RecommendAdapter. Tapping a type 12 row opens
 * AudioMoreFrg for that section along with the ids already shown under it; tapping any other row
 * opens AudioHomeToVideoFrgN. A grade-change event clears the rows and loads again.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import com.melnodex.newstory.gson.bean.RecommendBean;
import com.melnodex.newstory.gson.bean.wrap.DataV1Bean;
import com.melnodex.newstory.ui.adapter.audio.RecommendAdapter;

import app.audio.home.AudioHomeState;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RecommendFrg extends LoadableFrg {
    public static final String TAG = RecommendFrg.class.getSimpleName();
    protected DuoRecycleView recycler;// 用于显示
    protected RecommendAdapter adapter;// 用于对接收的数据进行处理
    protected String path = "";
    public boolean canLoadMore = true;
    private String cdnHost;
    private GridLayoutManager gridLayoutManager;
    /**
     * Rows from the last successful parse. parseResult replaces the whole list rather than
     * appending to it.
     */
    DuoList<AudioHomeState> itemList;

    /**
     * Binds itemList and the stored cdnHost into the adapter and returns view state 2 to the
     * loader.
     */
    private int attachEmptyView() {
        adapter.setPicParam(cdnHost);
        adapter.setItems(itemList);
        return 2;
    }

    @Override
    protected void loadData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Held rows are rebound directly; only an empty or null list triggers a new request
        // through super.loadData.
        if(itemList !=null && itemList.size() > 0) {
            attachEmptyView();
        } else{
            super.loadData();
        }
    }

    protected void attachContentView() {
        showState(1);
        loadData();
    }

    @Override
    protected View createContentView2(ViewGroup parent) {
        View frgView = getInflater().inflate(R.layout.frg_recommend, parent, false);
        recycler = (DuoRecycleView) findView(frgView, R.id.recycler);
        // The grid uses six spans.
        gridLayoutManager = new GridLayoutManager(getHostActivity(), 6);
        recycler.setLayoutManager(gridLayoutManager);
        adapter = new RecommendAdapter(getHostActivity());
        // commonBean must be non-null here, because mRid is read from it without a check.
        adapter.setRootId(((CommonBean) commonBean).mRid);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View view) {
                List<AudioHomeState> itemList = adapter
                        .getItems();
                AudioHomeState item = itemList
                        .get(position);
                int itemType = item.getType();
                // For a type 12 row, a new CommonBean is built from the section's own id and name.
                if(itemType == 12) {
                    Fragment frg = new AudioMoreFrg();
                    CommonBean choiceCb = new CommonBean();
                    choiceCb.mFrPath = "recommend";
                    choiceCb.mRootId = commonBean == null ?
                            2 : ((CommonBean) commonBean).mRid;
                    choiceCb.mRid = item.getCateData().getId();
                    choiceCb.mName = item.getCateData().getName();
                    Bundle args = choiceCb.toBundle();
                    // ids of the items shown under this section, up to the next section title
                    ArrayList<Integer> showedIds = new ArrayList<>();
                    // Collects ids from the rows after the tapped section until the next type 12
                    // row. Example: rows [12, 14 id 5, 14 id 7, 12, ...] with position 0 give [5,
                    // 7], which AudioMoreFrg then filters out.
                    for(int i = position + 1; i < itemList.size(); i++){
                        AudioHomeState nextItem = itemList.get(i);
                        if(nextItem.getType() == 12){
                            break;
                        }
                        if(nextItem.getType() == 14 ||
                                nextItem.getType() == 13)
                            showedIds.add(nextItem.getAudioCate().getId());
                    }
                    args.putIntegerArrayList(AudioMoreFrg.PARAM_SHOWED_IDS, showedIds);
                    frg.setArguments(args);
                    NavigationUtils.replaceMainFragment(R.id.app_child_layout, frg);
                } else {
                    // Every other row type reads getAudioCate and opens with path "rec_normal".
                    // Root id is mRid, or 2 when there is no commonBean.
                    CommonBean tabCb = AudioCateBean.toCommonBean(item.getAudioCate());
                    tabCb.mFrPath = "rec_normal";
                    tabCb.mRootId = commonBean == null ?
                            2 : ((CommonBean) commonBean).mRid;
                    Bundle args = tabCb.toBundle();
                    Fragment frg = AudioHomeToVideoFrgN.newInstance(tabCb);
                    args.putBoolean("showstatus", false);
                    frg.setArguments(args);
                    NavigationUtils.replaceMainFragment(R.id.app_child_layout, frg);
                }

            }
        });
        return frgView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_GradeChanged(GradeChangedEvent.Changed msg) {
        // After clearing, loadData finds no rows and requests again through super.loadData.
        if (itemList != null)
            itemList.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        needsReload = false;
        loadCount = 0;
        attachContentView();
    }

    @Override
    protected int parseResult(JSONObject jsonObject, boolean refresh) {
        if (jsonObject == null)
            return getViewState();

        RecommendBean recommendBean = GsonHelper.getGson().fromJson(jsonObject.toString(), RecommendBean.class);
        // Returns 4 only when the raw banner list and the section list are both null or empty. The
        // rows themselves are built from the filtered banners.
        if(recommendBean == null
                || ((recommendBean.getBanner() == null
                    || recommendBean.getBanner().size() == 0)
                && (recommendBean.getList() == null
                    || recommendBean.getList().size() == 0))) {
            return 4;
        }

        // The adapter gets the image host at this point, before the rows are built.
        adapter.setPicParam(recommendBean.getCdnhost());
        DuoList<AudioHomeState> itemList = new DuoList<>();
        List<RecommendBean.Banner> bannerList = recommendBean.getFilterdBanner();
        if(bannerList != null && bannerList.size() > 0){
            // The banner row is added only if the filtered banner list is non-empty, so a response
            // whose banners are all filtered out has no type 11 row.
            AudioHomeState bannerState = new AudioHomeState(11);
            bannerState.setBanners(bannerList);
            itemList.add(bannerState);
        }
        List<DataV1Bean<AudioCateBean>> cateList = recommendBean.getList();
        if(cateList != null && cateList.size() > 0) {
            for (DataV1Bean<AudioCateBean> option : cateList) {
                // A section with an empty item list still gets its type 12 row and then skips to
                // the next section.
                AudioHomeState cateState = new AudioHomeState(12);
                cateState.setCateData(option);
                itemList.add(cateState);
                List<AudioCateBean> calcCateList = option.getList();
                if(calcCateList == null || calcCateList.size() == 0)
                    continue;
                int calcStyle;
                // A column count of exactly 3 gives style 13; any other value, including 0, gives
                // style 14.
                if(option.getColnum() == 3){
                    calcStyle = 13;
                } else{
                    calcStyle = 14;
                }
                for (int i = 0; i < calcCateList.size(); i++) {
                    AudioCateBean cateItem = calcCateList.get(i);
                    AudioHomeState calcState = new AudioHomeState(calcStyle);
                    calcState.setAudioCate(cateItem);
                    // Marks the last item in each grid row. For colnum 3, items at i=2, 5, … are
                    // marked. A colnum of 0 marks none.
                    if(option.getColnum() > 0 && ((i + 1) % option.getColnum()) == 0)
                        calcState.setLoaded(true);
                    itemList.add(calcState);
                }
            }
        }
        cdnHost = recommendBean.getCdnhost();
        // The new list replaces the old one whole, so a repeated response does not duplicate rows.
        this.itemList = itemList;
        return attachEmptyView();
    }

    @Override
    protected RequestParams buildRequest(boolean refresh) {
        RequestParams params;
        // The refresh flag is ignored; every load sends the same recommend request with no paging
        // offset.
        params = ApiUrls.getRecommendRequest();
        return params;
    }

    protected boolean isRefreshable() {
        return false;
    }


    @Override
    protected boolean hasLocalData() {
        return true;
    }
}
