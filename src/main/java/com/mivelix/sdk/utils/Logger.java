/*
 * Wraps android.util.Log in one eagerly created shared instance, and each method passes the tag
 * and message straight through at its level.
 */
package com.mivelix.sdk.utils;

import android.util.Log;

/**
 * The SDK's one shared logger; it writes to android.util.Log.
 */
public class Logger {

	private static final Logger sInstance = new Logger();

	private Logger() {
	}

	public static Logger getInstance() {
		return sInstance;
	}

	public void d(String pTag, String pMessage) {
		Log.d(pTag, pMessage);
	}

	public void i(String pTag, String pMessage) {
		Log.i(pTag, pMessage);
	}

	public void e(String pTag, String pMessage) {
		Log.e(pTag, pMessage);
	}
}
