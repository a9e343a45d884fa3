/*
 * Converts an UpdateData record to a nested update JSON object and to a flat key=value string,
 * parses that string back, and offers an encrypted single-field form. Four string fields
 * (installer package name, label, version name, referrer) are optional and left out when null in
 * both forms, and those same four are encoded on write and decoded on read. Every method casts its
 * argument to UpdateData, so another subtype throws ClassCastException.
 */
package com.mivelix.dataserializers;

import com.mivelix.sdk.Utils;
import com.mivelix.sdk.data.SerializableData;
import com.mivelix.sdk.data.UpdateData;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class UpdateDataSerializer extends DataSerializer {
	
	@Override
	public void getObjectAsStream(JsonGenerator pJsonGenerator, SerializableData pSerializableData) throws JsonGenerationException, IOException {

		UpdateData updateData = (UpdateData)pSerializableData;				
		
		pJsonGenerator.writeObjectFieldStart("update");

		pJsonGenerator.writeStringField("iu", updateData.installUid);
		pJsonGenerator.writeStringField("pn", updateData.packageName);
		// Each optional field is written only when present, so a reader must treat ipn, al, avn
		// and ref as possibly absent.
		if (updateData.installerPackageName != null)
		{
			pJsonGenerator.writeStringField("ipn", updateData.installerPackageName);
		}
		if (updateData.applicationLabel != null)
		{
			pJsonGenerator.writeStringField("al", updateData.applicationLabel);
		}
		if (updateData.appVersionName != null)
		{
			pJsonGenerator.writeStringField("avn", updateData.appVersionName);
		}
		pJsonGenerator.writeNumberField("av", updateData.appVersionCode);
		pJsonGenerator.writeNumberField("pv", updateData.platformVersion);
		pJsonGenerator.writeNumberField("svc", updateData.sdkVersionCode);		
		if (updateData.referrer != null)
		{
			pJsonGenerator.writeStringField("ref", updateData.referrer);
		}		
		
		pJsonGenerator.writeEndObject();		
	}

	@Override
	public String getDataAsString(SerializableData pSerializableData) {
		
		StringBuilder sb = new StringBuilder(200);
		UpdateData updateData = (UpdateData)pSerializableData;
		
		// t=u tags the record type; getFromString has no branch for t and skips it.
		sb.append("t=u");
		
		sb.append(WrappedKey("iu") + updateData.installUid);
		sb.append(WrappedKey("pn") + updateData.packageName);
		if (updateData.installerPackageName != null) {
			// The encoded keys here, ipn, al, avn and ref, must match the decodeDataValues
			// branches in getFromString.
			sb.append(WrappedKey("ipn") + Utils.encodeDataValues(updateData.installerPackageName));
		}
		if (updateData.applicationLabel != null) {
			sb.append(WrappedKey("al") + Utils.encodeDataValues(updateData.applicationLabel));
		}
		if (updateData.appVersionName != null) {
			sb.append(WrappedKey("avn") + Utils.encodeDataValues(updateData.appVersionName));
		}
		sb.append(WrappedKey("av") + updateData.appVersionCode);
		sb.append(WrappedKey("pv") + updateData.platformVersion);
		sb.append(WrappedKey("svc") + updateData.sdkVersionCode);
		if (updateData.referrer != null) {
			sb.append(WrappedKey("ref") + Utils.encodeDataValues(updateData.referrer));
		}		
		
		return sb.toString();		
	}

	@Override
	public SerializableData getFromString(String pUpdateDataString) {
		
		// Null or empty input yields null.
		if (pUpdateDataString == null || pUpdateDataString.length() <= 0)
		{
			return null;
		}
		
		UpdateData ud = new UpdateData();
		
		String[] kvs = pUpdateDataString.split(",");
		for (int i = 0; i < kvs.length; i++) {
			String kv = kvs[i];
			// Pairs that do not split into exactly two parts, such as an empty value or one
			// holding '=', are skipped.
			String[] arr = kv.split("=");
			if (arr.length == 2) {
				String key = arr[0];
				String value = arr[1];
				
				if (key.equals("iu")) {
					ud.installUid = value;
				} else if (key.equals("pn")) {
					ud.packageName = value;
				} else if (key.equals("ipn")) {
					ud.installerPackageName = Utils.decodeDataValues(value);
				} else if (key.equals("al")) {
					ud.applicationLabel = Utils.decodeDataValues(value);
				} else if (key.equals("avn")) {
					ud.appVersionName = Utils.decodeDataValues(value);
				} else if (key.equals("av")) {
					// A non-numeric value makes Integer.parseInt throw, aborting the parse.
					ud.appVersionCode = Integer.parseInt(value);
				} else if (key.equals("pv")) {
					ud.platformVersion = Integer.parseInt(value);
				} else if (key.equals("svc")) {
					ud.sdkVersionCode = Integer.parseInt(value);
				} else if (key.equals("ref")) {
					ud.referrer = Utils.decodeDataValues(value);
				}				
			}
		}
		
		return ud;
	}
	
	@Override
	public void getObjectAsStreamEncrypted(JsonGenerator pJsonGenerator, SerializableData pSerializableData) throws JsonGenerationException, IOException {
		
		String encData = getEncryptedDataString(pSerializableData);
		// Writes the encrypted string under key eu, where session data uses es.
		pJsonGenerator.writeStringField("eu", encData);		
	}	
}
