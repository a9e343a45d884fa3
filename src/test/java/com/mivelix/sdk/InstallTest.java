package com.mivelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.mivelix.sdk.callbackevents.InstallEvent;
import com.mivelix.sdk.callbackevents.UpdateEvent;

import backend.MessageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {

	@Test
	public void installIsKeptUntilTheBackEndAcceptsIt() throws Exception {
		List<InstallEvent> installs = new ArrayList<>();
		Tools.setListener(new IToolsListener() {
			public void onInstall(InstallEvent pInstallEvent) {
				installs.add(pInstallEvent);
			}

			public void onUpdate(UpdateEvent pUpdateEvent) {
			}
		});

		shadowOf((Application) Posts.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		// As on recent platforms, the device id is refused even with the phone permission.
		shadowOf((TelephonyManager) Posts.app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);

		// No back end is up: the post fails and the record stays.
		Tools.startSession(Posts.app(), Posts.KEY, Posts.SECRET);
		Posts.awaitPosts();
		String uid = Posts.installPrefs().getString(Install.INSTALL_UID_KEY, "");
		assertEquals(1, installs.size());
		assertEquals(uid, installs.get(0).mInstallUid);
		assertNull(installs.get(0).mReferrer);
		assertNotEquals("", Posts.installPrefs().getString(Install.INSTALL_ALL_DATA_KEY, ""));

		// A back end with another secret can't read it and answers "0": the record still stays.
		MessageServer wrongSecret = Posts.startBackEnd("other");
		Tools.startSession(Posts.KEY, Posts.SECRET);
		Posts.awaitPosts();
		wrongSecret.stop();
		assertTrue(wrongSecret.records.isEmpty());
		assertNotEquals("", Posts.installPrefs().getString(Install.INSTALL_ALL_DATA_KEY, ""));

		// The next start resends it; the back end accepts it and the stored copy is cleared.
		MessageServer server = Posts.startBackEnd(Posts.SECRET);
		Tools.startSession(Posts.KEY, Posts.SECRET);
		Posts.awaitPosts();
		server.stop();
		assertEquals(1, installs.size());
		String record = server.records.get(0);
		assertTrue(record, record.startsWith("t=i,iu=" + uid + ",pn=com.mivelix.sdk,"));
		// The granted permissions add the phone type and the wifi MAC address, without colons.
		assertTrue(record, record.contains(",wm=020000000000,") && record.contains(",pt=1,"));
		assertEquals("", Posts.installPrefs().getString(Install.INSTALL_ALL_DATA_KEY, ""));
	}
}
