package com.mivelix.sdk.data;

//
// The high-level data object for a session. 
//
public class SessionData extends SerializableData {

	// application
	public int appVersionCode; // version code can change as a user upgrades
								// their application

	public String packageName;

	public String installUid;
	
	public String sessionUid;
	public String localeString;
	public String location;
	public int timeZoneOffsetMin;
	
	// android
	public int platformVersion;

	// phone/device
	public String webViewUserAgent;

	// telephony
	public String networkOperator;

	// network
	public int connectivityType;
	public int connectivitySubType;

}
