/*
 * Controls the main screen's top header and the side drawers of the activity it is attached to. A
 * single shared instance binds the grade/sex selector, the rotating search hint, the themed title
 * image and the DrawerLayout. getInstance or getInstanceWithOffset must be called first: when
 * given a different activity, it resolves the home-screen activity and wires the views through
 * setupHeader. Grade and sex live in AppConstants and in preferences. refreshGrade compares them
 * with the values saved when the selector opened and posts a change event only if one differs.
 */
package com.melnodex.child.story.ui.controller;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.ThemeConfig;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.GradeChangedEvent;
import com.melnodex.child.story.messagemgr.events.GradeConfigEvent;
import com.melnodex.child.story.messagemgr.events.SkinChangedEvent;
import com.melnodex.child.story.messagemgr.events.TabEvent;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.storage.cache.CacheManager;
import com.melnodex.child.story.ui.frg.MenuFragment;
import com.melnodex.child.story.ui.frg.MineTabFrg;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.ui.util.BirthdayDialog;
import com.melnodex.child.story.ui.util.ClickThrottle;
import com.melnodex.child.story.ui.util.GradeSelectPopup;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.util.loadImage.ImageLoadingListener;
import com.melnodex.child.story.ui.view.popup.QuitPopup;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.newstory.ui.frg.audio.SearchFrgN;
import com.melnodex.ui.utils.ViewAnimUtils;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.duodialog.DialogManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import frame.base.core.callback.Callback;

/**
 * 该类处理主页面顶部的头部界面。
 */
public class MainHeaderController implements View.OnClickListener, TabHost.OnTabChangeListener {
    /**
     * The activity is static as well, so the static onLogout can pass the last attached activity
     * to MainPlayCtrl.
     */
    private static MainHeaderController instance;
    private static FragmentActivity activity;
    /**
     * The activity that answers the home intent, used by the hide button to go to the home screen.
     * It stays null if nothing resolves.
     */
    private ResolveInfo homeResolveInfo;
    private View header;
    private ImageView gradeSexIcon;
    private TextView gradeAgeText;
    private ImageView titleImage;
    private TextView searchHint;
    /**
     * hintTexts keeps growing with each addHints call, duplicates included. hintIndex is the
     * position of the hint currently shown.
     */
    private ArrayList<String> hintTexts = new ArrayList<String>();
    private int hintIndex = 0;
    /**
     * Rotates the search hint every 5000 ms. Each message advances the index modulo the list size
     * and schedules the next one; with 3 hints the index goes 0, 1, 2, 0. With fewer than two
     * hints the loop stops and nothing is rescheduled.
     */
    private Handler hintHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (hintTexts == null || hintTexts.size() <= 1) {
                return;
            }
            hintIndex = (hintIndex + 1) % hintTexts.size();
            searchHint.setText(hintTexts.get(hintIndex));

