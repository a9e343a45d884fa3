/*
 * Checks three entry-point rules: an empty api key or secret is refused, init called off the main
 * thread is refused, and a post that asks for the web user agent works from a worker thread.
 */
package com.mivelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mivelix.sdk.data.MessageData;
import com.mivelix.sdk.exception.InvalidApiKeyException;
import com.mivelix.sdk.exception.InvalidThreadException;

import backend.MessageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void startSessionRefusesAnEmptyApiKeyOrSecret() {
		assertThrows(InvalidApiKeyException.class, () -> Tools.startSession("", Posts.SECRET));
		assertThrows(InvalidApiKeyException.class, () -> Tools.startSession(Posts.KEY, ""));
	}

	@Test
	public void initRefusesACallOffTheMainThread() throws Exception {
		// The exception is thrown on the worker thread, so it is carried back in an
		// AtomicReference and asserted after join.
		AtomicReference<Throwable> thrown = new AtomicReference<>();
		Thread thread = new Thread(() -> {
			try {
				Tools.init(Posts.app());
			} catch (Throwable t) {
				thrown.set(t);
			}
		});
		thread.start();
		thread.join();
		assertTrue(String.valueOf(thrown.get()), thrown.get() instanceof InvalidThreadException);
	}

	@Test
	public void aPostWithTheWebAgentGoesOutOffTheMainThreadBeforeTheAgentIsCached() throws Exception {
		Utils.setApplicationContext(Posts.app());
		MessageServer server = Posts.startBackEnd(Posts.SECRET);
		// Runs on the executor thread with pAddWebUserAgent true before any agent has been cached,
		// so the agent has to be obtained off the main thread.
		int status = Utils.sExecutor.submit(() -> Utils.makeHttpPostRequest("http://" + Posts.KEY + MessageData.RequestUrlBase, "", true)
				.getStatusLine().getStatusCode()).get();
		server.stop();
		assertEquals(200, status);
	}
}
