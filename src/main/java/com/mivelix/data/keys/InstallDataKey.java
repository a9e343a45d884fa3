/*
 * Short wire keys for install record fields, used both as JSON field names and as keys in the
 * comma-separated key=value string that InstallDataSerializer builds and parses. Each value must
 * stay distinct within the class, because the parser matches keys through one if-else chain. None
 * may be "t", the record-type marker the serializer writes first.
 */
package com.mivelix.data.keys;

public class InstallDataKey {
	public final static String installUid = "iu";
	public final static String packageName = "pn";
	public final static String installerPackageName = "ipn";
	public final static String androidOsBuildSerial = "abs";
	public final static String androidId = "ai";
	public final static String telephonyManagerDeviceId = "td";
	public final static String wifiMacAddress = "wm";
	public final static String applicationLabel = "al";
	public final static String appVersionName = "avn";
	public final static String appVersionCode = "av";
	public final static String platformId = "pl";
	public final static String platformVersion = "pv";
	public final static String sdkVersionCode = "svc";
	public final static String buildModel = "bm";
	public final static String buildManufacturer = "bf";
	public final static String buildProduct = "bp";
	public final static String buildDevice = "bd";
	public final static String networkOperatorName = "non";
	public final static String networkOperator = "no";
	public final static String phoneType = "pt";
	public final static String screenWidth = "w";
	public final static String screenHeight = "h";
	public final static String screenDensity = "d";
	public final static String screenDensityDpi = "dd";
	public final static String referrer = "ref";
}
