/*
 * Search home page: it lists recent searches and hot keywords, and runs searches typed in the box,
 * picked from either list, or passed in from a banner. Every search goes through search(), which
 * saves the key to a history of at most eight entries, puts it in the input box, and creates or
 * shows a SearchResultFrgN child fragment. The action button's text doubles as page state: 搜索
 * while the start page shows and 取消 while results do, and the click handler, back interceptor and
 * text watcher read or reset it. The interceptor is registered in createContentView and cleared in
 * onDestroyView.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequests;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.controller.MainHeaderController;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.newstory.gson.bean.HotKeyBean;
import com.melnodex.newstory.ui.adapter.audio.HistorySimpleAdapter;
import com.melnodex.newstory.ui.adapter.audio.SearchHotAdapter;
import com.melnodex.ui.utils.ViewHolder;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import org.json.JSONObject;

/**
 * 搜索主页面, 有最近搜索、热门搜索等
 */
public class SearchFrgN extends BaseTitleFrg implements View.OnClickListener {

    /**
     * Request type codes passed to the result page; SearchBaseFrg.getSearchPath turns them into
     * path strings, such as search_input for 32.
     */
    private static final int SMT_SEARCH_INPUT = 32;
    private static final int SMT_SEARCH_HISTORY = 31;
    private static final int SMT_SEARCH_HOTKEY = 29;
    private static final int SMT_SEARCH_BANNER = 30;
    private static final int SMT_SEARCH_RECOMMEND = 34;
    private static final String ARG_KEY = "PARAM_KEY";
    private static final String ARG_FROM_BANNER = "PARAM_FROM_BANNER";
    private static final String ARG_ROOT_ID = "PARAM_ROOT_ID";

    private RecyclerView hotList;
    private RecyclerView recentList;

    private SearchHotAdapter hotAdapter;
    private HistorySimpleAdapter historyAdapter;
    private SearchResultFrgN resultFrg;
    private ImageView historyDelButton;
    private EditText searchInput;
    private ImageView clearButton;
    private TextView actionButton;
    private ViewHolder viewFinder;

