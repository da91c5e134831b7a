/*
 * Presents an app update prompt and, on confirmation, either downloads the new APK through the
 * system DownloadManager or opens the app market. The constructor branches on
 * AppConfig.UPDATE_CONF. In forced mode it wires the content itself and installs a back
 * interceptor on MainActivity's controller that swallows every back press; onDismissed clears it
 * again. Otherwise it uses the normal BasePopupWindow setup. Button clicks dismiss the popup only
 * when the update is not forced, so a forced prompt stays on screen after any choice.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.base.utils.MarketUtils;
import com.melnodex.base.utils.PackageUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.MainHeaderController;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.view.receiver.DuoDownloadReceiver;
import com.melnodex.ui.utils.ViewUtils;

import common.base.io.file.PathUtil;
import frame.base.core.callback.Callback;
import framework.core.common.utils.StringUtils;

import java.io.File;

public class UpdatePopup extends BasePopupWindow implements View.OnClickListener {
    private String updateContent;     // 更新提示信息
    private String downloadUrl;
    private String versionName;
    private long apkSize;
    private Context context2;
    /**
     * Always intercepts, so while it is registered the back key cannot leave the prompt.
     */
    private MainHeaderController.BackInterceptor updateListener = new MainHeaderController.BackInterceptor() {
        @Override
        public boolean shouldIntercept() {
            return true;
        }
    };

    public UpdatePopup(Context context, String content, String dwUrl, String vName, long aSize) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_update, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        context2 = context;
        updateContent = content;

        downloadUrl = dwUrl;
        versionName = vName;
        apkSize = aSize;
        // Forced mode skips setupWindow, so initContent must be called here to attach the click
        // listeners.
        if (AppConfig.UPDATE_CONF.isForceUpdate()) {
            initContent(getContentView());
            // not focusable, so back reaches the activity's interceptor; dismissed, it still cleans up
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    onDismissed();
                }
            });
            // Requires MainActivity.Instance to exist at construction time. onDismissed removes
            // this interceptor.
            MainActivity.Instance.controller.setBackInterceptor(updateListener);
        } else {
            super.setupWindow();
        }
    }

    // 下载apk
    private void downloadApk() {
        // The same file name is rebuilt for the download destination below, so a finished download
        // lands exactly where this check looks next time.
        final String savePathName = StorageDirs.getDir(9) + "ergeduoduo_" + versionName + ".apk";
        // A positive apkSize enables reuse. An existing file of exactly that length is installed
        // directly, and a file of any other length is deleted and downloaded again. With apkSize 0
        // or less the check is skipped and a fresh download always starts.
        if (apkSize > 0) {
            File savedFile = new File(savePathName);
            if (savedFile.exists()) {
                long size = savedFile.length();
                if (size == apkSize) {
                    PackageUtils.installApk(savedFile);
                    return;
                } else
                    savedFile.delete();
            }
        }

        DownloadManager downloadManager = (DownloadManager) context2.getSystemService(
                Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(downloadUrl));
        request.setTitle(AppConstants.APP_NAME);
        // Restricted to Wi-Fi, so on mobile data the request waits in the queue until Wi-Fi is
        // available.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setShowRunningNotification(true);
        if (Build.VERSION.SDK_INT >= 11) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setVisibleInDownloadsUi(true);
        request.setDestinationUri(Uri.fromFile(new File(PathUtil.join(StorageDirs.getDir(9),
                "ergeduoduo_" + versionName + ".apk"))));
        long mTaskId = downloadManager.enqueue(request);
        // The task id is narrowed to int and stored with the path, so DuoDownloadReceiver can map
        // the finished download to this file.
        DuoDownloadReceiver.putDownloadPath((int) mTaskId, savePathName);
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Null check, because the activity may already be gone when the popup is dismissed.
        if (MainActivity.Instance != null) {
            MainActivity.Instance.controller.clearInterceptor();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_sure:
                // The APK is fetched directly only when the channel matches this literal and a
                // download URL exists. Every other case goes through the market, with downloadApk
                // passed as the callback.
                if ("hht".equals(AppEnvironment.UMENG_CHANNEL) && !StringUtils.isEmpty(downloadUrl))
                    downloadApk();
                else MarketUtils.openMarket("com.melnodex.child.story", new Callback<Object>() {
                    @Override
                    public Object call(Object arg1, Object arg2) {
                        downloadApk();
                        return null;
                    }
                });
                break;
            case R.id.dialog_btn_ignore:
                // Remembers this version as ignored. Unless the update is forced, the popup then
                // closes just as it does for cancel.
                AppConfig.UPDATE_CONF.saveIgnoredVersion();
                break;
            case R.id.dialog_btn_cancel:
                break;
        }
        // In forced mode no button dismisses, so the prompt persists.
        if (!AppConfig.UPDATE_CONF.isForceUpdate()) {
            dismiss();
            if (MainActivity.Instance != null) {
                MainHeaderController.getInstance(MainActivity.Instance).clearInterceptor();
                MainActivity.Instance.setNightMaskVisible(false);
            }
        }
    }

    @Override
    protected void initContent(View contentView) {
        contentView.findViewById(R.id.dialog_btn_sure).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_btn_ignore).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
        // A non-optional update hides the ignore and cancel buttons together with their dividers,
        // leaving only the confirm button.
        if (!AppConfig.UPDATE_CONF.isOptional()) {
            contentView.findViewById(R.id.dialog_btn_ignore).setVisibility(View.GONE);
            contentView.findViewById(R.id.ignore_divider).setVisibility(View.GONE);
            contentView.findViewById(R.id.cancel_divider).setVisibility(View.GONE);
            contentView.findViewById(R.id.dialog_btn_cancel).setVisibility(View.GONE);
        }
        ViewUtils.findTextView(contentView, R.id.update_content, updateContent);
    }
}
