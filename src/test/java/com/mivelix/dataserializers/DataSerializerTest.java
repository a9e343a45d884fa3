/*
 * Checks the four record serializers: each text form reads back field by field, null or empty text
 * reads as no record, and the JSON forms wrap a record under its name. The round trips use a value
 * full of separator characters, so a serializer that did not escape them would split that value or
 * shift later fields.
 */
package com.mivelix.dataserializers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivelix.sdk.Utils;
import com.mivelix.sdk.data.InstallData;
import com.mivelix.sdk.data.MessageData.EncodingType;
import com.mivelix.sdk.data.ScoreData;
import com.mivelix.sdk.data.SerializableData;
import com.mivelix.sdk.data.SessionData;
import com.mivelix.sdk.data.UpdateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSerializerTest {

	/**
	 * Holds a comma, an equals sign and a pipe. ScoreTest shows the posted text form escaping them
	 * as %2C, %3D and %7C.
	 */
	private static final String ODD_TEXT = "a,b=c|d";

	@Test
	public void eachTextFormReadsBack() {
		InstallData install = new InstallData();
		install.installUid = "uid-1";
		install.applicationLabel = ODD_TEXT;
		install.appVersionCode = 12;
		// 1.5 is exact in binary floating point, so the float assertion below can require exact
		// equality with a zero delta.
		install.screenDensity = 1.5f;
		install.referrer = ODD_TEXT;
		InstallDataSerializer installSerializer = new InstallDataSerializer();
		InstallData installBack = (InstallData) installSerializer.getFromString(installSerializer.getDataAsString(install));
		assertEquals("uid-1", installBack.installUid);
		assertEquals(ODD_TEXT, installBack.applicationLabel);
		assertEquals(12, installBack.appVersionCode);
		assertEquals(1.5f, installBack.screenDensity, 0f);
		assertEquals(ODD_TEXT, installBack.referrer);

		SessionData session = new SessionData();
		session.sessionUid = "s-1";
		session.webViewUserAgent = ODD_TEXT;
		// A negative offset checks that the minus sign survives the text form.
		session.timeZoneOffsetMin = -300;
		SessionDataSerializer sessionSerializer = new SessionDataSerializer();
		SessionData sessionBack = (SessionData) sessionSerializer.getFromString(sessionSerializer.getDataAsString(session));
		assertEquals("s-1", sessionBack.sessionUid);
		assertEquals(ODD_TEXT, sessionBack.webViewUserAgent);
		assertEquals(-300, sessionBack.timeZoneOffsetMin);
		// A field that was never set, such as location, reads back as null.
		assertNull(sessionBack.location);

		ScoreData score = new ScoreData();
		score.userName = ODD_TEXT;
		// 9000000000 is above the int range, so this catches a valueMajor that is written or read
		// as an int and truncated.
		score.valueMajor = 9000000000L;
		score.valueMinor = 7;
		score.hash = "ab12";
		ScoreDataSerializer scoreSerializer = new ScoreDataSerializer();
		ScoreData scoreBack = (ScoreData) scoreSerializer.getFromString(scoreSerializer.getDataAsString(score));
		assertEquals(ODD_TEXT, scoreBack.userName);
		assertEquals(9000000000L, scoreBack.valueMajor);
		assertEquals(7, scoreBack.valueMinor);
		assertEquals("ab12", scoreBack.hash);

		UpdateData update = new UpdateData();
		update.installUid = "uid-2";
		update.appVersionName = ODD_TEXT;
		update.appVersionCode = 3;
		UpdateDataSerializer updateSerializer = new UpdateDataSerializer();
		UpdateData updateBack = (UpdateData) updateSerializer.getFromString(updateSerializer.getDataAsString(update));
		assertEquals("uid-2", updateBack.installUid);
		assertEquals(ODD_TEXT, updateBack.appVersionName);
		assertEquals(3, updateBack.appVersionCode);
		assertNull(updateBack.referrer);
	}

	@Test
	public void nullOrEmptyTextReadsAsNull() {
		// Each serializer must give null for both null and empty input, not just one of them.
		for (DataSerializer serializer : new DataSerializer[] { new InstallDataSerializer(), new SessionDataSerializer(),
				new ScoreDataSerializer(), new UpdateDataSerializer() }) {
			assertNull(serializer.getFromString(null));
			assertNull(serializer.getFromString(""));
		}
	}

	@Test
	public void jsonFormsCarryTheirRecordNames() {
		// The encrypted form is made only after an api key and secret are set, because Encoder
		// derives its AES key from the SHA-256 of Utils.getSecret().
		Utils.setApiKey("testkey", "testsecret");
		DataSerializer[] serializers = { new InstallDataSerializer(), new SessionDataSerializer(), new ScoreDataSerializer(),
				new UpdateDataSerializer() };
		SerializableData[] records = { new InstallData(), new SessionData(), new ScoreData(), new UpdateData() };
		// The four arrays are matched by index, so they must list the record types in the same
		// order.
		String[] fieldsNames = { "install", "session", "score", "update" };
		String[] encryptedNames = { "ei", "es", "er", "eu" };
		for (int i = 0; i < serializers.length; i++) {
			String fields = serializers[i].SerializeData(records[i], EncodingType.JsonFields);
			// The field form puts the unquoted record name around an object, as in
			// {install:{...}}.
			assertTrue(fields, fields.startsWith("{" + fieldsNames[i] + ":{") && fields.endsWith("}}"));
			String encrypted = serializers[i].SerializeData(records[i], EncodingType.JsonWrappedEncryptedString);
			// The encrypted form is one quoted Base64 string under a short key. The pattern allows
			// no line breaks, which matches the NO_WRAP encoding in Encoder.getDataString.
			assertTrue(encrypted, encrypted.matches("\\{" + encryptedNames[i] + ":\"[A-Za-z0-9+/=]+\"\\}"));
		}
	}
}
