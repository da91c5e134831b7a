/*
 * Modal dialog where the user picks the child's sex and birth year and month, sees the resulting
 * age, and saves it all to preferences and AppConstants. show3 records the host activity and a
 * dismiss callback in static fields. onCreate then inflates the layout, binds views, builds the
 * DatePicker and loads saved values, in that order because loading writes into the bound views.
 * Wheel changes pass through updateAge, which keeps the selected year, month and shown age
 * current. Save validates, stores sex, grade and birthday, marks the grade config JSON as having a
 * birthday, posts AgeConfigEvent and dismisses.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.child.story.gson.GradeConfigBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.messagemgr.events.AgeConfigEvent;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.util.AppConstants;

import java.util.Calendar;

import cn.qqtheme.framework.picker.DatePicker;

public class BirthdayDialog extends Dialog implements View.OnClickListener{
    /**
     * Set by show3 before the dialog is built, because initPicker creates the DatePicker with it
     * during onCreate; cleared in dismiss.
     */
    private static Activity shownActivity;
    /**
     * Static, so only one pending callback exists: a later show3 replaces it, and dismiss runs it
     * at most once.
     */
    private static Runnable dismissCallback;

    /**
     * Values stored under the "global_sex" preference and in AppConstants.global_sex.
     */
    private static final int SEX_NONE = -1;
    private static final int SEX_GIRL = 0;
    private static final int SEX_BOY = 1;
    /**
     * Day of month used for every age and grade calculation and always stored as the birthday day,
     * whatever day the picker shows.
     */
    private static final int DEFAULT_DAY = 15;

    public static final String SP_BIRTHDAY_DAY = "SP_BIRTHDAY_DAY";
    public static final String SP_BIRTHDAY_ENABLE = "";
    public static final String SP_BIRTHDAY_MONTH = "SP_BIRTHDAY_MONTH";
    public static final String SP_BIRTHDAY_YEAR = "SP_BIRTHDAY_YEAR";

    private int selectedSex = SEX_NONE;
    /**
     * Whole-year age from FormatUtils.calculateAgeYears, shown in birthdayText and checked by
     * validateInput.
     */
    private int age;

    /**
     * Kept as the strings the picker or updateBirthday supply; saveSettings parses them with
     * Integer.parseInt.
     */
    private String selectedYear;
    private String selectedMonth;

    private ImageView boyChooseIcon;
    private ImageView girlChooseIcon;
    private Button saveButton;
    private TextView birthdayText;

    private DatePicker datePicker;

    public BirthdayDialog(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    private void initPicker() {
        FrameLayout container = (FrameLayout) findViewById(R.id.dp_container);

        datePicker = new DatePicker(shownActivity, 1);
        datePicker.setLabel("", "", "");
        datePicker.setTextColor(Color.parseColor("#3b424c"));
        datePicker.setDividerColor(Color.parseColor("#00d3de"));
        // The range runs from January 2000 to December of next year: if the current year is Y, it
        // ends at Y+1, month 12.
        datePicker.setRangeStart(2000, 1);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        datePicker.setRangeEnd(year + 1, 12);
        datePicker.setTextSize(16);
        datePicker.setOffset(2);
        datePicker.setTextPadding(10);
        datePicker.setLineSpaceMultiplier(3.0f);
        // Each callback passes its own wheel's new string, while the other two parts are read from
        // the picker's current selection.
        datePicker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onMonthWheeled(int index, String str) {
                updateAge(datePicker.getSelectedYear(), str, datePicker.getSelectedDay());
            }

            @Override
            public void onYearWheeled(int index, String str) {
                updateAge(str, datePicker.getSelectedMonth(), datePicker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String str) {
                updateAge(datePicker.getSelectedYear(), datePicker.getSelectedMonth(), str);
            }
        });

        // Runs before the picker view is attached, so the saved year and month are already
        // selected when it first appears.
        loadSavedBirthday();

        container.addView(datePicker.getContentView());
    }

    private void bindClickListeners() {
        this.findViewById(R.id.iv_boy).setOnClickListener(this);
        this.findViewById(R.id.iv_boy_choose).setOnClickListener(this);
        this.findViewById(R.id.tv_boy).setOnClickListener(this);

        this.findViewById(R.id.iv_girl).setOnClickListener(this);
        this.findViewById(R.id.iv_girl_choose).setOnClickListener(this);
        this.findViewById(R.id.tv_girl).setOnClickListener(this);

        this.findViewById(R.id.iv_close).setOnClickListener(this);
        this.findViewById(R.id.v_save).setOnClickListener(this);
    }

    private void bindViews() {
        boyChooseIcon = (ImageView) findViewById(R.id.iv_boy_choose);
        girlChooseIcon = (ImageView) findViewById(R.id.iv_girl_choose);

        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        saveButton = (Button) findViewById(R.id.bt_save);

        // Must come after the lookups above: initPicker triggers loadSavedBirthday, which writes
        // to these views.
        initPicker();
    }

    private void loadSavedBirthday() {
        // With nothing saved, the dialog opens at June 2016 with no sex chosen.
        int settedYear = PreferenceUtils.getInt2(SP_BIRTHDAY_YEAR, 2016);
        int settedMonth = PreferenceUtils.getInt2(SP_BIRTHDAY_MONTH, 6);
        int settedDay = PreferenceUtils.getInt2(SP_BIRTHDAY_DAY, DEFAULT_DAY);

        // Updates the age text and selected fields first; setSelectedItem only moves the wheels.
        updateBirthday(settedYear, settedMonth, settedDay);
        datePicker.setSelectedItem(settedYear, settedMonth);

        selectedSex = PreferenceUtils.getInt2("global_sex", SEX_NONE);
        // Only the chosen icon is changed, so the other keeps its layout image.
        if (selectedSex == SEX_BOY) {
            boyChooseIcon.setImageResource(R.drawable.ic_choosed_boy);
        } else if (selectedSex == SEX_GIRL) {
            girlChooseIcon.setImageResource(R.drawable.ic_choosed_girl);
        }
        // Save stays disabled until a sex is known, from preferences or from selectSex.
        saveButton.setEnabled(!(selectedSex == SEX_NONE));
    }

    private void saveSettings() {
        AppConstants.global_sex = selectedSex;
        // Grade is computed from year and month only; the day argument is null and calculateGrade
        // ignores it.
        AppConstants.global_grade = calculateGrade(selectedYear, selectedMonth, null);

        PreferenceUtils.putInt("global_sex", AppConstants.global_sex);
        PreferenceUtils.putInt("global_grade", AppConstants.global_grade);
        PreferenceUtils.putInt(SP_BIRTHDAY_YEAR, Integer.parseInt(selectedYear));
        PreferenceUtils.putInt(SP_BIRTHDAY_MONTH, Integer.parseInt(selectedMonth));
        // The stored day is always DEFAULT_DAY, so reopening the dialog shows the same age that
        // was saved.
        PreferenceUtils.putInt(SP_BIRTHDAY_DAY, DEFAULT_DAY);
        PreferenceUtils.putBoolean(SP_BIRTHDAY_ENABLE, true);

        AppLog.warn("ChooseAgeDialog", "sex: " + selectedSex + " age: " + age);

        String gradeConfigJson = PreferenceUtils.getString2("DUO_CONFIG_GRADE_JSON");
        // The grade config is rewritten only when it already exists; it is parsed, flagged as
        // having a birthday and stored back.
        if (!TextUtils.isEmpty(gradeConfigJson)) {
            GradeConfigBean gradeConfigBean = GsonHelper.getGson().fromJson(gradeConfigJson, GradeConfigBean.class);
            gradeConfigBean.setHasSetBirth(true);
            PreferenceUtils.putString("DUO_CONFIG_GRADE_JSON", GsonHelper.getGson().toJson(gradeConfigBean));
        }

        // Posted after every preference write, so subscribers reading preferences see the new
        // values.
        org.greenrobot.eventbus.EventBus.getDefault().post(new AgeConfigEvent());

        dismiss();
    }

    @Override
    public void dismiss() {
        // Static state is cleared after the window closes, and the callback is nulled once it has
        // run so it cannot fire twice.
        super.dismiss();
        shownActivity = null;
        if (dismissCallback != null) {
            dismissCallback.run();
            dismissCallback = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Each sex has three tappable views (image, choose icon, label) that all lead to the same
        // toggle.
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_girl:
            case R.id.iv_girl_choose:
            case R.id.tv_girl:
                selectSex(SEX_GIRL);
                break;
            case R.id.iv_boy:
            case R.id.iv_boy_choose:
            case R.id.tv_boy:
                selectSex(SEX_BOY);
                break;
            case R.id.v_save:
                // Saving happens only when a sex is chosen and the age is not negative; otherwise
                // validateInput shows a toast and the dialog stays open.
                if (validateInput()) {
                    saveSettings();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_grade_birthday);
        // Only the close button or a successful save dismisses the dialog.
        setCanceledOnTouchOutside(false);

        bindViews();
        bindClickListeners();
    }

    public static void show4(Activity activity) {
        show3(activity, null);
    }

    public static void show3(Activity activity, Runnable dismissRunnable) {
        // A null activity falls back to MainActivity.Instance; if that is also null, nothing is
        // shown.
        if (activity == null) {
            activity = MainActivity.Instance;
        }

        if (activity == null) {
            return;
        }

        shownActivity = activity;
        // show() runs onCreate, which needs shownActivity, so the static field is set first.
        new BirthdayDialog(activity).show();
        dismissCallback = dismissRunnable;
    }

    private void updateBirthday(int year, int month, int day) {
        updateAge("" + year, "" + month, "" + day);
    }

    /**
     * The day argument is not used: age is always computed with DEFAULT_DAY.
     */
    private void updateAge(String year, String month, String day) {
        selectedYear = year;
        selectedMonth = month;
        age = FormatUtils.calculateAgeYears(year, month, String.valueOf(DEFAULT_DAY));
        birthdayText.setText("您的宝宝" + age + "岁了");
    }

    private boolean validateInput() {
        if (selectedSex == SEX_NONE) {
            ToastUtils.showShort("您的宝宝是小王子还是小公主呢？");
            return false;
        }

        if (age < 0) {
            ToastUtils.showShort("请设置宝宝的生日");
            return false;
        }

        return true;
    }

    public static int calculateGrade(String year, String month, String day) {
        // Thresholds are strict: an age of 4.5 gives grade 3, an age of exactly 3 gives grade 2,
        // and anything above 7 gives 5.
        float age = FormatUtils.calculateAge(year, month, String.valueOf(DEFAULT_DAY));
        int grade = age > 7 ? 5 : age > 5 ? 4 :
                               age > 3 ? 3 : age > 1 ? 2 :
                               age > 0 ? 1 : 0;

        return grade;
    }

    private void selectSex(int sex) {
        // Tapping the already-selected sex clears the choice, resets both icons and disables Save.
        if (selectedSex == sex) {
            selectedSex = SEX_NONE;
            boyChooseIcon.setImageResource(R.drawable.ic_unchoosed_boy);
            girlChooseIcon.setImageResource(R.drawable.ic_unchoosed_girl);

            saveButton.setEnabled(false);
        } else {
            // Switching, e.g. from boy to girl, first restores the boy icon, then highlights the
            // girl icon.
            if (selectedSex != SEX_NONE) {
                // revert the previous choosed state
                if (selectedSex == SEX_BOY) {
                    boyChooseIcon.setImageResource(R.drawable.ic_unchoosed_boy);
                } else {
                    girlChooseIcon.setImageResource(R.drawable.ic_unchoosed_girl);
                }
            }

            if (sex == SEX_BOY) {
                boyChooseIcon.setImageResource(R.drawable.ic_choosed_boy);
            } else {
                girlChooseIcon.setImageResource(R.drawable.ic_choosed_girl);
            }

            selectedSex = sex;

            saveButton.setEnabled(true);
        }
    }
}
