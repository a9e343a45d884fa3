/*
 * Sends one session record to the session topic for each started session. start refuses while a
 * session is marked in progress. Otherwise it fills a SessionData from the Context (package,
 * install uid, carrier, web view user agent, platform version, network type, time zone offset, app
 * version, locale and last known location) and posts it encrypted on the shared executor. end only
 * clears the in-progress flag, so the next start sends a new record with a fresh session uid. The
 * response callback only logs.
 */
package com.mivelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.mivelix.dataserializers.SessionDataSerializer;
import com.mivelix.sdk.data.MessageData;
import com.mivelix.sdk.data.SessionData;
import com.mivelix.sdk.request.CallableHttpRequest;
import com.mivelix.sdk.request.CallableHttpResponse;
import com.mivelix.sdk.request.IHttpRequestCallback;
import com.mivelix.sdk.utils.Connectivity;
import com.mivelix.sdk.utils.Logger;
import com.mivelix.sdk.utils.Permissions;

import java.util.UUID;

public class Session {
	// private constructor to prevent instantiation
	private Session() {}

	/**
	 * volatile so that a change made by end on one thread is seen by start on another.
	 */
	private static volatile boolean sSessionInProgress = false;
	private static Logger LOG = Logger.getInstance();

	public static boolean start(Context pContext) {
		// A repeated start before end returns false and sends nothing.
		if (sSessionInProgress)
			return false; // we've already started a session
		// The flag is set before any data is gathered and stays set even if the post fails. Only
		// end clears it.
		sSessionInProgress = true;

		SessionData sessionData = new SessionData();
		PopulateSessionData(pContext, sessionData);
		SendSessionData(sessionData, MessageData.EncodingType.EncryptedBytes);

		return true;
	}

	private static void SendSessionData(SessionData pSessionData, MessageData.EncodingType pEncodingType) {
		IHttpRequestCallback requestCallback = new IHttpRequestCallback() {
			public void onComplete(CallableHttpResponse pCallableResponse) {
				// Only a positive status code is logged. A body of exactly "1" is success, and any
				// other body is logged with its status.
				if (pCallableResponse.getStatusCode() > 0) {
					String out = pCallableResponse.getBody();
					if (out.equals("1"))
						LOG.d(Tools.TAG, "session post success");
					else
						LOG.e(Tools.TAG, "session post returned:" + pCallableResponse.getStatusCode() + " " + out);
				}
			}

			public void onError(String pMessage, boolean pIsFatal) {
				LOG.e(Tools.TAG, "error:" + pMessage);
			}
		};

		String sRequestUrl = MessageData.getRequestUrl(MessageData.TopicSession, pEncodingType);
		LOG.d(Tools.TAG, "url:" + sRequestUrl);

		CallableHttpRequest callableRequest = getCallableHttpRequest(pEncodingType, sRequestUrl, requestCallback, pSessionData);
		// The post runs on the executor, so start returns true before the server has answered.
		Utils.sExecutor.submit(callableRequest);
	}

	private static CallableHttpRequest getCallableHttpRequest(MessageData.EncodingType pEncodingType, String pRequestUrl, IHttpRequestCallback pRequestCallback, SessionData pSessionData) {
		SessionDataSerializer dataSerializer = new SessionDataSerializer();
		CallableHttpRequest callableRequest;
		if (pEncodingType == MessageData.EncodingType.EncryptedBytes) {
			byte[] sessionDataBytes = dataSerializer.getEncryptedDataByteArray(pSessionData);
			callableRequest = new CallableHttpRequest(pRequestUrl, sessionDataBytes, false, pRequestCallback);
		} else {
			String sessionDataString = dataSerializer.SerializeData(pSessionData, pEncodingType);
			callableRequest = new CallableHttpRequest(pRequestUrl, sessionDataString, false, pRequestCallback);
		}

		return callableRequest;
	}

	public static void end() {
		// end does not contact the server; it only allows the next start to send.
		sSessionInProgress = false;
	}

	private static void PopulateSessionData(Context pContext, SessionData pSessionData) {
		// Each start gets a new random UUID, which identifies this session's record.
		pSessionData.sessionUid = UUID.randomUUID().toString();
		pSessionData.packageName = pContext.getPackageName();

		// get the install uid
		SharedPreferences preferences = pContext.getApplicationContext().getSharedPreferences("AnalyticsInstall", Context.MODE_PRIVATE);
		// Read directly from the "UniqueUidKey" entry of the "AnalyticsInstall" preferences. If
		// the entry is missing, the record carries an empty string.
		pSessionData.installUid = preferences.getString("UniqueUidKey", "");

		TelephonyManager manager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
		pSessionData.networkOperator = manager.getNetworkOperator();

		pSessionData.webViewUserAgent = Utils.getWebViewUserAgentString(pContext);

		pSessionData.platformVersion = Build.VERSION.SDK_INT;

		// Check for network info (requires ACCESS_NETWORK_STATE)
		if (Permissions.allowAccessNetworkState) {
			// The permission flag is whatever Permissions holds, and Tools.startSession calls
			// Permissions.getPermissions before Session.start. Without the permission or the
			// network info, the connectivity fields keep their default values.
			NetworkInfo info = Connectivity.getNetworkInfo(pContext);
			if (info != null) {
				pSessionData.connectivityType = info.getType();
				pSessionData.connectivitySubType = info.getSubtype();
			} else {
				// No access to net info
				LOG.d(Tools.TAG, "Error accessing network info type");
			}
		} else {
			// Can't determine it
			LOG.d(Tools.TAG, "Missing ACCESS_NETWORK_STATE permission");
		}

		pSessionData.timeZoneOffsetMin = Utils.getTimeZoneOffsetMin();

		try {
			PackageManager packageManager = pContext.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
			// If the package lookup throws NameNotFoundException, appVersionCode keeps its default
			// value.
			pSessionData.appVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing ... can't happen?
		}

		// The locale's toString form, such as "en_US".
		pSessionData.localeString = pContext.getResources().getConfiguration().locale.toString();

		// grab last known location, if any
		Location location = Utils.getLastKnownLocation();
		if (location != null) {
			// For example, latitude 1.5, longitude -2.25 and accuracy 10.0 give "1.5;-2.25;10.0".
			// With no known location, the field is left unset.
			pSessionData.location = location.getLatitude() + ";" + location.getLongitude() + ";" + location.getAccuracy();
		}
	}

}
