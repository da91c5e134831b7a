/*
 * Shared base for the search result lists: it builds the list views, pages through results from
 * the search API, and switches between list, empty and failed views. Subclasses supply the
 * adapter, parse each response in handleResponse, and call back into showResults or showEmptyPage,
 * which advance page and hasMore. The first page arrives through startSearch, and later pages are
 * fetched by loadNextPage when the list is scrolled to its end. The loading flag blocks a second
 * request until a callback for the first clears it.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequests;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.ui.adapter.BaseGridAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;

import java.util.List;

import org.json.JSONObject;

/**
 * 搜索结果页, 展示搜索结果.
 */
public abstract class SearchBaseFrg extends BaseTitleFrg implements View.OnClickListener {

    private View emptyView;
    private View failedView;
    private RecyclerView recyclerView;
    private TextView loadingView;

    private boolean hasMore;
    private boolean loading;
    private int pageSize = 30;
    /**
     * Index of the next page to request; startSearch and the retry buttons reset it to 0, and each
     * showResults adds one.
     */
    private int page = 0;

    private LinearLayoutManager layoutManager;
    protected BaseGridAdapter adapter;
    /**
     * Response held by startSearch while the adapter does not exist yet; setupList replays it once
     * and drops it.
     */
    private String pendingResult;

    protected String keyword;// 搜索词
    private int type;
    protected int requestType = 33;// 前一页面传过来的source
    protected int rootId;

    protected abstract BaseGridAdapter addShadows();

    protected abstract void handleResponse(String result);// 音频&合集列表不一样

    protected abstract void setLoadMoreEnabled(boolean hasMore);

    protected abstract void onItemClick(int position);

    /**
     * Maps the request type codes that SearchFrgN passes in (its SMT_ constants) to the path
     * stored on beans; any other code, such as the default 33, gives search.
     */
    protected String getSearchPath(int requestType) {
        switch (requestType) {
            case 32:
                return "search_input";
            case 31:
                return "search_his";
            case 29:
                return "search_hotkey";
            case 30:
                return "search_banner";
            case 34:
                return "search_recommend";
            default:
                return "search";
        }
    }

