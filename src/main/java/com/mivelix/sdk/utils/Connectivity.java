package com.mivelix.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state lookups; they need the ACCESS_NETWORK_STATE permission.
 */
public class Connectivity {

	private Connectivity() {
	}

	/**
	 * The active network, or null when there is none.
	 */
	public static NetworkInfo getNetworkInfo(Context pContext) {
		ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
