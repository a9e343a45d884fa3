/*
 * Stand-in for the SDK's analytics back end, for tests and local runs; it is not the real server.
 * It serves POST /msg.q?t=<topic + encoding>&a=<api key> on the JDK's HttpServer, reads each
 * record with the SDK's own serializers and answers "1" when it accepts it, "0" otherwise.
 */
package backend;

import com.mivelix.dataserializers.DataSerializer;
import com.mivelix.dataserializers.InstallDataSerializer;
import com.mivelix.dataserializers.ScoreDataSerializer;
import com.mivelix.dataserializers.SessionDataSerializer;
import com.mivelix.dataserializers.UpdateDataSerializer;
import com.mivelix.sdk.data.MessageData;
import com.mivelix.sdk.data.ScoreData;
import com.mivelix.sdk.data.SerializableData;
import com.mivelix.sdk.utils.Encoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MessageServer {

	private static final int ENCRYPTED_BYTES = 4;
	private static final int RAW_STRING = 5;

	/** The text form of each accepted record, in the order they came. */
	public final List<String> records = Collections.synchronizedList(new ArrayList<String>());

	private final String mApiKey;
	private final String mSecret;
	private final HttpServer mServer;

	public MessageServer(int pPort, String pApiKey, String pSecret) throws IOException {
		mApiKey = pApiKey;
		mSecret = pSecret;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
		mServer.createContext("/msg.q", this::handle);
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange pExchange) throws IOException {
		byte[] body = pExchange.getRequestBody().readAllBytes();
		boolean accepted = "POST".equals(pExchange.getRequestMethod()) && accept(pExchange.getRequestURI().getRawQuery(), body);
		byte[] reply = (accepted ? MessageData.ResponseOk : "0").getBytes(StandardCharsets.UTF_8);
		pExchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = pExchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private boolean accept(String pQuery, byte[] pBody) {
		try {
			Map<String, String> query = parseQuery(pQuery);
			if (!mApiKey.equals(query.get("a")))
				return false;

			int t = Integer.parseInt(query.get("t"));
			String text;
			if (t % 1000 == ENCRYPTED_BYTES)
				text = decrypt(pBody);
			else if (t % 1000 == RAW_STRING)
				text = new String(pBody, StandardCharsets.UTF_8);
			else
				return false;

			int topic = t / 1000 * 1000;
			DataSerializer serializer;
			String typeKey;
			if (topic == MessageData.TopicInstall) {
				serializer = new InstallDataSerializer();
				typeKey = SerializableData.InstallDataTypeKey;
			} else if (topic == MessageData.TopicSession) {
				serializer = new SessionDataSerializer();
				typeKey = SerializableData.SessionDataTypeKey;
			} else if (topic == MessageData.TopicScore) {
				serializer = new ScoreDataSerializer();
				typeKey = SerializableData.ScoreDataTypeKey;
			} else if (topic == MessageData.TopicUpdate) {
				serializer = new UpdateDataSerializer();
				typeKey = SerializableData.UpdateDataTypeKey;
			} else {
				return false;
			}

			if (!text.startsWith(typeKey + ","))
				return false;
			SerializableData data = serializer.getFromString(text);
			if (topic == MessageData.TopicScore && !scoreHash((ScoreData) data).equals(((ScoreData) data).hash))
				return false;

			records.add(text);
			System.out.println("accepted t=" + t + " " + text);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The hash that Score.send makes of a score, for the api key and secret of this server. */
	private String scoreHash(ScoreData pScore) {
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyMMdd");
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String toHash = "0:" + mApiKey + "1:" + mSecret + "2:" + pScore.game + "3:" + pScore.mode + "4:" + pScore.valueMajor
				+ "5:" + pScore.valueMinor + "6:" + pScore.userName + "7:" + dateFormatGmt.format(new Date());
		return Encoder.bytesToHex(Encoder.getHashBytes(toHash, 5));
	}

	/** Reverses Encoder.getDataBytes: a 12-byte IV, then AES-256-GCM under SHA-256 of the secret. */
	private String decrypt(byte[] pBody) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(mSecret.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, pBody, 0, 12));
		return new String(cipher.doFinal(pBody, 12, pBody.length - 12), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseQuery(String pQuery) {
		Map<String, String> query = new HashMap<>();
		if (pQuery != null) {
			for (String pair : pQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	/** Arguments: api key, secret, and optionally the port (80). */
	public static void main(String[] pArgs) throws IOException {
		if (pArgs.length < 2) {
			System.err.println("usage: MessageServer <api key> <secret> [port]");
			System.exit(2);
		}
		int port = pArgs.length > 2 ? Integer.parseInt(pArgs[2]) : 80;
		new MessageServer(port, pArgs[0], pArgs[1]).start();
		System.out.println("back end stand-in on port " + port + " for api key " + pArgs[0]);
	}
}
