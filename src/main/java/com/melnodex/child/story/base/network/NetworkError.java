/*
 * Defines integer result codes: zero for success and a negative value for each kind of failure. A
 * single static slot holds an exception, and the two getters render it as text. Both getters
 * return "" when the slot is null, so callers can append the result without a null check.
 */
package com.melnodex.child.story.base.network;

import java.io.PrintWriter;
import java.io.StringWriter;

// Network error codes and the last recorded exception
public class NetworkError {
    public static final int SUCCESS = 0;
    public static final int UNKNOWN = -1;
    public static final int CONNECT_TIMEOUT_FOR_CONN = -2;
    public static final int NOT_FOUND_404 = -3;
    public static final int CONNECT_TIMEOUT_FOR_IO_ERROR = -4;
    public static final int CANCEL = -5;
    public static final int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6;
    public static final int HOST_NAME_RESOLVE_ERROR = -7;
    public static final int UNCOMPRESS_ERROR = -8;
    public static final int OPEN_CONN_ERROR = -9;
    public static final int CONNECT_ERROR = -10;

    /**
     * Public, mutable and shared across the process, so whichever code assigns it last decides
     * what both getters report.
     */
    public static Exception EXCEPTION = null;

    /**
     * Returns "EXCEPTION=" followed by the full stack trace, causes included, as printStackTrace
     * writes it.
     */
    public static String getStackTraceText() {
        String text = "";
        if (EXCEPTION != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            EXCEPTION.printStackTrace(pw);
            text = "EXCEPTION=" + sw.toString();
        }
        return text;
    }

    /**
     * toString gives the exception's class name, followed by ": " and the message when the message
     * is non-null.
     */
    public static String getExceptionMessage() {
        if (EXCEPTION == null) {
            return "";
        }
        return EXCEPTION.toString();
    }
}
