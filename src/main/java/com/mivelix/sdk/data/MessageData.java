/*
 * Builds message endpoint URLs. The topic bases are spaced 1000 apart and each encoding adds 1 to
 * 5 to them. The API key appears lowercased in the host name and unchanged in the "a" parameter.
 * Utils.setApiKey must have run first, because getEndpointUrl lowercases the stored key.
 */
package com.mivelix.sdk.data;

import com.mivelix.sdk.Utils;

import java.util.Locale;

public class MessageData {

	public static final int TopicTest = 0;
	public static final int TopicInstall = 1000;
	public static final int TopicSession = 2000;
	public static final int TopicScore = 3000;
	public static final int TopicUpdate = 4000;

	public static final String RequestUrlProtocol = "http://";
	public static final String RequestUrlBase = ".msg.analytics.example/msg.q";
	public static final String ResponseOk = "1";
	
	public enum EncodingType {
		JsonFields,
		JsonWrappedEncryptedString,
		EncryptedString,
		EncryptedBytes,
		RawString
	}

	private static final String getEndpointUrl() {

		// Locale.ROOT keeps the lowercasing the same on every device locale.
		String apiKey = Utils.getApiKey().toLowerCase(Locale.ROOT);

		String url = RequestUrlProtocol + apiKey + RequestUrlBase;

		return url;
	}

	/**
	 * For example, TopicSession with EncryptedString gives t = 2000 + 3 = 2003, appended as
	 * "?t=2003&a=" plus the key. A null encoding leaves t at 0.
	 */
	public static String getRequestUrl(int pTopic, EncodingType pEncodingType) {

		int t = 0;
		if (pEncodingType == EncodingType.JsonFields) {
			t = pTopic + 1;
		}
		else if (pEncodingType == EncodingType.JsonWrappedEncryptedString) {
			t = pTopic + 2;
		}
		else if (pEncodingType == EncodingType.EncryptedString) {
			t = pTopic + 3;
		}
		else if (pEncodingType == EncodingType.EncryptedBytes) {
			t = pTopic + 4;
		}
		else if (pEncodingType == EncodingType.RawString) {
			t = pTopic + 5;
		}

		String requestUrl = getEndpointUrl() + "?t=" + t + "&a="
				+ Utils.getApiKey();
		
		return requestUrl;
	}

}
