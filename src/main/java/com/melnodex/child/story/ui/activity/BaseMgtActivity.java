/*
 * Hosts a tabbed management page: subclasses supply the tab titles, one BaseManageFrg per tab,
 * extra view setup and a page title, and this class wires them into a MagicIndicator tab strip
 * bound to a NoScrollViewPager. Edit mode can be started from the edit button or by a fragment
 * through EditListener. It shows the select-all and delete bar, locks swiping and tab taps, and
 * sends select-all and delete to the fragment at currentIndex. Fragments report selection counts
 * back through onSelectionChanged to relabel those buttons. An optional size line shows cache size
 * and free space, refreshed by EventBus download events received between onCreate and onDestroy.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.messagemgr.events.DownloadEvents.DownDeleteEvent;
import com.melnodex.child.story.messagemgr.events.DownloadEvents.DownUpdateEvent;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.util.ClickThrottle;
import com.melnodex.child.story.ui.view.NoScrollViewPager;
import com.melnodex.child.story.util.FileUtils;

import java.util.ArrayList;

import lib.core.io.file.FileSizeFormatter;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 管理页面基类
 */

public class BaseMgtActivity extends AppCompatActivity implements View.OnClickListener, BaseManageFrg.EditListener {
    private View editLayout;
    private NoScrollViewPager viewPager;

    private TextView editButton;
    private View dividerView;
    private TextView selectAllButton;
    private TextView deleteButton;
    private TextView sizeText;

    /**
     * Index of the selected page; only onPageSelected updates it, so it starts at 0, and every
     * edit action is routed to fragments.get(currentIndex).
     */
    private int currentIndex;
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * Filled by initFragments; instantiateItem later swaps each entry for the instance the pager
     * actually attached.
     */
    private ArrayList<BaseManageFrg> fragments = new ArrayList<>();

    /**
     * True while the edit bar is shown; it makes back presses leave edit mode and blocks tab taps.
     */
    private boolean editing = false;
    /**
     * Read once, in initIndicator during onCreate, so a subclass must call setShowIndicator before
     * that, for example from initViews.
     */
    private boolean showIndicator = true;

    /**
     * Called in onCreate before the indicator is built; title i selects page i, so the order must
     * match the order used in initFragments.
     */
    protected void initTitles(ArrayList<String> titles) {
    }

    /**
     * Called from initViewPager; the list size becomes the pager's page count.
     */
    protected void initFragments(ArrayList<BaseManageFrg> fragments) {
    }

    /**
     * Runs after all views are found and click listeners set, but before the title, indicator and
     * pager exist, so it suits setShowIndicator and setSizeVisible calls.
     */
    protected void initViews() {
    }

    protected String getPageTitle() {
        return "观看历史";
    }

