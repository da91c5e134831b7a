// Stand-in for AndroidPicker (cn.qqtheme.framework.picker), which no registry serves: a year/month picker of two NumberPickers.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/** Only the year-month mode is built: there is no day wheel, and the selected day is "". */
public class DatePicker extends LinearLayout {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private int startYear;
    private int startMonth = 1;
    private int endYear;
    private int endMonth = 12;
    private String yearLabel = "";
    private String monthLabel = "";
    private OnWheelListener onWheelListener;

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    public DatePicker(Activity activity, int mode) {
        super(activity);
        yearPicker = new NumberPicker(activity);
        monthPicker = new NumberPicker(activity);
        addView(yearPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(monthPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        yearPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value + yearLabel;
            }
        });
        monthPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value + monthLabel;
            }
        });
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMonthRange();
                if (onWheelListener != null) {
                    onWheelListener.onYearWheeled(newVal - startYear, getSelectedYear());
                }
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onWheelListener != null) {
                    onWheelListener.onMonthWheeled(newVal - monthPicker.getMinValue(), getSelectedMonth());
                }
            }
        });
    }

    public void setLabel(String year, String month, String day) {
        yearLabel = year;
        monthLabel = month;
        yearPicker.invalidate();
        monthPicker.invalidate();
    }

    public void setRangeStart(int year, int month) {
        startYear = year;
        startMonth = month;
        updateYearRange();
    }

    public void setRangeEnd(int year, int month) {
        endYear = year;
        endMonth = month;
        updateYearRange();
    }

    /** Sets the wheels without telling the OnWheelListener. */
    public void setSelectedItem(int year, int month) {
        yearPicker.setValue(year);
        updateMonthRange();
        monthPicker.setValue(month);
    }

    public void setOnWheelListener(OnWheelListener onWheelListener) {
        this.onWheelListener = onWheelListener;
    }

    public String getSelectedYear() {
        return String.valueOf(yearPicker.getValue());
    }

    public String getSelectedMonth() {
        return String.valueOf(monthPicker.getValue());
    }

    public String getSelectedDay() {
        return "";
    }

    public View getContentView() {
        return this;
    }

    public void setTextColor(int color) {
        // Below API 29 this stub drops the text color, and setTextSize drops the size, because
        // NumberPicker has these setters only from API 29. AndroidPicker's DatePicker draws its
        // wheels itself and applies both at every API level.
        if (Build.VERSION.SDK_INT >= 29) {
            yearPicker.setTextColor(color);
            monthPicker.setTextColor(color);
        }
    }

    public void setTextSize(int sp) {
        if (Build.VERSION.SDK_INT >= 29) {
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
            yearPicker.setTextSize(px);
            monthPicker.setTextSize(px);
        }
    }

    public void setTextPadding(int dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        yearPicker.setPadding(px, 0, px, 0);
        monthPicker.setPadding(px, 0, px, 0);
    }

    // NumberPicker draws its own divider, three rows and their spacing, so these keep the defaults.
    public void setDividerColor(int color) {
    }

    public void setOffset(int offset) {
    }

    public void setLineSpaceMultiplier(float multiplier) {
    }

    private void updateYearRange() {
        yearPicker.setMinValue(startYear);
        yearPicker.setMaxValue(Math.max(startYear, endYear));
        updateMonthRange();
    }

    private void updateMonthRange() {
        int year = yearPicker.getValue();
        monthPicker.setMinValue(year == startYear ? startMonth : 1);
        monthPicker.setMaxValue(year == endYear ? endMonth : 12);
    }
}
