/*
 * Initialises the SDK and starts a session. init does its work once: it caches the application
 * context and checks the calling thread. startSession stores the API key and secret, reads
 * permissions and the saved referrer, processes update and install data, requests the web view
 * user agent and starts a Session. shutdown stops the shared executor and the external storage
 * watcher.
 */
package com.mivelix.sdk;

import android.content.Context;

import com.mivelix.sdk.exception.InvalidApiKeyException;
import com.mivelix.sdk.exception.InvalidThreadException;
import com.mivelix.sdk.services.ExternalStorageWatcher;
import com.mivelix.sdk.utils.Logger;
import com.mivelix.sdk.utils.Permissions;
import com.mivelix.sdk.utils.SharedPreferenceHelper;

public class Tools {
	public static final String SDK_VERSION_NAME = "0.9.3";
	/**
	 * Sent as sdkVersionCode in update records.
	 */
	public static final int SDK_VERSION_CODE = 4;
	public static final String TAG = "MivelixTools";
	private static Logger sLog;
	private static volatile boolean sIsInitialized;
	
	/**
	 * Read by Update to report version changes. Null means nobody is told.
	 */
	protected static IToolsListener sToolsListener = null;

	public static void init(Context pContext) throws InvalidThreadException, InvalidApiKeyException {
		// Later calls return at once, even with a different Context. The flag is set before the
		// work is done.
		if (sIsInitialized)
			return;
		sIsInitialized = true;
		
		if (sLog == null)
			sLog = Logger.getInstance();
		
		// cache the application context
		Context applicationContext = pContext.getApplicationContext();
		// Cached so that the two-argument startSession, which takes no Context, can fetch it. That
		// overload therefore needs init to have run first.
		Utils.setApplicationContext(applicationContext);
		
		Utils.confirmMainThread(applicationContext);
		
	}

	public static void setListener(IToolsListener pToolsListener) {
		sToolsListener = pToolsListener;
	}
	
	public static void startSession(Context pContext, String pApiKey, String pSecret) {
		init(pContext);
		startSession(pApiKey, pSecret);
	}

	public static void startSession(String pApiKey, String pSecret) {
		// Stored first because Score's hash reads the key and secret from Utils.
		Utils.setApiKey(pApiKey, pSecret);
		Context applicationContext = Utils.getApplicationContext();
		Permissions.getPermissions(applicationContext);

		// The referrer saved in preferences is read once and passed to both Update and Install.
		String referrer = SharedPreferenceHelper.getString(applicationContext, "AnalyticsInstall", "ReferrerKey");

		Update.ProcessUpdateData(applicationContext, referrer);
		Install.ProcessInstallData(applicationContext, referrer);
		// The returned string is not used here. Session.start reads it again below.
		Utils.getWebViewUserAgentString(applicationContext);
		Session.start(applicationContext);
	}

	/**
	 * Call when you want to close out your connection to the MivelixTools
	 * analytics system.
	 */
	public static void shutdown(Context pContext) {
		// Checks the calling thread before the executor is shut down.
		Utils.confirmMainThread(pContext);

		// shut down our thread pool
		Utils.sExecutor.shutdown();
		// Runs after the executor shutdown, which is the last step of closing the SDK.
		ExternalStorageWatcher.stopWatching();
	}
}
