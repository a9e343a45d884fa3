/*
 * Carries an app update to callbacks: the current and previous version codes, the installer
 * package name and the referrer, all set by the constructor into public fields.
 */
package com.mivelix.sdk.callbackevents;

///
/// Public interface for update data
///
public class UpdateEvent {

	public int mAppVersionCode;
	public int mAppVersionCodePrevious;
	public String mInstallerPackageName;
	public String mReferrer;

	public UpdateEvent(int pAppVersionCode, int pAppVersionCodePrevious,
			String pInstallerPackageName, String pReferrer) {

		this.mAppVersionCode = pAppVersionCode;
		this.mAppVersionCodePrevious = pAppVersionCodePrevious;
		this.mInstallerPackageName = pInstallerPackageName;
		this.mReferrer = pReferrer;
	}
}
