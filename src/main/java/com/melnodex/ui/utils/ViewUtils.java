/*
 * Null-tolerant helpers for Android views: finding a button or text view and binding a click
 * listener, redrawing one visible ListView row in place, and reading the status bar height once
 * and caching it. The finders return null when the parent or the child is missing. They cast
 * whatever they find, so a view of another type throws ClassCastException.
 */
package com.melnodex.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;

import java.lang.reflect.Field;

import framework.core.common.utils.StringUtils;

public class ViewUtils {
    /**
     * 缓存的设备状态栏高度，小于0表示尚未获取
     */
    private static int statusBarHeight = -1;

    public static Button findButton(Activity pa, int id, View.OnClickListener onClickListener) {
        if (pa != null) {
            View view = pa.findViewById(id);
            return bindClick(view, onClickListener);
        }
        return null;
    }

    public static Button findButton(View pa, int id, View.OnClickListener onClickListener) {
        if (pa != null) {
            View view = pa.findViewById(id);
            return bindClick(view, onClickListener);
        }
        return null;
    }

    /**
     * A null listener leaves any listener already set on the button untouched.
     */
    private static Button bindClick(View view, View.OnClickListener onClickListener) {
        if (view != null) {
            Button button = (Button) view;
            if (onClickListener != null) {
                button.setOnClickListener(onClickListener);
            }
            return button;
        }
        return null;
    }

    /**
     * 静默设置TextView的文本
     *
     * @param text     要显示的文本
     */
    public static void setTextSafe(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }


    /**
     * 查找TextView控件，并且自动转换成TextView返回
     */
    public static TextView findTextView(View pa, int id) {
        return findTextView(pa, id, "", null);
    }

    /**
     * 静默设置TextView的文本
     *
     * @param text 要显示的文本
     */
    public static TextView findTextView(View pa, int id, String text) {
        return findTextView(pa, id, text, null);
    }

    /**
     * 静默设置TextView的文本
     *
     * @param text 要显示的文本
     */
    public static TextView findTextView(View pa, int id, String text, View.OnClickListener onClickListener) {
        if (pa != null) {
            View view = pa.findViewById(id);
            if (view != null) {
                TextView textView = (TextView) view;
                // Null or empty text keeps the layout's text, so findTextView(pa, id) only finds
                // and casts the view.
                if (!StringUtils.isEmpty(text)) {
                    textView.setText(text);
                }
                if (onClickListener != null) {
                    textView.setOnClickListener(onClickListener);
                }
                return textView;
            }
        }
        return null;
    }

    /**
     * 刷新显示的项
     */
    public static void refreshItem(ListView listView, BaseAdapter adapter, int positionRaw) {
        if (listView == null || adapter == null) {
            return;
        }
        int visibleFirst = listView.getFirstVisiblePosition();
        int visibleLast = listView.getLastVisiblePosition();
        // Header rows shift list positions: with one header, adapter position 3 is list position
        // 4, and if the first visible position is 2 that row is child 2 of the ListView.
        int position = listView.getHeaderViewsCount() + positionRaw;
        if (position < visibleFirst || position > visibleLast) {
            return;
        }
        int offset = position - visibleFirst;

        try {
            View view = listView.getChildAt(offset);
            if (view != null) {
                // Re-binds data into the existing row view instead of notifying the adapter, so
                // only that row is redrawn. The returned view is ignored, so a change shows only
                // if getView updates the view it is given.
                adapter.getView(positionRaw, view, listView);
            }
        } catch (Exception e) {
            AppLog.trace("initUI", "更新进度失败");
        }
    }


    /**
     * 获得状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight >= 0) {
            return statusBarHeight;
        }
        // Shadows the static cache. The static is written only on the paths below, and a failure
        // stores 0, so later calls return 0 without trying reflection again.
        int statusBarHeight = 0;
        try {
            // The internal dimen class holds resource ids; the field's value is that id, which
            // getDimensionPixelSize converts to pixels.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
            ViewUtils.statusBarHeight = statusBarHeight;
        } catch (Exception e) {
            ViewUtils.statusBarHeight = 0;
        }

        return statusBarHeight;
    }
}
