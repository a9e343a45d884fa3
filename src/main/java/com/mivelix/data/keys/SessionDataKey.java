/*
 * Short string keys naming session record fields. installUid, packageName, networkOperator,
 * platformVersion and appVersionCode use the same key text as the InstallDataKey constants of
 * those names.
 */
package com.mivelix.data.keys;

public class SessionDataKey {
	public final static String sessionUid = "su";
	public final static String installUid = "iu";
	public final static String packageName = "pn";
	public final static String networkOperator = "no";
	public final static String webViewUserAgent = "ua";
	public final static String platformVersion = "pv";
	public final static String connectivityType = "ct";
	public final static String connectivitySubType = "cst";
	public final static String timeZoneOffsetMin = "tz";
	public final static String appVersionCode = "av";
	public final static String localeString = "ls";
	public final static String location = "l";
}
