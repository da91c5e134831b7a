/*
 * Builds the book section's tab pager. On create it asks for the tab list for request 4 through a
 * cached URL call and makes one BookTabFrg per tab, using five built-in tabs when no usable list
 * arrives. The tab whose id matches the last saved id opens first, and each selection saves the id
 * of the chosen tab by way of tabIdMap. While started, it takes tab switch events, sticky ones
 * included, and hands them to onTabSwitch.
 */
package com.melnodex.newstory.ui.frg.book;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseIntArray;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequests;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.messagemgr.events.TabEvent;
import com.melnodex.child.story.ui.frg.BaseSwipeTabFragment;
import com.melnodex.child.story.ui.frg.TabItem;
import com.melnodex.newstory.gson.bean.MainTabBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BookFrg extends BaseSwipeTabFragment {

    /**
     * Maps page index to tab id; applyTabs fills it in page order and onTabSelected reads it.
     */
    private SparseIntArray tabIdMap = new SparseIntArray();

    private List<MainTabBean.TabInfo> buildDefaultTabs() {
        List<MainTabBean.TabInfo> tabInfos = new ArrayList<>();
        tabInfos.add(new MainTabBean.TabInfo(10000, 100, "推荐"));
        tabInfos.add(new MainTabBean.TabInfo(10001, 100, "故事"));
        tabInfos.add(new MainTabBean.TabInfo(10002, 100, "成长"));
        tabInfos.add(new MainTabBean.TabInfo(10004, 100, "自然科学"));
        tabInfos.add(new MainTabBean.TabInfo(10003, 100, "亲情"));

        return tabInfos;
    }

    private void loadBookTabs(final int pageType) {
        final RequestParams params = ApiUrls.getMainTabRequest(4);
        // onFinish passes null, so applyTabs falls back to the default tabs there; onResult passes
        // the body it receives.
        HttpRequests.getJsonObjectRequest().getUrlCache(params, new NetworkCallbacks.Callback<JSONObject>() {
            @Override
            public void onFinish() {
                //考虑本地无数据情况  失败亦使用默认数据
                applyTabs(null,pageType);
            }

            @Override
            public void onResult(JSONObject result) {
                applyTabs(result,pageType);
            }
        });
    }

    @Override
    protected boolean showShadowDown() {
        return false;
    }

    @Override
    protected void onTabSelected(int selected) {
        // SparseIntArray.get returns 0 for an index with no mapping, so 0 is saved in that case.
        PreferenceUtils.putInt("key_last_close_book_id", tabIdMap.get(selected));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here; a missing "pagetype" key reads as 0.
        loadBookTabs(getArguments().getInt("pagetype"));

    }

    /**
     * Sticky subscription: a TabSwitchEvent posted before register is delivered as soon as
     * register is called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMsg_To_Sub_Tab(TabEvent.TabSwitchEvent eve) {
        onTabSwitch(eve);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tab switch events are received between onStart and onStop; one posted while stopped is
        // sticky and comes here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void applyTabs(JSONObject result,final int pageType) {
        List<MainTabBean.TabInfo> tabInfos = null;
        if(null != result){
            MainTabBean mainTabBean = GsonHelper.getGson().fromJson(result.toString(),
                    MainTabBean.class);
            tabInfos = mainTabBean.getList();
        }

        // A missing body, a missing list or an empty list all fall back to the five default tabs.
        if (tabInfos == null || tabInfos.size() == 0) {
            tabInfos = buildDefaultTabs();
        }

        int defaultIndex =0;
        // Example: with the default tabs and saved id 10002, defaultIndex becomes 2, the third
        // page; if no id matches, including the stored default 0, index 0 is used.
        int lastCloseId = PreferenceUtils.getInt2("key_last_close_book_id", 0);
        List<TabItem> tabPages = new ArrayList<>();
        Fragment f;
        for (MainTabBean.TabInfo info : tabInfos) {
            if(info == null){
                continue;
            }
            f = createTabFragment(info);
            if(f != null){
                if(info.getId() == lastCloseId){
                    defaultIndex = tabPages.size();
                }
                // The key is tabPages.size() before the add, so it equals the new page's index
                // even after skipped null infos; if the second info is null, the third one maps to
                // index 1.
                tabIdMap.append(tabPages.size(), info.getId());
                tabPages.add(new TabItem(info.getName(), f));
            }
        }
        initTabs(tabPages, defaultIndex);
    }

    private Fragment createTabFragment(MainTabBean.TabInfo info){
        if(info == null){
            return null;
        }
        Fragment fragment = new BookTabFrg();
        // The tab fragment's arguments are the TabInfo as a CommonBean bundle, plus showstatus set
        // to false.
        Bundle b = MainTabBean.TabInfo.toCommonBean(info).toBundle();
        b.putBoolean("showstatus", false);
        fragment.setArguments(b);
        return fragment;
    }
}
