/*
 * Shows a rounded text badge at the top-right corner of another view. It needs no layout changes
 * from the caller: the first show splices in a FrameLayout that holds both the target and the
 * badge. After that, show and hide only switch visibility.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text badge drawn over the top right corner of a target view. On first show the target is
 * moved into a FrameLayout that takes its place in the parent, and the badge is added on top.
 */
public class BadgeView extends TextView {
    private final View target;
    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        float density = getResources().getDisplayMetrics().density;
        // Five dp of side padding and no vertical padding. A 5dp value at density 3 gives 15 px.
        int pad = (int) (5 * density);
        setPadding(pad, 0, pad, 0);
        setGravity(Gravity.CENTER);
        background.setCornerRadius(8 * density);
        setBackgroundDrawable(background);
        // Starts hidden, and is attached only when show() is first called.
        setVisibility(GONE);
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void show() {
        // A badge with no parent is attached once. Later calls find a parent and skip this.
        if (getParent() == null) {
            attachToTarget();
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void attachToTarget() {
        // The target must already sit in a ViewGroup. Otherwise nothing is attached, and the next
        // show() tries again.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // A view can have only one parent, so the target must be removed before it goes into the
        // container.
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        // The container takes the target's index and layout params, so the parent lays it out
        // exactly where the target was.
        parent.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the badge draws over it.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }
}
