/*
 * Hosts a row of swipeable child fragments under a MagicIndicator title bar, using BaseTitleFrg's
 * content hook. Tabs go into parallel title and fragment lists through setupTabs before any view
 * exists. createContentView later binds those lists to a ViewPager and a CommonNavigator, whose
 * title views scale as the pages swipe. Tab colors start from app resources and can be replaced in
 * onCreate by a remote-config skin override, then again when a SkinChangedEvent.Ready arrives on
 * the main thread. Page selection goes to the onTabSelected hook, and a tab can also be chosen by
 * title, including through a sticky TabSwitchEvent.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.ThemeConfig;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.messagemgr.events.SkinChangedEvent;
import com.melnodex.child.story.messagemgr.events.TabEvent;
import com.melnodex.child.story.ui.adapter.CommonPagerAdapter;
import com.melnodex.child.story.util.DensityUtil;

import framework.core.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseSwipeTabFragment extends BaseTitleFrg {
    private CommonPagerAdapter pagerAdapter;
    protected ViewPager viewPager;
    protected View shadowDown;
    /**
     * Runs parallel to titles: index i of each list belongs to the same tab, and both lists are
     * handed to the pager adapter.
     */
    private List<Fragment> fragments = new ArrayList<>();
    protected List<String> titles = new ArrayList<>();
    /**
     * Sized to the tab count by setupTabs; onMsg_Skin_Ready recolors its non-null entries, using
     * the array position as the tab index.
     */
    private TextView[] tabViews = new TextView[]{};
    /**
     * Initial page, applied by setupViewPager and compared against in onMsg_Skin_Ready; only
     * setupTabs sets it in this class.
     */
    private int selectedIndex = 0;

    private ImageView bottomLine;
    private ThemeConfig skinConfig;

    /**
     * Default colors, used until onCreate or a skin event replaces them; the navigator copies
     * whatever values these hold at the moment it builds its views.
     */
    private int selectedColor = App.getInstance().getResources()
            .getColor(R.color.blue_color_new);
    private int normalColor = Color.parseColor("#5d646f");

    /**
     * Fallback text measured by ScaleTitleView when a title is empty; only its first two chars are
     * measured.
     */
    private final String defaultTitle = "推荐";

    /**
     * Fills the title and fragment lists and creates the pager adapter through initTabs, so
     * initTabs must not be called again on a fragment made this way.
     */
    public static BaseSwipeTabFragment newInstance(List<TabItem> tabItems, int selectIndex) {
        BaseSwipeTabFragment fragment = new BaseSwipeTabFragment();
        fragment.initTabs(tabItems, selectIndex);
        return fragment;
    }

    @Override
    protected boolean isStatusBarDark() {
        // With a skin loaded, status bar darkness follows the skin's light-theme flag instead of
        // the base default of true.
        return (skinConfig != null) ? skinConfig.isLightTheme() : super.isStatusBarDark();
    }

    /**
     * Adds the given offset to the navigation panel height in pixels; for example, a dimension
     * resolving to 144 px with offset 72 gives 216.
     */
    protected int getNavHeightWithOffset(int offset) {
        int pixelsHeight = getResources().getDimensionPixelSize(R.dimen.navigation_panel_height);
        return pixelsHeight + offset;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A skin override from remote config, when present, replaces both tab colors before the
        // view is created, so the navigator is built with them.
        ThemeConfig conf = AppConfig.SKIN_CONF.getWelcomeTitleOverride();
        if (conf != null) {
            skinConfig = conf;
            selectedColor = skinConfig.getNavSelectColor();
            normalColor = skinConfig.getNavNormalColor();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Skin_Ready(SkinChangedEvent.Ready event) {
        AppLog.warn("lxpmoon", "onMsg_Skin_Ready");
        // The field is overwritten even when the event carries null, which drops any earlier skin
        // so isStatusBarDark falls back to the base default; the colors keep their current values.
        skinConfig = event.getConfig();
        if (skinConfig == null)
            return;
        selectedColor = skinConfig.getNavSelectColor();
        normalColor = skinConfig.getNavNormalColor();

        if (bottomLine != null) {
            bottomLine.setBackgroundColor(selectedColor);
        }

        // i tracks the array position, so null slots still advance it and each view is compared
        // with selectedIndex by its own tab index.
        int i = 0;
        for (TextView item : tabViews) {
            if (item == null) {
                i++;
                continue;
            }
            if (i == selectedIndex) {
                item.setTextColor(selectedColor);
            } else {
                item.setTextColor(normalColor);
            }
            i++;
        }
    }

    public static BaseSwipeTabFragment newInstanceDefault(List<TabItem> tabItems) {
        // Starts on the first tab.
        return newInstance(tabItems, 0);
    }

    public void initTabs(List<TabItem> tabItems, int selectIndex) {
        setupTabs(tabItems, selectIndex);
        // The adapter wraps the same lists, so whatever setupTabs added is what the pager shows;
        // it must exist before createContentView hands it to the pager.
        pagerAdapter = new CommonPagerAdapter(this, fragments, titles);
    }

    protected void setupTabs(List<TabItem> tabItems, int selectIndex) {
        this.selectedIndex = selectIndex;
        // A null list leaves titles, fragments and tabViews unchanged, which gives an empty pager.
        if (tabItems != null) {
            for (TabItem item : tabItems) {
                titles.add(item.title);
                fragments.add(item.fragment);
            }
            tabViews = new TextView[titles.size()];
        }
    }

    @Override
    protected void applyStatusBarHeight() {
        // Left empty so the base class does not size its status strip; the host's offset is added
        // to the indicator's top margin in createContentView instead.
        return;
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Only page selection is forwarded; scroll callbacks are ignored.
            onTabSelected(index);
        }
    }

    /**
     * Hook for subclasses, called each time the pager settles on a page; empty by default.
     */
    protected void onTabSelected(int index) {

    }

    private void setupViewPager(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Keeps up to three pages on each side of the current one alive, so swiping between nearby
        // tabs does not rebuild their views.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        MagicIndicator navIndicator = (MagicIndicator) rootView
                .findViewById(R.id.nav_indicator);

        Context context = getContext();
        // Without a context the method stops here: the pager keeps its adapter but gets no
        // indicator, and stays on its first page rather than selectedIndex.
        if (context == null)
            return;

        navIndicator.setNavigator(createNavigator(context));
        // Binding lets the indicator follow pager scrolls, and setCurrentItem comes last so the
        // bound indicator starts on the same tab.
        ViewPagerHelper.bind(navIndicator, viewPager);
        viewPager.setCurrentItem(selectedIndex);
    }

    @Override
    protected final View createContentView(ViewGroup parent) {
        // Final, so subclasses adjust this view through onContentViewCreated, showShadowDown and
        // createNavigator rather than by replacing the layout.
        View rootView = getInflater().inflate(R.layout.fragment_swipetab_templete, parent,
                false);

        setupViewPager(rootView);

        shadowDown = rootView.findViewById(R.id.main_shadow_down);

        shadowDown.setVisibility(showShadowDown() ? View.VISIBLE : View.GONE);

        // Offset reported by the host; zero when there is no host callback.
        int top_offset = (getHostCallback() == null) ? 0 : getHostCallback()
                .getContentLayout();

        // Only a positive offset pushes the indicator down, to the navigation height plus that
        // offset; the other three margins are kept.
        if (top_offset > 0) {
            final View navIndicatorView = (View) rootView
                    .findViewById(R.id.nav_indicator);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) navIndicatorView
                    .getLayoutParams();
            lp.setMargins(
                    lp.leftMargin,
                    getNavHeightWithOffset(top_offset),
                    lp.rightMargin,
                    lp.bottomMargin);
            navIndicatorView.setLayoutParams(lp);
        }

        // Both base backgrounds are made transparent before the subclass hook runs.
        clearBackgrounds();
        onContentViewCreated();
        return rootView;
    }

    protected void onContentViewCreated() {
    }

    protected boolean showShadowDown() {
        return true;
    }

    protected void selectTabByTitle(String title) {
        // Does nothing before the adapter and pager exist, or for an empty title.
        if (pagerAdapter == null || viewPager == null || StringUtils.isEmpty(title)) {
            return;
        }

        // Selects the first page whose title equals the given text; with no match the current page
        // stays.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            CharSequence pageTitle = pagerAdapter.getPageTitle(i);
            if (title.equals(pageTitle)) {
                viewPager.setCurrentItem(i);
                return;
            }
        }
    }

    /**
     * A TabSwitchEvent (sticky: NavigationUtils.switchTab posts it while the main screen is
     * stopped) is taken by the tab shown once its pager has its pages, and then spent.
     */
    protected void onTabSwitch(TabEvent.TabSwitchEvent event) {
        // A hidden fragment, or one without a bound pager, leaves the sticky event in place so it
        // can still be taken later.
        if (!isHidden() && viewPager != null && viewPager.getAdapter() != null) {
            EventBus.getDefault().removeStickyEvent(event);
            selectTabByTitle(event.getTitle());
        }
    }

    /**
     * Tab count at which the navigator stops fitting all titles to its width: below it adjust mode
     * is on, and at or above it the titles get wider padding.
     */
    int adjustModeThreshold = 5;

    protected IPagerNavigator createNavigator(Context context) {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        // For example, 4 titles get adjust mode and the 9 dp padding from ScaleTitleView, while 6
        // titles skip adjust mode and get 12 dp on each side.
        if (titles.size() < adjustModeThreshold) {
            commonNavigator.setAdjustMode(true);
        }

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return (titles == null) ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTitleView simplePagerTitleView = new ScaleTitleView(context);
                // The colors are copied from the fields at build time, so a later skin change does
                // not reach title views already built here.
                simplePagerTitleView.setNormalColor(normalColor);
                simplePagerTitleView.setSelectedColor(selectedColor);
                simplePagerTitleView.setText(titles.get(index));

                if (titles.size() >= adjustModeThreshold) {
                    simplePagerTitleView.setPadding(DensityUtil.dpToPx(12), 0,
                            DensityUtil.dpToPx(12), 0);
                }
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                simplePagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is this title's position, captured when the view is built, so a
                        // click moves the pager to that page.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator tabIndicator = new LinePagerIndicator(context);
                tabIndicator.setMode(1);
                // The line also takes the selected color only at build time.
                tabIndicator.setColors(selectedColor);
                return tabIndicator;
            }
        });
        return commonNavigator;
    }

    private class ScaleTitleView extends ColorTransitionPagerTitleView {
        /**
         * Scale of a fully unselected title; a fully selected title is drawn at 1.0.
         */
        final float minScale = 0.73f;

        public ScaleTitleView(Context context) {
            super(context);
            int paddingSize = DensityUtil.dpToPxWithContext(context, 9);
            setPadding(paddingSize, 0, paddingSize, 0);
        }

        @Override
        public void onEnter(int index, int totalCount, float leavePercent,
                      boolean leftToRight) {
            super.onEnter(index, totalCount, leavePercent, leftToRight);
            // Grows from minScale to full size as the page enters: leavePercent 0 gives 0.73, 0.5
            // gives 0.865 and 1 gives 1.0.
            float scaleFactor = minScale + (1.0f - minScale) * leavePercent;
            setScaleX(scaleFactor);
            setScaleY(scaleFactor);
        }

        @Override
        public void onLeave(int index, int totalCount, float leavePercent,
                      boolean leftToRight) {
            super.onLeave(index, totalCount, leavePercent, leftToRight);
            // Mirror of onEnter: shrinks from 1.0 at leavePercent 0 to 0.73 at 1.
            float scaleFactor = 1.0f - (1.0f - minScale) * leavePercent;
            setScaleX(scaleFactor);
            setScaleY(scaleFactor);
        }

        /**
         * Gives the left edge of a span centred on the view, which the indicator can use as
         * content bounds. With text, the span is the text width minus 15 dp, never below zero. For
         * example, a view at left 100 with width 80 has centre 140; text 70 px wide, with 15 dp =
         * 30 px, gives span 40, so left 120 and right 160. Text narrower than 15 dp gives span 0,
         * so both edges equal the centre.
         */
        @Override
        public int getContentLeft() {
            int desireRight = 0;
            // An empty title measures the first two chars of defaultTitle instead, so the span
            // keeps a width before text is set.
            if (TextUtils.isEmpty(getText().toString())) {
                Rect bound = new Rect();
                getPaint().getTextBounds(defaultTitle, 0, 2, bound);
                AppLog.warn("indicator", "getContentLeft text: " + getText() + " left: " + getLeft() + " width: " + getWidth() + " contentWidth: " + bound.width());
                desireRight = (getLeft() + getWidth() / 2) - bound.width() / 2;
            } else {
                Rect bound = new Rect();
                getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);

                int extra = bound.width() - DensityUtil.dpToPx(15);
                if (extra < 0) {
                    extra = 0;
                }
                desireRight = (getLeft() + getWidth() / 2) - extra / 2;
            }

            return desireRight;
        }

        @Override
        public int getContentRight() {
            int desireRight = 0;
            if (TextUtils.isEmpty(getText().toString())) {
                Rect bound = new Rect();
                getPaint().getTextBounds(defaultTitle, 0, 2, bound);
                AppLog.warn("indicator", "getContentRight text: " + getText() + " left: " + getLeft() + " width: " + getWidth() + " contentWidth: " + bound.width());
                desireRight = (getLeft() + getWidth() / 2) + bound.width() / 2;
            } else {
                Rect bound = new Rect();
                getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);
                int extra = bound.width() - DensityUtil.dpToPx(15);
                if (extra < 0) {
                    extra = 0;
                }
                desireRight = (getLeft() + getWidth() / 2) + extra / 2;
            }
            return desireRight;
        }
    }

}
