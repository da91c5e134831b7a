/*
 * A Date that can be built from server date strings, and that can shift itself, subtract another
 * date and format itself. Parsing tries each pattern in FORMATS in turn. When none matches, the
 * time set by super() is kept.
 */
package com.melnodex.core.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Date read from and written as the server's "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") strings;
 * an unparsable string gives the current time.
 */
public class DuoDate extends Date {
    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public DuoDate() {
        super();
    }

    public DuoDate(long millis) {
        super(millis);
    }

    public DuoDate(String text) {
        super();
        // Patterns go from longest to shortest. SimpleDateFormat.parse doesn't need to use up the
        // whole string, so putting "yyyy-MM-dd" first would accept a full timestamp and silently
        // drop its time.
        for (String format : FORMATS) {
            try {
                // A null text throws NullPointerException at trim(). That is caught as a
                // RuntimeException, so the result is still the current time.
                setTime(new SimpleDateFormat(format, Locale.US).parse(text.trim()).getTime());
                return;
            } catch (ParseException | RuntimeException e) {
                // next format
            }
        }
    }

    /** A new date the given seconds later. */
    public DuoDate increase(long seconds) {
        return new DuoDate(getTime() + seconds * 1000);
    }

    /** Whole units of unitSeconds from other to this date. */
    public long sub(Date other, long unitSeconds) {
        // Integer division truncates toward zero. Dates 90 minutes apart with unitSeconds 3600
        // give 1, and the result is negative when other is later. A unitSeconds of 0 throws
        // ArithmeticException.
        return (getTime() - other.getTime()) / (unitSeconds * 1000);
    }

    public String toDateString() {
        return toFormatString("yyyy-MM-dd");
    }

    public String toFormatString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(this);
    }
}
