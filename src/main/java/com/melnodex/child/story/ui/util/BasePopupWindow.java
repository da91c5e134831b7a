/*
 * Base for popup windows shown over MainActivity: subclasses build their content in initContent
 * and may hook refresh, onShown and onDismissed. Each show method calls refresh, shows the window,
 * calls onShown, then turns on MainActivity.Instance's night mask. Any dismissal goes through the
 * listener set in setupWindow to onDismissed, which notifies the optional DismissListener and
 * turns the mask off again. setupWindow passes getContentView to initContent, so the content view
 * must already be set when it is called.
 */
package com.melnodex.child.story.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.melnodex.child.story.ui.activity.MainActivity;

public abstract class BasePopupWindow extends PopupWindow {
    /**
     * Used in setupWindow for resources; subclasses may use it too.
     */
    protected Context context;

    public BasePopupWindow(Context context) {
        this.context = context;
    }

    protected void setupWindow() {
        // Focusable plus outside-touchable lets a tap outside the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
        // 设置BackgroundDrawable,使得可以dismiss
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // Every way the popup closes ends in onDismissed, so the night mask switched on by a show
        // method is always switched off again.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
            }
        });

        // With the one-argument constructor this is null unless a subclass called setContentView
        // before setupWindow.
        View view = getContentView();
        initContent(view);
    }

    protected abstract void initContent(View contentView);

    public void showAt(View anchor, int gravity, int x, int y) {
        // refresh runs before showAtLocation so the popup appears with its views already updated.
        refresh();
        showAtLocation(anchor, gravity, x, y);
        onShown();
        dimMainActivity();
    }

    public void showAtOffset(View anchor, int xOff, int yOff) {
        refresh();
        // With NO_GRAVITY the coordinates are measured from the window's top-left, and the anchor
        // only supplies the window token; an anchor 120 px tall with yOff 10 places the popup at y
        // 130.
        showAtLocation(anchor, Gravity.NO_GRAVITY, xOff, anchor.getHeight() + yOff);
        onShown();
        dimMainActivity();
    }

    public void showCentered(View anchor) {
        refresh();
        showAtCenter(anchor);
        onShown();
        dimMainActivity();
    }

    public BasePopupWindow(Context context, View contentView, int width, int height) {
        super(contentView, width, height);
        this.context = context;
    }

    protected void showAtCenter(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);

    }

    /**
     * This is default. Subclasses may override it.
     */
    protected void onShown() {
    }

    /**
     * Runs before each show so subclasses can bring their views up to date.
     */
    protected void refresh() {
    }

    /**
     * This is default. Subclasses may override it.
     */
    protected void dimMainActivity() {
        // Static instance: when MainActivity does not exist, no mask is shown and nothing fails.
        MainActivity activity = MainActivity.Instance;
        if (activity != null) {
            activity.setNightMaskVisible(true);
        }
    }

    /**
     * This is default. Subclasses may override it.
     */
    protected void onDismissed() {
        // The external listener is told first; the mask is hidden afterwards.
        if (dismissListener != null) {
            dismissListener.onDismiss2();
        }

        MainActivity activity = MainActivity.Instance;
        if (activity != null) {
            activity.setNightMaskVisible(false);
        }
    }

    /**
     * Optional; null means only the mask is reset on dismiss.
     */
    private DismissListener dismissListener = null;

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public interface DismissListener {
        void onDismiss2();
    }
}
