/*
 * Every logging method has an empty body, so any tag and message passed in are discarded.
 */
package com.ls2021.androidinforecover.util.log;

/**
 * 
 * 日志
 * 
 */
public class Logger {
	private static final boolean LOG_ENABLE = false;

	public static void v(String tag, String msg) {
	}

	public static void d(String tag, String msg) {
	}

	public static void e(String tag, String msg) {
	}

	public static void i(String tag, String msg) {
	}

	public static void w(String tag, String msg) {
	}
}
