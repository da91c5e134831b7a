/*
 * Lets the user pick a sleep timer of none, 10, 20, 30, 60 or 90 minutes, or a custom count, and
 * applies it to SleepController. While the menu is open the choice lives only in sleepMode and
 * customMinutes. The radio listener sets the mode, and the custom field's watcher parses each edit
 * into customMinutes. Nothing reaches the shared AppConstants values or the timer until
 * applySleepMode is called. The constructor seeds sleepMode from AppConstants.SLEEP_MODE and calls
 * bindViews, so the menu opens showing the current setting.
 */
package com.melnodex.child.story.ui.controller;

import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.child.story.util.AppConstants;

public class SleepTimerMenu {

    public View rootView;

    /**
     * 定时模式：分钟数；-1 表示不定时；AppConstants.SLEEP_CUSTOM 表示自定义时长
     */
    private int sleepMode, customMinutes = 10;

    private EditText customInput;

    /**
     * Used by FormatUtils to show or hide the soft keyboard.
     */
    private FragmentActivity activity;

    public SleepTimerMenu(View rlCenterArea, FragmentActivity activity) {
        this.activity = activity;
        rootView = rlCenterArea;
        sleepMode = AppConstants.SLEEP_MODE;
        bindViews();
    }

    /**
     * Empty text, the literal text "null" and any exception while reading all count as empty.
     */
    private boolean isCustomInputEmpty() {
        boolean bRet = true;

        try {
            String strInput = customInput.getText().toString();
            if (strInput != null && !strInput.equals("") && !strInput.equals("null")) {
                bRet = false;
            }
        } catch (Exception e) {
        }

        return bRet;
    }

    /**
     * 针对自定义时间要进行判断 指能是阿拉伯数字 同时不能为0
     * 
     * @return 格式合格返回 true 否则返回false
     */
    private boolean validateCustomInput() {

        // Runs after every edit through the TextWatcher. A leading 0 or any non-digit clears the
        // field and returns false, so "07" is cleared at its first character. Text made only of
        // digits is parsed into customMinutes. A value of 1440 (24 hours) or more shows a toast
        // and falls back to 10: "1500" leaves 10 and an empty field. Empty text, including the
        // text left by setText(""), makes parseInt throw. That exception is swallowed and leaves
        // customMinutes unchanged, and so does a digit string too long for an int.
        boolean bRet = false;

        try {
            String strInput = customInput.getText().toString();

            String numberChar = "0123456789";
            int k = 0;
            while (k < strInput.length()) {
                if (k == 0) {
                    if ("0".indexOf("" + strInput.substring(k, k + 1)) == 0) {
                        customInput.setText("");
                        ToastUtils.showShort(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_0);
                        return false;
                    }
                }

                if (numberChar.indexOf("" + strInput.substring(k, k + 1)) != -1) {
                    k++;
                } else {
                    customInput.setText("");
                    return false;
                }
            }

            customMinutes = Integer.parseInt(strInput);
            if (customMinutes >= 1440) {
                customInput.setText("");
                ToastUtils.showShort(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_24);
                customMinutes = 10;
            }

            if (customMinutes == 0) {
                customInput.setText("");
                ToastUtils.showShort(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_0);
                customMinutes = 10;
            }

            bRet = true;

        } catch (Exception e) {
        }

        return bRet;
    }

    /**
     * Commits the menu's choice. An empty custom field is refilled with "10", and that setText
     * runs the watcher, so customMinutes is 10 before it is used. A changed mode is copied to
     * AppConstants.SLEEP_MODE: -1 cancels the pending timer, custom restarts it with
     * customMinutes, and a fixed mode restarts it with the mode value as the minute count and
     * resets SLEEP_CUSTOM_MINS to -1.
     */
    public void applySleepMode() {
        if (isCustomInputEmpty()) {
            customInput.setText("10");
        }

        if (AppConstants.SLEEP_MODE != sleepMode) { // 重置定时
            AppConstants.SLEEP_MODE = sleepMode;
            if (AppConstants.SLEEP_MODE == -1) {
                SleepController.getDefault().cancelPending();
            } else if (AppConstants.SLEEP_MODE != -1) {
                if (AppConstants.SLEEP_MODE == AppConstants.SLEEP_CUSTOM) {
                    AppConstants.SLEEP_CUSTOM_MINS = customMinutes;
                    SleepController.getDefault().restart(AppConstants.SLEEP_CUSTOM_MINS);
                } else {
                    AppConstants.SLEEP_CUSTOM_MINS = -1;
                    SleepController.getDefault().restart(AppConstants.SLEEP_MODE);
                }
            }
        } else {
            // An unchanged mode leaves the timer alone: choosing 30 again while 30 is active does
            // not restart it. Only custom mode with minutes different from SLEEP_CUSTOM_MINS
            // restarts.
            if (AppConstants.SLEEP_MODE == AppConstants.SLEEP_CUSTOM
                    && AppConstants.SLEEP_CUSTOM_MINS != customMinutes) {
                AppConstants.SLEEP_CUSTOM_MINS = customMinutes;
                SleepController.getDefault().restart(AppConstants.SLEEP_CUSTOM_MINS);
            }
        }
    }

