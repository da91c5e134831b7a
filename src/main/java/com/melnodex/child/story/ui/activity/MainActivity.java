/*
 * Hosts the app's main screen. MainHeaderController handles the header, drawer and back key,
 * MainTabController handles the bottom tabs, and the right menu fragment fills its own container.
 * EventBus events from elsewhere drive config popups, skin data, fragment navigation and grade
 * refreshes. A single mask view is shown while either night mode or a popup is active.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.mgr.NightModeManager;
import com.melnodex.child.story.h.ServiceProvider;
import com.melnodex.child.story.messagemgr.event.GetConfigEvent;
import com.melnodex.child.story.messagemgr.events.AgeConfigEvent;
import com.melnodex.child.story.messagemgr.events.GradeChangedEvent;
import com.melnodex.child.story.messagemgr.events.SkinChangedEvent;
import com.melnodex.child.story.messagemgr.events.TabEvent;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.ui.controller.MainHeaderController;
import com.melnodex.child.story.ui.controller.MainTabController;
import com.melnodex.child.story.ui.frg.MainRightMenuFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.view.popup.UpdatePopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import frame.base.core.callback.Callback;

/**
 * 主页面：头部、底部标签页、右侧菜单。
 */
public class MainActivity extends DdFragmentActivity {
    private static final String TAG = "MainActivity";

    /**
     * Set in onCreate. onDestroy clears it only if it still points to this activity, so an older
     * instance being destroyed never wipes a newer one.
     */
    public static MainActivity Instance;

    public MainHeaderController controller;
    private MainTabController tabController;
    private View nightMask;
    private boolean nightMode;
    private boolean popupMask;

    /**
     * Opts in to the transparent status bar, so getContentLayout gives the status bar height.
     */
    @Override
    protected int getSystemUiMinSdk() {
        return Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        // Screen metrics are read before the layout is inflated.
        AppEnvironment.readScreenMetrics(this);
        setContentView(R.layout.activity_main);
        nightMask = findViewById(R.id.night_mask);

        // The header controller gets the content layout, so its offset includes the status bar
        // height asked for in getSystemUiMinSdk.
        controller = MainHeaderController.getInstanceWithOffset(this, getContentLayout());
        tabController = new MainTabController();
        // The listener is set first: attachActivity already shows the first tab.
        tabController.setOnTabChangeListener(controller);
        tabController.attachActivity(this);

        // commitAllowingStateLoss lets the transaction go through even after the state has been
        // saved, without throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_right_menu, new MainRightMenuFrg())
                .commitAllowingStateLoss();

        EventBus.getDefault().register(this);
        // PlayService is bound from the start: the play broadcasts need its receiver.
        ServiceProvider.getPlayCtrl(this).ensureConnected();

        // The stored night flag is read once, at creation; after that only setNightMode changes
        // it.
        nightMode = PreferenceUtils.getBoolean("sp_night_model", false);
        updateMask();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (Instance == this) {
            Instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // Any exception the controller throws on back is logged, so pressing back never
            // crashes the screen.
            controller.onBackPressed();
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
    }

    /**
     * Takes the intent a second launch (the splash screen) was started with.
     */
    public void setPendingIntent(Intent intent) {
        // Replaces the activity's intent, so later getIntent calls see the new launch's extras.
        setIntent(intent);
    }

    /**
     * Closes the drawer, then runs the callback.
     */
    public void setControllerCallback(Callback<Object> callback) {
        controller.setCloseCallback(callback);
    }

    public void setNightMode(boolean night) {
        nightMode = night;
        NightModeManager.getInstance().setNightMode(night);
        // the manager tells the settings page only: the drawer's switch follows here
        CompoundButton drawerSwitch = findViewById(R.id.night_mode_tbtn);
        if (drawerSwitch != null) {
            drawerSwitch.setChecked(night);
        }
        updateMask();
    }

    /**
     * Dims the page while a popup shows.
     */
    public void setNightMaskVisible(boolean visible) {
        popupMask = visible;
        updateMask();
    }

    private void updateMask() {
        if (nightMask != null) {
            // The mask shows when either flag is set. Example: with night off and a popup showing
            // it is visible; when the popup closes (popupMask false) it goes away again, unless
            // night mode is on.
            nightMask.setVisibility(nightMode || popupMask ? View.VISIBLE : View.GONE);
        }
    }

    public void setTabIndex(int index) {
        tabController.requestTab(index);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGetConfig(GetConfigEvent event) {
        // The event is sticky, so a config that arrived before registration is still delivered on
        // register. Without an update notice to show, nothing happens.
        if (!AppConfig.UPDATE_CONF.shouldNotifyUpdate()) {
            return;
        }
        final View root = findViewById(R.id.root_view);
        // Shown once the window is attached; the sticky event can arrive from onCreate.
        root.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // The finishing check keeps the popup from being shown on an activity that is
                    // closing by the time the posted task runs.
                    new UpdatePopup(MainActivity.this, null, null, null, 0).showCentered(root);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Skin_Ready(SkinChangedEvent.Ready event) {
        tabController.setPlayData(event.getConfig());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Nav_Frg(TabEvent.NavFrgEvent event) {
        // The target fragment is built from its class name with the event's arguments, then placed
        // into the main child container.
        Fragment fragment = Fragment.instantiate(this, event.getTarget().getName(), event.getArgs());
        NavigationUtils.replaceMainFragment(R.id.app_child_layout, fragment);
    }

    /**
     * Shares its name with the TabEvent handler; EventBus picks the handler by the type of the
     * parameter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Nav_Frg(GradeChangedEvent.NavShowEvent event) {
        controller.showMenuFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgGradeConfig(AgeConfigEvent event) {
        controller.refreshGrade();
    }
}
