/*
 * Wraps a subclass's content view in a layout with loading, failed and empty overlays, and keeps
 * only the one matching viewState visible. createContentView builds the frame, lets subclasses
 * replace each overlay, then starts loading through onLoadData. Non-lazy subclasses load at once;
 * lazy ones wait until setUserVisibleHint reports the page visible. Both retry buttons go through
 * retry, which shows the loading overlay and calls onLoadData again.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.ui.utils.ViewUtils;

import org.json.JSONObject;

public abstract class DuoLoadableFrg extends BaseTitleFrg {
    protected static final String KEY_CONTENT_VIEW_ID = "content_view_id";
    /**
     * Values of viewState; setViewState and the add*View methods show only the view matching the
     * current value, and a fragment starts in STATE_LOADING.
     */
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_CONTENT = 2;
    protected static final int STATE_FAILED = 3;
    protected static final int STATE_EMPTY = 4;
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            retry();
        }
    };
    private RelativeLayout mainLayout = null;
    private View contentView = null;

    private View loadFailedLayout = null;
    private View loadingLayout = null;
    private View emptyLayout = null;

    protected boolean reloadPending = false;
    protected boolean hasPendingLoad = false;
    protected int viewState = STATE_LOADING;
    private boolean viewCreated = false;
    private boolean userVisible = false;

    protected int getViewState() {
        return viewState;
    }


    protected void retry() {
        reloadPending = false;
        setViewState(STATE_LOADING);
        onLoadData();
    }


    private void addContentView() {
        // Visibility follows viewState so a state set before the view existed shows correctly. The
        // content is added first, so overlays added later draw above it.
        contentView = createContentView3(mainLayout);
        contentView.setVisibility(viewState == STATE_CONTENT ? View.VISIBLE
                : View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(contentView, params);
    }

    private void addEmptyView() {
        // A subclass view replaces the default from the XML; with null the default stays. Either
        // way its visibility is synced to viewState.
        View empty = createEmptyView();
        if (empty != null) {
            mainLayout.removeView(emptyLayout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mainLayout.addView(empty, params);
            emptyLayout = empty;
        }
        emptyLayout.setVisibility(viewState == STATE_EMPTY ? View.VISIBLE
                : View.GONE);
    }

    private void addFailedView() {
        View failed = createFailedView();
        if (failed != null) {
            mainLayout.removeView(loadFailedLayout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mainLayout.addView(failed, params);
            loadFailedLayout = failed;
        }
        loadFailedLayout.setVisibility(viewState == STATE_FAILED ? View.VISIBLE
                : View.GONE);
    }

    private void addLoadingView() {
        View loading = createLoadingView();
        if (loading != null) {
            mainLayout.removeView(loadingLayout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mainLayout.addView(loading, params);
            loadingLayout = loading;
        }
        loadingLayout.setVisibility(viewState == STATE_LOADING ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Non-lazy fragments load as soon as the view exists. Lazy ones wait until userVisible is
     * true, which may happen before or after view creation, so both createContentView and
     * setUserVisibleHint call here.
     */
    private void loadIfVisible() {
        boolean visible = isLazyLoad();
        if (viewCreated && (!visible || userVisible)) {
            onLoadData();
        }
    }

    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    public final View createContentView(ViewGroup container) {
        View rootView = getInflater().inflate(R.layout.loadable_fragment,
                container, false);
        loadFailedLayout = rootView.findViewById(R.id.load_failed_layout);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        emptyLayout = rootView.findViewById(R.id.empty_data_layout);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.main_layout);
        ViewUtils.findButton(rootView, R.id.btn_reload, retryListener);
        ViewUtils.findButton(rootView, R.id.btn_refresh, retryListener);
        ViewUtils.findTextView(rootView, R.id.empty_tv, getEmptyText());
        // Content goes in first, then the failed, loading and empty replacements. viewCreated is
        // set only after all are in place, so loadIfVisible never runs against a partly built
        // layout.
        addContentView();
        addFailedView();
        addLoadingView();
        addEmptyView();
        viewCreated = true;
        loadIfVisible();
        return rootView;
    }

    protected void setViewState(int state) {
        // The state is stored even when views are missing, so the add*View methods apply it later;
        // each view is null-checked.
        this.viewState = state;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(state == STATE_LOADING ? View.VISIBLE
                    : View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE
                    : View.GONE);
        }
        if (loadFailedLayout != null) {
            loadFailedLayout
                    .setVisibility(state == STATE_FAILED ? View.VISIBLE
                            : View.GONE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(state == STATE_EMPTY ? View.VISIBLE
                    : View.GONE);
        }
    }

    protected View createEmptyView() {
        return null;
    }

    protected String getEmptyText() {
        return "暂无相关数据";
    }

    protected View createFailedView() {
        return null;
    }

    protected View createLoadingView() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // userVisible is never reset, and each true hint after the view exists calls
            // onLoadData again.
            userVisible = true;
            loadIfVisible();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected void onLoadData() {

    }

    protected final <T> int applyListToAdapter(DuoListAdapter<T> adapter,
                                               DuoList<T> result) {
        // Maps a result to a state: null gives STATE_FAILED (3), an empty list STATE_EMPTY (4),
        // and otherwise the items replace the adapter's contents and STATE_CONTENT (2) is
        // returned. The adapter is touched only in the last case.
        if (result == null) {
            return STATE_FAILED;
        }

        if (result.size() == 0) {
            return STATE_EMPTY;
        }

        adapter.setItems(result);
        return STATE_CONTENT;
    }

    protected abstract View createContentView3(ViewGroup container);

    protected int parseResponseCode(JSONObject json) {
        // Returns 1 for any input, null included.
        return 1;
    }
}
