/*
 * Static helpers that turn dates, counts, durations and file sizes into display strings, compute
 * ages from year, month and day strings, and show or hide the soft keyboard. Age calculation runs
 * from calculateAge or calculateAgeYears through parseDate into yearsSince or completeYearsSince,
 * and any failure along that path yields 0.
 */
package com.melnodex.child.story.data.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.core.data.DuoDate;

import framework.core.common.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatUtils {

	public static String TAG;

	private static int tenThousand = 10000;
	private static Locale locale = Locale.getDefault();

	public static String formatDateDisplay(String dateString) {
		if (StringUtils.isEmpty(dateString)) {
			return "";
		}

		// tmp is built from its own DuoDate, so the increase(3600) shift is applied apart from
		// inDate, which the later branches format.
		DuoDate inDate = new DuoDate(dateString);
		Date tmp = new DuoDate(dateString).increase(3600);
		DuoDate nowDate = new DuoDate();
		// 1、不久之前的，提示“刚刚”
		if (tmp.after(nowDate)) {
			return "刚刚";
		}

		// 2、同一天的，提示“今天” + 具体时间“09:00”
		String nowDateString = nowDate.toDateString();
		String inDateString = inDate.toDateString();
		if (nowDateString.equals(inDateString)) {
			return "今天" + inDate.toFormatString("HH:mm");
		}

		// 3、一年之内的，提示：月份-天数，如“10-29”
		long dayPass = nowDate.sub(inDate, 3600 * 24 * 365);
		if (dayPass == 0) {
			return inDate.toFormatString("MM-dd");
		}

		// 4、一年之前的，提示：年份-月份-天数，如“2013-10-29”
		return inDate.toDateString();
	}

	/**
	 * Thresholds are strict: 10000 prints as "10000", 123456 as "12.3万", and exactly 100000000 as
	 * "10000.0万". The locale is fixed when the class loads.
	 */
	public static String formatCount(long cnt) {
		String retStr = "";
		if (cnt > tenThousand * tenThousand) {
			retStr = String.format(locale, "%.1f亿", (cnt * 1.0 / tenThousand / tenThousand));
		} else if (cnt > tenThousand) {
			retStr = String.format(locale, "%.1f万", (cnt * 1.0 / tenThousand));
		} else {
			retStr = String.valueOf(cnt);
		}
		return retStr;
	}

	public static String formatPlayCount(long cnt) {
		if (cnt < 100) {
			return "少于100";
		} else {
			return formatCount(cnt);
		}
	}

	/**
	 * Minutes are not folded into hours: 125 gives "02:05" and 3725 gives "62:05".
	 */
	public static String formatSecondsLong(long sencods) {
		StringBuffer sb = new StringBuffer();
		int minute = (int) (sencods / 60);
		if (minute < 10) {
			sb.append("0");
		}
		sb.append(minute);
		sb.append(":");

		int second = (int) (sencods % 60);
		if (second < 10) {
			sb.append("0");
		}
		sb.append(second);
		return sb.toString();
	}

	public static String formatMillisClock(long millis) {
		return formatSeconds((int) millis / 1000);
	}

	/**
	 * Same layout as formatSecondsLong, for an int count of seconds.
	 */
	public static String formatSeconds(int sencods) {
		StringBuffer sb = new StringBuffer();
		int minute = sencods / 60;
		sb.append(minute < 10 ? "0" : "");
		sb.append(minute).append(":");

		int second = sencods % 60;
		sb.append(second < 10 ? "0" : "");
		sb.append(second);
		return sb.toString();
	}

	public static void toggleKeyboard(FragmentActivity activity, View v) {
		InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 65000 gives 5 seconds and 1 minute, so "01:05"; minutes keep growing past 59.
	 */
	public static String formatMillisPadded(int millis) {
		int seconds = (millis / 1000) % 60;
		int minutes = millis / (60 * 1000);
		return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
	}

	/**
	 * Below threshold the caller's fallback text is returned instead of a number; formatPlayCount
	 * is the fixed case with 100.
	 */
	public static String formatCountOrDefault(long cnt, String defaultStr, int threshold) {
		if (cnt < threshold) {
			return defaultStr;
		} else {
			return formatCount(cnt);
		}
	}

	/**
	 * A new formatter is made on each call because SimpleDateFormat is not thread-safe. It is
	 * lenient by default, so out-of-range fields roll over rather than fail.
	 */
	public static Date parseDate(String s) throws ParseException {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		return dateformat.parse(s);
	}

	/**
	 * 按中国时区格式化时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDateInZone(String format, long timestamp) {
		// The zone is fixed to Asia/Shanghai, so the result does not follow the device's zone.
		Date d = new Date(timestamp);
		SimpleDateFormat dateformat = new SimpleDateFormat(format);
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		dateformat.setTimeZone(tz);
		return dateformat.format(d);
	}

	/**
	 * Parse errors and future dates both throw inside and end in 0, and Math.max clamps any
	 * negative result to 0.
	 */
	public static float calculateAge(String year, String month, String birth_dayStr) {
		String birthdStr = year + "-" + month + "-" + birth_dayStr;
		Date birthDay;
		float age = 0;
		try {
			birthDay = parseDate(birthdStr);
			age = yearsSince(birthDay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Math.max(0, age);
	}

	/**
	 * Units step by 1024 with two decimals, so 1536 gives "1.50 K". The int parameter keeps the G
	 * branch below 2 G.
	 */
	public static String formatFileSize(int size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.getDefault(), "%.2f K", size * 1.0 / 1024);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.getDefault(), "%.2f M", size * 1.0 / 1024 / 1024);
		} else {
			return String.format(Locale.getDefault(), "%.2f G", size * 1.0 / 1024 / 1024 / 1024);
		}
	}

	private static float yearsSince(Date eventDate) throws Exception {
		Calendar now = Calendar.getInstance();
		if (now.before(eventDate)) {
			throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
		}

		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH);
		int nowDay = now.get(Calendar.DAY_OF_MONTH);

		now.setTime(eventDate);

		int birthdayYear = now.get(Calendar.YEAR);
		int birthdayMonth = now.get(Calendar.MONTH);
		int birthdayDay = now.get(Calendar.DAY_OF_MONTH);

		// Months count as twelfths and days as 1/360 of a year, and each part may be negative.
		// Dates 10 years, 6 months and 5 days apart give 10 + 0.5 + 5/360, about 10.51.
		return (nowYear - birthdayYear) + (nowMonth - birthdayMonth) * 1.0f / 12 + (nowDay - birthdayDay) * 1.0f / 30
				/ 12;
	}

	public static String formatDateTime(long millis) {
		return DateFormat.format("yyyy-MM-dd kk:mm:ss", millis).toString();
	}

	public static void hideKeyboard(FragmentActivity activity, View v) {
		InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static int calculateAgeYears(String year, String month, String birth_dayStr) {
		String birthdStr = year + "-" + month + "-" + birth_dayStr;
		Date birthDay;
		int age = 0;
		try {
			birthDay = parseDate(birthdStr);
			age = completeYearsSince(birthDay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Math.max(0, age);
	}

	private static int completeYearsSince(Date eventDate) throws Exception {
		Calendar now = Calendar.getInstance();
		if (now.before(eventDate)) {
			throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
		}

		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH);
		int nowDay = now.get(Calendar.DAY_OF_MONTH);

		now.setTime(eventDate);

		int birthdayYear = now.get(Calendar.YEAR);
		int birthdayMonth = now.get(Calendar.MONTH);
		int birthdayDay = now.get(Calendar.DAY_OF_MONTH);

		// One year is taken off until the birthday has come round this year. A year difference of
		// 8 with the current month before the birth month gives 7.
		int mAge = nowYear - birthdayYear;
		if (nowMonth > birthdayMonth || (nowMonth == birthdayMonth && nowDay >= birthdayDay)) {
			return mAge;
		}
		return mAge - 1;
	}
}