    /**
     * Hook run after currentIndex has been updated to the new page.
     */
    protected void onPageChanged(int pos) {
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    private boolean isShowIndicator() {
        return showIndicator;
    }

    /**
     * sizeText is only assigned in onCreate, so this must not be called earlier; showing the line
     * also fills it at once.
     */
    public void setSizeVisible(boolean visible) {
        if (visible) {
            sizeText.setVisibility(View.VISIBLE);
            refreshSizeText();
        } else {
            sizeText.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while hidden, so download events do no size work then; otherwise the favorite
     * cache and general cache sizes are summed, formatted and put with the free-space text into
     * the remain_space string, with "0B" used if the formatted size is empty.
     */
    public void refreshSizeText() {
        if (sizeText.getVisibility() != View.VISIBLE) {
            return;
        }
        String favSize = FileSizeFormatter.format(FileUtils.getFavoriteCacheSize() + FileUtils.getCacheSize());
        String remainSpace = FileUtils.getExternalFreeSpaceText();
        sizeText.setText(String.format(getResources().getString(R.string.remain_space),
                TextUtils.isEmpty(favSize) ? "0B" : favSize, remainSpace));
    }

    /**
     * While editing, a back press only leaves edit mode; a second one closes the page.
     */
    @Override
    public void onBackPressed() {
        if (editing) {
            toggleEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_back:
                finish();
                break;
            case R.id.tv_edit:
                if (canEdit()) {
                    toggleEditMode();
                }
                break;
            case R.id.tv_all:
                // Selection is changed by the fragment, which reports the new counts through
                // onSelectionChanged.
                fragments.get(currentIndex).toggleSelectAll();
                break;
            case R.id.tv_del:
                deleteSelected();
                break;
        }
    }

    /**
     * True only when the current fragment has at least one item; with a count of 0 a short toast
     * is shown and edit mode is not entered.
     */
    private boolean canEdit() {
        boolean canEdit = false;
        int count = fragments.get(currentIndex).getItemCount();
        if (count > 0) {
            canEdit = true;
        } else {
            ToastUtils.showShort("您还没有观看记录，无法编辑，快去观看吧");
        }
        return canEdit;
    }

    private void deleteSelected() {
        fragments.get(currentIndex).deleteSelected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_edit_activity);
        // On API 23 and above, switches the status bar to dark icons for the light layout.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        findViewById(R.id.v_back).setOnClickListener(this);
        editLayout = findViewById(R.id.v_edit);
        dividerView = findViewById(R.id.divider_edit);
        editButton = (TextView) findViewById(R.id.tv_edit);
        selectAllButton = (TextView) findViewById(R.id.tv_all);
        deleteButton = (TextView) findViewById(R.id.tv_del);
        sizeText = (TextView) findViewById(R.id.tv_size);

        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        initViews();
        ((TextView) findViewById(R.id.tv_title)).setText(getPageTitle());

        // Titles must be filled before initIndicator because its adapter reads them; the indicator
        // is bound to the pager before initViewPager gives the pager its adapter.
        initTitles(titles);
        initIndicator();
        initViewPager();

        // Registered last and unregistered in onDestroy, so size refreshes only happen while the
        // activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void toggleEditMode() {
        editing = !editing;
        editButton.setText(getString(editing ? R.string.his_edit_cancel : R.string.his_edit));
        editLayout.setVisibility(editing ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(editing ? View.VISIBLE : View.GONE);

        // Entering edit mode puts only the current fragment into edit mode and stops swiping;
        // leaving it undoes both on the same fragment.
        if (editing) {
            fragments.get(currentIndex).setEditMode(true);
            viewPager.setNoScroll(true);
            // Passing false paints the other tab titles with the unedit color; true restores the
            // normal color; the current tab is never touched.
            updateTitleColors(false);
        } else {
            fragments.get(currentIndex).setEditMode(false);
            viewPager.setNoScroll(false);
            updateTitleColors(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownDeleteEvent evt) {
        refreshSizeText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdateUI(DownUpdateEvent evt) {
        // Download progress events are gated by ClickThrottle under a fixed key with a 6000 ms
        // interval, so sizes are not recomputed on every update.
        if (ClickThrottle.isAllowed("DownUpdateF", 6000L)) {
            refreshSizeText();
        }
    }

    private void initIndicator() {
        MagicIndicator indicator = (MagicIndicator) findViewById(R.id.v_indicator);

        // When the indicator is hidden, its height is set to the mgr_back_margin_top dimension,
        // and no navigator is attached or bound to the pager.
        if (!isShowIndicator()) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) indicator.getLayoutParams();
            lp.height = (int) getResources().getDimension(R.dimen.mgr_back_margin_top);
            indicator.setLayoutParams(lp);
            return;
        }

        CommonNavigator navigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the strip's width.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(getResources().getColor(R.color.blue_color_new));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(getResources().getColor(R.color.edit_pager_text_normal));
                titleView.setSelectedColor(getResources().getColor(R.color.blue_color_new));
                titleView.setText(titles.get(index));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tab taps are refused with a toast while editing, matching the swipe lock
                        // set in toggleEditMode.
                        if (editing) {
                            ToastUtils.showShort("目前正在编辑状态，无法切换");
                        } else {
                            viewPager.setCurrentItem(index);
                        }
                    }
                });

                // Keeps each title view at its tab index so updateTitleColors can recolor it
                // later.
                titleViews.add(index, titleView);
                return titleView;
            }

            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }
        });
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    private void initViewPager() {
        initFragments(fragments);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter may return a fragment the FragmentManager already holds,
                // such as one restored after recreation, instead of the one from getItem. Storing
                // it back in fragments and setting the listener again keeps later edit calls on
                // the attached instance.
                BaseManageFrg frg = (BaseManageFrg) super.instantiateItem(container, position);
                fragments.set(position, frg);
                frg.setEditListener(BaseMgtActivity.this);
                return frg;
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Pages up to three positions from the current one stay created, so a page keeps its state
        // when the user switches back to it.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                onPageChanged(position);
            }
        });
    }

    @Override
    public void onSelectionChanged(int totalCount, int selCount) {
        if (selCount == totalCount) {
            selectAllButton.setText("取消全选");
        } else {
            selectAllButton.setText("全选");
        }

        if (selCount == 0) {
            deleteButton.setText("删除");
            deleteButton.setTextColor(Color.parseColor("#80ff6e6e"));
        } else {
            deleteButton.setText(String.format(getResources().getString(R.string.his_del_count), selCount));
            deleteButton.setTextColor(Color.parseColor("#ff6e6e"));
        }
    }

    ArrayList<ColorTransitionPagerTitleView> titleViews = new ArrayList<>();

    /**
     * Null entries and the current tab are skipped; an empty list returns at once.
     */
    private void updateTitleColors(boolean isEdit) {
        if (titleViews == null || titleViews.size() == 0) {
            return;
        }
        for (int i = 0; i < titleViews.size(); i++) {
            ColorTransitionPagerTitleView view = titleViews.get(i);
            if (view == null || currentIndex == i) {
                continue;
            }

            view.setTextColor(getResources().getColor(isEdit ?
                    R.color.edit_pager_text_normal : R.color.edit_pager_text_unedit));
        }
    }

    /**
     * Lets a fragment start or end edit mode the same way the edit button does.
     */
    @Override
    public void onEditToggled() {
        toggleEditMode();
    }
}
