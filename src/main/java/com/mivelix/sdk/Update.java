/*
 * Reports an app version change and keeps retrying the report until the server confirms it.
 * ProcessUpdateData first resends any record saved from an unconfirmed post, and stops there.
 * Otherwise, if an install uid exists and the stored version code is below the current one, it
 * builds an UpdateData, saves it serialized, stores the new version code, posts it encrypted on
 * the shared executor and notifies the listener. The send callback clears the saved record only
 * when the server answers "1", using the Context held in sContext.
 */
package com.mivelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mivelix.dataserializers.UpdateDataSerializer;
import com.mivelix.sdk.callbackevents.UpdateEvent;
import com.mivelix.sdk.data.MessageData;
import com.mivelix.sdk.data.UpdateData;
import com.mivelix.sdk.request.CallableHttpRequest;
import com.mivelix.sdk.request.CallableHttpResponse;
import com.mivelix.sdk.request.IHttpRequestCallback;
import com.mivelix.sdk.utils.Logger;
import com.mivelix.sdk.utils.SharedPreferenceHelper;

public class Update {
	// private constructor to prevent instantiation
	private Update() {
	}

	public static final String UPDATE_ALL_DATA_KEY = "AllUpdateData";
	private static Logger LOG = Logger.getInstance();
	/**
	 * Set on every ProcessUpdateData call and read by the send callback when the post completes,
	 * so it must be set before any send.
	 */
	public static Context sContext;

	public static void ProcessUpdateData(Context pContext, String pReferrer) {
		sContext = pContext;

		// retrieve our shared prefs
		SharedPreferences sharedPreferences = pContext.getApplicationContext().getSharedPreferences("AnalyticsInstall", Context.MODE_PRIVATE);

		UpdateDataSerializer dataSerializer = new UpdateDataSerializer();

		// first check if we have a failed post
		String savedUpdateDataString = sharedPreferences.getString(UPDATE_ALL_DATA_KEY, "");
		// A non-empty saved record means an earlier post was never confirmed. It is resent, and
		// the version check is skipped for this call.
		if (!savedUpdateDataString.equals("")) {
			LOG.d(Tools.TAG, "try to resend update");
			UpdateData savedUpdateData = (UpdateData) dataSerializer.getFromString(savedUpdateDataString);
			SendUpdateData(savedUpdateData, MessageData.EncodingType.EncryptedBytes);
			// A resend neither notifies the listener nor changes the stored version code.
			return;
		}

		// get our app version code and if the prev code is less than that, we
		// fire
		// an update
		String installUidString = sharedPreferences.getString("UniqueUidKey", "");

		// if there is no installUid we are having major problems
		// just give up
		if (installUidString.length() <= 0) {
			// Without an install uid, nothing is saved or sent.
			LOG.d(Tools.TAG, "no uid");
			return;
		}

		// try and retrieve the previous version code
		int versionCodePrev = sharedPreferences.getInt("AppVersionCode", 0);
		// The previous code defaults to 0 when it was never stored, so on a first run with app
		// version 5 the check 0 < 5 fires an update. If the package lookup fails, the current code
		// stays 0, and with the default previous 0 no update fires.
		int versionCodeCurrent = 0;

		try {
			PackageManager packageManager = pContext.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
			versionCodeCurrent = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing ... can't happen?
		}

		if (versionCodePrev < versionCodeCurrent) {
			UpdateData updateData = new UpdateData();
			PopulateUpdateData(pContext, updateData);

			// serialize and send
			String updateDataString = dataSerializer.getDataAsString(updateData);
			// The record is saved and the version code advanced before the post. A failed or
			// unanswered post is then retried from the saved record on the next call, instead of
			// being detected again by version.
			SharedPreferenceHelper.saveString(sharedPreferences, UPDATE_ALL_DATA_KEY, updateDataString);
			SharedPreferenceHelper.saveInt(sharedPreferences, "AppVersionCode", versionCodeCurrent);
			// The listener is notified right after submission, without waiting for the server, and
			// receives the current and previous codes, the installer and the referrer.
			SendUpdateData(updateData, MessageData.EncodingType.EncryptedBytes);

			// dispatch to our listener (if we have one)
			if (Tools.sToolsListener != null)
				Tools.sToolsListener.onUpdate(new UpdateEvent(versionCodeCurrent, versionCodePrev, updateData.installerPackageName, updateData.referrer));

		} else {
			LOG.d(Tools.TAG, "pv,cv:" + versionCodePrev + "," + versionCodeCurrent);
		}
	}

