/*
 * Builds the listen home page's tab strip. It fetches the tab list through a cached request, makes
 * a RecommendFrg or NormalTabFrg for each tab, and hands them to initTabs. tabIds maps each tab
 * position to its server tab id. onTabSelected saves the selected id to preferences, and applyTabs
 * reads it back to reopen that tab. While started, the fragment also takes EventBus tab-switch
 * events and selects the tab whose title matches.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequests;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.messagemgr.events.TabEvent;
import com.melnodex.child.story.ui.controller.MainHeaderController;
import com.melnodex.child.story.ui.frg.BaseSwipeTabFragment;
import com.melnodex.child.story.ui.frg.TabItem;
import com.melnodex.newstory.gson.bean.MainTabBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 首页-听分页的listen
 *
 */
public class ListenFrg extends BaseSwipeTabFragment {
    /**
     * Keys are positions in the final tab list, not in the server list, because skipped entries
     * take no position.
     */
    private SparseIntArray tabIds;

    public ListenFrg() {
        tabIds = new SparseIntArray();
    }

    /**
     * Used whenever the response is missing or yields an empty list. The first entry's name is
     * what createTabFragment compares against the recommend string.
     */
    private List<MainTabBean.TabInfo> defaultTabs() {
        List<MainTabBean.TabInfo> tabList = new ArrayList<>();
        tabList.add(new MainTabBean.TabInfo(45, 100, "推荐"));
        tabList.add(new MainTabBean.TabInfo(41, 100, "故事"));
        tabList.add(new MainTabBean.TabInfo(43, 100, "儿歌"));
        tabList.add(new MainTabBean.TabInfo(47, 100, "动画片"));
        tabList.add(new MainTabBean.TabInfo(42, 100, "国学"));
        tabList.add(new MainTabBean.TabInfo(44, 100, "英语"));
        return tabList;
    }

    private void loadTabs(final int pageType) {
        RequestParams rp = ApiUrls.getMainTabRequest(2);
        HttpRequests.getJsonObjectRequest().getUrlCache(rp, new NetworkCallbacks.Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject data) {
                applyTabs(data, pageType);
            }

            // onFinish passes null, so applyTabs builds the tabs from defaultTabs.
            @Override
            public void onFinish() {
                applyTabs((JSONObject) null, pageType);
            }
        });
    }

    @Override
    protected void onTabSelected(int position) {
        // Stores the tab's server id, not its position, so the saved choice still matches after
        // the tab order changes.
        PreferenceUtils.putInt("key_last_close_home_id",tabIds.get(position));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, because getInt is called on them directly.
        int pageType = getArguments().getInt("pagetype");
        loadTabs(pageType);
    }

    @Override
    protected boolean showShadowDown() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_To_Sub_Tab(TabEvent.TabSwitchEvent msg) {
        selectTabByTitle(msg.getTabTitle());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so tab-switch events are delivered
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    private void applyTabs(JSONObject data, int pageType) {
        List<MainTabBean.TabInfo> tabList;
        if (data != null) {
            MainTabBean tabStub = GsonHelper.getGson().fromJson(data.toString(), MainTabBean.class);
            tabList = tabStub.getList();
            // Hot-key hints from the same response are pushed into the shared header controller.
            MainHeaderController.getInstance(getActivity()).addHints(tabStub.getHotkey());
        } else {
            tabList = null;
        }
        if (tabList == null || tabList.size() == 0) {
            tabList = defaultTabs();
        }
        // Default 0 matches no default tab id, so pos stays 0 unless a saved id matches. Example:
        // saved id 43 with the default tabs gives pos 2.
        int lastCloseHomeId = PreferenceUtils.getInt2("key_last_close_home_id",0);
        int pos = 0;
        List<TabItem> tabs = new ArrayList<>();
        for (MainTabBean.TabInfo info : tabList) {
            if(info == null)
                continue;
            Fragment f = createTabFragment(info);
            // A null entry or a null fragment is skipped, and tabs.size() is used as the position,
            // so later tabs shift up without gaps.
            if (f != null) {
                if (info.getId() == lastCloseHomeId) {
                    pos = tabs.size();
                }
                tabIds.append(tabs.size(),info.getId());
                tabs.add(new TabItem(info.getName(), f));
            }
        }
        initTabs(tabs,pos);
    }

    private Fragment createTabFragment(MainTabBean.TabInfo tab) {
        if (tab == null)
            return null;
        // Only the tab whose name equals the recommend string resource gets RecommendFrg; every
        // other name gets NormalTabFrg with the same argument bundle.
        if (TextUtils.equals(getResources().getString(R.string.recommend), tab.getName())) {
            Fragment frg = new RecommendFrg();
            Bundle args = MainTabBean.TabInfo.toCommonBean(tab).toBundle();
            args.putBoolean("showstatus", false);
            frg.setArguments(args);
            return frg;
        } else{
            Fragment frg = new NormalTabFrg();
            Bundle args = MainTabBean.TabInfo.toCommonBean(tab).toBundle();
            args.putBoolean("showstatus", false);
            frg.setArguments(args);
            return frg;
        }
    }

}
