/*
 * Builds the swipeable tabs of the video section from a cached main-tab request, and each tab
 * hosts a VideoTabFrg built from that tab's info. A missing or empty tab list is replaced by five
 * built-in tabs. The id of the selected tab is saved in preferences and picks the starting tab on
 * the next build, with tabIdMap linking each page position back to its id. Tab switch events
 * arrive through a sticky EventBus subscription held between onStart and onStop.
 */
package com.melnodex.newstory.ui.frg.video;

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

public class VideoFrg extends BaseSwipeTabFragment {

    // Tab position -> tab id
    private SparseIntArray tabIdMap = new SparseIntArray();

    private List<MainTabBean.TabInfo> defaultTabs(){
        List<MainTabBean.TabInfo> list = new ArrayList<>();
        // Built-in tabs; when the response gives no tabs, the saved key_last_close_video_id is
        // matched against these ids.
        list.add(new MainTabBean.TabInfo(26, 100,"动画片"));
        list.add(new MainTabBean.TabInfo(27, 100,"故事"));
        list.add(new MainTabBean.TabInfo(29, 100,"儿歌"));
        list.add(new MainTabBean.TabInfo(39, 100,"国学才艺"));
        list.add(new MainTabBean.TabInfo(38, 100,"英语"));
        return list;
    }

    private void loadTabs(int pageType){
        RequestParams params = ApiUrls.getMainTabRequest(3);
        // Both callbacks lead to showTabs: onResult with the response and onFinish with null.
        HttpRequests.getJsonObjectRequest().getUrlCache(params, new NetworkCallbacks.Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject object) {
                showTabs(object, pageType);
            }
            @Override
            public void onFinish() {
                showTabs((JSONObject)null, pageType);
            }
        });
    }

    @Override
    protected boolean showShadowDown() {
        return false;
    }

    @Override
    protected void onTabSelected(int position) {
        // Stores the id for this position so the next showTabs starts on that tab; a position
        // missing from tabIdMap stores 0.
        PreferenceUtils.putInt("key_last_close_video_id", tabIdMap.get(position));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's arguments have to be set, since pagetype is read from them without a
        // check.
        loadTabs(getArguments().getInt("pagetype"));
    }
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMsg_To_Sub_Tab(TabEvent.TabSwitchEvent event) {
        onTabSwitch(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // Falls back to the built-in tabs when the response is missing or empty
    private void showTabs(JSONObject object, int pageType){
        List<MainTabBean.TabInfo> dataTabs = null;
        if (object != null) {
            MainTabBean mainTabBean = GsonHelper.getGson().fromJson(object.toString(), MainTabBean.class);
            dataTabs = mainTabBean.getList();
        }
        if (dataTabs == null || dataTabs.size() == 0) {
            dataTabs = defaultTabs();
        }
        int initPosition = 0;
        // With no saved id the default 0 is used, so the first page is selected unless some tab
        // has id 0.
        int lastCloseId = PreferenceUtils.getInt("key_last_close_video_id", 0);
        List<TabItem> pages = new ArrayList<>();
        for (MainTabBean.TabInfo info : dataTabs) {
            if (info == null) {
                continue;
            }
            Fragment fragment = createTabFragment(info);
            if (fragment != null) {
                if (info.getId() == lastCloseId) {
                    // Positions come from pages.size(), not the loop index, so skipped null
                    // entries do not shift them and the keys given to append keep increasing: for
                    // entries null, 27, 29 with saved id 29, that tab gets position 1.
                    initPosition = pages.size();
                }
                tabIdMap.append(pages.size(), info.getId());
                pages.add(new TabItem(info.getName(), fragment));
            }
        }
        initTabs(pages, initPosition);
    }

    private Fragment createTabFragment(MainTabBean.TabInfo info){
        if (info == null) {
            return null;
        }
        Fragment fragment = new VideoTabFrg();
        Bundle bundle = MainTabBean.TabInfo.toCommonBean(info).toBundle();
        bundle.putBoolean("showstatus", false);
        fragment.setArguments(bundle);
        return fragment;
    }

}
