package com.mivelix.sdk;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mivelix.sdk.exception.InvalidApiKeyException;
import com.mivelix.sdk.exception.InvalidThreadException;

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
}
