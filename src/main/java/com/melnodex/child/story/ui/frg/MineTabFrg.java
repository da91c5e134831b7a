/*
 * Tab page with a list headed by a user panel. It extends LoadableFrg but overrides loadData so
 * that no request is sent: each load clears the favorites list, builds a new adapter on it and
 * shows content. Event bus subscriptions, registered for the fragment's whole life, refresh the
 * adapter on download deletions and favorite additions, drop the matching item on favorite
 * removal, and reload when the tab is shown. Item clicks open AudioHomeFrg with the bean's
 * arguments, or CollActivity for request type 20.
 */
package com.melnodex.child.story.ui.frg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.messagemgr.events.FavoriteEvents;
import com.melnodex.child.story.messagemgr.events.TabEvent;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.activity.CollActivity;
import com.melnodex.child.story.ui.adapter.MineListAdapter;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.util.ClickThrottle;
import com.melnodex.child.story.ui.view.UserPanelView;
import com.umeng.analytics.MobclickAgent;
import frame.base.core.callback.Filter;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineTabFrg extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView = null;
    private MineListAdapter adapter;
    /**
     * The same instance is cleared and handed to every new adapter; onItemClick replaces it with
     * the adapter's current items.
     */
    private DuoList<CommonBean> favorites = new DuoList<>();
    private ProgressDialog progressDialog;
    private View userPanel;

    @Override
    protected boolean hasLocalData() {
        // False means loadIfReady does not wait for visibility, so loadData runs as soon as the
        // view is created.
        return false;
    }

    /**
     * Tags the bean itself with root id 8 and path "fav" before packing it into the bundle, and
     * logs an analytics event keyed by its request type.
     */
    private Fragment createFragment(CommonBean bean) {
        if (bean == null) {
            return null;
        }

        Fragment fragment = null;
        bean.mRootId = 8;
        bean.mFrPath = "fav";
        Bundle bd = bean.toBundle();

        Map<String, String> umengMap = new HashMap<>();
        umengMap.put("requestType", "" + bean.mRequestType);
        umengMap.put("version", "1.2.7.0");
        umengMap.put("requestType_v", bean.mRequestType + "_" + "1.2.7.0");
        MobclickAgent.onEvent(getHostActivity(), "my_fav_old", umengMap);

        int requestType = bean.mRequestType;
        fragment = Fragment.instantiate(getHostActivity(), AudioHomeFrg.class.getName(), bd);
        return fragment;
    }

    /**
     * The header is added during view creation, before loadData attaches an adapter, which older
     * ListView versions require.
     */
    private void addUserPanel(View view) {

        userPanel = new UserPanelView(getHostActivity());
        listView.addHeaderView(userPanel);
    }

    private void refreshLoginLayout() {
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View view = getInflater().inflate(R.layout.fragment_mine_tab, container, false);
        listView = (ListView) view.findViewById(R.id.chapter_lv);
        listView.setOnItemClickListener(this);

        addUserPanel(view);
        // viewState is recorded here and applied when LoadableFrg attaches this view, so the list
        // shows at once instead of the loading view.
        updateState(STATE_CONTENT);
        refreshLoginLayout();
        return view;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events can arrive before the view or adapter
        // exists; handlers that use the adapter null-check it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownDeleteEvent event) {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the user panel when the page is shown again; userPanel exists only after
        // createContentView2 has run.
        if (!hidden) {
            ((UserPanelView) userPanel).refreshIfDirty();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        favorites = adapter.getItems();
        // Rejects positions outside the adapter's current items; ClickThrottle allows one open per
        // 500 ms under this key.
        if (favorites != null && favorites.size() > position && position >= 0) {
            if (ClickThrottle.isAllowed("MineTag_onItemClick", 500L)) {
                CommonBean bean = favorites.get(position);
                // Built before the type check, so the bean is tagged and the analytics event is
                // sent even when type 20 opens CollActivity instead.
                Fragment fragment = createFragment(bean);
                if (bean.mRequestType == 20) {// 进入CollActivity
                    CollActivity.startCollPage(getHostActivity());
                    return;
                }
                NavigationUtils.replaceMainFragment(R.id.app_child_layout, fragment);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Add_Fav(FavoriteEvents.AddEvent event) {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Del_Fav(final FavoriteEvents.DelEvent event) {
        final CommonBean removed = event.getBean();
        // Removes items whose mRid equals the removed bean's, and refreshes only when something
        // was actually removed.
        if (null != adapter && adapter.removeItems(new Filter<CommonBean>() {
            @Override
            public boolean accept(CommonBean item) {
                return item.mRid == removed.mRid;
            }
        })) {
            adapter.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_InfoChanged(UserEvents.InfoChangedEvent event) {
        refreshLoginLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Loginout(UserEvents.LoginoutEvent event) {
        refreshLoginLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Offline(UserEvents.OfflineEvent event) {
        refreshLoginLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Online(UserEvents.OnlineEvent event) {
        refreshLoginLayout();
    }

    // 切换到本页面时加载数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Show_Frg(TabEvent.ShowFrgEvent event) {
        // Only a show event aimed at this class reloads the page.
        if (event.getTarget().equals(MineTabFrg.class)) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((UserPanelView) userPanel).refreshIfDirty();
    }

    @Override
    public void loadData() {
        // Every call starts over with an empty list and a new adapter; the adapter is attached
        // only if the list view already exists.
        favorites.clear();
        adapter = new MineListAdapter(getHostActivity());
        adapter.setItems(favorites);
        if (null != listView) {
            listView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
        }
        updateState(STATE_CONTENT);
    }

    @Override
    protected void onLeftButtonInit() {
        // Hides the left title button; the button keeps its space because the visibility is
        // INVISIBLE.
        leftButton.setVisibility(View.INVISIBLE);
        super.onLeftButtonInit();
    }
}
