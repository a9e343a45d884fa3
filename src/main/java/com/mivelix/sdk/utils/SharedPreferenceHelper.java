package com.mivelix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in the app's private preference files.
 */
public class SharedPreferenceHelper {

	private SharedPreferenceHelper() {
	}

	/**
	 * Returns null when the file holds no value under the key.
	 */
	public static String getString(Context pContext, String pFileName, String pKey) {
		return pContext.getSharedPreferences(pFileName, Context.MODE_PRIVATE).getString(pKey, null);
	}

	public static void saveString(Context pContext, String pFileName, String pKey, String pValue) {
		saveString(pContext.getSharedPreferences(pFileName, Context.MODE_PRIVATE), pKey, pValue);
	}

	public static void saveString(SharedPreferences pSharedPreferences, String pKey, String pValue) {
		pSharedPreferences.edit().putString(pKey, pValue).commit();
	}

	public static void saveInt(SharedPreferences pSharedPreferences, String pKey, int pValue) {
		pSharedPreferences.edit().putInt(pKey, pValue).commit();
	}
}
