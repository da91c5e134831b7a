/*
 * Builds a bottom tab bar from the activity's tab panel and swaps one fragment per tab into the
 * content area. attachActivity must run first: it fetches the fragment manager and calls initTabs,
 * which pairs panel children with tab classes, creates the fragments, sets ready and then opens a
 * tab through restoreLastTab. Clicks, requestTab and restoreLastTab all end in showTab, which
 * checks the index, sets full-screen mode, switches the fragment, saves the index, restyles the
 * bar and logs an event. The fragments, iconViews and labelViews lists are filled together, so one
 * tab index picks the same entry in each.
 */
package com.melnodex.child.story.ui.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.ThemeConfig;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.ui.activity.DdFragmentActivity;
import com.melnodex.child.story.ui.frg.MineTabFrg;
import com.melnodex.child.story.ui.view.FloatingAudioOuterView;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.newstory.ui.frg.audio.ListenFrg;
import com.melnodex.newstory.ui.frg.book.BookFrg;
import com.melnodex.newstory.ui.frg.video.VideoFrg;

import java.util.ArrayList;
import java.util.List;

/**
 * TabHost 控制器
 */
public class MainTabController implements View.OnClickListener {
	private static final String LOG_TAG = "maintabcontroller";

	/**
	 * These names are used as fragment tags in switchFragment and as the value passed to the
	 * tab-change listener.
	 */
	public static final String TAB_MINE = "我";
	public static final String TAB_LISTEN = "听";
	public static final String TAB_BOOK = "读";
	public static final String TAB_VIDEO = "看";

	private DdFragmentActivity activity;
	private FragmentManager fragmentManager;

	private LayoutInflater inflater;
	private Fragment currentFragment;
	// 被选择的标签页
	private int currentIndex;
	/**
	 * Set through setPlayData; when it is present, every tab except tab 0 takes its full-screen
	 * mode from this theme.
	 */
	private ThemeConfig playData;
	private FloatingAudioOuterView floatingAudioView;
	// 选中,未选中颜色
	private int selectedColor = App.getContext().getResources().getColor(
			R.color.blue_color_new);
	private int normalColor = Color.parseColor("#898f9c");
	// tab页
	private Class<?>[] tabClasses = { ListenFrg.class, BookFrg.class,
			VideoFrg.class, MineTabFrg.class };
	// Page_type
	private int[] pageTypes = new int[] { 24, 26, 23, 8 };

	/**
	 * normalIcons, selectedIcons and tabNames follow the same tab-index order as tabClasses and
	 * pageTypes, and initTabs and showTab index all of them with the same number, so reordering
	 * one array means reordering all of them.
	 */
	private int[] normalIcons = new int[] { R.drawable.main_tab_listen_normal,
			R.drawable.main_tab_book_normal, R.drawable.main_tab_video_normal,
			R.drawable.main_tab_mine_normal };
	private int[] selectedIcons = new int[] {
			R.drawable.main_tab_listen_selected,
			R.drawable.main_tab_book_selected,
			R.drawable.main_tab_video_selected,
			R.drawable.main_tab_mine_selected };
	private String[] tabNames = new String[] { TAB_LISTEN, TAB_BOOK, TAB_VIDEO,
			TAB_MINE };

	/**
	 * -1 means no request; requestTab stores an index here while ready is false, and
	 * restoreLastTab consumes it.
	 */
	private int pendingTab = -1;
	private boolean ready = false;
	/**
	 * Number of tabs actually bound; showTab and requestTab reject any index outside
	 * 0..tabCount-1.
	 */
	private int tabCount = 0;

	private ViewGroup tabPanel = null;

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<ImageView> iconViews = new ArrayList<ImageView>();
	private List<TextView> labelViews = new ArrayList<TextView>();
	private TabHost.OnTabChangeListener tabChangeListener = null;

	public void attachActivity(DdFragmentActivity activity) {
		this.activity = activity;
		fragmentManager = this.activity.getSupportFragmentManager();
		initTabs();

	}

	@Override
	public void onClick(View v) {
		try {
			// The tag is the tab index set in initTabs; a missing or non-numeric tag throws, and
			// the exception is only logged.
			int index = Integer.parseInt(v.getTag().toString());
			showTab(index);
		} catch (Exception e) {
			AppLog.error(LOG_TAG, e);
		}
	}

	/**
	 * Before initTabs has finished, the request is only remembered; after that, an out-of-range
	 * index is ignored without notice.
	 */
	public void requestTab(int index) {
		if (ready) {
			if (index >= 0 && index < tabCount) {
				showTab(index);
			}
		} else {
			pendingTab = index;
		}
	}

