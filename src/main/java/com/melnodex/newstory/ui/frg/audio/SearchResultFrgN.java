/*
 * Shows the search results for one keyword in two swipeable tabs, albums first and audio second,
 * each backed by a child fragment that is built in onCreate. One search request goes out when the
 * content view is ready and again each time search is called. Its raw JSON goes unchanged to both
 * children, and the pager jumps to the audio tab when the response has audio but no album. A
 * request error shows a toast and tells both children to show their failed state, and hiding this
 * fragment resets both children and goes back to the first tab.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequests;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.ui.frg.BaseSwipeTabFragment;
import com.melnodex.child.story.ui.frg.TabItem;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.newstory.gson.bean.MainTabBean;
import com.melnodex.newstory.gson.bean.SearchResultBean;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONObject;

public class SearchResultFrgN extends BaseSwipeTabFragment {

    /**
     * Method codes for the two tabs; createTabInfos uses the same values 1 and 4, and
     * createFragment checks only TYPE_COLL, so any other method yields the audio fragment.
     */
    public static final int TYPE_COLL = 1;
    public static final int TYPE_AUDIO = 4;

    private String keyword;
    private int sourceType;
    private int sourceId;
    /**
     * Set by createFragment and used to pass responses, failures and resets to the children; null
     * until setupTabs has run.
     */
    private SearchAudioFrg audioFrg;
    private SearchCollFrg collFrg;
    /**
     * Colour for the selected title and the indicator line, read from the app context when the
     * object is created.
     */
    private int selectedColor2 = App.getContext().getResources().getColor(
            R.color.blue_color_new);
    private int normalColor2 = Color.parseColor("#7f91a7");

    private void loadData() {
        // A null or empty keyword sends nothing, so the children keep whatever they last showed.
        if (TextUtils.isEmpty(keyword))
            return;

        final RequestParams params = ApiUrls.getSearchRequest(keyword);
        HttpRequests.getJsonObjectRequest().asyncGet(params,
                new NetworkCallbacks.NoOpListener<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        // A null body only shows a toast and leaves the children as they are; only
                        // the error handler below calls refreshFragments.
                        if (null == result) {
                            ToastUtils.showShort("加载失败，请稍后重试");
                            return;
                        }
                        handleResponse(result.toString());
                    }
                },
                new NetworkCallbacks.ResponseHandler() {
                    @Override
                    public void onResponse(HttpResult result) {
                        ToastUtils.showShort("加载失败，请稍后重试");

                        refreshFragments();
                    }
                });
    }

    /**
     * Tab order is fixed: album at index 0 and audio at index 1, which are the indexes
     * handleResponse and onHiddenChanged use.
     */
    private List<MainTabBean.TabInfo> createTabInfos(){
        List<MainTabBean.TabInfo> tabInfos = new ArrayList<>();
        tabInfos.add(new MainTabBean.TabInfo(0,1,"专辑"));
        tabInfos.add(new MainTabBean.TabInfo(0,4,"音频"));
        return tabInfos;
    }

    private void setupTabs(){
        final List<MainTabBean.TabInfo> tabInfos = createTabInfos();
        List<TabItem> tabPages = new ArrayList<>();
        for (MainTabBean.TabInfo info : tabInfos){
            Fragment f = createFragment(info);
            if(f != null){
                tabPages.add(new TabItem(info.getName(),f));
            }
        }
        // Pages whose fragment is null are skipped, and tab 0 starts selected.
        initTabs(tabPages,0);
    }


    private void refreshFragments(){
        if(collFrg != null){
            collFrg.showLoadFailed();
        }
        if(audioFrg != null){
            audioFrg.showLoadFailed();
        }
    }

    @Override
    protected void onTabSelected(int selected) {
    }

    @Override
    protected int getNavHeightWithOffset(int offset) {
        return 0;
    }

    /**
     * The search request is started from onContentViewCreated, so the first load happens when the base class
     * calls it, not in onCreate.
     */
    @Override
    protected void onContentViewCreated() {
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupTabs passes keyword, sourceType and sourceId to the children, so newInstance must
        // set them before onCreate runs.
        setupTabs();
    }

    @Override
    protected boolean showShadowDown() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only hiding acts: both children are reset and the pager jumps to the album tab without
        // animation, so the next search starts from a clean state.
        if (hidden) {
            if (audioFrg != null)
                audioFrg.resetSearch();

            if (collFrg != null)
                collFrg.resetSearch();

            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * Both children get the same keyword, full JSON and sourceType; the JSON is then parsed again
     * here only to pick the starting tab.
     */
    private void handleResponse(String json) {
        if (collFrg != null) { // 重置专辑页面数据为新搜索
            collFrg.startSearch(keyword, json, sourceType);
        }

        if (audioFrg != null) { // 重置音频页面数据为新搜索
            audioFrg.startSearch(keyword, json, sourceType);
        }

        SearchResultBean result = GsonHelper.getGson().fromJson(json,
                SearchResultBean.class);
        // Example: a response whose audio is non-null and whose album is null moves to index 1,
        // the audio tab; in any other case the current tab stays.
        if (null != result && (null != result.getAudio())
                && null == result.getAlbum()) {
            //如果没有专辑而只有音频
            viewPager.setCurrentItem(1, false);
        }
    }

    /**
     * Fields are set on the new object directly rather than through arguments; showStatusBar is
     * set to false for this screen.
     */
    public static SearchResultFrgN newInstance(String keyword, int sourceType,
                                              int sourceId) {
        SearchResultFrgN f = new SearchResultFrgN();
        f.showStatusBar = false;
        f.keyword = keyword;
        f.sourceType = sourceType;
        f.sourceId = sourceId;
        return f;
    }

    /**
     * Replaces the keyword and source type, then loads again; the new values reach the children
     * through startSearch when the response arrives.
     */
    public void search(String key, int searchType) {
        this.keyword = key;
        this.sourceType = searchType;
        loadData();
    }

    /**
     * A null info gives null, and setupTabs then leaves that tab out.
     */
    private Fragment createFragment(MainTabBean.TabInfo info){
        if(info == null){
            return null;
        }
        if (info.getMethod() == TYPE_COLL) {
            collFrg = (SearchCollFrg) SearchBaseFrg.newInstance(keyword,
                    TYPE_COLL, sourceType, sourceId);
            return collFrg;
        }
        audioFrg = (SearchAudioFrg) SearchBaseFrg.newInstance(keyword,
                TYPE_AUDIO, sourceType, sourceId);
        return audioFrg;
    }

    @Override
    protected IPagerNavigator createNavigator(Context context) {
        final CommonNavigator commonNavigator = new CommonNavigator(context);
        // With fewer than six titles, adjust mode spreads them across the width; with six or more,
        // each title gets 12dp of side padding instead (see getTitleView).
        if (titles.size() < 6) {
            commonNavigator.setAdjustMode(true);
        }
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(normalColor2);
                simplePagerTitleView.setSelectedColor(selectedColor2);
                simplePagerTitleView.setText(titles.get(index));
                if (titles.size() >= 6) {
                    simplePagerTitleView.setPadding(DensityUtil.dp2px(12), 0, DensityUtil.dp2px(12), 0);
                }
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title selects its page with the pager's default animation.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY with a 14dp line width draws an underline of fixed width under the
                // selected title, raised 4dp.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(DensityUtil.dp2px(14));
                indicator.setYOffset(DensityUtil.dp2px(4));
                indicator.setColors(selectedColor2);
                return indicator;
            }
        });
        return commonNavigator;
    }
}
