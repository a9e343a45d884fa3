/*
 * Sends the market's install referrer broadcast to the app, then checks the referrer that the SDK
 * stores and the one it later posts with the install.
 */
package com.mivelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.MessageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketReferralReceiverTest {

	private static void sendReferrerBroadcast(String pReferrer) {
		// setPackage sends the broadcast to this app only, and idling the main looper below runs
		// the receiver before the assertions.
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(Posts.app().getPackageName());
		if (pReferrer != null)
			intent.putExtra("referrer", pReferrer);
		Posts.app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theMarketsReferrerGoesOutWithTheInstall() throws Exception {
		sendReferrerBroadcast("utm_source=market,x|y");
		assertEquals("utm_source=market,x|y", Posts.installPrefs().getString(Install.INSTALL_REFERRER_KEY, null));

		MessageServer server = Posts.startBackEnd(Posts.SECRET);
		Tools.startSession(Posts.app(), Posts.KEY, Posts.SECRET);
		Posts.awaitPosts();
		server.stop();
		// The stored referrer goes out URL-encoded as the record's last field, so '=', ',' and '|'
		// appear as %3D, %2C and %7C.
		assertTrue(server.records.get(0), server.records.get(0).startsWith("t=i,")
				&& server.records.get(0).endsWith(",ref=utm_source%3Dmarket%2Cx%7Cy"));
	}

	@Test
	public void aBroadcastWithoutAReferrerStoresTheMarker() {
		sendReferrerBroadcast(null);
		// A broadcast with no referrer extra still stores a marker string rather than leaving the
		// key unset.
		assertEquals("null_referrer_found", Posts.installPrefs().getString(Install.INSTALL_REFERRER_KEY, null));
	}
}
