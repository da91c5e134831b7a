/*
 * A base FragmentActivity that shows or hides the soft keyboard through a message handler, runs
 * runtime permission checks with a single pending callback, and can draw under a transparent
 * status bar. Keyboard requests are queued as messages, and a show request keeps retrying every 50
 * ms until the input method accepts it or 3000 ms have passed. The transparent bar and
 * setFullScreen act only when the SDK is at least max(21, getSystemUiMinSdk()). By default that is
 * never reached, so a subclass opts in by overriding that method.
 */
package com.melnodex.child.story.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.child.story.AppEnvironment;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class DdFragmentActivity extends FragmentActivity implements ActivityHost {

    /**
     * Message codes for the handler, plus the retry step and the retry cap for showing the
     * keyboard, both in milliseconds.
     */
    public static final int INPUT_METHOD_SHOW = 0;
    public static final int INPUT_METHOD_DISAPPEAR = 1;
    public static final int IDLE = 50;
    public static final int LIMIT_TIME = 3000;

    private InputMethodManager inputMethodManager;
    /**
     * Time spent retrying the current show request; reset to 0 when it succeeds or reaches the
     * cap.
     */
    private int waitedTime = 0;
    /**
     * Once set, requestFocus is never called again for this activity.
     */
    private boolean focusRequested = false;
    private int statusBarHeight = 0;
    /**
     * null until setFullScreen first runs, so the first call is never skipped.
     */
    private Boolean fullScreenState = null;
    public interface PermissionCallback {
        void onDenied(List<String> permissions);
        void onGranted(List<String> permissions);
        void onAllGranted();
    }

    /**
     * The default Integer.MAX_VALUE keeps the system UI code disabled; returning e.g. 23 enables
     * it from API 23.
     */
    protected int getSystemUiMinSdk() {
        return Integer.MAX_VALUE;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            View textField = (View) msg.obj;
            int what = msg.what;
            switch (what) {
                case INPUT_METHOD_SHOW:
                    // showSoftInput returns false while the input method cannot show yet. In that
                    // case a copy of the message is resent after 50 ms, at most 60 times before
                    // waitedTime reaches 3000. The copy is needed because the original message is
                    // recycled after handling.
                    if (!inputMethodManager.showSoftInput(textField, 0)
                            && waitedTime < LIMIT_TIME) {
                        waitedTime = waitedTime + IDLE;
                        Message newMsg = Message.obtain(msg);
                        handler.sendMessageDelayed(newMsg, IDLE);
                    } else {
                        waitedTime = 0;
                        // The view is focused only after the first success or timeout.
                        if (!focusRequested) {
                            textField.requestFocus();
                            focusRequested = true;
                        }
                    }
                    break;

                case INPUT_METHOD_DISAPPEAR:
                    inputMethodManager.hideSoftInputFromWindow(
                            textField.getWindowToken(), 0);
                    break;

                default:
                    break;
            }

        }

    };

    public void hideInputMethod(View textField) {
        sendInputMessage(INPUT_METHOD_DISAPPEAR, textField);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Math.max(21, getSystemUiMinSdk())) {
            // 透明状态栏。
            final Window window = getWindow();
            // Clear translucent status and navigation flags
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Draw behind statusbar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Allow drawing system bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Set system bar color to transparent
            window.setStatusBarColor(Color.TRANSPARENT);

            // Kept for getContentLayout; 66 is used when the lookup returns 0.
            statusBarHeight = ViewUtils.getStatusBarHeight(DdFragmentActivity.this);
            if(0==statusBarHeight){
                statusBarHeight = 66;
            }
        }

    }

    /**
     * Neither super nor outState is called or written, so no view or fragment state is saved for
     * re-creation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        // Drops pending keyboard retries so none run after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Only one request is tracked; a new requestPermissions call replaces it.
     */
    private PermissionCallback permissionCallback;

    /**
     * With a target SDK of M or higher, missing permissions that should show a rationale go to
     * onDenied and stop the request; the others are requested with code 1. Example: CAMERA denied
     * before and STORAGE never asked gives only onDenied([CAMERA]). Below M nothing is requested,
     * and any missing permission is reported to onDenied.
     */
    @Override
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        permissionCallback = callback;
        List<String> permissionList = new ArrayList<>();
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (AppEnvironment.TARGET_SDK_VER >= Build.VERSION_CODES.M){
                if (ContextCompat.checkSelfPermission(this, permission)
                        != PermissionChecker.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
                        deniedList.add(permission);
                    }
                    else
                        permissionList.add(permission);
                }
            }else {
                if (PermissionChecker.checkSelfPermission(this,
                        permission) != PermissionChecker.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
        }

        if (AppEnvironment.TARGET_SDK_VER >= Build.VERSION_CODES.M) {
            if (!deniedList.isEmpty()) {
                callback.onDenied(deniedList);
            } else if (!permissionList.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        permissionList.toArray(new String[permissionList.size()]), 1);
            } else {
                callback.onAllGranted();
            }
        } else {
            if (!permissionList.isEmpty()) {
                callback.onDenied(permissionList);
            } else {
                callback.onAllGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 from requestPermissions is handled. Results are split by index. If
        // any is denied, onDenied and then onGranted (possibly with an empty list) are called;
        // otherwise onAllGranted runs. An empty result array gives onDenied with an empty list.
        // The callback is then cleared, so later results are ignored.
        switch (requestCode) {
            case 1: {
                if (permissionCallback == null) {
                    break;
                }
                if (grantResults.length > 0) {
                    List<String> deniedList = new ArrayList<>();
                    List<String> grantedList = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedList.add(permissions[i]);
                        }
                        else {
                            grantedList.add(permissions[i]);
                        }
                    }
                    if (deniedList.isEmpty()) {
                        permissionCallback.onAllGranted();
                    } else {
                        permissionCallback.onDenied(deniedList);
                        permissionCallback.onGranted(grantedList);
                    }
                } else {
                    permissionCallback.onDenied(new ArrayList<String>());
                }
                permissionCallback = null;
            }
        }
    }

    public void showInputMethod(View textField) {
        sendInputMessage(INPUT_METHOD_SHOW, textField);
    }

    private void sendInputMessage(int id, View textField) {
        Message showMsg = handler.obtainMessage(id);
        showMsg.obj = textField;
        handler.sendMessage(showMsg);
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // A repeat call with the same value returns early. The state is stored even when the SDK
        // gate skips the flags.
        if(null != fullScreenState) {
            if(fullScreen == fullScreenState) {
                return;
            }
        }

        fullScreenState = fullScreen;
        if (android.os.Build.VERSION.SDK_INT >= Math.max(21, getSystemUiMinSdk())) {
            Window window = this.getWindow();
            if(fullScreen){
                // Full screen adds the light status bar flag for dark icons; otherwise the same
                // layout flags as onCreate are set.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else{
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * Returns the status bar height from onCreate, or 0 when that branch did not run.
     */
    @Override
    public int getContentLayout() {
        return statusBarHeight;
    }

}