    public void bindViews() {
        // Hides the custom row first, so that only the custom case below shows it again.
        rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
        // SLEEP_CUSTOM is a case label, so it must be a compile-time constant distinct from 10,
        // 20, 30, 60 and 90.
        switch (sleepMode) {
            case 10:
                ((RadioButton) rootView.findViewById(R.id.menu_sleep_10min)).setChecked(true);
                break;
            case 20:
                ((RadioButton) rootView.findViewById(R.id.menu_sleep_20min)).setChecked(true);
                break;
            case 30:
                ((RadioButton) rootView.findViewById(R.id.menu_sleep_30min)).setChecked(true);
                break;
            case 60:
                ((RadioButton) rootView.findViewById(R.id.menu_sleep_60min)).setChecked(true);
                break;
            case 90:
                ((RadioButton) rootView.findViewById(R.id.menu_sleep_90min)).setChecked(true);
                break;
            // Restores the stored custom minutes into customMinutes and the field, or shows 10
            // when none is stored (-1). The watcher is attached later, so this setText does not
            // run validateCustomInput.
            case AppConstants.SLEEP_CUSTOM:
                ((RadioButton) rootView.findViewById(R.id.menu_sleep_custom)).setChecked(true);
                rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.VISIBLE);
                if (AppConstants.SLEEP_CUSTOM_MINS != -1) {
                    customMinutes = AppConstants.SLEEP_CUSTOM_MINS;
                    ((EditText) rootView.findViewById(R.id.menu_sleep_custom_input)).setText(AppConstants.SLEEP_CUSTOM_MINS
                            + "");
                } else {
                    ((EditText) rootView.findViewById(R.id.menu_sleep_custom_input)).setText("10");
                }
                break;
        }

        ((RadioButton) rootView.findViewById(R.id.menu_sleep_none)).setOnClickListener(sleepClickListener);
        ((RadioButton) rootView.findViewById(R.id.menu_sleep_10min)).setOnClickListener(sleepClickListener);
        ((RadioButton) rootView.findViewById(R.id.menu_sleep_20min)).setOnClickListener(sleepClickListener);
        ((RadioButton) rootView.findViewById(R.id.menu_sleep_30min)).setOnClickListener(sleepClickListener);
        ((RadioButton) rootView.findViewById(R.id.menu_sleep_60min)).setOnClickListener(sleepClickListener);
        ((RadioButton) rootView.findViewById(R.id.menu_sleep_90min)).setOnClickListener(sleepClickListener);
        ((RadioButton) rootView.findViewById(R.id.menu_sleep_custom)).setOnClickListener(sleepClickListener);

        // The radio listener's clearFocus calls reach this listener when the field held focus,
        // which hides the keyboard.
        customInput = ((EditText) rootView.findViewById(R.id.menu_sleep_custom_input));
        customInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    FormatUtils.hideKeyboard(activity, v);
                }
            }
        });
        customInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateCustomInput();
            }
        });
    }

    /**
     * Assigned with its declaration, which runs before the constructor body, so it is set when the
     * constructor's bindViews call attaches it. A fixed choice only records its minutes in
     * sleepMode, drops focus from the custom field and hides its row.
     */
    private View.OnClickListener sleepClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_sleep_none:
                    customInput.clearFocus();
                    sleepMode = -1;
                    rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
                    break;

                case R.id.menu_sleep_10min:
                    customInput.clearFocus();
                    sleepMode = 10;
                    rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
                    break;

                case R.id.menu_sleep_20min:
                    customInput.clearFocus();
                    sleepMode = 20;
                    rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
                    break;

                case R.id.menu_sleep_30min:
                    customInput.clearFocus();
                    sleepMode = 30;
                    rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
                    break;

                case R.id.menu_sleep_60min:
                    customInput.clearFocus();
                    sleepMode = 60;
                    rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
                    break;

                case R.id.menu_sleep_90min:
                    customInput.clearFocus();
                    sleepMode = 90;
                    rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
                    break;

                case R.id.menu_sleep_custom:
                    // Focuses the field and toggles the keyboard so the minutes can be typed at
                    // once.
                    customInput.requestFocus();
                    FormatUtils.toggleKeyboard(activity, customInput);

                    sleepMode = AppConstants.SLEEP_CUSTOM;
                    rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.VISIBLE);

                    break;
            }
        }
    };
}
