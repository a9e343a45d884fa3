/*
 * Raises the app's version code between session starts and checks the handling of updates. The
 * listener hears of an update once, and the update is kept in preferences until the back end
 * accepts it and is resent at the next start. Nothing is posted again while the version code stays
 * the same.
 */
package com.mivelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mivelix.sdk.callbackevents.InstallEvent;
import com.mivelix.sdk.callbackevents.UpdateEvent;

import backend.MessageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private void setVersionCode(int pVersionCode) {
		// Changes the version code that the package manager reports, as an app update would.
		shadowOf(Posts.app().getPackageManager()).getInternalMutablePackageInfo(Posts.app().getPackageName()).versionCode = pVersionCode;
	}

	@Test
	public void aRisenVersionCodeIsPostedOnceUntilAccepted() throws Exception {
		List<UpdateEvent> updates = new ArrayList<>();
		Tools.setListener(new IToolsListener() {
			public void onInstall(InstallEvent pInstallEvent) {
			}

			public void onUpdate(UpdateEvent pUpdateEvent) {
				updates.add(pUpdateEvent);
			}
		});
		MessageServer server = Posts.startBackEnd(Posts.SECRET);
		setVersionCode(1);
		Tools.startSession(Posts.app(), Posts.KEY, Posts.SECRET);
		Posts.awaitPosts();
		server.stop();
		// A first start at version 1 is an install, not an update: two records, the install and
		// the session, and no update event.
		assertEquals(2, server.records.size());
		assertTrue(updates.isEmpty());

		// The update is not accepted by a back end that can't read it, and stays stored.
		setVersionCode(2);
		MessageServer wrongSecret = Posts.startBackEnd("other");
		Tools.startSession(Posts.KEY, Posts.SECRET);
		Posts.awaitPosts();
		wrongSecret.stop();
		// The listener hears of the update at once, with 2 as the current version and 1 as the
		// previous one, even though the back end refused the post.
		assertEquals(1, updates.size());
		assertEquals(2, updates.get(0).mAppVersionCode);
		assertEquals(1, updates.get(0).mAppVersionCodePrevious);
		assertNotEquals("", Posts.installPrefs().getString(Update.UPDATE_ALL_DATA_KEY, ""));

		// The next start resends it without telling the listener again; a start after that, with
		// the version code unchanged, posts nothing.
		server = Posts.startBackEnd(Posts.SECRET);
		Tools.startSession(Posts.KEY, Posts.SECRET);
		Posts.awaitPosts();
		Tools.startSession(Posts.KEY, Posts.SECRET);
		Posts.awaitPosts();
		server.stop();
		assertEquals(1, updates.size());
		// Exactly one record across both starts: the resent update.
		assertEquals(1, server.records.size());
		String uid = Posts.installPrefs().getString(Install.INSTALL_UID_KEY, "");
		assertTrue(server.records.get(0), server.records.get(0).startsWith("t=u,iu=" + uid + ",pn=com.mivelix.sdk,"));
		assertTrue(server.records.get(0), server.records.get(0).contains(",av=2,"));
		// The back end's acceptance leaves the stored copy empty.
		assertEquals("", Posts.installPrefs().getString(Update.UPDATE_ALL_DATA_KEY, ""));
	}
}
