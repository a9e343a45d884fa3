/*
 * Builds, stores and sends the one-time install record. ProcessInstallData first resends any
 * record left in SharedPreferences, then, only when no install UID is stored, generates a UUID,
 * fills an InstallData through PopulateInstallData, saves its serialized string and version code,
 * posts it on Utils.sExecutor and notifies Tools.sToolsListener. The saved string is cleared only
 * when the reply body is "1", so an unconfirmed record is retried on later calls. The response
 * callback reads sContext, set by ProcessInstallData, and sSendInstallPending makes
 * SendInstallData skip calls while an earlier send is unfinished.
 */
package com.mivelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.mivelix.dataserializers.InstallDataSerializer;
import com.mivelix.sdk.callbackevents.InstallEvent;
import com.mivelix.sdk.data.InstallData;
import com.mivelix.sdk.data.MessageData;
import com.mivelix.sdk.data.MessageData.EncodingType;
import com.mivelix.sdk.request.CallableHttpRequest;
import com.mivelix.sdk.request.CallableHttpResponse;
import com.mivelix.sdk.request.IHttpRequestCallback;
import com.mivelix.sdk.utils.Logger;
import com.mivelix.sdk.utils.Permissions;
import com.mivelix.sdk.utils.SharedPreferenceHelper;

import java.util.UUID;

public class Install {	
	
	public final static int PLATFORM_ANDROID = 1;
	/**
	 * Null until ProcessInstallData loads or generates the UID.
	 */
	public static volatile String sInstallUid;
	/**
	 * Set when a send is submitted and cleared in both the completion and error callbacks; while
	 * true, further sends are dropped, not queued.
	 */
	public static volatile boolean sSendInstallPending;
	
	private static Logger LOG = Logger.getInstance();
	/**
	 * Read by the send callback to reach SharedPreferences, so it must be set before any send.
	 */
	public static Context sContext;	
	
	/**
	 * SharedPreferences file name; the key constants below live inside it, and
	 * MarketReferralReceiver writes the referrer key to the same file.
	 */
	public static final String INSTALL_DATA = "AnalyticsInstall";	
	public static final String INSTALL_UID_KEY = "UniqueUidKey";
	public static final String INSTALL_ALL_DATA_KEY = "AllInstallData";
	public static final String INSTALL_REFERRER_KEY = "ReferrerKey";
	public static final String VERSION_CODE_KEY = "AppVersionCode";		
	
	private Install() {
	}	

	/**
	 * Fills the record in place; phone and wifi fields are read only when the matching Permissions
	 * flag is set, and any value that cannot be read keeps its default.
	 */
	public static void PopulateInstallData(Context pContext, InstallData pInstallData) {
		
		PackageManager packageManager = pContext.getPackageManager();
		
		pInstallData.packageName = pContext.getPackageName();
		pInstallData.installerPackageName = packageManager.getInstallerPackageName(pInstallData.packageName);						
		pInstallData.platformId = PLATFORM_ANDROID;
		pInstallData.platformVersion = Build.VERSION.SDK_INT;
		pInstallData.sdkVersionCode = Tools.SDK_VERSION_CODE;
				
		// If the package is not found, the label stays unset and only a debug line is logged.
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(pInstallData.packageName, 0);
			pInstallData.applicationLabel = packageManager.getApplicationLabel(appInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			LOG.d("MivelixTools", "app name not found");
		}			
		
		// BuildSerial is consulted only on GINGERBREAD or later; older platforms leave the serial
		// unset.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			pInstallData.androidOsBuildSerial = BuildSerial.getValue();
		}			
		
