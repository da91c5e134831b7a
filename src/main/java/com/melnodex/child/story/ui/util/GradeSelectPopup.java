/*
 * Popup for choosing a child's age grade and sex, backed by the static AppConstants.global_grade
 * and global_sex values, which are also persisted through PreferenceUtils. Four radio groups share
 * one listener: two grade groups, a sex group and an "all" group. onCheckedChanged keeps the
 * groups consistent, writes the chosen value and updates a tip line. initContent and refresh both
 * run bindRadioGroups, which re-checks the buttons that match the stored values. getInstance keeps
 * one lazily created popup built on the application context.
 */
package com.melnodex.child.story.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;

public class GradeSelectPopup extends BasePopupWindow implements RadioGroup.OnCheckedChangeListener {

  private View rootView = null;
  /**
   * Single shared popup created by getInstance; the constructor itself stays public.
   */
  private static GradeSelectPopup instance;

  public GradeSelectPopup(Context context) {
    super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_grade, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    super.setupWindow();
  }

  @Override
  protected void initContent(View contentView) {
    rootView = contentView;
    bindRadioGroups(rootView);
  }

  /**
   * Listeners are attached before the buttons are checked, so each setChecked below runs
   * onCheckedChanged and writes the same stored value back to preferences.
   */
  private void bindRadioGroups(View contentView) {
    ((RadioGroup) contentView.findViewById(R.id.rg_choose_grade1)).setOnCheckedChangeListener(this);
    ((RadioGroup) contentView.findViewById(R.id.rg_choose_grade2)).setOnCheckedChangeListener(this);
    ((RadioGroup) contentView.findViewById(R.id.group_choose_sex)).setOnCheckedChangeListener(this);
    ((RadioGroup) contentView.findViewById(R.id.rg_choose_all)).setOnCheckedChangeListener(this);

    RadioButton sexButton;
    // An unmapped grade or sex yields id -1, for which findViewById returns null, so that button
    // is skipped. The "all" button is checked only when both lookups return null.
    RadioButton gradeButton = (RadioButton) contentView.findViewById(getGradeRadioId(com.melnodex.child.story.util.AppConstants.global_grade));
    sexButton = (RadioButton) contentView.findViewById(getSexRadioId(com.melnodex.child.story.util.AppConstants.global_sex));
    RadioButton allButton = (RadioButton) contentView.findViewById(R.id.radio_choose_all);

    if (gradeButton != null) {
      gradeButton.setChecked(true);
    }
    if (sexButton != null) {
      sexButton.setChecked(true);
    }
    if (gradeButton == null && sexButton == null) {
      allButton.setChecked(true);
    }
  }

  /**
   * Grades 0 to 5 map to six buttons; any other value, including -1 for no choice, returns -1.
   */
  private int getGradeRadioId(int grade) {
    int radioButtonId = -1;
    switch (grade) {
      case 0:
        radioButtonId = R.id.radio_0;
        break;
      case 1:
        radioButtonId = R.id.radio_0_1;
        break;
      case 2:
        radioButtonId = R.id.radio_1_3;
        break;
      case 3:
        radioButtonId = R.id.radio_3_5;
        break;
      case 4:
        radioButtonId = R.id.radio_5_7;
        break;
      case 5:
        radioButtonId = R.id.radio_7_12;
        break;
    }
    return radioButtonId;
  }

  /**
   * Sex 0 and 1 map to the two buttons; anything else returns -1.
   */
  private int getSexRadioId(int sex) {
    int radioButtonId = -1;
    switch (sex) {
      case 0:
        radioButtonId = R.id.radioFemale;
        break;
      case 1:
        radioButtonId = R.id.radioMale;
        break;
    }
    return radioButtonId;
  }

  public static GradeSelectPopup getInstance() {
    if (instance == null) {
      instance = new GradeSelectPopup(App.getContext());
    }
    return instance;
  }

  protected final void onHide() {

  }

  @Override
  protected void showAtCenter(View parent) {
    showAsDropDown(parent, Gravity.CENTER, 0);
  }

  public String getGradeText() {
    int strResId;
    // Uses the same 0 to 5 grade scale as getGradeRadioId, and every other value falls to the
    // grade_all1 string.
    switch (com.melnodex.child.story.util.AppConstants.global_grade) {
      case 0:
        strResId = R.string.grade_0_2;
        break;
      case 1:
        strResId = R.string.grade_2_4;
        break;
      case 2:
        strResId = R.string.grade_4_6;
        break;
      case 3:
        strResId = R.string.grade_6_8;
        break;
      case 4:
        strResId = R.string.grade_8_10;
        break;
      case 5:
        strResId = R.string.grade_10_12;
        break;
      default:
        strResId = R.string.grade_all1;
    }
    return App.getContext().getResources().getString(strResId);
  }

