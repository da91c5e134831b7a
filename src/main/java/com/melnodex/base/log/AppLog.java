/*
 * Static logging front end that forwards category/message pairs and throwables to one shared
 * LogPrinter, gated by a static enabled flag. The printer is created lazily from a directory name
 * by setEnabled or configure, so one of them must run before any level method is called while
 * enabled. The short aliases route to the full level methods.
 */
package com.melnodex.base.log;

import framework.app.context.AppContext;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class AppLog
{
	private static final String TAG = "AppLog";
	
	private static LogPrinter logger;
	/**
	 * Checked by every level method before touching logger; it starts true, so logging proceeds as
	 * soon as a logger exists.
	 */
	private static boolean enabled = true;

	public static void info(String category, String message)
	{
		if(enabled)logger.info(category, message);
	}

	public static LogPrinter getLogger()
	{
		return logger;
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static void debug(String category, String message)
	{
		if(enabled)logger.debug(category, message);
	}

	public static void verbose(String category, String message)
	{
		if(enabled)logger.verbose(category, message);
	}

	/**
	 * Sets the flag first, then creates the printer only when enabling; disabling keeps any
	 * existing printer.
	 */
	public static void setEnabled(boolean enable, String dirName)
	{
		enabled = enable;
		if(enabled && (logger == null))logger = LogPrinter.create(dirName);
	}
	/**
	 * Unlike setEnabled, leaves the enabled flag alone and starts or stops the printer itself,
	 * creating it on the first call whatever enable is.
	 */
	public static void configure(boolean enable, String dirName)
	{
		if(logger == null)logger = LogPrinter.create(dirName);
		if(enable)
			logger.start();
		else
			logger.stop();
	}

	public static void error(String category, Throwable t)
	{
		if(enabled)logger.error(category, t);
	}

	/**
	 * Compares thread ids with the app's main thread id and only logs a warning under category
	 * ERROR; execution continues either way.
	 */
	public static void assertMainThread()
	{
		if(Thread.currentThread().getId() != AppContext.getInstance().getMainThreadId())
			warn("ERROR", "必须在主线程中调用");
	}

	public static void assertNotMainThread()
	{
		if(Thread.currentThread().getId() == AppContext.getInstance().getMainThreadId())
			warn("ERROR", "禁止在主线程中调用");
	}

	public static void logException(Exception e)
	{
		if(enabled)logger.error("AppException", e);
	}

	public static void warn(String category, String message)
	{
		if(enabled)logger.warn(category, message);
	}

	public static void trace(String category, String message)
	{
		if(enabled)logger.trace(category, message);
	}

	// Short spellings used by callers.
	public static void d(String category, String message) { debug(category, message); }
	public static void i(String category, String message) { info(category, message); }
	public static void log(String category, String message) { debug(category, message); }
	public static void c(String category, String message) { trace(category, message); }
	public static void print(String category, String message) { info(category, message); }
	public static void e(String category, Throwable t) { error(category, t); }
	/**
	 * Despite the name, this overload logs at warn level; only the Throwable overload reaches
	 * logger.error.
	 */
	public static void error(String category, String message) { warn(category, message); }

	public static void checkInstance(Class<?> clazz, Object object)
	{
		if(!clazz.isInstance(object))
			warn("ERROR", object.toString() + "必须是" + clazz.toString() + "的子类");
	}
	
	public static String stackTraceToString(Throwable t) {
		try {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			return sw.toString();
		} catch (Throwable ho) {
			return "No Memory, throwable2String failed";
		}
	}

	public static String currentStackTrace() {
		try {
			// Throwing and catching a private exception records the current call stack, with this
			// method as its top frame.
			throw new KwStackInfoCreator();
		} catch (Exception e) {
			return stackTraceToString(e);
		}
	}

	public static void checkCondition(boolean condition, String message) {
		// A null message suppresses the warning even when the condition fails.
		if (!condition && message != null) {
			AppLog.warn(TAG, message);
		}
	}

	// Thrown only to capture the current stack trace.
	private static final class KwStackInfoCreator extends Exception {
		private static final long serialVersionUID = 1L;

	}
}
