package com.mivelix.sdk.services;

/**
 * The shutdown hook for the external storage watcher. Nothing in the SDK starts a watcher, so
 * there is nothing running for stopWatching to stop.
 */
public class ExternalStorageWatcher {

	private ExternalStorageWatcher() {
	}

	public static void stopWatching() {
	}
}
