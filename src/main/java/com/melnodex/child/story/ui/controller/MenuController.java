/*
 * Wires up a settings menu view. Row clicks open a screen in the main child layout, a web page,
 * the app store, logout or a cache-clearing dialog, and three checkboxes store switch settings.
 * The two-argument constructor stores the activity and view, marks the menu as shown and calls
 * bindViews, which attaches the listeners and restores switch states from preferences. The
 * instance also registers as the night-mode listener, so changes made elsewhere show up in the
 * night checkbox of the latest menu view. onMenuDismissed clears the shown flag that the
 * constructor set.
 */
package com.melnodex.child.story.ui.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.NightModeListener;
import com.melnodex.child.story.data.mgr.NightModeManager;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.AboutFragment;
import com.melnodex.child.story.ui.frg.FeedbackFrg;
import com.melnodex.child.story.ui.frg.MenuSetsSetFragment;
import com.melnodex.child.story.ui.frg.MenuSleepSetFragment;
import com.melnodex.child.story.ui.frg.WebViewFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.CacheCleaner;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DialogManager;

public class MenuController implements View.OnClickListener, NightModeListener {
	/**
	 * Static so onNightModeChanged can reach the latest menu view; each new MenuController
	 * replaces it.
	 */
	public static View mView;
	private FragmentActivity activity;
	private TextView downloadDirView;

	/**
	 * 标记菜单不再显示
	 */
	public void onMenuDismissed() {
		// Pairs with the constructor, which sets this flag to true.
		AppConstants.VIEW_MENU_SHOWED = false;
	}

