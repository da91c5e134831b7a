/*
 * Converts dp and sp to pixels using display metrics. Every overload passes through metrics, which
 * uses the application context when none is given. The many aliases differ only in name.
 */
package com.melnodex.child.story.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.melnodex.child.story.App;

/**
 * dp/sp to px. The callers spell the same conversion several ways; all of them land in dpToPx/spToPx.
 */
public class DensityUtil {

    private static DisplayMetrics metrics(Context context) {
        // A null context falls back to App.getContext(), so the overloads without a context depend
        // on that being set.
        return (context != null ? context : App.getContext()).getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        // The + 0.5f rounds positive values to the nearest pixel: 10dp at density 2.75 is 27.5,
        // plus 0.5 gives 28 after truncation. Negative values still truncate toward zero.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dpToPx(null, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(null, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(null, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(null, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPxWithContext(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPxByContext(Context context, float sp) {
        // scaledDensity also includes the user's font size setting, so sp values follow it.
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    public static int spToPx(float sp) {
        return spToPxByContext(null, sp);
    }

    public static int getScreenWidth() {
        return metrics(null).widthPixels;
    }
}
