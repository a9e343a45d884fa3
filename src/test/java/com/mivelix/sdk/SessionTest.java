package com.mivelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import backend.MessageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Test
	public void oneSessionIsPostedUntilItEnds() throws Exception {
		// With ACCESS_NETWORK_STATE granted, the session carries the active network's type.
		shadowOf((Application) Posts.app()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		ConnectivityManager cm = (ConnectivityManager) Posts.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		MessageServer server = new MessageServer(80, Posts.KEY, Posts.SECRET);
		server.start();
		Tools.startSession(Posts.app(), Posts.KEY, Posts.SECRET);
		assertFalse(Session.start(Posts.app()));
		Posts.awaitPosts();
		assertEquals(2, server.records.size());

		Session.end();
		assertTrue(Session.start(Posts.app()));
		Posts.awaitPosts();
		server.stop();

		String uid = Posts.installPrefs().getString(Install.INSTALL_UID_KEY, "");
		String first = server.records.get(1);
		String second = server.records.get(2);
		assertEquals(3, server.records.size());
		assertTrue(first, first.matches("t=s,su=[^,]+,iu=" + uid + ",pn=com.mivelix.sdk,.*,ct=1,.*"));
		assertTrue(second, second.startsWith("t=s,su="));
		assertNotEquals(first.split(",")[1], second.split(",")[1]);
	}
}