		// Unique identifiers
		if (Permissions.allowReadPhoneState) {
			
        	TelephonyManager tm = (TelephonyManager)pContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Recent platforms refuse the device id to ordinary apps; the field then stays null.
			try {
				pInstallData.telephonyManagerDeviceId = tm.getDeviceId();
			} catch (SecurityException e) {
			}
			pInstallData.networkOperator = tm.getNetworkOperator();
			pInstallData.networkOperatorName = tm.getNetworkOperatorName().trim();
			pInstallData.phoneType = tm.getPhoneType();   
		}
		else {
			 
        	LOG.d("MivelixTools", "Missing READ_PHONE_STATE permission");        	
        }		
		
		// Retrieve the ANDROID_ID string.
		pInstallData.androidId = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		
        // Get the MAC address of the wifi device.
		
		if (Permissions.allowAccessWifiState) {
		
			WifiManager wm = (WifiManager)pContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo  = wm.getConnectionInfo();		        
			String wifiMacAddress = wInfo.getMacAddress();
	
			// Remove any : in the address.
			if (wifiMacAddress != null)
			{
				// Colons are stripped, so a1:b2:c3:d4:e5:f6 is stored as a1b2c3d4e5f6.
				wifiMacAddress = wifiMacAddress.replace(":", "");
			}
			pInstallData.wifiMacAddress = wifiMacAddress;
		}
		else {
			 
        	LOG.d("MivelixTools", "Missing ACCESS_WIFI_STATE permission");        	
        }
			
		// App version data
        try {
			PackageInfo packageInfo = packageManager.getPackageInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
			pInstallData.appVersionCode = packageInfo.versionCode;
			pInstallData.appVersionName = packageInfo.versionName;
	        
		} catch (PackageManager.NameNotFoundException e1) {
		}      
        
        // Hardware device information
        pInstallData.buildModel = Build.MODEL;
        pInstallData.buildProduct = Build.PRODUCT;
        pInstallData.buildManufacturer = Build.MANUFACTURER;
        pInstallData.buildDevice = Build.DEVICE;	
        
