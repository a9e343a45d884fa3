/*
 * Holds one install's uid, package name, installer package name and referrer in public fields that
 * the constructor sets once and listeners read.
 */
package com.mivelix.sdk.callbackevents;

///
/// Public interface for install data
///
public class InstallEvent {

	public String mInstallUid;
	public String mPackageName;
	public String mInstallerPackageName;
	public String mReferrer;

	public InstallEvent(String pInstallUid, String pPackageName,
			String pInstallerPackageName, String pReferrer) {

		this.mInstallUid = pInstallUid;
		this.mPackageName = pPackageName;
		this.mInstallerPackageName = pInstallerPackageName;
		this.mReferrer = pReferrer;
	}
}