	private void initTabs() {
		inflater = LayoutInflater.from(activity);
		tabPanel = (ViewGroup) activity.findViewById(R.id.main_tab_panel);

		floatingAudioView = (FloatingAudioOuterView) activity
				.findViewById(R.id.v_floating_aucio);
		floatingAudioView.setProgWidth(DensityUtil.dp2px(1f) + 1);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		int tabSize = tabClasses.length;
		tabCount = 0;
		// pageIndex walks panel children 0..tabSize inclusive, five positions for four classes,
		// and skips child 2. With group children at 0, 1, 3 and 4, they become tabs 0 to 3
		// (listen, book, video, mine). tabIndex advances only when a child binds, so a non-group
		// child passes its tab class on to the next bound child.
		int pageIndex = 0, tabIndex = 0;
		iconViews.clear();
		labelViews.clear();
		// 面板子视图中下标 2 不是标签页
		while (pageIndex <= tabSize) {
			if (pageIndex != 2) {
				View columnView = bindTabView(pageIndex, tabIndex);
				if (columnView != null) {
					columnView.setTag(tabIndex);
					columnView.setOnClickListener(this);
					columnView.setBackgroundResource(R.color.white);

					// Each fragment gets its page type from pageTypes by tab index, plus
					// showpadding; it is only created here and is added to the manager the first
					// time it is shown.
					Bundle args = new Bundle();
					args.putInt("pagetype", pageTypes[tabIndex]);
					args.putBoolean("showpadding", true);
					Fragment fragment = Fragment.instantiate(activity,
							tabClasses[tabIndex].getName(), args);
					fragments.add(fragment);
					tabCount++;
					tabIndex++;
				}
			}
			pageIndex++;
		}
		// ready is set before restoreLastTab, so requestTab calls from this point on act at once.
		ready = true;
		restoreLastTab();
	}

	private void restoreLastTab() {
		int pending = -1, last = -1;
		// A valid pending request takes priority over the saved tab; an invalid one is dropped.
		if (pendingTab != -1) {
			pending = pendingTab;
			if (pending >= 0 && pending < tabCount) {
				showTab(pending);
				return;
			}
			pendingTab = -1;
		}

		// The saved tab defaults to 0 on first run; when offline, tab 1 (the book tab) is shown
		// instead, whatever was saved.
		last = PreferenceUtils.getInt2("key_last_close_tab", -1);
		if (last == -1) {
			last = 0;
		}
		if (NetworkStateUtil.isConnected2()) {
			showTab(last);
		} else {// 没有网络时转到阅读
			showTab(1);
		}
	}

	private void showTab(int position) {
		if (position < 0 || position >= tabCount) {
			return;
		}
		currentIndex = position;
		if (activity != null) {
			// Tab 0 is always full screen; other tabs follow the play theme once one has been set.
			if (playData != null && position != 0) {
				activity.setFullScreen(playData.isLightTheme());
			} else {
				activity.setFullScreen(true);
			}
		}
		switchFragment(R.id.realtabcontent, fragments.get(position),
				tabNames[position]);
		if (tabChangeListener != null) {
			tabChangeListener.onTabChanged(tabNames[position]);
		}
		// Records the shown tab so that restoreLastTab reopens it next time.
		if (position != 4) {
			PreferenceUtils.putInt("key_last_close_tab", position);
		}
		updateTabStyles(position);

		UmengHelper.logEventWithValue("tab_melnodex_show", "" + position);
	}

	// 选中的设为选中样式
	private void updateTabStyles(int position) {
		// Icon and label lists are indexed by tab index, so i matches the icon arrays' entries.
		for (int i = 0; i < iconViews.size(); i++) {
			iconViews.get(i).setImageResource(
					i == position ? selectedIcons[i] : normalIcons[i]);
			labelViews.get(i)
					.setTextColor(i == position ? selectedColor : normalColor);
		}
	}

	public void setOnTabChangeListener(TabHost.OnTabChangeListener changListener) {
		tabChangeListener = changListener;
	}

	private View bindTabView(int index, int tabIndex) {
		View view = tabPanel.getChildAt(index);
		// getChildAt returns null past the last child, and null fails instanceof, so both missing
		// and non-group children return null and initTabs skips them.
		if (!(view instanceof ViewGroup)) {
			return null;
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_tab_icon);
		imageView.setImageResource(normalIcons[tabIndex]);
		TextView textView = (TextView) view.findViewById(R.id.iv_tab_name);
		textView.setText(tabNames[tabIndex]);
		iconViews.add(imageView);
		labelViews.add(textView);
		return view;
	}

	public void setPlayData(ThemeConfig data) {
		playData = data;
		// Applies the theme right away, following the same rule as showTab, but only while a tab
		// other than 0 is showing.
		if (activity != null && playData != null && currentIndex != 0) {
			activity.setFullScreen(playData.isLightTheme());
		}
	}

	public void switchFragment(int containerId, Fragment targetFragment,
			String tag) {
		// Choosing the tab that is already shown commits nothing.
		if (currentFragment != targetFragment) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			if (currentFragment != null) {
				transaction.hide(currentFragment);
			}

			// A fragment that is already added is only shown, so it keeps its state; on first
			// display it is added under its tab-name tag.
			if (fragmentManager.findFragmentByTag(tag) != null
					|| targetFragment.isAdded()) {
				transaction.show(targetFragment);
			} else {
				transaction.add(containerId, targetFragment, tag);
			}

			// commitAllowingStateLoss lets the switch go through after the activity has saved its
			// state, at the cost of losing it if the activity is restored.
			transaction.commitAllowingStateLoss();
			currentFragment = targetFragment;
		}
	}

}
