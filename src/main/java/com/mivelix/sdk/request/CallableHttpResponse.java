package com.mivelix.sdk.request;

/**
 * The status code and body text of a reply.
 */
public class CallableHttpResponse {

	private final int mStatusCode;
	private final String mBody;

	public CallableHttpResponse(int pStatusCode, String pBody) {
		mStatusCode = pStatusCode;
		mBody = pBody;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public String getBody() {
		return mBody;
	}
}
