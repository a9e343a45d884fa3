package com.mivelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import backend.MessageServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * What the tests share: the api key that stubs/hosts points at this machine, the back end's
 * stand-in, and a wait for the SDK's queued posts.
 */
final class Posts {

	static final String KEY = "testkey";
	static final String SECRET = "testsecret";

	private Posts() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences installPrefs() {
		return app().getSharedPreferences(Install.INSTALL_DATA, Context.MODE_PRIVATE);
	}

	/** The back end's stand-in on port 80, the SDK's, answering for KEY under the given secret. */
	static MessageServer startBackEnd(String pSecret) throws IOException {
		MessageServer server = new MessageServer(80, KEY, pSecret);
		server.start();
		return server;
	}

	/** Returns once every post queued so far has had its reply; the executor has one thread. */
	static void awaitPosts() throws Exception {
		Utils.sExecutor.submit(() -> null).get();
	}
}
