/*
 * Fields for one score submission: install id, major and minor values, game, mode, user name and
 * hash.
 */
package com.mivelix.sdk.data;

//
// High-level score data package
//
public class ScoreData extends SerializableData {

	public String installUid;
	
	public long valueMajor;
	public long valueMinor;
	public int game;
	public int mode;
	public String userName;
	
	public String hash;

}
