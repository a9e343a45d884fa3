/*
 * Runs one HTTP POST as a Callable and tells an IHttpRequestCallback the outcome before returning.
 * The two public constructors choose the body type and pass null for the other, and call() sends
 * the byte body whenever it is non-null, otherwise the string body.
 */
package com.mivelix.sdk.request;

import com.mivelix.sdk.Utils;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * A POST of a string or byte body, run on Utils.sExecutor. The reply goes to the callback's
 * onComplete; a post that fails goes to onError, fatal unless it was an I/O failure.
 */
public class CallableHttpRequest implements Callable<CallableHttpResponse> {

	private final String mUrl;
	private final String mStringBody;
	private final byte[] mBytesBody;
	private final boolean mAddWebUserAgent;
	private final IHttpRequestCallback mCallback;

	public CallableHttpRequest(String pUrl, String pBody, boolean pAddWebUserAgent, IHttpRequestCallback pCallback) {
		this(pUrl, pBody, null, pAddWebUserAgent, pCallback);
	}

	public CallableHttpRequest(String pUrl, byte[] pBody, boolean pAddWebUserAgent, IHttpRequestCallback pCallback) {
		this(pUrl, null, pBody, pAddWebUserAgent, pCallback);
	}

	private CallableHttpRequest(String pUrl, String pStringBody, byte[] pBytesBody, boolean pAddWebUserAgent, IHttpRequestCallback pCallback) {
		mUrl = pUrl;
		mStringBody = pStringBody;
		mBytesBody = pBytesBody;
		mAddWebUserAgent = pAddWebUserAgent;
		mCallback = pCallback;
	}

	@Override
	public CallableHttpResponse call() {
		CallableHttpResponse callableResponse;
		try {
			// A byte constructor given a null array falls through to the string post with a null
			// string.
			HttpResponse response = mBytesBody != null
					? Utils.makeHttpPostRequest(mUrl, mBytesBody, mAddWebUserAgent)
					: Utils.makeHttpPostRequest(mUrl, mStringBody, mAddWebUserAgent);
			callableResponse = new CallableHttpResponse(response.getStatusLine().getStatusCode(),
					Utils.streamToString(response.getEntity().getContent()));
		} catch (Exception e) {
			// Every exception ends here, including a failure to read the status line or the
			// entity. Only an IOException or a subclass, such as a refused connection, is reported
			// as non-fatal. The null return means the callback, not the Future, carries the
			// outcome.
			mCallback.onError(String.valueOf(e), !(e instanceof IOException));
			return null;
		}
		// onComplete runs only after the whole body has been read into a string, so the callback
		// never gets a partly built response.
		mCallback.onComplete(callableResponse);
		return callableResponse;
	}
}
