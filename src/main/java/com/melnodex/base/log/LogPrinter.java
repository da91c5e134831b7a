/*
 * Filters log calls by an on/off switch and a minimum priority, then writes through
 * android.util.Log; every public level method funnels into print.
 */
package com.melnodex.base.log;

import android.util.Log;

/**
 * Output behind AppLog; prints through android.util.Log while started, at or above the level.
 */
public class LogPrinter
{
	private boolean started = true;
	private int level = Log.VERBOSE;

	public static LogPrinter create(String name)
	{
		return new LogPrinter();
	}

	public void start()
	{
		started = true;
	}

	public void stop()
	{
		started = false;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public void verbose(String category, String message)
	{
		print(Log.VERBOSE, category, message);
	}

	/**
	 * trace logs at the same VERBOSE priority as verbose.
	 */
	public void trace(String category, String message)
	{
		print(Log.VERBOSE, category, message);
	}

	public void debug(String category, String message)
	{
		print(Log.DEBUG, category, message);
	}

	public void info(String category, String message)
	{
		print(Log.INFO, category, message);
	}

	public void warn(String category, String message)
	{
		print(Log.WARN, category, message);
	}

	public void error(String category, Throwable t)
	{
		print(Log.ERROR, category, Log.getStackTraceString(t));
	}

	private void print(int priority, String category, String message)
	{
		// Android priorities rise from VERBOSE to ERROR, so after setLevel(Log.INFO) a debug call
		// is dropped and a warn call printed. String.valueOf turns a null tag or message into the
		// text "null".
		if(started && priority >= level)Log.println(priority, String.valueOf(category), String.valueOf(message));
	}
}