    @Override
    protected View createContentView(ViewGroup group) {
        View view = getInflater().inflate(R.layout.frg_search_coll, group, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        loadingView = (TextView) view.findViewById(R.id.tv_loading);
        setupPlayCtrl(view);
        bindFailedView(view);

        showStatusBar = false;
        // Runs after the empty, failed and loading views are bound, because a pending response
        // replayed inside setupList calls showResults or showEmpty, which touch those views.
        setupList();
        return view;
    }

    private void setupPlayCtrl(View view) {
        emptyView = view.findViewById(R.id.empty_data_layout);
        view.findViewById(R.id.btn_refresh).setOnClickListener(this);
    }

    private void bindFailedView(View view) {
        failedView = view.findViewById(R.id.load_failed_layout);
        view.findViewById(R.id.btn_reload).setOnClickListener(this);
    }

    private void setupList() {
        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = addShadows();
        recyclerView.setAdapter(adapter);
        if (pendingResult != null) {
            handleResponse(pendingResult);
            pendingResult = null;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Despite their names, lastVisibleItem holds the final adapter position and
                    // totalItemCount the last visible one. A page is fetched when the list is
                    // scrolled off its top and that final row is in view; for example, with 31
                    // rows the last visible position must reach 30.
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = layoutManager.getItemCount() - 1;
                    int totalItemCount = layoutManager.findLastVisibleItemPosition();// 取得数组的长度
                    /*
                     * 进来这个主要是翻页, 两种情况,
                     * 1) 已经有数据显示
                     * 2) 还能加载更多
                     */
                    if (firstVisibleItem > 0 && newState == RecyclerView.SCROLL_STATE_IDLE &&
                            totalItemCount >= (lastVisibleItem) && hasMore && !loading) {
                        loadNextPage();
                    }
                }
            }
        });

        View loadMore = getInflater().inflate(R.layout.list_more_data, recyclerView, false);
        // The footer row follows the results; showResults redraws the last position once paging
        // ends.
        adapter.setFooterView(loadMore);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View view) {
                SearchBaseFrg.this.onItemClick(pos);
            }
        });
    }

    public void setKeyword(String key) {
        keyword = key;
    }

    // 每次重新更新数据集的时候,需要将原数据清掉
    public void startSearch(String key, String result, int requestType) {
        keyword = key;
        this.requestType = requestType;
        // page restarts at 0, so the showResults call for this first result moves it to 1 and the
        // next scroll fetch asks for page 1.
        page = 0;
        // A result that comes before this page's list exists is kept until setupList builds it.
        if (adapter == null) {
            pendingResult = result;
            return;
        }
        adapter.clear();
        // Re-enables the load-more state that the previous search's last page may have switched
        // off.
        setLoadMoreEnabled(true);
        handleResponse(result);
    }

    public void resetSearch() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    public static SearchBaseFrg newInstance(String keyword, int type, int requestType, int rootId) {
        SearchBaseFrg frg;
        // type 1 gives the album list and any other value the audio list; type is also sent with
        // every page request.
        if (type == 1) {
            frg = new SearchCollFrg();
        } else {
            frg = new SearchAudioFrg();
        }
        frg.type = type;
        frg.keyword = keyword;
        frg.requestType = requestType;
        frg.rootId = rootId;
        return frg;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_refresh:
            case R.id.btn_reload:
                // Reached only from the empty or failed view, both of which are shown after the
                // rows are cleared, so restarting at page 0 does not duplicate rows.
                page = 0;
                loadNextPage();
                break;
            default:
                break;
        }
    }

    protected void showResults(List list, boolean hasMore) {
        failedView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        adapter.addItems(list);
        // On the last page, position itemCount-1 is redrawn and load-more is turned off; the page
        // counter still advances.
        if (!hasMore && adapter.getItemCount() > 0) { // 最后无数据了
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            setLoadMoreEnabled(false);
        }
        page++;
        // hasMore from the server gates the scroll listener's next fetch.
        this.hasMore = hasMore;

    }

    /**
     * A page with no rows: after earlier pages it ends paging and keeps their rows, and as the
     * first page it shows the empty view.
     */
    protected void showEmptyPage() {
        if (adapter.getItems().size() > 0) {
            setLoadMoreEnabled(false);
            hasMore = false;
        } else {
            showEmpty();
        }
    }

    public void showEmpty() {
        // Clears rows from every earlier page as well, so a missing section on page 3 empties the
        // whole list.
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    public void showLoadFailed() {
        // Can run before the views exist, so the adapter and views are checked before they are
        // touched.
        if (adapter != null) {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }
        if (emptyView == null || emptyView == null || recyclerView == null) {
            return;
        }
        failedView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    private void loadNextPage() {
        // Set before the request and cleared in both callbacks, so the scroll listener sends no
        // second request for the same page meanwhile.
        loading = true;
        RequestParams params = ApiUrls.getSearchResultRequest(keyword, type, page, pageSize);
        sendRequest(params);
    }

    private void sendRequest(RequestParams params) {
        HttpRequests.getJsonObjectRequest().asyncGet(params, new NetworkCallbacks.NoOpListener<JSONObject>() {
            @Override
            public void onResult(JSONObject d) {
                loading = false;
                // A null body only shows a toast: rows, page and hasMore stay as they were, so a
                // later scroll can ask for the same page again.
                if (d == null) {
                    ToastUtils.showShort("加载失败，请稍后重试");
                } else {
                    String result = d.toString();
                    handleResponse(result);
                }
            }
        }, new NetworkCallbacks.ResponseHandler() {
            @Override
            public void onResponse(HttpResult result) {
                loading = false;
                ToastUtils.showShort("加载失败，请稍后重试");
                // A failed request clears every listed row and shows the failed view, whose reload
                // button starts again from page 0.
                showLoadFailed();
            }
        });
    }
}