            hintHandler.sendEmptyMessageDelayed(1, 5000);
        }
    };

    /**
     * Moves the content view (child 0 of the drawer layout) together with the drawer. The drawer
     * tagged LEFT scales from 0.7 to 1.0 and fades from 0.6 to 1.0 alpha while the content slides
     * right by the drawer's width; at slideOffset 0.5 it is at scale 0.85 and alpha 0.8. Any other
     * drawer pushes the content left by its width times the offset.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            View container = drawerLayout.getChildAt(0);
            float slideValue = 1.0f - slideOffset;
            if (drawerView.getTag().equals("LEFT")) {
                ViewAnimUtils.setScaleX(drawerView, 1.0f - .3f * slideValue);
                ViewAnimUtils.setScaleY(drawerView, 1.0f - .3f * slideValue);
                ViewAnimUtils.setAlpha(drawerView, 0.6f + 0.4f * (1 - slideValue));

                ViewAnimUtils.setTranslationX(container, drawerView.getMeasuredWidth() * (1 - slideValue));
                ViewAnimUtils.setPivotX(container, 0.0f);
                ViewAnimUtils.setPivotY(container, container.getMeasuredHeight() / 2);
                container.invalidate();
            } else {
                ViewAnimUtils.setTranslationX(container, -drawerView.getMeasuredWidth() * slideOffset);
                ViewAnimUtils.setPivotX(container, container.getMeasuredWidth());
                ViewAnimUtils.setPivotY(container, container.getMeasuredHeight() / 2);
                container.invalidate();
            }
        }

        @Override
        public void onDrawerOpened(View arg0) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // After any drawer closes, the left drawer is locked shut, so it cannot be swiped
            // open.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                Gravity.LEFT);
            // The callback from setCloseCallback runs once and is then cleared, so a later close
            // does not repeat it.
            if (drawerCloseCallback != null) {
                drawerCloseCallback.call(null, null);
                drawerCloseCallback = null;
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };
    private DrawerLayout drawerLayout;
    private Callback<Object> drawerCloseCallback;
    private BackInterceptor backInterceptor;
    /**
     * These hold grade and sex as they were when the selector opened; refreshGrade compares
     * against them. They start from the AppConstants values current when the instance is created.
     */
    private int savedSex = AppConstants.global_sex;
    private int savedGrade = AppConstants.global_grade;

    /**
     * Starts the resolved home activity by package and class name, which leaves this app running
     * behind it. Does nothing if no home activity resolved.
     */
    private void launchLauncher() {
        if (homeResolveInfo != null && homeResolveInfo.activityInfo != null) {
            ActivityInfo ai = homeResolveInfo.activityInfo;

            // 创建一个 Intent 来启动主屏幕
            Intent launcher = new Intent(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            launcher.setComponent(new ComponentName(ai.packageName, ai.name));

            // 启动实际的主屏幕
            startSafely(launcher);
        }
    }

    /**
     * 性别图像、年龄文本点击事件处理。<br>
     * 选择窗口关闭后更新年龄显示。
     */
    private void initGrade() {
        gradeSexIcon = (ImageView) activity.findViewById(R.id.iv_grade_sex);
        gradeSexIcon.setOnClickListener(this);

        gradeAgeText = (TextView) activity.findViewById(R.id.tv_grade_age);
        gradeAgeText.setOnClickListener(this);

        activity.findViewById(R.id.iv_grade_age).setOnClickListener(this);

        // Sex is reloaded from preferences on every setup; -1 means not chosen.
        AppConstants.global_sex = PreferenceUtils.getInt2("global_sex", -1);
        boolean isInputedBirthday = PreferenceUtils.getBoolean("", false);
        // When the stored birthday flag is set, the grade is computed from the stored birthday and
        // written back, with defaults filling any missing field. Otherwise the stored grade is
        // used as is.
        if (isInputedBirthday) {
            int year = PreferenceUtils.getInt2("SP_BIRTHDAY_YEAR", 2016);
            int month = PreferenceUtils.getInt2("SP_BIRTHDAY_MONTH", 6);
            int day = PreferenceUtils.getInt2("SP_BIRTHDAY_DAY", 1);
            AppConstants.global_grade =
                    BirthdayDialog.calculateGrade(year + "", month + "", day + "");
            PreferenceUtils.putInt("global_grade", AppConstants.global_grade);
        } else {
            AppConstants.global_grade = PreferenceUtils.getInt2("global_grade", -1);
        }

        this.updateGradeUi();

        // When the grade selector closes, the birthday flag is cleared so the next initGrade reads
        // the stored grade instead of recomputing it. Listeners are then told the grade config was
        // touched, and refreshGrade updates the header.
        GradeSelectPopup.getInstance().setDismissListener(new BasePopupWindow.DismissListener() {

            @Override
            public void onDismiss2() {
                PreferenceUtils.putBoolean("", false);
                EventBus.getDefault().post(new GradeConfigEvent());
                refreshGrade();
            }
        });
    }

    private void updateGradeUi() {
        // 如若年级 或 性别 有一个未选择, 重置所有
        if (AppConstants.global_grade == -1 || AppConstants.global_sex == -1) {
            AppConstants.global_grade = AppConstants.global_sex = -1;
            PreferenceUtils.putInt("global_sex", -1);
            PreferenceUtils.putInt("global_grade", -1);
            gradeSexIcon.setImageResource(R.drawable.icon_grade_all);
            gradeAgeText.setText("年龄");
        } else {
            // Sex 0 shows the girl icon; any other value shows the boy icon.
            int sexRsId = R.drawable.icon_grade_boy;
            if (AppConstants.global_sex == 0) {
                sexRsId = R.drawable.icon_grade_girl;
            }
            gradeSexIcon.setImageResource(sexRsId);
            gradeAgeText.setText(GradeSelectPopup.getInstance().getGradeText());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_hide:
                launchLauncher();
                break;
            case R.id.dialog_exit:
                MainPlayCtrl.getInstance(activity).disconnect2(true);
                break;
            case R.id.iv_grade_sex:
            case R.id.tv_grade_age:
            case R.id.iv_grade_age:
                // The current values are saved before the popup opens, so refreshGrade can tell on
                // dismiss whether anything changed.
                savedSex = AppConstants.global_sex;
                savedGrade = AppConstants.global_grade;

                GradeSelectPopup.getInstance().showAtOffset(header, DensityUtil.dip2px(16.0F),
                    DensityUtil.dip2px(22.0F));
                break;
            case R.id.tv_search_hint:
            case R.id.search_btn:
                // Throttled so quick repeated taps do not open several search fragments. The hint
                // currently shown is passed on as the query.
                if (ClickThrottle.isAllowed("Search")) {
                    NavigationUtils.replaceMainFragment(R.id.app_child_layout, SearchFrgN.newInstance(searchHint.getText().toString()));
                }
                break;
        }
    }

    /**
     * 切换选择的tab页面
     */
    @Override
    public void onTabChanged(String tabId) {
        // Only the tab with id 我 hides the header, and that tab's fragment is told it was
        // selected.
        if ("我".equals(tabId)) {
            header.setVisibility(View.GONE);

            EventBus.getDefault().post(new TabEvent.Selected(MineTabFrg.class));
        } else {
            header.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the static activity, resolves which activity handles the home intent, then builds
     * the header. paddingTop is passed through to setupHeader.
     */
    private void attachActivity(FragmentActivity a, int paddingTop) {
        activity = a;
        Intent selectorIntent = new Intent(Intent.ACTION_MAIN);
        selectorIntent.addCategory(Intent.CATEGORY_HOME);
        homeResolveInfo =
                activity.getPackageManager().resolveActivity(selectorIntent, 0);
        setupHeader(paddingTop);
    }

    /**
     * Static teardown, also run by SleepController's timeout. It dismisses the grade popup, stops
     * network listening, releases the cache, disconnects the player and clears the user.
     */
    public static void onLogout() {
        GradeSelectPopup.getInstance().dismiss();
        NetworkStateUtil.unregisterNetworkListener();

        CacheManager.getInstance().release();
        MainPlayCtrl.getInstance(activity).disconnect2(true);
        UserManager.getInstance().clear();
    }

    /**
     * Runs when the grade popup is dismissed. It redraws the header and posts GradeChangedEvent
     * only if sex or grade differs from the values saved in onClick.
     */
    public void refreshGrade() {
        updateGradeUi();
        if (savedSex != AppConstants.global_sex || savedGrade != AppConstants.global_grade) {
            EventBus.getDefault().post(new GradeChangedEvent.Changed());
        }
    }

    /**
     * Only the right drawer is toggled; closing uses closeDrawers, which closes any open drawer.
     */
    public void toggleDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }
    }

    public void clearInterceptor() {
        backInterceptor = null;
    }

    /**
     * 若有对话框显示则直接返回；菜单未显示时打开菜单页面。
     */
    public final void showMenuFragment() {
        // While the common dialog is open, the menu request is ignored.
        if (isDialogShowing()) {
            return;
        }
        if (!AppConstants.VIEW_MENU_SHOWED) {
            NavigationUtils.replaceMainFragment(R.id.app_child_layout, new MenuFragment());
        }
    }

    public static MainHeaderController getInstance(FragmentActivity act) {
        return getInstanceWithOffset(act, 0);
    }

    /**
     * Creates the shared instance lazily and reattaches it whenever a different activity is
     * passed, which re-runs the whole header setup. Passing the same activity again only returns
     * the instance, and offset is then ignored.
     */
    public static MainHeaderController getInstanceWithOffset(FragmentActivity act, int offset) {
        if (instance == null) {
            instance = new MainHeaderController();
        }

        if (activity != act) {
            instance.attachActivity(act, offset);
        }

        return instance;
    }

    /**
     * Back is taken by the first step that applies: the open common dialog, then the interceptor,
     * then popping a main fragment, then closing the right drawer. Only when none of these applies
     * is the quit popup shown or hidden.
     */
    public final void onBackPressed() throws Exception {
        if (!DialogManager.get(activity, R.id.common_dialog).handleBack()) {
            if (backInterceptor != null && backInterceptor.shouldIntercept()) {
                return;
            }

            if (NavigationUtils.popMainFragment()) {
                return;
            }

            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawers();
            } else {
                QuitPopup dialogQuit = QuitPopup.getInstance(activity);
                if (dialogQuit.isShowing()) {
                    dialogQuit.dismiss();
                } else {
                    dialogQuit.showCentered(activity.findViewById(R.id.root_view));
                }
            }
        }
    }

    private void setupHeader(int paddingTop) {
        // initGrade runs first because updateGradeUi needs the grade views it looks up.
        initGrade();
        titleImage = (ImageView) activity.findViewById(R.id.app_title_img);
        header = activity.findViewById(R.id.app_header);

        // With an explicit paddingTop, the header is pushed down by that margin and the title
        // image grows by the same amount. Otherwise the title image grows by the status bar height
        // and is pulled up by it, so it reaches under the status bar; for example, 24 px on a 100
        // px image gives 124 px with a -24 px top margin.
        if (paddingTop > 0) {
            RelativeLayout.LayoutParams headerParam =
                    (RelativeLayout.LayoutParams) header.getLayoutParams();
            headerParam.setMargins(headerParam.leftMargin, paddingTop, headerParam.rightMargin,
                headerParam.bottomMargin);
            header.setLayoutParams(headerParam);

            RelativeLayout.LayoutParams titleParam =
                    (RelativeLayout.LayoutParams) titleImage.getLayoutParams();
            titleParam.height += paddingTop;
            titleImage.setLayoutParams(titleParam);
        } else {
            int statusBarHeight = ViewUtils.getStatusBarHeight(activity);

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) titleImage.getLayoutParams();
            params.height += statusBarHeight;

            params.setMargins(0, -1 * statusBarHeight, 0, 0);
            titleImage.setLayoutParams(params);
        }

        // The welcome skin is applied only once its image has loaded. At that point listeners are
        // told of the skin, it is stored as the override, and the age text takes the skin's grade
        // color.
        final ThemeConfig skin = AppConfig.SKIN_CONF.getWelcomeTitle();
        if (skin != null) {
            ImageLoaderManager.getInstance().load(titleImage, skin.getWelcomeImage(), null,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadComplete(String imageUri, View view, Bitmap bitmapImg) {
                            EventBus.getDefault().post(new SkinChangedEvent.Changed(skin));
                            AppConfig.SKIN_CONF.setWelcomeTitleOverride(skin);
                            if (gradeAgeText != null) {
                                gradeAgeText.setTextColor(skin.getGradeColor());
                            }
                        }
                    });
        }

        activity.findViewById(R.id.search_btn).setOnClickListener(this);
        activity.findViewById(R.id.tv_search_hint).setOnClickListener(this);
        // searchHint must be set before addHints starts the rotation, because the hint handler
        // writes to it.
        searchHint = (TextView) activity.findViewById(R.id.tv_search_hint);

        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(drawerListener);
        // No dim layer is drawn; the visible motion comes from drawerListener moving the content.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setFocusable(false);
    }

    /**
     * Appends the hints and immediately sends a rotation message, which moves to the next hint and
     * continues every 5 s. Null or empty input changes nothing.
     */
    public void addHints(List<String> hints) {
        if (hints == null || hints.size() == 0) {
            return;
        }

        hintTexts.addAll(hints);

        hintHandler.sendEmptyMessage(1);
    }

    /**
     * Stores cb to run once the drawer close completes. If no drawer layout is attached, cb is
     * neither stored nor called.
     */
    public void setCloseCallback(Callback<Object> cb) {
        if (drawerLayout != null) {
            drawerCloseCallback = cb;
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Reports whether the activity's common dialog is open; showMenuFragment and onBackPressed
     * defer to it.
     */
    public final boolean isDialogShowing() {

        return DialogManager.get(activity, R.id.common_dialog).isShowing();
    }

    public void setBackInterceptor(BackInterceptor b) {
        backInterceptor = b;
    }

    private void startSafely(Intent intent) {
        // NEW_TASK is added so the activity can be started as its own task. A failure to start is
        // printed and otherwise ignored.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a screen consume back presses. Returning true ends onBackPressed right after the dialog
     * check.
     */
    public interface BackInterceptor {
        boolean shouldIntercept();
    }
}
