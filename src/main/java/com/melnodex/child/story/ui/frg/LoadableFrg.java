/*
 * Base fragment that places a subclass's content view in one layout with loading, failed and empty
 * views, and shows at most one of them according to viewState. Loading starts in loadIfReady once
 * the view exists, and also waits for visibility when hasLocalData is true. requestData or retry
 * then sends the RequestParams from buildRequest. Each result passes through handleResponse, which
 * hands the JSON to the subclass's parseResult and shows the state it returns. The requesting flag
 * allows one request at a time, and contentLoaded keeps the screen on content after the first
 * successful parse.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.HttpRequests;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.storage.cache.CacheManager;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.ui.utils.ViewUtils;
import framework.core.common.utils.StringUtils;

import org.json.JSONObject;

public abstract class LoadableFrg extends BaseTitleFrg {
    protected static final int STATE_NONE = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_CONTENT = 2;
    protected static final int STATE_FAILED = 3;
    protected static final int STATE_EMPTY = 4;
    protected static final String CONTENT_VIEW_ID_KEY = "content_view_id";
    protected boolean needsReload = false;
    protected boolean requesting = false;
    /**
     * Starts at loading, so the attach steps show the loading view first unless a subclass calls
     * updateState while its content view is being built.
     */
    protected int viewState = STATE_LOADING;
    /**
     * Counts results that parsed to content; incremented in handleResponse.
     */
    protected int loadCount = 0;
    protected int pageSize = 30;
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            retry();
        }
    };
    /**
     * Body of the latest request; handleResponse drops any result whose key differs from it, so a
     * late answer to an older request cannot overwrite a newer one.
     */
    private String requestKey = null;
    /**
     * Set only by retry; names the HTTP_CACHE entry that handleResponse deletes when a result does
     * not parse to content.
     */
    private String cacheKey = null;
    private RelativeLayout mainLayout = null;
    private View contentView = null;
    private View failedView = null;
    private View loadingView = null;
    private View emptyView = null;
    /**
     * Once true, updateState ignores every state except content.
     */
    private boolean contentLoaded = false;
    private boolean viewCreated = false;
    /**
     * Only ever set to true, in setUserVisibleHint.
     */
    private boolean userVisible = false;

    /**
     * 设置可见状态，可见时尝试加载数据
     *
     * @param isUserVisible 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        // Only a visible hint with visible loading enabled records visibility and tries to load; a
        // hidden hint changes nothing here.
        boolean needLoad = (isUserVisible && isVisibleLoadEnabled());
        if (needLoad) {
            userVisible = true;
            loadIfReady();
        }
        super.setUserVisibleHint(isUserVisible);
    }

    /**
     * 初始化各种View
     *
     * @param container 父容器
     * @return 根View
     */
    @Override
    public final View createContentView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.loadable_fragment, container, false);

        failedView = view.findViewById(R.id.load_failed_layout);

        loadingView = view.findViewById(R.id.loading_layout);

        emptyView = view.findViewById(R.id.empty_data_layout);

        mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);

        // Both the failed view's reload button and the refresh button go through retry, not
        // loadData.
        ViewUtils.findButton(view, R.id.btn_reload, retryClickListener);
        ViewUtils.findButton(view, R.id.btn_refresh, retryClickListener);
        ViewUtils.findTextView(view, R.id.empty_tv, getEmptyText());

        // mainLayout must already be found here, and each attach step reads viewState to set its
        // view's first visibility.
        attachContentView();
        attachFailedView();
        attachLoadingView();
        attachEmptyView();

        // Set before loadIfReady, so a visibility hint that arrived before the view existed is
        // acted on now.
        viewCreated = true;
        loadIfReady();

        return view;
    }


    /**
     * 在View已创建后才加载数据
     */
    private void loadIfReady() {
        // With the defaults (visible loading on, no local data) firstLoad is false and data loads
        // as soon as the view exists; with hasLocalData true, loading waits until userVisible.
        boolean firstLoad = (isVisibleLoadEnabled() && hasLocalData());
        if (viewCreated && (!firstLoad || userVisible)) {
            loadData();
        }
    }

    private void resetLoadState() {
        loadCount = 0;
        contentLoaded = false;
        onLoadReset();
    }

    /**
     * 请求数据，不显示加载状态
     */
    protected void addShadows() {
        // Same request as loadData but with showLoading false, so onFinish never switches to the
        // loading view.
        RequestParams params = buildRequest(false);
        requestData(params, false);
    }

    protected int getViewState() {
        return this.viewState;
    }

    protected void loadData() {
        final RequestParams params = buildRequest(false);
        requestData(params, true);
    }

    private void attachContentView() {
        contentView = createContentView2(mainLayout);
        mainLayout.addView(contentView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Uses the stored viewState, so a subclass that called updateState(STATE_CONTENT) inside
        // createContentView2, before contentView was assigned, still has its content shown.
        contentView.setVisibility(viewState == STATE_CONTENT ? View.VISIBLE : View.GONE);
    }

    private void attachFailedView() {
        // A non-null view from the subclass replaces the layout's default failed view; null keeps
        // the default.
        View v = createFailedView(mainLayout);
        if (v != null) {
            mainLayout.removeView(failedView);
            mainLayout.addView(v, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            failedView = v;
        }
        failedView.setVisibility(viewState == STATE_FAILED ? View.VISIBLE : View.GONE);
    }

    private void attachLoadingView() {
        View v = createLoadingView(mainLayout);
        if (v != null) {
            mainLayout.removeView(loadingView);
            mainLayout.addView(v, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loadingView = v;
        }
        loadingView.setVisibility(viewState == STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    private void attachEmptyView() {
        View v = createEmptyView(mainLayout);
        if (v != null) {
            mainLayout.removeView(emptyView);
            mainLayout.addView(v, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            emptyView = v;
        }
        emptyView.setVisibility(viewState == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }

    /**
     * 当请求失败时响应
     *
     * @param httpResult 请求错误信息
     * @param shouldShow 是否应该向用户反馈信息
     */
    protected void onLoadError(HttpResult httpResult, boolean shouldShow) {
    }

    /**
     * 当请求结果准备好时触发此回调，在此完成请求结果的解析及界面的填充
     *
     * @param jsonObj   网络请求返回的json
     * @param fromCache 是否来自缓存数据
     * @return 请求解析结果状态, 例如：成功，错误，无数据...
     */
    protected int parseResult(JSONObject jsonObj, boolean fromCache) {
        // The default returns loading, so a subclass that does not override it keeps the loading
        // view and has its cache entry removed on each result.
        return STATE_LOADING;
    }

    protected void retry() {
        // Built with forRetry true; a null request or one already in flight makes the click do
        // nothing.
        final RequestParams params = buildRequest(true);
        if (requesting || params == null) {
            return;
        }

        requesting = true;
        requestKey = params.getBody();
        cacheKey = params.getName();

        final RequestParams defaultParams = params;
        // No cache callback is given and onFinish does nothing, so a retry never shows the loading
        // view; the result is parsed with fromCache true, and errors reach onLoadError with
        // shouldShow true.
        HttpRequests.getJsonObjectRequest().asyncGet(params, null, false, new NetworkCallbacks.Listener<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                requesting = false;
                handleResponse(defaultParams.getBody(), result, true);
            }

            @Override
            public void onFinish() {
            }
        }, new NetworkCallbacks.ResponseHandler() {
            @Override
            public void onResponse(HttpResult httpResult) {
                requesting = false;
                onLoadError(httpResult, true);
            }
        });
    }

    /**
     * 清除数据，重新加载
     */
    protected void reload() {
        // Only the subclass hook is reset; contentLoaded stays set, so after content has been
        // shown a failed reload leaves the content visible.
        onLoadReset();
        loadData();
    }

    protected void showState(int state) {
        // viewState is stored even before the views exist, and the attach steps apply it later;
        // STATE_NONE matches no view and hides them all.
        viewState = state;
        if (loadingView != null) {
            loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 根据状态显示对应的view，请在主线程中使用。
     *
     * @param state 当前状态
     */
    protected void updateState(int state) {
        // Example: cached content parses to content, then a server reply parses to empty;
        // updateState(STATE_EMPTY) returns here and the content stays.
        if (contentLoaded && state != STATE_CONTENT) {// 内容填充之后就不再显示其他状态
            return;
        }
        showState(state);
    }

    /**
     * 填充列表
     *
     * @param adapter adapter
     * @param data    data
     */
    protected final <T> int fillAdapter(DuoListAdapter<T> adapter, DuoList<T> data) {
        // Meant as the return value of parseResult: null gives failed, an empty list gives empty,
        // and only a non-empty list is set on the adapter.
        if (data == null) {
            return STATE_FAILED;
        } else if (data.size() == 0) {
            return STATE_EMPTY;
        }
        adapter.setItems(data);
        return STATE_CONTENT;
    }

    /**
     * 是否在可见时才加载数据
     */
    protected boolean isVisibleLoadEnabled() {
        return true;
    }

    /**
     * 重新加载前的重置回调
     */
    protected void onLoadReset() {
    }

    /**
     * 构建网络请求
     *
     * @param forRetry 是否为了重试(retry)调用 {@link #retry()}
     */
    protected RequestParams buildRequest(boolean forRetry) {
        // The default null makes loadData, addShadows and retry return without requesting.
        return null;
    }

    protected void requestData(final RequestParams params, final boolean showLoading) {
        if (requesting || params == null) {
            return;
        }

        requesting = true;
        // Only requestKey is updated; cacheKey keeps whatever the last retry set.
        requestKey = params.getBody();
        // Both result callbacks clear requesting and pass the same body as key, so handleResponse
        // treats them alike, with fromCache false.
        HttpRequests.getJsonObjectRequest().asyncGet(params, new NetworkCallbacks.NoOpCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                requesting = false;
                handleResponse(params.getBody(), result, false);
            }
        }, true, new NetworkCallbacks.Listener<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                requesting = false;
                handleResponse(params.getBody(), result, false);
            }

            @Override
            public void onFinish() {
                // Shows loading only when the caller asked for it and no content has been shown
                // yet.
                if (showLoading && !contentLoaded) {
                    updateState(STATE_LOADING);
                }
            }
        }, new NetworkCallbacks.ResponseHandler() {
            @Override
            public void onResponse(HttpResult httpResult) {
                requesting = false;
                // A failure replaces the screen only before any content is loaded; the subclass
                // hook runs either way, with shouldShow false.
                if (!contentLoaded) {
                    updateState(LoadableFrg.this.STATE_FAILED);
                }
                onLoadError(httpResult, false);
            }
        });
    }

    private void handleResponse(String key, JSONObject jsonObj, boolean fromCache) {
        // Results that arrive after the fragment has left its activity are dropped before any view
        // is touched.
        if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (!StringUtils.isEmpty(requestKey) && !requestKey.equals(key)) {
            // this isn't the key we want.
            return;
        }

        // A null body is ignored without changing the state.
        if (jsonObj == null) {
            return;
        }

        // we just change the state when cache or server data is coming.
        int state = STATE_NONE;

        // A parse exception leaves state at STATE_NONE, which counts as no content: the cache
        // entry is removed and, if nothing was loaded yet, every state view is hidden.
        try {
            state = parseResult(jsonObj, fromCache);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (state == STATE_CONTENT) {
            contentLoaded = true;
            ++loadCount;
        } else {// 未解析出内容则删除对应的缓存
            // Deletion failures are swallowed so the state update below still runs.
            try {
                if (!StringUtils.isEmpty(cacheKey)) {
                    CacheManager.getInstance().remove("HTTP_CACHE", cacheKey);
                }
            } catch (Exception e1) {
            }
        }

        updateState(state);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected int addContentView() {
        return 0;
    }

    /**
     * Supplies the real page; called once from createContentView with mainLayout as parent and
     * added at full size.
     */
    protected abstract View createContentView2(ViewGroup parent);

    protected String getEmptyText() {
        return "暂无相关数据";
    }

    /**
     * Returning a view from this hook, or from the loading or empty one, replaces the layout's
     * default view for that state.
     */
    protected View createFailedView(ViewGroup parent) {
        return null;
    }

    protected View createLoadingView(ViewGroup parent) {
        return null;
    }

    protected View createEmptyView(ViewGroup parent) {
        return null;
    }

    /**
     * 是否开启本地缓存，由子类实现
     */
    protected boolean hasLocalData() {
        // The default false lets loadIfReady load as soon as the view is created, visible or not.
        return false;
    }

}
