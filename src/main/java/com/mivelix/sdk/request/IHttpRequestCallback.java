package com.mivelix.sdk.request;

/**
 * Told the outcome of a CallableHttpRequest, on the executor's thread.
 */
public interface IHttpRequestCallback {

	void onComplete(CallableHttpResponse pCallableResponse);

	void onError(String pMessage, boolean pIsFatal);
}
