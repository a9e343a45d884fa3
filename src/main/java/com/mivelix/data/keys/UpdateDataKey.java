/*
 * Short string keys for update record fields. All but appVersionCodePrevious ("avp") match the
 * InstallDataKey constants of the same name.
 */
package com.mivelix.data.keys;

public class UpdateDataKey {
	public final static String installUid = "iu";
	public final static String packageName = "pn";
	public final static String installerPackageName = "ipn";
	public final static String applicationLabel = "al";
	public final static String appVersionName = "avn";
	public final static String appVersionCode = "av";
	public final static String platformVersion = "pv";
	public final static String sdkVersionCode = "svc";
	public final static String referrer = "ref";
	public final static String appVersionCodePrevious = "avp";
}
