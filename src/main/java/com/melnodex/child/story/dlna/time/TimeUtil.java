/*
 * Converts between millisecond or second counts and "HH:MM:SS" strings for playback times.
 */
package com.melnodex.child.story.dlna.time;

import java.util.Formatter;
import java.util.Locale;

public class TimeUtil {

    /**
     * 格式化时间，将毫秒转换为时间
     */
    public static String formatTime(int timeMs) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Sub-second parts are dropped and hours are not capped: 3725999 ms gives 3725 s,
        // "01:02:05"; 90000000 ms gives "25:00:00".
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return formatter.format("%02d:%02d:%02d", hours, minutes,
                seconds).toString();
    }

    /**
     * 将字符串形式的时间转换为秒数
     */
    public static int parseTimeSeconds(String durationString) {
        int position = durationString.indexOf(":");
        int result = 0;
        // Returns 0 unless a colon appears after the first character. Three colon-separated fields
        // are expected: "1:02:05" gives 3725.
        if (position > 0) {
            String[] timeValues = durationString.split(":");
            result = Integer.parseInt(timeValues[2]) + Integer.parseInt(timeValues[1]) * 60
                    + Integer.parseInt(timeValues[0]) * 3600;
        }
        return result;
    }

    /**
     * 将 00:00:00 形式的时长 转换为毫秒
     */
    public static int parseTimeMillis(String durationString) {
        String[] timeValues = durationString.split(":");
        int result = 0;
        // Fewer than three fields yields 0; otherwise "01:02:05" gives (3600 + 120 + 5) * 1000 =
        // 3725000.
        if(timeValues.length < 3) {
            return result;
        }
        int hour = Integer.valueOf(timeValues[0]);
        int min = Integer.valueOf(timeValues[1]);
        int second = Integer.valueOf(timeValues[2]);
        result = (hour * 3600 + min * 60 + second) * 1000;
        return result;
    }
}
