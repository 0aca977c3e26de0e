/*
 * Wraps android.util.Log debug output behind two static switches. Plain messages go out under the
 * UE3 tag or a caller's tag, and exceptions are logged with their full stack trace.
 */
package com.brinedex.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger 
{
	private static boolean bAllowLogging = true;
	private static boolean bAllowExceptionLogging = true;
	private static final String TextTag = "UE3";
	
	public static void LogOut(String msg)
	{
		if (bAllowLogging)
		{
			Log.d(TextTag, msg);
		}
	}
	
	public static void LogOut(String tag, String logMsg)
	{
		if (bAllowLogging)
		{
			Log.d(tag, logMsg);
		}
	}
	
	/**
	 * Turns both switches off; nothing here turns them back on.
	 */
	public static void SuppressLogs()
	{
		bAllowLogging = false;
		bAllowExceptionLogging = false;
	}
	
	public static void ReportException(String tag, Exception ex)
	{
		if (bAllowExceptionLogging)
		{
			Log.d(TextTag, "EXCEPTION: " + tag + " : " + ex.getMessage());
			StringWriter errors = new StringWriter();
			// The trace is gathered into one string so it goes out as a single entry after the
			// header.
			ex.printStackTrace(new PrintWriter(errors));
			Log.d(TextTag, "StackTrace:");
			Log.d(TextTag, errors.toString());
		}
	}

}
