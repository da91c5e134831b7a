/*
 * Drives the play-mode menu, where five radio buttons stand for loop-all, single, and a 2, 5 or 10
 * minute sleep timer with loop-all. bindViews styles each button, then checks the one matching the
 * current sleep minutes, falling back to the player's current mode. A click applies the timer and
 * mode, notifies play observers, hides the menu and sets each button's icon to its selected or
 * normal drawable.
 */
package com.melnodex.child.story.ui.controller;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.media.data.PlayMode;
import com.melnodex.child.story.media.playback.PlayerProvider;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.i.PlayerStateListener;
import com.melnodex.ui.utils.StateDrawables;

/**
 * 该类处理播放模式界面
 */
public class PlayModeController {
    /**
     * This array runs parallel to iconNames: the same index means the same button. Index 0 is the
     * default that checkDefaultButton checks.
     */
    private static int[] buttonIds = {
            R.id.play_mode_circle_btn,
            R.id.play_mode_single_btn,
            R.id.play_mode_stop_2_btn,
            R.id.play_mode_stop_5_btn,
            R.id.play_mode_stop_10_btn,
    };

    private static String[] iconNames = {
            "icon_video_play_mode_circle",
            "icon_video_play_mode_single",
            "icon_video_stop_2",
            "icon_video_stop_5",
            "icon_video_stop_10",
    };
    protected RadioGroup contentGroup;
    private ViewGroup container = null;
    private ColorStateList textColors;
    /**
     * Shared by every button; it sends the clicked view's id to onButtonClicked.
     */
    protected View.OnClickListener clickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonClicked(view.getId());
                }
            };

    /**
     * Views are bound in the constructor, so rootView must already contain the five buttons and
     * content_group.
     */
    public PlayModeController(ViewGroup rootView) {
        container = rootView;

        bindViews(rootView);
    }

    public void setVisible(boolean visible) {
        if (container != null)
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isVisible() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    /*
     * 默认是列表循环
     */
    public void checkDefaultButton() {
        // Checks index 0 (loop-all) and unchecks every other button.
        for (int i = 0; i < buttonIds.length; i++) {
            RadioButton btn = (RadioButton) contentGroup.findViewById(buttonIds[i]);
            btn.setChecked(i == 0);
        }
    }

    /**
     * Icons are looked up by name at runtime: the base name plus _selected for the clicked button,
     * or _normal for the others. Clicking stop_5, for example, loads icon_video_stop_5_selected
     * for it and icon_video_play_mode_circle_normal for the first button.
     */
    private void updateIcons(int checkedBtnId) {
        for (int i = 0; i < buttonIds.length; i++) {
            RadioButton button = (RadioButton) container.findViewById(buttonIds[i]);
            String iconName = iconNames[i];
            if (checkedBtnId == buttonIds[i]) {
                iconName += "_selected";
            } else {
                iconName += "_normal";
            }
            Resources res = App.getContext().getResources();
            Drawable drawable = res.getDrawable(
                res.getIdentifier(iconName, "drawable", App.getContext().getPackageName()));
            button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    protected void bindViews(View rootView) {
        int colorHighlight = Color.parseColor("#ff9f38");
        int colorNormal = Color.WHITE;
        // ColorStateList uses the first matching state set, so selected, checked and focused give
        // the highlight color, and the empty set last is the white fallback.
        textColors = new ColorStateList(
            new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_focused},
                new int[]{}
            }, new int[]{
            colorHighlight,
            colorHighlight,
            colorHighlight,
            colorNormal});

        // textColors must exist before this loop, because setupButton reads it.
        for (int i = 0; i < buttonIds.length; i++) {
            setupButton(rootView, buttonIds[i], iconNames[i]);
        }

        contentGroup = (RadioGroup) rootView.findViewById(R.id.content_group);

        // Sleep minutes take precedence. Any value other than 2, 5 or 10, including 0 when no
        // timer is active, falls back to the player's mode: CIRCLE checks loop-all, anything else
        // checks single.
        int sleepMinutes = getSleepMinutes();
        switch (sleepMinutes) {
            case 2:
                contentGroup.check(R.id.play_mode_stop_2_btn);
                break;
            case 5:
                contentGroup.check(R.id.play_mode_stop_5_btn);
                break;
            case 10:
                contentGroup.check(R.id.play_mode_stop_10_btn);
                break;
            default:
                if (PlayerProvider.getPlayer().getPlayMode() == PlayMode.CIRCLE)
                    contentGroup.check(R.id.play_mode_circle_btn);
                else {
                    contentGroup.check(R.id.play_mode_single_btn);
                }
                break;
        }
    }

    protected void setupButton(View rootView, int id, String iconBasename) {
        RadioButton button = (RadioButton) rootView.findViewById(id);
        Drawable d = StateDrawables.createSelector(App.getContext(), iconBasename);
        button.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(textColors);
        button.setOnClickListener(clickListener);
    }

    /**
     * Applies specified playback mode.
     */
    protected void applyPlayMode(int sleepMinutes, PlayMode mode) {
        // A positive minute count starts the play timer as if called from playback; zero resets
        // it. Afterwards every play observer is called with setAdShown(true).
        if (sleepMinutes > 0) {
            SleepController.getPlayInstance().startTimer(true,sleepMinutes);
        } else {
            SleepController.getPlayInstance().reset();
        }
        PlayerProvider.getPlayer().setPlayMode(mode);
        MessageManager.getInstance().notifyObservers(MessageID.OBSERVER_PLAY, new MessageManager.Caller<PlayerStateListener>() {
            @Override
            public void call() {
                ob.setAdShown(true);
            }
        });
    }

    /**
     * Returns the sleep timer minutes.
     */
    protected int getSleepMinutes() {
        return SleepController.getPlayInstance().getMinutes();
    }

    protected void onButtonClicked(int checkedBtnId) {
        // An unknown id changes no mode, but the menu is still hidden and the icons updated.
        switch (checkedBtnId) {
            case R.id.play_mode_circle_btn:
                applyPlayMode(0, PlayMode.CIRCLE);
                break;
            case R.id.play_mode_single_btn:
                applyPlayMode(0, PlayMode.SINGLE);
                break;
            case R.id.play_mode_stop_2_btn:
                applyPlayMode(2, PlayMode.CIRCLE);
                break;
            case R.id.play_mode_stop_5_btn:
                applyPlayMode(5, PlayMode.CIRCLE);
                break;
            case R.id.play_mode_stop_10_btn:
                applyPlayMode(10, PlayMode.CIRCLE);
                break;
        }

        // Hide menu box
        container.setVisibility(View.GONE);

        updateIcons(checkedBtnId);
    }
}
