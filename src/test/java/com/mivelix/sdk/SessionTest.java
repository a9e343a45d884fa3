/*
 * Starts a session with the network and location permissions granted. It then checks that a second
 * start within the session is refused, that a start after Session.end posts a session with a new
 * uid, and what fields the first session record carries.
 */
package com.mivelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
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
		// With the permissions granted, the session carries the active network's type and the last
		// known location.
		shadowOf((Application) Posts.app()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// These values make the record's l field predictable: latitude;longitude;accuracy gives
		// 51.5;-0.12;20.0.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(51.5);
		location.setLongitude(-0.12);
		location.setAccuracy(20f);
		LocationManager lm = (LocationManager) Posts.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		ConnectivityManager cm = (ConnectivityManager) Posts.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected wifi network; TYPE_WIFI is 1, which the record shows as ct=1.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		MessageServer server = Posts.startBackEnd(Posts.SECRET);
		Tools.startSession(Posts.app(), Posts.KEY, Posts.SECRET);
		// Returns false because the session begun by startSession is still open.
		assertFalse(Session.start(Posts.app()));
		Posts.awaitPosts();
		// Two records, the install first and then the session.
		assertEquals(2, server.records.size());

		Session.end();
		// After end, start returns true and queues a second session record.
		assertTrue(Session.start(Posts.app()));
		Posts.awaitPosts();
		server.stop();

		String uid = Posts.installPrefs().getString(Install.INSTALL_UID_KEY, "");
		String first = server.records.get(1);
		String second = server.records.get(2);
		assertEquals(3, server.records.size());
		assertTrue(first, first.matches("t=s,su=[^,]+,iu=" + uid + ",pn=com.mivelix.sdk,.*,ct=1,.*,l=51.5;-0.12;20.0"));
		assertTrue(second, second.startsWith("t=s,su="));
		// Field 1 is su=<session uid>; the two values differing shows that each session gets its
		// own uid.
		assertNotEquals(first.split(",")[1], second.split(",")[1]);
	}
}
