package com.mivelix.sdk;

import android.os.Build;

/**
 * Reads Build.SERIAL, which exists from API level 9; Install calls it only there.
 */
public class BuildSerial {

	private BuildSerial() {
	}

	public static String getValue() {
		return Build.SERIAL;
	}
}
