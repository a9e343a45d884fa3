package com.mivelix.sdk.exception;

/**
 * Thrown when SDK code that must run on the UI thread is called from another thread.
 */
public class InvalidThreadException extends RuntimeException {

	public InvalidThreadException(String pMessage) {
		super(pMessage);
	}
}
