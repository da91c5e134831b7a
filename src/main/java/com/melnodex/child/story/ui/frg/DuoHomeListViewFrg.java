/*
 * Shows a paged recommendation list on top of LoadableFrg's request and state handling, with a
 * grid of category tiles as a list header. Responses reach parseResult, which turns the JSON into
 * CommonBean lists and passes them to applyListResult. On the first page that method fills the
 * adapter, on later pages it appends, and it keeps the lists in fields so loadData can show them
 * again without a request. createContentView2 builds the views, and subclasses supply the adapter
 * and item handling. During a play request a player listener marks the playing row, and a grade
 * change clears everything and reloads from the start.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ListRequests;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.parser.ArrayParser;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.media.EmptyMediaStatusListener;
import com.melnodex.child.story.media.MediaPlayerContracts;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.messagemgr.events.GradeChangedEvent;
import com.melnodex.child.story.ui.adapter.CategoryHeaderAdapter;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.util.ContinuePlayBanner;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.newstory.gson.bean.VideoCateBean;
import com.melnodex.newstory.gson.bean.type.ParameterizedTypeImpl;
import com.melnodex.newstory.gson.bean.wrap.DataBean;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.UnScrollGridView;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public abstract class DuoHomeListViewFrg extends LoadableFrg
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    protected View headerView;
    protected PullAndLoadListView listView;
    protected DuoListAdapter<CommonBean> adapter;
    protected int paddingTop;
    protected int paddingBottom;
    protected int paddingLeft;
    protected int paddingRight;
    protected boolean useItemNameAsTitle = false;
    protected boolean localDataEnabled = true;
    protected boolean showHeader = false;
    private static final String TAG = "DuoListViewFrg";

    /**
     * Registered in onCreate only for play requests. It acts only while the player's book id
     * matches this fragment's item. It then sets each non-ad row's mIsPlaying from PlayState2.mRid
     * and redraws only the rows whose flag flipped. For example, moving playback from item A to
     * item B redraws two rows: A turning off and B turning on.
     */
    private MediaPlayerContracts.MediaStatusListener playListener = new EmptyMediaStatusListener() {

        @Override
        public void onItemChanged(boolean isPlaying, CommonBean cartoon) {
            DuoListAdapter<CommonBean> adapter = DuoHomeListViewFrg.this.adapter;
            if (adapter != null && adapter.getItems() != null
                    && DuoHomeListViewFrg.this.commonBean.mRid == PlayState2.mBookId) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    CommonBean bean = adapter.getItem(i);
                    if (bean == null || bean.mIsAd)
                        continue;
                    boolean preIsPlaying = bean.mIsPlaying;
                    bean.mIsPlaying = bean.mRid == PlayState2.mRid;
                    if (preIsPlaying ^ bean.mIsPlaying) {
                        listView.refreshItem(i);
                    }
                }
            }
        }
    };

    /**
     * Created lazily by getParser.
     */
    private ListParser<CommonBean> parser;

    private boolean isPlayRequest() {
        return (commonBean != null && commonBean.mRequestType == 1);
    }

    @Override
    protected boolean hasLocalData() {
        return localDataEnabled;
    }

    /**
     * Stored by applyListResult so loadData can show them again; onMsg_GradeChanged clears them to
     * force a fresh request.
     */
    protected DuoList<CommonBean> categoryList = new DuoList<CommonBean>();
    protected DuoList<CommonBean> contentList = new DuoList<CommonBean>();
    private DuoList<CommonBean> navList = new DuoList<CommonBean>();
    private View categoryHeaderView;
    private CategoryHeaderAdapter categoryHeaderAdapter;
    protected RelativeLayout headerLayout2 = null;
    protected RelativeLayout bottomLayout = null;
    protected int maxCount = 100;
    /**
     * Sets the category grid's column count, and doubled it becomes the header adapter's second
     * argument.
     */
    protected int columnCount = 5;

    // Shows the lists already loaded instead of requesting them again.
    @Override
    protected void loadData() {
        // The adapter is emptied first so applyListResult takes its first-page branch and refills
        // it, instead of appending the stored items a second time.
        if (adapter != null) {
            adapter.clearItems();
        }
        if (contentList != null && contentList.size() > 0) {
            applyListResult(navList, categoryList, contentList);
            return;
        }
        super.loadData();
    }

    protected void attachContentView() {
        // setViewVisibleWithPadding ignores null, so this is harmless while headerView has not
        // been assigned.
        setHeaderVisible(headerView, false);
        // The category grid is added as a list header before createContentView2 calls setAdapter,
        // which older ListView versions require, and it stays hidden until applyListResult has
        // categories for it.
        categoryHeaderView = createCategoryHeaderView(null);
        listView.addHeaderView(categoryHeaderView);
        setHeaderVisible(categoryHeaderView, false);
    }

    protected CategoryHeaderAdapter getCategoryHeaderAdapter() {
        if (categoryHeaderAdapter == null) {
            // With the default 5 columns the second argument is 10.
            categoryHeaderAdapter = new CategoryHeaderAdapter(
                    getHostActivity(), columnCount * 2, commonBean);
        }
        return categoryHeaderAdapter;
    }

    @SuppressLint("InflateParams")
    protected UnScrollGridView createCategoryGridView() {
        // Inflated without a parent, which the lint suppression covers; the transparent selector
        // stops a pressed tile from drawing a highlight.
        UnScrollGridView gridView = (UnScrollGridView) getHostActivity()
                .getLayoutInflater().inflate(R.layout.cat_header_grid_view,
                        null);
        gridView.setNumColumns(columnCount);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        configureGridView(gridView);
        return gridView;
    }

    /**
     * Hook for subclasses, called after the column count and selector are set.
     */
    protected void configureGridView(UnScrollGridView gridView) {
    }

    protected ListParser<CommonBean> getParser() {
        if (parser == null) {
            parser = new ArrayParser<CommonBean>();
        }
        return parser;
    }

    @Override
    protected int parseResult(JSONObject jsonObj, boolean isCache) {
        // A missing response keeps whatever state the view is already in.
        if (jsonObj == null)
            return getViewState();

        // Gson needs the full generic type, DataBean of VideoCateBean, because a class literal
        // cannot carry the type argument.
        Type type = new ParameterizedTypeImpl(DataBean.class,
                new Class[]{VideoCateBean.class});
        DataBean data = GsonHelper.getGson().fromJson(jsonObj.toString(), type);
        DuoList<CommonBean> cateList = null;
        if (data.getNav() != null)
            cateList = data.getNav().getCommonBeanL(data.getCdnhost());

        DuoList<CommonBean> resultList = null;
        if (data.getList() != null)
            resultList = data.getList().getCommonBeanL(data.getCdnhost());
        // A page with no items returns 4, the same code applyListResult returns when it has
        // nothing to show.
        if (resultList == null || resultList.size() == 0) {
            return 4;
        }

        // A page number below loadCount, or no adapter yet, leaves the list as it is and keeps the
        // current state.
        if (resultList.getCurPage() < loadCount || adapter == null) {
            return getViewState();
        }

        // null goes in as the navigation list, so navList is stored as null after any parsed
        // response.
        return applyListResult(null, cateList, resultList);
    }

    protected abstract DuoListAdapter<CommonBean> createAdapter();

    @Override
    protected RequestParams buildRequest(boolean isCache) {
        // Cache reads always ask from position 0, while network requests pass loadCount as the
        // position argument.
        if (isCache) {
            return ListRequests.getRecommendRequest(commonBean, 0, pageSize);
        }
        return ListRequests.getRecommendRequest(commonBean, loadCount, pageSize);
    }

    protected void reloadFromStart() {
        // Called after a grade change has cleared the stored lists, so loadData goes on to a real
        // request.
        showState(1);
        loadData();
    }

    protected int getLayoutRes() {
        return R.layout.common_listview_fragment;
    }

    protected boolean hasHeaderLayout() {
        return showHeader;
    }

    protected boolean hasBottomLayout() {
        return false;
    }

    protected void setupHeader(View parentView) {
        if (!hasHeaderLayout()) {
            return;
        }
        // Looks up the same header_layout that createContentView2 already stored and lets
        // ContinuePlayBanner fill it; skipped unless hasHeaderLayout, by default showHeader, is
        // true.
        headerLayout2 = (RelativeLayout) parentView
                .findViewById(R.id.header_layout);
        ContinuePlayBanner
                .show(getHostActivity(), getInflater(), headerLayout2);
    }

    protected void setupPlayCtrl(View parentView) {
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View contentView = getInflater().inflate(getLayoutRes(), container,
                false);
        headerLayout2 = (RelativeLayout) contentView
                .findViewById(R.id.header_layout);
        bottomLayout = (RelativeLayout) contentView
                .findViewById(R.id.bottom_layout);
        listView = (PullAndLoadListView) contentView
                .findViewById(R.id.content_lv);
        // Pull-to-refresh is off; reaching the end of the list calls addShadows through the
        // load-more listener.
        listView.setRefreshable(false);
        needsReload = false;
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                addShadows();
            }
        });
        // Runs before the adapter is set so the category header is already in place.
        attachContentView();

        adapter = createAdapter();
        // If a subclass returns null from createAdapter, no adapter or click handling is installed
        // and parseResult never applies a result.
        if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 分类头也占列表位置, 子类按adapter的位置取数据
                    DuoHomeListViewFrg.this.onItemClick(parent, view, position - listView.getHeaderViewsCount(), id);
                }
            });
            // The adapter also gets this fragment as its click listener, and its selected position
            // is the item's request type.
            adapter.setOnItemClickListener(this);
            if (commonBean != null) {
                adapter.setSelectedPosition(commonBean.mRequestType);
            }
        }
        setupHeader(contentView);
        setupPlayCtrl(contentView);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only play requests listen to the player, while onDestroy removes the listener in every
        // case.
        if (isPlayRequest()) {
            MainPlayCtrl.getInstance(getHostActivity()).addListener(
                    playListener);
        }
        // Paired with unregister in onDestroy; EventBus accepts the registration because
        // onMsg_GradeChanged is a subscriber method.
        EventBus.getDefault().register(this);
        // Padding that setHeaderVisible applies when a header is shown: values 1 top, 20 bottom
        // and 7 on both sides, passed through DensityUtil.dpToPx.
        paddingTop = DensityUtil.dpToPx(getHostActivity(), 1);
        paddingBottom = DensityUtil.dpToPx(getHostActivity(), 20);
        paddingLeft = DensityUtil.dpToPx(getHostActivity(), 7);
        paddingRight = paddingLeft;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MainPlayCtrl.getInstance(getHostActivity()).removeListener(
                playListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hook that applyListResult calls with every result before any check, empty ones included.
     */
    protected void onDataLoaded(DuoList<CommonBean> navList,
                                DuoList<CommonBean> categoryList, DuoList<CommonBean> result) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_GradeChanged(GradeChangedEvent.Message event) {
        // Clearing the stored lists stops loadData from showing them again, and loadCount returns
        // to 0 so the first page is requested. Both headers stay hidden until new categories
        // arrive.
        if (contentList != null)
            contentList.clear();
        if (categoryList != null)
            categoryList.clear();
        if (adapter != null)
            adapter.clearItems();
        if (categoryHeaderAdapter != null)
            categoryHeaderAdapter.setItems(null, null);

        if (categoryHeaderView != null)
            setHeaderVisible(categoryHeaderView, false);
        if (headerView != null)
            setHeaderVisible(headerView, false);
        needsReload = false;
        loadCount = 0;
        reloadFromStart();
    }

    @Override
    protected String getTitle() {
        // The item's name is used only when the flag is set and an item exists; otherwise the
        // title is empty.
        if (useItemNameAsTitle && commonBean != null)
            return commonBean.mName;
        return "";
    }

    protected int applyListResult(DuoList<CommonBean> nav,
                                  DuoList<CommonBean> list, DuoList<CommonBean> result) {
        // Expects adapter and categoryHeaderAdapter to exist, as createContentView2 sets them up.
        // With an empty adapter the result is treated as a first page: an empty one returns 4,
        // categories fill and show the header, items fill the adapter, and the three lists are
        // stored. Otherwise the page is appended to both contentList and the adapter, and has-more
        // is read from contentList after appending. Returns 2 whenever items were shown or
        // appended.
        onDataLoaded(nav, list, result);
        if (adapter.isEmpty()) {
            if (result == null || result.isEmpty()) {
                return 4;
            }
            if (nav != null) {
                nav.isEmpty();
            }
            if (list != null && !list.isEmpty()) {
                categoryHeaderAdapter.setItems(list,
                        commonBean == null ? "" : commonBean.mName);
                setHeaderVisible(categoryHeaderView, true);
            }
            adapter.addAllItems(result);
            listView.setHasMore(result.HasMore());
            categoryList = list;
            contentList = result;
            navList = nav;

        } else {
            contentList.appendList(result);
            adapter.appendItems(result);
            listView.setHasMore(contentList.HasMore());
        }

        return 2;
    }

    protected View createCategoryHeaderView(DuoList<CommonBean> categoryList) {
        GridView gridView = createCategoryGridView();
        categoryHeaderAdapter = getCategoryHeaderAdapter();
        gridView.setAdapter(categoryHeaderAdapter);
        gridView.setOnItemClickListener(categoryHeaderAdapter);
        if (commonBean != null) {
            categoryHeaderAdapter.setItems(categoryList, commonBean.mName);
        }
        return gridView;
    }

    protected void setHeaderVisible(View layout, boolean visible) {
        // Shows a header with the fragment's padding or hides it.
        setViewVisibleWithPadding(layout, visible, paddingLeft, paddingTop,
                paddingRight, paddingBottom);
    }

    protected void setViewVisibleWithPadding(View layout, boolean visible,
                                             int left, int top, int right, int bottom) {
        // Null views are ignored; hiding also resets padding to zero.
        if (layout == null)
            return;
        if (visible) {
            layout.setVisibility(View.VISIBLE);
            layout.setPadding(left, top, right, bottom);
        } else {
            layout.setVisibility(View.GONE);
            layout.setPadding(0, 0, 0, 0);
        }
    }
}
