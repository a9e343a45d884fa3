package com.mivelix.sdk.data;

//
// The high-level data package for an application update event.
//
public class UpdateData extends SerializableData {
	
	// application
	public String packageName;
	public int appVersionCode;
	public String appVersionName;
	public String applicationLabel;
	public String installerPackageName;
	public String referrer;

	public String installUid;

	// android
	public int sdkVersionCode;
	public int platformVersion;

}
