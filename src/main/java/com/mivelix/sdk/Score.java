/*
 * Builds a signed score record and posts it in the background. A public send fills a ScoreData
 * with the game, user name, mode, both score values and the install uid. It then adds a hash
 * computed over those values, the API key and secret, and the current GMT date, and sends the
 * record as a raw string. A serializer builds the request, the shared executor runs it, and a
 * callback only logs the server's answer.
 */
package com.mivelix.sdk;

import com.mivelix.dataserializers.ScoreDataSerializer;
import com.mivelix.sdk.data.MessageData;
import com.mivelix.sdk.data.ScoreData;
import com.mivelix.sdk.request.CallableHttpRequest;
import com.mivelix.sdk.request.CallableHttpResponse;
import com.mivelix.sdk.request.IHttpRequestCallback;
import com.mivelix.sdk.utils.Encoder;
import com.mivelix.sdk.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Score {
	// private constructor to prevent instantiation
	private Score() {}
	
	private static Logger LOG = Logger.getInstance();

	public static void send(int pGame, String pUserName, long pValue, int pMode) {
		// The single-value form sends the value as the major part, with a minor part of 0.
		send(pGame, pUserName, pValue, 0, pMode);
	}

	public static void send(int pGame, String pUserName, long pValueMajor, long pValueMinor, int pMode) {
		ScoreData scoreData = new ScoreData();
		PopulateScoreData(scoreData, pGame, pUserName, pValueMajor, pValueMinor, pMode);
		
		SendScoreData(scoreData, MessageData.EncodingType.RawString);
	}

	private static void PopulateScoreData(ScoreData pScoreData, int pGame, String pUserName, 
			long pValueMajor, long pValueMinor, int pMode) {
		pScoreData.game = pGame;
		pScoreData.userName = pUserName;
		pScoreData.mode = pMode;
		pScoreData.valueMajor = pValueMajor;
		pScoreData.valueMinor = pValueMinor;
		pScoreData.installUid = Utils.getInstallUid();
		
		// yyMMdd in GMT gives six digits, two each for year, month and day. The hash is therefore
		// tied to the current GMT day, whatever the device time zone.
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyMMdd");
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String sTime = dateFormatGmt.format(new Date());
		
		// Each value follows its index label. With game 3, mode 1, major 500, minor 0 and user
		// "bob", the middle of the string reads "2:33:14:5005:06:bob7:", followed by the date. The
		// key and secret come from Utils, so Tools.startSession must have stored them before a
		// score is sent.
		String sToHash = "0:"+Utils.getApiKey()+"1:"+Utils.getSecret()+"2:"+pGame+"3:" + pMode+"4:"+pValueMajor+"5:"+pValueMinor+"6:"+pUserName+"7:" + sTime;
		
		// The record carries the hash bytes as a hex string, not the raw bytes.
		pScoreData.hash = Encoder.bytesToHex(Encoder.getHashBytes(sToHash, 5));
	}
	
	private static void SendScoreData(ScoreData pScoreData, MessageData.EncodingType pEncodingType) {
		IHttpRequestCallback requestCallback = new IHttpRequestCallback() {
			public void onComplete(CallableHttpResponse pCallableResponse) {
				// Only a positive status code produces a log entry. A body of exactly "1" counts
				// as success, and any other body is logged as an error together with the status.
				if (pCallableResponse.getStatusCode() > 0) {
					String out = pCallableResponse.getBody();
					if (out.equals("1"))
						LOG.d(Tools.TAG, "score post success");
					else
						LOG.e(Tools.TAG, "score post returned:" + pCallableResponse.getStatusCode() + " " + out);
				}
			}

			public void onError(String pMessage, boolean pIsFatal) {
				LOG.e(Tools.TAG, "error:" + pMessage);
			}
		};
		
		String sRequestUrl = MessageData.getRequestUrl(MessageData.TopicScore, pEncodingType);
		LOG.d(Tools.TAG, "url:" + sRequestUrl);
		
		CallableHttpRequest callableRequest = getCallableHttpRequest(pEncodingType, sRequestUrl, requestCallback, pScoreData);
		
		// submit returns at once, so send neither waits for the post nor reports its outcome to
		// the caller.
		Utils.sExecutor.submit(callableRequest);
	}

	private static CallableHttpRequest getCallableHttpRequest(MessageData.EncodingType pEncodingType, String pRequestUrl, IHttpRequestCallback pRequestCallback, ScoreData pScoreData) {
		ScoreDataSerializer dataSerializer = new ScoreDataSerializer();
		CallableHttpRequest callableRequest;
		// Encrypted encoding posts a byte array, and every other encoding posts the serializer's
		// string. send always passes RawString, so score posts take the string branch.
		if (pEncodingType == MessageData.EncodingType.EncryptedBytes) {
			byte[] scoreDataBytes = dataSerializer.getEncryptedDataByteArray(pScoreData);
			callableRequest = new CallableHttpRequest(pRequestUrl, scoreDataBytes, false, pRequestCallback);
		} else {
			String scoreDataString = dataSerializer.SerializeData(pScoreData, pEncodingType);
			callableRequest = new CallableHttpRequest(pRequestUrl, scoreDataString, false, pRequestCallback);
		}

		return callableRequest;
	}
}