  public String getSelectedText() {
    StringBuffer str = new StringBuffer();
    // Both values must be set. Sex 0 picks the first label and any other value the second,
    // followed by two spaces and the grade text. If either value is -1, the age prompt string is
    // returned.
    if (com.melnodex.child.story.util.AppConstants.global_sex != -1 && com.melnodex.child.story.util.AppConstants.global_grade != -1) {
      str.append(com.melnodex.child.story.util.AppConstants.global_sex == 0 ? "女宝" : "男宝")
          .append("  ")
          .append(getGradeText());
    } else {
      str.append("选择年龄");
    }
    return str.toString();
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // The check(-1) calls below clear other groups, which can report -1 back through this
    // listener, so those calls are ignored here.
    if (checkedId == -1) {
      return;
    }
    RadioButton view = (RadioButton) rootView.findViewById(checkedId);
    // Only a button that is now checked changes the selection.
    if (!view.isChecked()) {
      return;
    }
    RadioGroup radioGroup1 = (RadioGroup) rootView.findViewById(R.id.rg_choose_grade1);
    RadioGroup radioGroup2 = (RadioGroup) rootView.findViewById(R.id.rg_choose_grade2);
    RadioGroup radioGroup3 = (RadioGroup) rootView.findViewById(R.id.rg_choose_all);
    RadioGroup radioGroup4 = (RadioGroup) rootView.findViewById(R.id.group_choose_sex);
    // Choosing "all" clears the grade and sex groups. A grade in one group clears the other grade
    // group and "all". A sex choice clears only "all", so a grade and a sex can be held together.
    if (R.id.rg_choose_all == group.getId()) {
      radioGroup1.check(-1);
      radioGroup2.check(-1);
      radioGroup4.check(-1);
    } else if (R.id.rg_choose_grade1 == group.getId()) {
      radioGroup2.check(-1);
      radioGroup3.check(-1);
    } else if (R.id.rg_choose_grade2 == group.getId()) {
      radioGroup1.check(-1);
      radioGroup3.check(-1);
    } else if (R.id.group_choose_sex == group.getId()) {
      radioGroup3.check(-1);
    }

    if (group.getId() == R.id.group_choose_sex) {
      // The button's tag must be a numeric string, because parseInt throws on anything else; the
      // parsed value becomes the stored sex or grade.
      com.melnodex.child.story.util.AppConstants.global_sex = Integer.parseInt((String) view.getTag());
      PreferenceUtils.putInt("global_sex", com.melnodex.child.story.util.AppConstants.global_sex);
    } else if (group.getId() == R.id.rg_choose_all) {
      com.melnodex.child.story.util.AppConstants.global_grade = -1;
      com.melnodex.child.story.util.AppConstants.global_sex = -1;
      PreferenceUtils.putInt("global_sex", com.melnodex.child.story.util.AppConstants.global_sex);
      PreferenceUtils.putInt("global_grade", com.melnodex.child.story.util.AppConstants.global_grade);
    } else {
      com.melnodex.child.story.util.AppConstants.global_grade = Integer.parseInt((String) view.getTag());
      PreferenceUtils.putInt("global_grade", com.melnodex.child.story.util.AppConstants.global_grade);
    }

    TextView choose_grade_tips = (TextView) rootView.findViewById(R.id.choose_grade_tips);
    if (choose_grade_tips == null)
      return;
    // True when exactly one of grade and sex is -1. For example, grade 2 with sex -1 asks for the
    // sex, while both set or both -1 show the summary from getSelectedText.
    boolean isIncomplete = (com.melnodex.child.story.util.AppConstants.global_grade == -1) ^ (com.melnodex.child.story.util.AppConstants.global_sex == -1);
    if (isIncomplete) {
      choose_grade_tips.setVisibility(View.VISIBLE);
      choose_grade_tips.setTextColor(Color.parseColor("#00d3de"));
      if (com.melnodex.child.story.util.AppConstants.global_grade == -1) {
        choose_grade_tips.setText(AppEnvironment.getResString(R.string.grade_choose_age));
      } else {
        choose_grade_tips.setText(AppEnvironment.getResString(R.string.grade_choose_sex));
      }
    } else {
      choose_grade_tips.setText("您选择了：" + getSelectedText());
    }
  }

  @Override
  protected final void onShown() {
    // The birthday link is rebound each time the popup is shown; clicking it opens BirthdayDialog
    // and closes this popup.
    TextView birthdayView = (TextView) rootView.findViewById(R.id.tv_birthday);
    birthdayView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    birthdayView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BirthdayDialog.show4(null);
        dismiss();
      }
    });
  }

  @Override
  protected void refresh() {
    super.refresh();
    // Re-runs bindRadioGroups after the base refresh so the checked buttons follow values that may
    // have changed since the popup was built.
    bindRadioGroups(rootView);
  }
}