    /**
     * In-memory history, newest first; saveHistory writes it back to preferences as one
     * comma-joined string.
     */
    private DuoList<String> historyList = new DuoList<>();

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
                // 隐藏键盘
                FormatUtils.hideKeyboard(getActivity(), searchInput);
            }
            // Returning false leaves the touch to the list, so it still scrolls and its items
            // still take clicks.
            return false;
        }
    };
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean focused) {
            if (!focused) {
                // 隐藏键盘
                FormatUtils.hideKeyboard(getActivity(), view);
            }
        }
    };
    private MainHeaderController.BackInterceptor actionListener = new MainHeaderController.BackInterceptor() {

        @Override
        public boolean shouldIntercept() {
            // 如果结果页显示中, 返回到初始页
            if (TextUtils.equals(actionButton.getText().toString(), "取消")) {
                // While results are shown, back hides them and restores the 搜索 label, and
                // returning true consumes the press; otherwise false is returned and the press is
                // not consumed here.
                hideResult();
                actionButton.setText("搜索");
                return true;
            }
            return false;
        }
    };
    private static final String SP_SEARCH_HISTORY = "SP_SEARCH_HIS";

    private String keyword;
    private boolean fromBanner;
    private int rootId;

    private void initHotList() {
        hotList.setLayoutManager(new LinearLayoutManager(getActivity()));
        hotAdapter = new SearchHotAdapter(getHostActivity());
        hotList.setAdapter(hotAdapter);
        hotAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int pos, View view) {
                String key = hotAdapter.getItem(pos);
                search(key, SMT_SEARCH_HOTKEY);
            }
        });
        // Runs asynchronously; the hot list stays empty until showHotKeys gets a non-empty list,
        // and a failure only shows a toast.
        loadHotKeys(); // 热门词源 http接口
    }

    private void initHistoryList() {
        FlexboxLayoutManager manager = new FlexboxLayoutManager(getActivity());
        manager.setJustifyContent(JustifyContent.FLEX_START);
        manager.setAlignItems(AlignItems.CENTER);
        manager.setFlexWrap(FlexWrap.WRAP);
        recentList.setLayoutManager(manager);
        historyAdapter = new HistorySimpleAdapter(getHostActivity());
        historyAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int pos, View view) {
                String key = historyAdapter.getItem(pos);
                search(key, SMT_SEARCH_HISTORY);
            }
        });
        recentList.setAdapter(historyAdapter);
        // Cleared first so that rebuilding the view does not add the stored keys a second time.
        historyList.clear();
        String string = PreferenceUtils.getString2(SP_SEARCH_HISTORY);
        if (TextUtils.isEmpty(string)) {
            historyDelButton.setVisibility(View.GONE);
        } else {
            // saveHistory stores the keys as one comma-joined string, for example c,a,b, which
            // comes back here as three entries in the same order.
            String[] array = string.split(",");
            for (String s : array) {
                historyList.add(s);
            }
            historyAdapter.setItems(historyList);
        }
    }

    private void loadHotKeys() {
        RequestParams params = ApiUrls.getHotKeyRequest();
        HttpRequests.getJsonObjectRequest().asyncGet(params, new NetworkCallbacks.NoOpListener<JSONObject>() {
            @Override
            public void onResult(JSONObject d) {
                if (d == null) {
                    ToastUtils.showShort("加载失败，请稍后重试");
                } else {
                    String result = d.toString();
                    showHotKeys(result);
                }
            }
        }, new NetworkCallbacks.ResponseHandler() {
            @Override
            public void onResponse(HttpResult result) {
                ToastUtils.showShort("加载失败，请稍后重试");
            }
        });
    }

    private void showHotKeys(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        HotKeyBean bean = GsonHelper.getGson().fromJson(result, HotKeyBean.class);
        // A blank body, a missing list or an empty list leaves the previous hot keys in place.
        if (bean == null || bean.getList() == null || bean.getList().size() <= 0) {
            return;
        }
        DuoList<String> tmp = new DuoList<>();
        tmp.addAll(bean.getList());
        hotAdapter.setItems(tmp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_right_btn: // 首页取消/搜索按钮
                // With the 搜索 label the button runs a search from the input; with 取消 it calls
                // onLeftButtonClick.
                if (TextUtils.equals(actionButton.getText().toString(), "搜索")) {
                    setupPlayCtrl(view);
                } else {
                    onLeftButtonClick();
                }
                break;
            case R.id.search_clear_btn: // 清空输入按钮
                searchInput.setText("");
                break;
            case R.id.iv_his_del:{// 删除搜索历史记录
                // Empties the history in memory, in the adapter and in preferences.
                addShadows();
                break;
            }
        }
    }

    private void setupPlayCtrl(View view) {
        // addContentView falls back to the hint when the box is empty, and it has already shown a
        // toast when it returns an empty key.
        String key = addContentView();
        if (TextUtils.isEmpty(key)) {// 判断输入内容是否为空
            return;
        }
        // An empty box means the key came from the hint, which is the keyword passed in, so the
        // search is sent as SMT_SEARCH_RECOMMEND; typed text is sent as SMT_SEARCH_INPUT.
        int requestType = (TextUtils.isEmpty(searchInput.getText().toString()) ? SMT_SEARCH_RECOMMEND
                : SMT_SEARCH_INPUT);
        // 隐藏键盘并搜索
        FormatUtils.hideKeyboard(getActivity(), view);
        search(key, requestType);
    }

    public static Fragment newInstance(String keyword) {
        Fragment fragment = new SearchFrgN();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike newInstance, this also stores fromBanner and rootId. Through newInstance they read
     * back as false and 0, and the result lists turn a rootId of 0 into 7.
     */
    public static Fragment newInstanceFromBanner(String keyword, boolean fromBanner, int rootId) {
        Fragment fragment = new SearchFrgN();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, keyword);
        args.putBoolean(ARG_FROM_BANNER, fromBanner);
        args.putInt(ARG_ROOT_ID, rootId);
        fragment.setArguments(args);
        return fragment;
    }

    private void search(String key, int requestType) {
        // 隐藏键盘
        FormatUtils.hideKeyboard(getActivity(), searchInput);
        // 记录搜索词
        saveHistory(key);
        // 显示搜索的值
        searchInput.setText(key);
        // setText fires the text watcher with non-empty text, which shows the clear button; the
        // cursor is then moved to the end of the key.
        searchInput.setSelection(key.length());
        // 搜索后显示结果
        showResult(key, requestType);
        // Set last, so the back interceptor and action button now treat the page as showing
        // results.
        actionButton.setText("取消");
    }

    private void showResult(String key, int requestType) {
        if (resultFrg == null) {
            // The first search creates the child with the key, type and rootId as its arguments;
            // later searches show the existing child and call its search.
            resultFrg = SearchResultFrgN.newInstance(key, requestType, rootId);
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, resultFrg).commit();

        } else {
            getChildFragmentManager().beginTransaction().show(resultFrg).commit();
            resultFrg.search(key, requestType);
        }

    }

    private void hideResult() {
        if (resultFrg != null) {
            getChildFragmentManager().beginTransaction().hide(resultFrg).commit();
        }
    }

    @Override
    protected View createContentView(ViewGroup group) {
        // Both factories set arguments. keyword also becomes the input hint, and together with
        // fromBanner it starts a search at once.
        keyword = getArguments().getString(ARG_KEY);
        fromBanner = getArguments().getBoolean(ARG_FROM_BANNER);
        rootId = getArguments().getInt(ARG_ROOT_ID);

        View view = getInflater().inflate(R.layout.fragment_search_n, group, false);
        viewFinder = new ViewHolder(view);
        // 右上角按钮 取消或搜索, 清除输入框按钮, 删除记录按钮
        viewFinder.getView(R.id.iv_right_btn).setOnClickListener(this);
        viewFinder.getView(R.id.search_clear_btn).setOnClickListener(this);
        viewFinder.getView(R.id.iv_his_del).setOnClickListener(this);

        clearButton = (ImageView) viewFinder.getView(R.id.search_clear_btn);
        searchInput = (EditText) viewFinder.getView(R.id.search_input_edit);
        actionButton = (TextView) viewFinder.getView(R.id.iv_right_btn);

        if (!TextUtils.isEmpty(keyword)) {// 有默认的关键词就显示
            searchInput.setHint(keyword);
        }
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box, including through the clear button, hides the results and
                // resets the label to 搜索, the same state the back interceptor restores.
                if (TextUtils.isEmpty(s.toString())) {
                    // 隐藏搜索结果
                    hideResult();
                    actionButton.setText("搜索");
                    clearButton.setVisibility(View.GONE);// 清空按钮消失
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        // 如果输入内容，并且点击搜索，开启搜索
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    // The search key on the soft keyboard follows the same path as the 搜索 button.
                    setupPlayCtrl(view);
                    return true;
                }
                return false;
            }
        });
        searchInput.setOnFocusChangeListener(focusListener);

        recentList = (RecyclerView) viewFinder.getView(R.id.rv_recent);
        hotList = (RecyclerView) viewFinder.getView(R.id.rv_hot);
        historyDelButton = (ImageView) viewFinder.getView(R.id.iv_his_del);
        // 触摸列表时隐藏键盘
        recentList.setOnTouchListener(touchListener);
        hotList.setOnTouchListener(touchListener);

        // History is initialised before the banner search below, because search saves the key
        // through historyAdapter and historyDelButton.
        initHistoryList();
        initHotList();

        if (fromBanner && !TextUtils.isEmpty(keyword)) {
            search(keyword, SMT_SEARCH_BANNER);
        }
        // 绑定
        MainHeaderController.getInstance(getHostActivity()).setBackInterceptor(actionListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The interceptor registered in createContentView reads actionButton from this view, so it
        // is cleared together with the view.
        super.onDestroyView();
        // 解绑
        MainHeaderController.getInstance(getHostActivity()).clearInterceptor();
    }

    private void saveHistory(String key) {
        // Removing first moves a repeated key to the front instead of listing it twice; for
        // example, history a,b,c and a search for c gives c,a,b.
        historyList.remove(key);
        historyList.add(0, key);
        // One insert can push the list at most one entry over the limit, so removing index 8 keeps
        // at most eight keys.
        if (historyList.size() > 8) {
            historyList.remove(8);
        }
        historyAdapter.setItems(historyList);
        historyDelButton.setVisibility(View.VISIBLE);
        // The keys are joined with commas and no trailing comma, for example c,a,b, and the string
        // is written to preferences on every search.
        String result = "";
        for (int i = 0; i < historyList.size(); i++) {
            if (i != historyList.size() - 1) {
                result += historyList.get(i) + ",";
            } else {
                result += historyList.get(i);
            }
        }
        PreferenceUtils.putString(SP_SEARCH_HISTORY, result);
    }

    /**
     * 删除搜索记录
     */
    private void addShadows() {
        historyList.clear();
        historyAdapter.setItems(historyList);
        PreferenceUtils.remove(SP_SEARCH_HISTORY);
    }

    private String addContentView() {
        String key = searchInput.getText().toString();
        if (TextUtils.isEmpty(key)) {
            // The default search_hint text counts as no input; any other hint, which is the
            // keyword passed in, is used as the key.
            if (TextUtils.equals(searchInput.getHint(), getResources().getString(R.string.search_hint)))
                key = "";
            else key = searchInput.getHint().toString();

            if (TextUtils.isEmpty(key)) {
                ToastUtils.showShort("请输入搜索内容哦");
            }
        }
        return key;
    }
}
