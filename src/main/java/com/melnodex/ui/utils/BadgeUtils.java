/*
 * Keeps one BadgeView per target view id in a static SparseArray, so repeated show calls restyle
 * and reshow the same badge instead of adding new ones. hideBadge only hides the cached badge.
 * removeBadge hides it and drops it from the cache, so the next show builds a fresh one.
 */
package com.melnodex.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;

import com.melnodex.ui.widget.BadgeView;

public class BadgeUtils {
    private static SparseArray<BadgeView> badges = new SparseArray<BadgeView>();
    public static void removeBadge(Context context, View target) {
        int id = target.getId();
        hideBadge(context, target);
        badges.delete(id);
    }

    public static void hideBadge(Context context, View target) {
        int id = target.getId();
        BadgeView badgeView = badges.get(id);
        if (badgeView != null) {
            badgeView.hide();
        }

    }

    public static void showBadge(Context context, View target, String text) {
        showStyledBadge(context, target, text, 2, Color.WHITE, Color.RED);
    }

    public static void showStyledBadge(Context context, View target, String text, int position, int color, int bgColor) {
        if (target == null) {
            return;
        }
        // Targets that share an id, including views with no id, share one cached badge.
        int id = target.getId();
        BadgeView badgeView = badges.get(id);
        if (badgeView == null) {
            badgeView = new BadgeView(context, target);
            badges.append(id, badgeView);
        }
        badgeView.setText(text);
        badgeView.setTextColor(color);
        badgeView.setBadgeBackgroundColor(bgColor);
        badgeView.setTextSize(12);
        badgeView.show();
    }
}