        // device screen information
        WindowManager wm = (WindowManager)pContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        Point size = new Point();
        // Display.getSize is absent on older platforms; the NoSuchMethodError fallback reads width
        // and height directly.
        try {
            display.getSize(size);
            pInstallData.screenWidth = size.x;
            pInstallData.screenHeight = size.y;

        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            pInstallData.screenWidth = display.getWidth();
            pInstallData.screenHeight = display.getHeight();
        }

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        
        pInstallData.screenDensity = dm.density;
        pInstallData.screenDensityDpi = dm.densityDpi;     
	}
	
	/**
	 * Submits one POST and returns at once; the callback later decides whether the saved copy is
	 * deleted.
	 */
	private static void SendInstallData(InstallData pInstallData, EncodingType pEncodingType) {
		
		if (sSendInstallPending) {
			
			LOG.d("MivelixTools", "send install already pending");
			return;
		}
		
		// Set before the request is built so a call arriving meanwhile is skipped.
		sSendInstallPending = true;
		
		IHttpRequestCallback requestCallback = new IHttpRequestCallback() {
			@Override
			public void onComplete(CallableHttpResponse pCallableResponse) {
				
				// A status of zero or less clears nothing, so the saved record is resent on the
				// next ProcessInstallData call.
				if (pCallableResponse.getStatusCode() > 0) {
					
					String out = pCallableResponse.getBody();
					// Only a body of exactly "1" counts as success; the stored record becomes an
					// empty string, which ProcessInstallData treats as nothing to resend.
					if (out.equals("1")) {
						LOG.d("MivelixTools", "install post success");
						
						Context context = sContext.getApplicationContext();
						SharedPreferences settings = context.getSharedPreferences(INSTALL_DATA, Context.MODE_PRIVATE);
						
						SharedPreferenceHelper.saveString(settings, INSTALL_ALL_DATA_KEY, "");						
					}
					else {
						LOG.d("MivelixTools", "install post complete, but not ok");
					}					
				}
				sSendInstallPending = false;
			}
			@Override
			public void onError(String pMessage, boolean pIsFatal) {
				
				LOG.d("MivelixTools", "error:" + pMessage);
	        	sSendInstallPending = false;				
			}			
		};
		
		String sRequestUrl = MessageData.getRequestUrl(MessageData.TopicInstall, pEncodingType);				
		
		LOG.d("MivelixTools", "url:" + sRequestUrl);		
		
		CallableHttpRequest callableRequest = getCallableHttpRequest(pEncodingType, sRequestUrl, requestCallback, pInstallData);		
		Utils.sExecutor.submit(callableRequest);
	}
	
	private static CallableHttpRequest getCallableHttpRequest(EncodingType pEncodingType, String pRequestUrl, IHttpRequestCallback pRequestCallback, InstallData pInstallData) {

		CallableHttpRequest callableRequest;
		
		InstallDataSerializer dataSerializer = new InstallDataSerializer();
		
		// EncryptedBytes posts the serializer's encrypted byte array; any other encoding posts the
		// string from SerializeData.
		if (pEncodingType == EncodingType.EncryptedBytes) {
			
			byte[] installDataBytes = dataSerializer.getEncryptedDataByteArray(pInstallData);
			callableRequest = new CallableHttpRequest(pRequestUrl, installDataBytes, false, pRequestCallback);
		}
		else {

			String installDataString = dataSerializer.SerializeData(pInstallData, pEncodingType);
			callableRequest = new CallableHttpRequest(pRequestUrl, installDataString, false, pRequestCallback);
		}

		return callableRequest;		
	}
	
	public static void ProcessInstallData(Context pContext, String pReferrer)
	{
		sContext = pContext;
		
		Context context = pContext.getApplicationContext();
		SharedPreferences settings = context.getSharedPreferences(INSTALL_DATA, Context.MODE_PRIVATE);
		InstallDataSerializer dataSerializer = new InstallDataSerializer();
		
		String allInstallDataString = settings.getString(INSTALL_ALL_DATA_KEY, "");
		// A non-empty saved string means an earlier send was never confirmed, so it is parsed back
		// and resent first.
		if (!allInstallDataString.equals("")) {
			
			LOG.d("MivelixTools", "try to resend install");
			
			InstallData savedInstallData = (InstallData)dataSerializer.getFromString(allInstallDataString);
			SendInstallData(savedInstallData, EncodingType.EncryptedBytes);
		}		
		
		sInstallUid = settings.getString(INSTALL_UID_KEY, "");	
		
		// An empty stored UID means first run; later calls only log and change nothing.
		if (sInstallUid.equals("")) {
			
			LOG.d("MivelixTools", "no uid, need to generate");
						
			sInstallUid = UUID.randomUUID().toString();
						
			// The UID is stored before sending, so a failed post never leads to a new UID; the
			// saved data string handles the retry.
			SharedPreferenceHelper.saveString(settings, INSTALL_UID_KEY, sInstallUid);
			
			InstallData installData = new InstallData();
			installData.referrer = pReferrer;
			installData.installUid = sInstallUid;
			
			PopulateInstallData(pContext, installData);						
			
			String installDataString = dataSerializer.getDataAsString(installData);
			
			// Saving the record before sending is what lets the resend branch above retry it if
			// the post fails or the process stops.
			SharedPreferenceHelper.saveString(settings, INSTALL_ALL_DATA_KEY, installDataString);
			SharedPreferenceHelper.saveInt(settings, VERSION_CODE_KEY, installData.appVersionCode);
			
			// If the resend above is still in flight this send is skipped, but the record just
			// saved waits for the next call.
			SendInstallData(installData, EncodingType.EncryptedBytes);
			
			// The listener is notified right after submitting, without waiting for the server
			// reply.
			if (Tools.sToolsListener != null)
			{
				Tools.sToolsListener.onInstall(new InstallEvent(installData.installUid, installData.packageName, installData.installerPackageName, installData.referrer));
			}
		}
		else {

	        LOG.d("MivelixTools", "uid is '" + sInstallUid + "', no need to generate");				
	    }		
	}
}
