/*
 * Shows one cartoon album as a two-column RecyclerView: an optional album header bean, then its
 * episodes, then a footer view for more data. parseResult reads the album's own data only from the
 * first response and copies its banlist to commonBean, then hands the episode page to appendItems,
 * which adds the header and episodes and records whether more pages exist. A scroll listener uses
 * that hasMore flag to ask for further pages, while item clicks download, share, resume the last
 * played item or play the tapped one. The last-play title comes from saved history when the view
 * is created and from StartPlayEvent messages afterwards, both passing through showPlaylist.
 */
package com.melnodex.newstory.ui.frg.video;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.base.network.ListRequests;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.DataListParser;
import com.melnodex.child.story.util2.AppUtil;
import com.melnodex.child.story.util2.BitUtils;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.playback.PlayerProvider;
import com.melnodex.child.story.messagemgr.events.PlayEvents;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.controller.DownloadStateListener;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.umeng.analytics.MobclickAgent;

import frame.base.core.callback.Callback;
import core.android.common.utils.JsonUtils;
import framework.core.common.utils.StringUtils;
import app.cartoon.adapter.AlbumListAdapter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CartoonlistFrgN extends LoadableFrg {
    private GridLayoutManager layoutManager;
    public static final String TAG = "CartoonlistFrgN";
    protected String title = "";
    protected DuoRecycleView recyclerView;
    protected AlbumListAdapter adapter;
    /**
     * Set by showPlaylist and read by attachContentView, so it has to be set before the last-play
     * panel is clicked.
     */
    public CurPlaylist playlist;
    /**
     * Passes download state changes on to the adapter: items are looked up and redrawn by adapter
     * position, and the non-null payload lets the row rebind partially instead of fully.
     */
    private DownloadStateListener actionHelper = new DownloadStateListener(new DownloadStateListener.ItemAdapter() {
        @Override
        public void notifyItemChanged(int pos) {
            adapter.notifyItemChanged(pos, 1);
        }

        @Override
        public CommonBean getItem(int pos) {
            return adapter.getItem(pos);
        }
    });

    // Restores the last played position of this album
    private void attachEmptyView() {
        if (commonBean != null) {
            showPlaylist(HistoryDataMgr.Ins.load(commonBean.mRid));
        }
    }

    private void attachFailedView() {
        // Picks the checked or normal favorite icon from FavDataMgr's current state, so it has to
        // run after every favorite change.
        rightButton.setImageResource((FavDataMgr.getInstance().isFavorite(commonBean)) ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
    }

    @Override
    protected void onRightButtonInit() {
        if (commonBean == null) {
            return;
        }
        rightButton.setVisibility(View.VISIBLE);
        attachFailedView();
    }

    @Override
    protected void onRightButtonClick() {
        if (commonBean != null) {
            // The state is read before the toggle, so !isFav is the new state that gets logged and
            // also decides which toast string is shown.
            boolean isFav = FavDataMgr.getInstance().isFavorite(commonBean);
            int resId;
            if (isFav) {
                FavDataMgr.getInstance().removeFavorite(commonBean);
                resId = R.string.toast_downlaod_delete;
            } else {
                FavDataMgr.getInstance().addFavorite(getHostActivity(), commonBean);
                resId = R.string.toast_begin_download;
            }
            UserActionTracker.sendFavLog(commonBean.mRid, commonBean.mRid, !isFav,
                    commonBean.mFrPath, commonBean.mRootId, 15,
                    commonBean.mResType);
            ToastUtils.showShort(AppEnvironment.getResString(resId) + commonBean.mName);
            // The bean's own flag is flipped to match FavDataMgr, then the icon is redrawn from
            // FavDataMgr.
            commonBean.mIsFavorite = !commonBean.mIsFavorite;
            attachFailedView();
        }
    }


    public void attachContentView() {
        // Before playback, the parent book's source path gets a last_play suffix exactly once:
        // "nav" becomes "nav_last_play", a path already ending in last_play is kept, and a missing
        // or blank path becomes "last_play"; its root id is set to 26.
        if (playlist.mParentBook != null) {
            if (commonBean != null && !StringUtils.isBlank(commonBean.mFrPath)) {
                if (commonBean.mFrPath.endsWith("last_play")) {
                    playlist.mParentBook.mFrPath = commonBean.mFrPath;
                } else {
                    playlist.mParentBook.mFrPath = commonBean.mFrPath + "_last_play";
                }
            } else {
                playlist.mParentBook.mFrPath = "last_play";
            }
            playlist.mParentBook.mRootId = 26;
        }
        PlayerProvider.getPlayer().playPlaylist(getHostActivity(), playlist);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so StartPlayEvent updates reach the list
        // for the whole fragment lifetime, including while it is not visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        FavDataMgr.getInstance().release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(PlayEvents.StartPlayEvent event) {
        showPlaylist(event.getPlaylist());
    }

    @Override
    protected String getTitle() {
        return commonBean == null ? "未知分类" : commonBean.mName;
    }

    private void showPlaylist(CurPlaylist list) {
        if (list != null) {
            playlist = list;
            CommonBean bean = list.getCurBean();
            if (bean != null) {
                // The shown number is the zero-based current index plus one, so index 0 is shown
                // as 1; position 0 is then redrawn with the new title.
                adapter.setLastPlayTitle(String.format(Locale.getDefault(), "第%d集 %s", list.getCurIndex() + 1, bean.mName));
                adapter.notifyItemChanged(0);
            }
        }
    }

    @Override
    protected RequestParams buildRequest(boolean isRefresh) {
        if (isRefresh) {
            // A refresh always asks for page 0, later loads ask for page loadCount; commonBean has
            // to be set, since its rid is read without a check.
            return ListRequests.getListRequest(commonBean.mRid, 0, pageSize);
        } else {
            return ListRequests.getListRequest(commonBean.mRid, loadCount, pageSize);
        }
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View root = getInflater().inflate(R.layout.frg_cartoon_listn, container, false);
        recyclerView = (DuoRecycleView) findView(root, R.id.recycler);
        // Two columns per row.
        layoutManager = new GridLayoutManager(getHostActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumListAdapter(getHostActivity(), actionHelper);
        recyclerView.setAdapter(adapter);
        // Loads the next page once scrolling stops at the end of the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int visibleItemCount = layoutManager.getItemCount();
                    // Loading starts only when the list has scrolled past its first item, the last
                    // visible position reaches the final adapter position, and the last page
                    // reported more; e.g. with 21 items, a last visible position of 20 qualifies.
                    if (firstVisibleItem > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                            && layoutManager.findLastVisibleItemPosition() >= visibleItemCount - 1 && hasMore) {
                        addShadows();
                    }
                }
            }
        });
        // The footer is attached once here; appendItems later tells the adapter when no more pages
        // exist.
        View moreView = getInflater().inflate(R.layout.list_more_data, recyclerView, false);
        adapter.setFooterView(moreView);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View v) {
                CommonBean bean = adapter.getItems().get(pos);
                switch (v.getId()) {
                    case R.id.iv_download:
                        // An odd banlist value blocks the download with a toast; an even value, or
                        // no parent bean, lets it go ahead.
                        if (commonBean != null && !BitUtils.isEven(commonBean.banlist)) {
                            ToastUtils.showShort(getHostActivity().getResources().getString(R.string.ban_down));
                            break;
                        }
                        ContentActionHelper.downloadSong(bean, commonBean, getHostActivity(), actionHelper);
                        break;
                    case R.id.last_play_panel:
                        attachContentView();
                        break;
                    case R.id.iv_share:
                        String fromId = commonBean == null ? "unknown" : commonBean.mFrPath;
                        UmengHelper.share(getHostActivity(), bean, commonBean, fromId, 2);
                        break;
                    case R.id.v_buy_container:
                        break;
                    default:
                        if (!AppUtil.checkVipAccess(bean, getHostActivity(), "cartoon_click")) {
                            break;
                        }
                        // The first item is the header, so it is left out of the playlist
                        DuoList<CommonBean> items = new DuoList<>();
                        CommonBean tmpBean;
                        for (int i = 1; i < adapter.getItems().size(); i++) {
                            tmpBean = adapter.getItems().get(i);
                            items.add(tmpBean);
                        }
                        // pos - 1 turns the adapter position into an index in items, which starts
                        // at adapter position 1: tapping position 3 plays items index 2.
                        PlayerProvider.getPlayer().play(getHostActivity(), commonBean, items, pos - 1);
                        break;
                }
            }
        });
        attachEmptyView();
        return root;
    }


    @Override
    protected int parseResult(JSONObject json, boolean isRefresh) {
        if (json == null) {
            return getViewState();
        }

        // The cdn host is read once and used as the base URL for both the album bean and every
        // episode; a missing key gives an empty base.
        final String baseUrl = JsonUtils.getString(json, "cdnhost", "");
        CommonBean pushbean = null;
        // configLoaded limits album parsing to the first response in the fragment's lifetime, so
        // pushbean stays null for later pages and the header is added at most once.
        if (!configLoaded) {
            configLoaded = true;
            try {
                CommonBeanParser parser = CommonBeanParser.withBaseUrl(baseUrl);
                pushbean = parser.parse(json);
                if (pushbean != null) {
                    FavDataMgr.getInstance().isFavorite(pushbean);
                    FavDataMgr.getInstance().checkDownload(pushbean);
                    // The download check in the click listener reads this copied banlist.
                    commonBean.banlist = pushbean.banlist;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A response without a list key returns state 4 before any episode is parsed.
        if (!json.has("list")) {
            return 4;
        }
        DuoList<CommonBean> beans = new DataListParser<CommonBean>().parse(json, "list",
                CommonBeanParser.withBaseUrl(baseUrl), null,
                new Callback<CommonBean>() {
                    @Override
                    public CommonBean onItemParsed(CommonBean bean, Object extra) {
                        FavDataMgr.getInstance().isFavorite(bean);
                        FavDataMgr.getInstance().checkDownload(bean);
                        // Every parsed episode is marked with mIsMusic 4 and gets its favorite and
                        // download state from FavDataMgr before it reaches the adapter.
                        bean.mIsMusic = 4;
                        if (FavDataMgr.getInstance().getByRid(bean.mRid) != null && bean.mDownload == 0) {
                            bean.mDlProgress = 1; // 作为标记，说明已下载
                        }
                        return bean;
                    }
                });

        // A null parse result gives state 3; a page older than loadCount, or no adapter yet,
        // leaves the view state unchanged.
        if (beans == null) {
            return 3;
        } else if (beans.getCurPage() >= loadCount && adapter != null) {
            return appendItems(pushbean, beans);
        } else {
            return getViewState();
        }
    }

    private boolean configLoaded = false;
    /**
     * Mirrors HasMore of the last appended page and gates the scroll listener's loading.
     */
    public boolean hasMore = true;

    private int appendItems(CommonBean bean, DuoList<CommonBean> list) {
        // An empty page returns 4 without adding the header bean, even on the first response.
        if (list == null || list.isEmpty()) {
            return 4;
        }
        if (bean != null) {
            adapter.getItems().add(bean);
            // The ad-show event is sent only when the header bean has both an ad URL and an ad
            // title.
            if (!TextUtils.isEmpty(bean.mAdurl) && !TextUtils.isEmpty(bean.mAdtitle)) {
                Map<String, String> map = new HashMap<>();
                map.put("cartoon_id", bean.mRid + "");
                map.put("cartoon_name", bean.mName);
                MobclickAgent.onEvent(getHostActivity(), "cartoon_ad_show", map);
            }
        }
        adapter.addItems(list);
        // On the last page the final adapter position is redrawn and the adapter is told that no
        // more pages exist.
        if (!list.HasMore() && adapter.getItemCount() > 0) {
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            adapter.setHasMore(false);
        }
        hasMore = list.HasMore();
        // State 2 is returned for every non-empty page.
        return 2;
    }

    @Override
    protected boolean hasLocalData() {
        return false;
    }

    @Override
    protected boolean hasBottomShadow() {
        return true;
    }
}
