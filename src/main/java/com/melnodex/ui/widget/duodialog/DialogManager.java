/*
 * Builds the dialog views by hand and adds them as an overlay on the container each time show is
 * called. At most one dialog per manager is on screen: show replaces the current one, and
 * handleBack or any button removes it. Managers are cached as view tags, so later lookups with the
 * same activity and id get the same instance and its state.
 */
package com.melnodex.ui.widget.duodialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * In-window dialog: a dimmed overlay with title, message and a row of buttons, added to the
 * container view with the given id (the content root when the layout has none). One manager per
 * container and id, kept as a tag on the container; back is handled by the caller via handleBack.
 */
public class DialogManager {
    private final Activity activity;
    private final ViewGroup container;
    /**
     * The overlay now on screen, or null; isShowing depends on this.
     */
    private View dialogView;

    private DialogManager(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public static DialogManager with(Activity activity, int containerId) {
        View view = activity.findViewById(containerId);
        // A missing id, or one that isn't a ViewGroup, falls back to the activity's content root.
        ViewGroup container = view instanceof ViewGroup ? (ViewGroup) view
                : (ViewGroup) activity.findViewById(android.R.id.content);
        // The tag key is containerId, even when the content root was used as a fallback. setTag
        // with an int key requires a resource id.
        DialogManager manager = (DialogManager) container.getTag(containerId);
        if (manager == null) {
            manager = new DialogManager(activity, container);
            // Cached on the container, so later calls for that container and id get this same
            // instance.
            container.setTag(containerId, manager);
        }
        return manager;
    }

    public static DialogManager get(Activity activity, int containerId) {
        return with(activity, containerId);
    }

    public static DialogManager create(Activity activity, int containerId) {
        return with(activity, containerId);
    }

    public boolean isShowing() {
        return dialogView != null;
    }

    /**
     * Closes a showing dialog and returns true, so the caller stops handling the back key.
     */
    public boolean handleBack() {
        if (!isShowing()) {
            return false;
        }
        // Removes the overlay and clears dialogView, so a second back press returns false.
        dismiss();
        return true;
    }

    private void dismiss() {
        if (dialogView != null) {
            container.removeView(dialogView);
            dialogView = null;
        }
    }

    /**
     * Null entries in buttons are skipped. Any button closes the dialog before its listener runs.
     */
    public void show(String title, String message, DialogButton... buttons) {
        // A dialog already showing is removed first, so a dialog never stacks on another.
        dismiss();
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(pad, pad, pad, pad / 2);
        // A null or empty title leaves out the whole title row.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, pad / 2);
            box.addView(titleView);
        }
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setTextSize(15);
        messageView.setTextColor(Color.DKGRAY);
        box.addView(messageView);

        LinearLayout row = new LinearLayout(activity);
        row.setPadding(0, pad / 2, 0, 0);
        if (buttons != null) {
            for (final DialogButton button : buttons) {
                if (button == null) {
                    continue;
                }
                TextView buttonView = new TextView(activity);
                buttonView.setText(button.text);
                buttonView.setTextSize(16);
                buttonView.setGravity(Gravity.CENTER);
                buttonView.setPadding(0, pad / 2, 0, pad / 2);
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first lets the listener show a new dialog without it being
                        // removed straight away.
                        dismiss();
                        if (button.listener != null) {
                            button.listener.onClick(v);
                        }
                    }
                });
                // Zero width with weight 1 gives every button an equal share of the row.
                row.addView(buttonView, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        box.addView(row);

        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x99000000);
        // Clickable so touches do not reach the views below while the dialog shows.
        overlay.setClickable(true);
        // The box is 80% of the screen width, e.g. 864 px on a 1080 px screen, and as tall as its
        // content.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f);
        overlay.addView(box, new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added last, so the overlay covers the container's other children.
        container.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Set after the overlay is attached, for isShowing and dismiss.
        dialogView = overlay;
    }
}
