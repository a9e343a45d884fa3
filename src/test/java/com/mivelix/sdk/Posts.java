package com.mivelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the api key that stubs/hosts points at this machine, and a wait for the
 * SDK's queued posts.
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

	/** Returns once every post queued so far has had its reply; the executor has one thread. */
	static void awaitPosts() throws Exception {
		Utils.sExecutor.submit(() -> null).get();
	}
}
