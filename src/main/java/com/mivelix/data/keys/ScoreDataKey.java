/*
 * Short wire keys for score record fields, shared by ScoreDataSerializer's JSON output and its
 * key=value string.
 */
package com.mivelix.data.keys;

public class ScoreDataKey {
	public final static String game = "g";
	public final static String mode = "m";
	public final static String valueMajor = "v";
	public final static String valueMinor = "v2";
	public final static String installUid = "iu";
	public final static String userName = "n";
	public final static String hash = "h";
}
