/*
 * Checks that Tools.shutdown lets the posts that startSession already queued finish while refusing
 * any new post.
 */
package com.mivelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import backend.MessageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShutdownTest {

	@Test
	public void postsQueuedBeforeShutdownGoOutAndNoneAfter() throws Exception {
		MessageServer server = Posts.startBackEnd(Posts.SECRET);
		Tools.startSession(Posts.app(), Posts.KEY, Posts.SECRET);
		Tools.shutdown(Posts.app());

		// A send after shutdown throws RejectedExecutionException from the executor.
		assertThrows(RejectedExecutionException.class, () -> Score.send(1, "late", 5, 0));
		assertTrue(Utils.sExecutor.awaitTermination(30, TimeUnit.SECONDS));
		server.stop();
		// Both the install and the session record, queued before shutdown, reached the back end.
		assertEquals(2, server.records.size());
	}
}
