package com.mivelix.sdk.exception;

/**
 * Thrown when a session is started without an api key or secret.
 */
public class InvalidApiKeyException extends RuntimeException {

	public InvalidApiKeyException(String pMessage) {
		super(pMessage);
	}
}
