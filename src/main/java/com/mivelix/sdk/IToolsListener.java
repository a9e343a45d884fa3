/*
 * Callback for install and update events, each receiving its event object.
 */
package com.mivelix.sdk;

import com.mivelix.sdk.callbackevents.InstallEvent;
import com.mivelix.sdk.callbackevents.UpdateEvent;

public interface IToolsListener {

	void onInstall(InstallEvent pInstallEvent);
	void onUpdate(UpdateEvent pUpdateEvent);
}
