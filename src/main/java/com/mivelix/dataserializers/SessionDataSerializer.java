/*
 * Converts a SessionData record to and from three forms: a nested JSON object written through a
 * Jackson generator, a flat key=value string, and an encrypted single-field form. The JSON and
 * flat forms use the same short keys in the same order, and getFromString reads those keys back
 * into a new SessionData. Each method casts its argument to SessionData, so passing another
 * SerializableData subtype throws ClassCastException.
 */
package com.mivelix.dataserializers;

import com.mivelix.sdk.Utils;
import com.mivelix.sdk.data.SerializableData;
import com.mivelix.sdk.data.SessionData;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class SessionDataSerializer extends DataSerializer {
	
	@Override
	public void getObjectAsStream(JsonGenerator pJsonGenerator, SerializableData pSerializableData) throws JsonGenerationException, IOException {

		SessionData sessionData = (SessionData)pSerializableData;				
		
		// All session fields sit inside one object named session, so every field write must stay
		// between this call and writeEndObject.
		pJsonGenerator.writeObjectFieldStart("session");

		pJsonGenerator.writeStringField("su", sessionData.sessionUid);
		pJsonGenerator.writeStringField("iu", sessionData.installUid);
		pJsonGenerator.writeStringField("pn", sessionData.packageName);
		pJsonGenerator.writeStringField("no", sessionData.networkOperator);
		pJsonGenerator.writeStringField("ua", sessionData.webViewUserAgent);
		pJsonGenerator.writeNumberField("pv", sessionData.platformVersion);
		pJsonGenerator.writeNumberField("ct", sessionData.connectivityType);
		pJsonGenerator.writeNumberField("cst", sessionData.connectivitySubType);
		pJsonGenerator.writeNumberField("tz", sessionData.timeZoneOffsetMin);
		pJsonGenerator.writeNumberField("av", sessionData.appVersionCode);
		pJsonGenerator.writeStringField("ls", sessionData.localeString);
		// Location is the only optional field here; when null its key is left out entirely.
		if (sessionData.location != null) {
			pJsonGenerator.writeStringField("l", sessionData.location);
		}

		pJsonGenerator.writeEndObject();		
	}
	
	@Override
	public String getDataAsString(SerializableData pSerializableData) {
		
		StringBuilder sb = new StringBuilder(200);
		SessionData sessionData = (SessionData)pSerializableData;
		
		// The leading t=s marks the record type; getFromString has no branch for key t, so it is
		// ignored on read.
		sb.append("t=s");
		
		sb.append(WrappedKey("su") + sessionData.sessionUid);
		sb.append(WrappedKey("iu") + sessionData.installUid);
		sb.append(WrappedKey("pn") + sessionData.packageName);
		sb.append(WrappedKey("no") + sessionData.networkOperator);
		// Only the user agent goes through Utils.encodeDataValues, and getFromString decodes only
		// this key, so the two sides must change together.
		sb.append(WrappedKey("ua") + Utils.encodeDataValues(sessionData.webViewUserAgent));
		sb.append(WrappedKey("pv") + sessionData.platformVersion);
		sb.append(WrappedKey("ct") + sessionData.connectivityType);
		sb.append(WrappedKey("cst") + sessionData.connectivitySubType);
		sb.append(WrappedKey("tz") + sessionData.timeZoneOffsetMin);
		sb.append(WrappedKey("av") + sessionData.appVersionCode);
		sb.append(WrappedKey("ls") + sessionData.localeString);
		if (sessionData.location != null) {		
			sb.append(WrappedKey("l") + sessionData.location);
		}		
		
		return sb.toString();		
	}

	@Override
	public SerializableData getFromString(String pSessionDataString) {
		
		// Null or empty input yields null rather than an empty SessionData.
		if (pSessionDataString == null || pSessionDataString.length() <= 0)
		{
			return null;
		}
		
		SessionData sd = new SessionData();
		
		// A piece that does not split into exactly two parts is skipped and its field keeps its
		// default; for example "l=" splits into one part, and a value holding '=' splits into
		// three.
		String[] kvs = pSessionDataString.split(",");
		for (int i = 0; i < kvs.length; i++) {
			String kv = kvs[i];
			String[] arr = kv.split("=");
			if (arr.length == 2) {
				String key = arr[0];
				String value = arr[1];
				
				if (key.equals("su")) {
					sd.sessionUid = value;
				} else if (key.equals("iu")) {
					sd.installUid = value;
				} else if (key.equals("pn")) {
					sd.packageName = value;
				} else if (key.equals("no")) {
					sd.networkOperator = value;
				} else if (key.equals("ua")) {
					sd.webViewUserAgent = Utils.decodeDataValues(value);
				} else if (key.equals("pv")) {
					// Integer.parseInt throws NumberFormatException on a non-numeric value, which
					// ends the whole parse instead of skipping that pair.
					sd.platformVersion = Integer.parseInt(value);
				} else if (key.equals("ct")) {
					sd.connectivityType = Integer.parseInt(value);
				} else if (key.equals("cst")) {
					sd.connectivitySubType = Integer.parseInt(value);
				} else if (key.equals("tz")) {
					sd.timeZoneOffsetMin = Integer.parseInt(value);
				} else if (key.equals("av")) {
					sd.appVersionCode = Integer.parseInt(value);
				} else if (key.equals("ls")) {
					sd.localeString = value;
				} else if (key.equals("l")) {
					sd.location = value;
				}				
			}
		}
		
		return sd;
	}

	@Override
	public void getObjectAsStreamEncrypted(JsonGenerator pJsonGenerator, SerializableData pSerializableData) throws JsonGenerationException, IOException {
		
		// The encrypted form writes one string field, es, in place of the nested session object.
		String encData = getEncryptedDataString(pSerializableData);
		pJsonGenerator.writeStringField("es", encData);		
	}
}