	@Override
	public void onClick(View v) {
		// Web pages, sleep settings, episode settings, feedback and about all replace the fragment
		// in app_child_layout through NavigationUtils.
		switch (v.getId()) {

			// 隐私条约
			case R.id.menu_private_policy:
				openWebPage("https://policy.example/baby/private_policy/story.html");
				break;

			// 用户协议
			case R.id.menu_user_agreement:
				openWebPage("http://cdn.policy.example/bb/private_policy/story_user_protocol.html");

				break;

			// 设置休眠时间
			case R.id.menu_sleep_time_set:
				NavigationUtils.replaceMainFragment(R.id.app_child_layout, new MenuSleepSetFragment());

				break;

			// 设置播放集数
			case R.id.menu_sleep_sets_set:

				NavigationUtils.replaceMainFragment(R.id.app_child_layout, new MenuSetsSetFragment());

				break;

			//缓存目录修改
			case R.id.menu_download_dir_layout:
				// Runs only when external storage is mounted; otherwise a no-SD-card toast is
				// shown.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.addToBackStack(null);
					transaction.commitAllowingStateLoss();
				} else {
					ToastUtils.showShort(AppConstants.TIP_NO_SDCARD);
				}
				break;
			// 赞
			case R.id.menu_praise:
				try {
					// Opens the store page through a market URI; if no app handles it,
					// startActivity throws and a toast says no store was found.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.storyapp"));
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showShort("未找到合适的应用商店");
				}
				break;

			// 意见反馈
			case R.id.menu_feedback:
				NavigationUtils.replaceMainFragment(R.id.app_child_layout, new FeedbackFrg());
				break;

			// 关于
			case R.id.menu_about:
				NavigationUtils.replaceMainFragment(R.id.app_child_layout, new AboutFragment());
				break;

			// 退出帐号
			case R.id.menu_exit:
				// Logout is handed to MainHeaderController.
				MainHeaderController.onLogout();
				break;

			// 清除缓存
			case R.id.menu_clear_cache:
				// The cache is cleared only after the confirm button is pressed, and the text
				// returned by clearCache is shown as a long toast; the cancel button has no
				// listener.
				DialogManager.with(activity, R.id.common_dialog).show("提示", "您确定要清除缓存吗？", new DialogButton[] { new DialogButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						ToastUtils.showLong(CacheCleaner.clearCache(activity));
					}
				}), new DialogButton("取消", null) });
				break;
			default:
				break;

		}

	}

	/**
	 * The URL reaches WebViewFrg inside a CommonBean bundle set as the fragment's arguments.
	 */
	private void openWebPage(String url) {
		WebViewFrg fragment = new WebViewFrg();
		CommonBean commonBean = new CommonBean();
		commonBean.mWebUrl = url;
		Bundle bundle = commonBean.toBundle("menu", 0);
		fragment.setArguments(bundle);
		NavigationUtils.replaceMainFragment(R.id.app_child_layout, fragment);

		return;
	}

	/**
	 * Writes to the same keys that bindCheckBox reads, so a switch keeps its state the next time
	 * the menu opens. The night switch does not write its key here and goes through
	 * MainActivity.Instance.setNightMode instead.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {

				// 晚上免打扰
				case R.id.menu_night_check:
					MainActivity.Instance.setNightMode(isChecked);
					break;

				// 耳机拔出暂停播放
				case R.id.menu_earphone_pull_check:
					PreferenceUtils.putBoolean("sp_headphone_pause", isChecked);
					break;

				// 删除下载文件
				case R.id.menu_delete_download_check:
					PreferenceUtils.putBoolean("sp_del_download_with_file", isChecked);
					break;

				default:
					break;
			}
		}

	};

	@Override
	public void onNightModeChanged(boolean isChecked) {
		// Works on the static mView, so it updates whichever menu view was bound last, not
		// necessarily the one this instance was built with.
		if (mView != null)
			if (isChecked) {
				((CheckBox) mView.findViewById(R.id.menu_night_check)).setChecked(true);
			} else {
				((CheckBox) mView.findViewById(R.id.menu_night_check)).setChecked(false);
			}
	}

	private static final String TAG = "MenuController";

	public MenuController() {
	}


	/**
	 * bindViews depends on mView, and of the two constructors only this one assigns it.
	 */
	public MenuController(View view, FragmentActivity fragmentActivity) {
		AppLog.d(TAG, "MenuController()");

		activity = fragmentActivity;
		mView = view;
		AppConstants.VIEW_MENU_SHOWED = true;
		bindViews();
	}

	public void bindViews() {

		// 设置夜间模式handler
		NightModeManager.getInstance().setListener(this);

		downloadDirView = (TextView) mView.findViewById(R.id.menu_download_dir);
		// Shows the saved download directory, or /mnt/sdcard when none has been saved.
		downloadDirView.setText(PreferenceUtils.getString3("save_dir","/mnt/sdcard"));
		mView.findViewById(R.id.menu_private_policy).setOnClickListener(this);
		mView.findViewById(R.id.menu_user_agreement).setOnClickListener(this);
		mView.findViewById(R.id.menu_sleep_time_set).setOnClickListener(this);
		mView.findViewById(R.id.menu_sleep_sets_set).setOnClickListener(this);
		mView.findViewById(R.id.menu_feedback).setOnClickListener(this);
		mView.findViewById(R.id.menu_download_dir_layout).setOnClickListener(this);

		// On the xiaomi channel the praise row and its divider are hidden, and the row gets no
		// click listener.
		if("xiaomi".equals(AppEnvironment.UMENG_CHANNEL)){
			mView.findViewById(R.id.menu_praise).setVisibility(View.GONE);
			mView.findViewById(R.id.menue_praise_divider).setVisibility(View.GONE);
		}else {
			mView.findViewById(R.id.menu_praise).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.menu_praise).setOnClickListener(this);
		}

		mView.findViewById(R.id.menu_about).setOnClickListener(this);
		mView.findViewById(R.id.menu_exit).setOnClickListener(this);
		mView.findViewById(R.id.menu_clear_cache).setOnClickListener(this);

		// 设置开关事件
		bindCheckBox(R.id.menu_night_check, "sp_night_model", false);
		// Defaults used when no preference is saved: night mode off, pause when headphones are
		// pulled out on, and delete files with downloads off.
		bindCheckBox(R.id.menu_earphone_pull_check, "sp_headphone_pause", true);
		bindCheckBox(R.id.menu_delete_download_check, "sp_del_download_with_file", false);

	}

	/**
	 * 为开关按钮设置监听，并按保存的状态设置开关
	 *
	 * @param rId         开关按钮id
	 * @param key         以此key的SharedPreference保存开关状态
	 * @param defaultBool 默认状态
	 */
	private void bindCheckBox(int rId, String key, boolean defaultBool) {
		CheckBox box = (CheckBox) mView.findViewById(rId);

		// The listener is attached before setChecked, so restoring a saved state that differs from
		// the layout's initial state fires checkedListener. That listener writes the same value
		// back, or, for the night box, calls setNightMode.
		box.setOnCheckedChangeListener(checkedListener);
		boolean bool = PreferenceUtils.getBoolean(key, defaultBool);

		box.setChecked(bool);

	}
}