	/**
	 * will populate the update data object with any data we have at the time
	 * 
	 * @param pContext
	 * @param pUpdateData
	 */
	public static void PopulateUpdateData(Context pContext, UpdateData pUpdateData) {
		PackageManager packageManager = pContext.getPackageManager();

		// Taken from Utils, while Session reads the uid from preferences directly.
		pUpdateData.installUid = Utils.getInstallUid();
		pUpdateData.packageName = pContext.getPackageName();
		pUpdateData.installerPackageName = packageManager.getInstallerPackageName(pUpdateData.packageName);

		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pUpdateData.packageName, 0);
			pUpdateData.applicationLabel = (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (PackageManager.NameNotFoundException ex) {
			LOG.d(Tools.TAG, "app name not found");
		}

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
			pUpdateData.appVersionCode = packageInfo.versionCode;
			pUpdateData.appVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing ... can't happen?
		}

		pUpdateData.platformVersion = Build.VERSION.SDK_INT;
		pUpdateData.sdkVersionCode = Tools.SDK_VERSION_CODE;
		// Read from preferences through the application context cached by Tools.init, so init must
		// have run before this.
		pUpdateData.referrer = SharedPreferenceHelper.getString(Utils.getApplicationContext(),
				"AnalyticsInstall", "ReferrerKey");
	}

	private static void SendUpdateData(UpdateData pUpdateData, MessageData.EncodingType pEncodingType) {
		IHttpRequestCallback requestCallback = new IHttpRequestCallback() {
			public void onComplete(CallableHttpResponse pCallableResponse) {
				if (pCallableResponse.getStatusCode() > 0) {
					String out = pCallableResponse.getBody();
					// Only a positive status with a body of exactly "1" clears the backup. Errors,
					// other bodies and non-positive statuses leave it in place, so the next
					// ProcessUpdateData resends it.
					if (out.equals("1")) {
						LOG.d(Tools.TAG, "update post success");

						// retrieve our shared prefs
						SharedPreferences sharedPreferences = sContext.getApplicationContext().getSharedPreferences("AnalyticsInstall", Context.MODE_PRIVATE);

						// reset our backup to an empty string
						SharedPreferenceHelper.saveString(sharedPreferences, UPDATE_ALL_DATA_KEY, "");
					} else
						LOG.e(Tools.TAG, "update post returned:" + pCallableResponse.getStatusCode() + " " + out);
				}
			}

			// Only logs. The saved record stays in place, and the fatal flag is not used.
			public void onError(String pMessage, boolean pIsFatal) {
				LOG.e(Tools.TAG, "error:" + pMessage);
			}
		};

		String sRequestUrl = MessageData.getRequestUrl(MessageData.TopicUpdate, pEncodingType);
		LOG.d(Tools.TAG, "url:" + sRequestUrl);

		CallableHttpRequest callableRequest = getCallableHttpRequest(pEncodingType, sRequestUrl, requestCallback, pUpdateData);
		Utils.sExecutor.submit(callableRequest);
	}

	private static CallableHttpRequest getCallableHttpRequest(MessageData.EncodingType pEncodingType, String pRequestUrl, IHttpRequestCallback pRequestCallback, UpdateData pUpdateData) {
		UpdateDataSerializer dataSerializer = new UpdateDataSerializer();
		CallableHttpRequest callableRequest;
		// Both callers pass EncryptedBytes, so update posts take the byte-array branch.
		if (pEncodingType == MessageData.EncodingType.EncryptedBytes) {
			byte[] updateDataBytes = dataSerializer.getEncryptedDataByteArray(pUpdateData);
			callableRequest = new CallableHttpRequest(pRequestUrl, updateDataBytes, false, pRequestCallback);
		} else {
			String updateDataString = dataSerializer.SerializeData(pUpdateData, pEncodingType);
			callableRequest = new CallableHttpRequest(pRequestUrl, updateDataString, false, pRequestCallback);
		}

		return callableRequest;
	}
}
