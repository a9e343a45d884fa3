/*
 * Caches four optional permission grants in static flags: coarse location, network state, phone
 * state and wifi state. getPermissions refreshes all four, and until it first runs every flag is
 * false.
 */
package com.mivelix.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Flags for the optional permissions the app has been granted; getPermissions sets them.
 */
public class Permissions {

	public static boolean allowAccessCoarseLocation;
	public static boolean allowAccessNetworkState;
	public static boolean allowReadPhoneState;
	public static boolean allowAccessWifiState;

	private Permissions() {
	}

	public static void getPermissions(Context pContext) {
		allowAccessCoarseLocation = isGranted(pContext, Manifest.permission.ACCESS_COARSE_LOCATION);
		allowAccessNetworkState = isGranted(pContext, Manifest.permission.ACCESS_NETWORK_STATE);
		allowReadPhoneState = isGranted(pContext, Manifest.permission.READ_PHONE_STATE);
		allowAccessWifiState = isGranted(pContext, Manifest.permission.ACCESS_WIFI_STATE);
	}

	private static boolean isGranted(Context pContext, String pPermission) {
		// checkCallingOrSelfPermission also counts a permission the app itself holds, so the check
		// works outside an IPC call.
		return pContext.checkCallingOrSelfPermission(pPermission) == PackageManager.PERMISSION_GRANTED;
	}
}
