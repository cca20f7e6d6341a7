/*
 * Routes log messages to android.util.Log.d through one static gate. The Error, Warming and Info
 * overloads only pick a tag and a level. Error(String, Exception) also writes the exception
 * message and its stack trace between marker lines. The log method decides what is emitted, using
 * the mutable statics DEBUG_TAG and DEBUG_LEVEL.
 */
package com.norlera.boboshop.logger;

import android.util.Log;

public class BBLogger {
	private final static String DEFAULT_TAG = "BBShop_log";
	public final static String SOCKET_TAG = "BBShop_s_log";
	public final static int LVL_OFF = 0;
	public static final int LVL_INFO = 1;
	public final static int LVL_WARMING = 2;
	public final static int LVL_ERROR = 3;
	/**
	 * Messages whose level is below this are dropped; a value of 0 or less silences everything
	 * unless DEBUG_TAG is set.
	 */
	public static int DEBUG_LEVEL = LVL_INFO;
	public static String DEBUG_TAG = null;

	public static void Error(String tag, String mess) {
		log(tag, mess, LVL_ERROR);
	}

	public static void Error(String mess) {
		log(DEFAULT_TAG, mess, LVL_ERROR);
	}

	public static void Error(String mess, Exception ex) {
		log(DEFAULT_TAG, mess, LVL_ERROR);
		log(DEFAULT_TAG, ex != null ? ex.getMessage() : null, LVL_ERROR);
		log(DEFAULT_TAG, "<=================================>", LVL_ERROR);
		// printStackTrace writes to System.err and bypasses the level and tag filters below, so
		// the trace appears even when logging is off.
		if (ex != null)
			ex.printStackTrace();
		log(DEFAULT_TAG, "^=================================^", LVL_ERROR);
	}

	public static void Warming(String tag, String mess) {
		log(tag, mess, LVL_WARMING);
	}

	public static void Warming(String mess) {
		log(DEFAULT_TAG, mess, LVL_WARMING);
	}

	public static void Info(String tag, String mess) {
		log(tag, mess, LVL_INFO);
	}

	public static void Info(String mess) {
		log(DEFAULT_TAG, mess, LVL_INFO);
	}

	/**
	 * A null message is replaced by placeholder text and a null tag by DEFAULT_TAG. For example, a
	 * warning (2) with DEBUG_LEVEL at LVL_INFO (1) passes because 2 >= 1.
	 */
	public static void log(String tag, String mess, int level) {
		if (mess == null)
			mess = "空";

		if (tag == null)
			tag = DEFAULT_TAG;

		// A set debug tag filters by tag only; otherwise filter by level
		if (DEBUG_TAG != null && !DEBUG_TAG.equals("")) {
			// With a non-empty DEBUG_TAG the level is ignored, and only messages with exactly that
			// tag pass.
			if (tag.equals(DEBUG_TAG))
				Log.d(tag, mess);
		} else {

			if (DEBUG_LEVEL <= 0)
				return;

			if (level >= DEBUG_LEVEL)
				Log.d(tag, mess);
		}

	}

}
