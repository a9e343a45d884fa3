/*
 * A base class for the data messages that holds only string constants. Each of the four message
 * kinds (install, session, score and update) has a "t=" type tag, a JSON type name and a
 * two-letter encrypted type code, and subclasses inherit all of them.
 */
package com.mivelix.sdk.data;

//
// Package class for high-level data object messages
//
public class SerializableData {

	public static final String InstallDataTypeKey = "t=i";
	public static final String InstallDataJsonTypeKey = "install";
	public static final String InstallDataEncryptedTypeKey = "ei";

	public static final String SessionDataTypeKey = "t=s";
	public static final String SessionDataJsonTypeKey = "session";
	public static final String SessionDataEncryptedTypeKey = "es";
	
	public static final String ScoreDataTypeKey = "t=r";
	public static final String ScoreDataJsonTypeKey = "score";
	public static final String ScoreDataEncryptedTypeKey = "er";
	
	public static final String UpdateDataTypeKey = "t=u";
	public static final String UpdateDataJsonTypeKey = "update";
	public static final String UpdateDataEncryptedTypeKey = "eu";

}
