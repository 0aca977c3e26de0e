/*
 * Writes debug output to the Android log under one fixed tag, with separate switches for plain
 * messages and exception reports; SuppressLogs turns both off, and nothing shown here turns them
 * back on.
 */
package com.brinedex.mkx;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

class Logger {
	private static final String TextTag = "UE3";
	private static boolean bAllowLogging = true;
	private static boolean bAllowExceptionLogging = true;

	public static void LogOut(String logger_text) {
		if(bAllowLogging) {
			Log.d(TextTag, logger_text);
		}
	}

	/**
	 * Logs the caller's message with the exception's own message, then the full stack trace,
	 * captured into a string through a PrintWriter.
	 */
	public static void ReportException(String Message, Exception e) {
		if(bAllowExceptionLogging) {
			Log.d(TextTag, "EXCEPTION: " + Message + " : " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Log.d(TextTag, "StackTrace:");
			Log.d(TextTag, sw.toString());
		}
	}

	public static void SuppressLogs() {
		bAllowExceptionLogging = false;
		bAllowLogging = false;
	}
}
