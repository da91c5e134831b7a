/*
 * Shows a full-screen exit prompt with three choices: stay, send the app behind the home screen,
 * or quit through MainHeaderController.onLogout. One shared instance is kept. getInstance records
 * the latest activity in a static field that setupButton and launchIntent read, while the view is
 * inflated only once, from the first context. Each time the popup appears, onShown asks
 * QuitAdManager for a random item. With an item it becomes an ad prompt with an image and
 * analytics events; without one it is a plain confirmation.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.data.mgr.QuitAdManager;
import com.melnodex.child.story.ui.controller.MainHeaderController;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.util.FileCacheCleaner;
import com.melnodex.ui.utils.StateDrawables;
import com.melnodex.ui.utils.ViewHolder;
import com.melnodex.ui.widget.DuoImageView;

public class QuitPopup extends BasePopupWindow implements View.OnClickListener {

    /**
     * Created lazily and reused, so later activities share the view inflated from the first
     * activity's context.
     */
    private static QuitPopup instance;
    private static Activity activity;
    private TextView titleView = null;
    private DuoImageView adImage = null;

    public static QuitPopup getInstance(Activity act) {
        // Assigned before construction, so setupButton, which reads this field, sees an activity
        // on the very first call too.
        activity = act;
        if (instance == null) {
            instance = new QuitPopup(act);
        }
        return instance;
    }

    private QuitPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_quit_app, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.setupWindow();
        // Gives the window an empty background drawable rather than none.
        setBackgroundDrawable(new BitmapDrawable());
    }

    private void launchIntent(Intent intent) {
        // Adds NEW_TASK to whatever flags the caller set. A failure to start is printed and
        // swallowed, so a click never throws out of the popup.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends the app to the background by showing the home screen
    private void goHome() {
        Intent in = new Intent(Intent.ACTION_MAIN);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.addCategory(Intent.CATEGORY_HOME);
        launchIntent(in);
    }

    @Override
    public void onClick(View v) {

        // Clicks on real_layout match no case and do nothing. Its listener only keeps those taps
        // from counting as taps on root_layout, which dismisses.
        switch (v.getId()) {
            case R.id.root_layout:
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_hide:
                // Home is launched before dismissing, so the app moves to the background while the
                // popup closes.
                goHome();
                dismiss();
                break;
            case R.id.btn_ok:
                MainHeaderController.onLogout();
                dismiss();
                break;
        }
    }

    @Override
    protected void initContent(View contentView) {
        ViewHolder vh = new ViewHolder(contentView);
        adImage = (DuoImageView) vh.getView(R.id.ad_cover_iv);
        titleView = (TextView) vh.getView(R.id.title_tv);
        // Each button gets a pressed-state selector built from the named skin id, then its label
        // and this click handler.
        setupButton(vh, "bg_quit_btn_2", R.id.btn_cancel, "再玩玩");
        setupButton(vh, "bg_quit_btn_1", R.id.btn_ok, "退出");
        setupButton(vh, "bg_quit_btn_3", R.id.btn_hide, "隐藏");
        vh.getView(R.id.real_layout).setOnClickListener(this);
        vh.getView(R.id.root_layout).setOnClickListener(this);
    }

    private void setupButton(ViewHolder vh, String skinId, int id, String title) {
        TextView btn = (TextView) vh.getView(id);
        StateListDrawable sld = StateDrawables.createSelector(activity, skinId);
        // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            btn.setBackground(sld);
        } else {
            btn.setBackgroundDrawable(sld);
        }
        btn.setText(title);
        btn.setOnClickListener(this);
    }

    @Override
    protected void onShown() {
        // Runs on every show, so each time may pick a different random item and replace the image
        // click handler. A null item means no ad is available.
        final QuitAdManager.QuitAdItem item = QuitAdManager.getInstance().pickRandomItem();
        if (item != null) {
            titleView.setText("多多猜你喜欢");
            adImage.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().load4(adImage, item.picUrl);
            // The event value joins a prefix and the package name, for example "show_" followed by
            // the item's pkgName.
            UmengHelper.logEventWithValue("quit_ad", "show_" + item.pkgName);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileCacheCleaner.clearFileCache(item.pkgName);
                    UmengHelper.logEventWithValue("quit_ad", "click_" + item.pkgName);
                }
            });
        } else {
            titleView.setText("确定要退出吗？");
            adImage.setVisibility(View.GONE);
        }
    }

}
