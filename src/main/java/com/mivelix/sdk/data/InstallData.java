/*
 * A field holder describing one installation: app identity and versions, referrer, install id,
 * build serial, OS and SDK levels, device model, screen metrics, telephony, Android id and Wi-Fi
 * MAC address. It has no logic; its user fills the fields, and the inherited keys name its message
 * type.
 */
package com.mivelix.sdk.data;

//
// The high-level data package object for the installation event.
//
public class InstallData extends SerializableData {

	// application
	public String packageName;
	public int appVersionCode;
	public String appVersionName;
	public String applicationLabel;
	public String installerPackageName;
	public String referrer;

	public String installUid;

	public String androidOsBuildSerial;

	// android
	public int sdkVersionCode;
	public int platformId;
	public int platformVersion;

	// phone/device
	public String buildModel;
	public String buildManufacturer;
	public String buildProduct;
	public String buildDevice;

	// screen
	public int screenWidth;
	public int screenHeight;
	public float screenDensity;
	public int screenDensityDpi;

	// telephony
	public String networkOperatorName;
	public String networkOperator;
	public int phoneType;
	public String telephonyManagerDeviceId;

	// ids
	public String androidId;

	// network
	public String wifiMacAddress;

}
