/*
 * Turns an InstallData record into three forms and reads one of them back: a nested "install" JSON
 * object, a flat "t=i,key=value,..." string, and that string encrypted under the single field
 * "ei". getFromString reverses getDataAsString: it splits on commas and equals signs and maps each
 * known InstallDataKey key onto a fresh InstallData. Free-text values go through
 * Utils.encodeDataValues on write and decodeDataValues on read, while identifiers and numbers are
 * written raw.
 */
package com.mivelix.dataserializers;

import com.mivelix.data.keys.InstallDataKey;
import com.mivelix.sdk.Utils;
import com.mivelix.sdk.data.InstallData;
import com.mivelix.sdk.data.SerializableData;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class InstallDataSerializer extends DataSerializer {
			
	public void getObjectAsStream(JsonGenerator pJsonGenerator, SerializableData pSerializableData) throws JsonGenerationException, IOException 
	{			
		// The cast throws ClassCastException for any other SerializableData subtype, so this
		// serializer must only receive InstallData.
		InstallData installData = (InstallData)pSerializableData;

		// Opens a nested object named install inside the outer object that SerializeData has
		// already started. The writeEndObject at the end closes only this inner one.
		pJsonGenerator.writeObjectFieldStart("install");
				
		pJsonGenerator.writeStringField(InstallDataKey.installUid, installData.installUid);
		pJsonGenerator.writeStringField(InstallDataKey.packageName, installData.packageName);
		
		// Fields tested for null are left out of the output altogether. The others are written
		// whatever their value.
		if(installData.installerPackageName != null)
		{
			pJsonGenerator.writeStringField(InstallDataKey.installerPackageName, installData.installerPackageName);
		}
		pJsonGenerator.writeStringField(InstallDataKey.androidOsBuildSerial, installData.androidOsBuildSerial);
		pJsonGenerator.writeStringField(InstallDataKey.androidId, installData.androidId);
		pJsonGenerator.writeStringField(InstallDataKey.telephonyManagerDeviceId, installData.telephonyManagerDeviceId);
		
		if(installData.wifiMacAddress != null)
		{
			pJsonGenerator.writeStringField(InstallDataKey.wifiMacAddress, installData.wifiMacAddress);
		}
		if(installData.applicationLabel != null)
		{
			pJsonGenerator.writeStringField(InstallDataKey.applicationLabel, installData.applicationLabel);
		}
		if(installData.appVersionName != null)
		{
			pJsonGenerator.writeStringField(InstallDataKey.appVersionName, installData.appVersionName);
		}

		pJsonGenerator.writeNumberField(InstallDataKey.appVersionCode, installData.appVersionCode);
		pJsonGenerator.writeNumberField(InstallDataKey.platformId, installData.platformId);
		pJsonGenerator.writeNumberField(InstallDataKey.platformVersion, installData.platformVersion);
		
		pJsonGenerator.writeNumberField(InstallDataKey.sdkVersionCode, installData.sdkVersionCode);
		pJsonGenerator.writeStringField(InstallDataKey.buildModel, installData.buildModel);
		pJsonGenerator.writeStringField(InstallDataKey.buildManufacturer, installData.buildManufacturer);
		pJsonGenerator.writeStringField(InstallDataKey.buildProduct, installData.buildProduct);
		pJsonGenerator.writeStringField(InstallDataKey.buildDevice, installData.buildDevice);
		
		if(installData.networkOperatorName != null)
		{
			pJsonGenerator.writeStringField(InstallDataKey.networkOperatorName, installData.networkOperatorName);
		}
		if(installData.networkOperator != null)
		{
			pJsonGenerator.writeStringField(InstallDataKey.networkOperator, installData.networkOperator);
		}

		pJsonGenerator.writeNumberField(InstallDataKey.phoneType, installData.phoneType);
	
		pJsonGenerator.writeNumberField(InstallDataKey.screenWidth, installData.screenWidth);
		pJsonGenerator.writeNumberField(InstallDataKey.screenHeight, installData.screenHeight);
		pJsonGenerator.writeNumberField(InstallDataKey.screenDensity, installData.screenDensity);
		pJsonGenerator.writeNumberField(InstallDataKey.screenDensityDpi, installData.screenDensityDpi);
		
		if(installData.referrer != null)
		{
			pJsonGenerator.writeStringField(InstallDataKey.referrer, installData.referrer);
		}
		
		pJsonGenerator.writeEndObject();
	}
	
	public String getDataAsString(SerializableData pSerializableData) 
	{
		StringBuilder sb = new StringBuilder(200);
		InstallData installData = (InstallData)pSerializableData;

		// The type marker t=i comes first and has no leading comma. Every later field arrives
		// through WrappedKey, so the result reads like t=i,iu=...,pn=... with no trailing
		// separator.
		sb.append("t=i");		
		// installUid and packageName are appended raw with no null check, so a null one becomes
		// the text null, and getFromString would read back that four-letter string rather than
		// null. Raw values must not contain a comma or equals sign, since either would break the
		// split in getFromString.
		sb.append(WrappedKey(InstallDataKey.installUid) + installData.installUid);
		sb.append(WrappedKey(InstallDataKey.packageName) + installData.packageName);
		
		if(installData.installerPackageName != null)
		{
			// Text that may hold arbitrary characters goes through Utils.encodeDataValues.
			// getFromString applies decodeDataValues to exactly the same keys (ipn, al, avn, bm,
			// bf, bp, bd, non, ref), so the two lists must be changed together.
			sb.append(WrappedKey(InstallDataKey.installerPackageName) + Utils.encodeDataValues(installData.installerPackageName));
		}
		sb.append(WrappedKey(InstallDataKey.androidOsBuildSerial) + installData.androidOsBuildSerial);
		sb.append(WrappedKey(InstallDataKey.androidId) + installData.androidId);
		sb.append(WrappedKey(InstallDataKey.telephonyManagerDeviceId) + installData.telephonyManagerDeviceId);
		
		if(installData.wifiMacAddress != null)
		{
			sb.append(WrappedKey(InstallDataKey.wifiMacAddress) + installData.wifiMacAddress);
		}
		if(installData.applicationLabel != null)
		{
			sb.append(WrappedKey(InstallDataKey.applicationLabel) + Utils.encodeDataValues(installData.applicationLabel));
		}
		if(installData.appVersionName != null)
		{
			sb.append(WrappedKey(InstallDataKey.appVersionName) + Utils.encodeDataValues(installData.appVersionName));
		}

		sb.append(WrappedKey(InstallDataKey.appVersionCode) + installData.appVersionCode);
		sb.append(WrappedKey(InstallDataKey.platformId) + installData.platformId);
		sb.append(WrappedKey(InstallDataKey.platformVersion) + installData.platformVersion);
		
		sb.append(WrappedKey(InstallDataKey.sdkVersionCode) + installData.sdkVersionCode);
		sb.append(WrappedKey(InstallDataKey.buildModel) + Utils.encodeDataValues(installData.buildModel));
		sb.append(WrappedKey(InstallDataKey.buildManufacturer) + Utils.encodeDataValues(installData.buildManufacturer));
		sb.append(WrappedKey(InstallDataKey.buildProduct) + Utils.encodeDataValues(installData.buildProduct));
		sb.append(WrappedKey(InstallDataKey.buildDevice) + Utils.encodeDataValues(installData.buildDevice));
		
		if(installData.networkOperatorName != null)
		{
			sb.append(WrappedKey(InstallDataKey.networkOperatorName) + Utils.encodeDataValues(installData.networkOperatorName));
		}
		if(installData.networkOperator != null)
		{
			// networkOperator is written raw, unlike networkOperatorName, and is read back without
			// decoding.
			sb.append(WrappedKey(InstallDataKey.networkOperator) + installData.networkOperator);
		}

		sb.append(WrappedKey(InstallDataKey.phoneType) + installData.phoneType);
	
		sb.append(WrappedKey(InstallDataKey.screenWidth) + installData.screenWidth);
		sb.append(WrappedKey(InstallDataKey.screenHeight) + installData.screenHeight);
		sb.append(WrappedKey(InstallDataKey.screenDensity) + installData.screenDensity);
		sb.append(WrappedKey(InstallDataKey.screenDensityDpi) + installData.screenDensityDpi);
		
		if(installData.referrer != null)
		{
			sb.append(WrappedKey(InstallDataKey.referrer) + Utils.encodeDataValues(installData.referrer));
		}
				
		return sb.toString();
	}
	
	public SerializableData getFromString(String pInstallDataString) {
		
		// Null or empty input gives null rather than an empty record. Any non-empty string, even
		// one with no known key, gives a new InstallData holding only the fields it found.
		if(pInstallDataString != null && pInstallDataString.length() > 0)
		{
			InstallData installData = new InstallData();
						
			// For "t=i,iu=abc,pv=21" the pairs are t=i, iu=abc and pv=21. t matches no key and is
			// ignored, iu sets installUid to abc, and pv parses 21 into platformVersion.
			String[] kvPairs = pInstallDataString.split(",");
			for (int i = 0; i < kvPairs.length; i++) 
			{
				String[] kv = kvPairs[i].split("=");
				// Pairs that do not split into exactly two parts are skipped. An empty value such
				// as "al=" gives one part, because String.split drops trailing empty strings, and
				// a value holding another = gives three.
				if(kv.length == 2)
				{
					String key = kv[0];
					String value = kv[1];

					// A later occurrence of a key overwrites an earlier one, and unknown keys are
					// dropped silently.
					if(key.equals(InstallDataKey.installUid)){
						installData.installUid = value;
					}
					else if(key.equals(InstallDataKey.packageName)){
						installData.packageName = value;
					}
					else if(key.equals(InstallDataKey.installerPackageName)){
						installData.installerPackageName = Utils.decodeDataValues(value);
					}
					else if(key.equals(InstallDataKey.androidOsBuildSerial)){
						installData.androidOsBuildSerial = value;
					}
					else if(key.equals(InstallDataKey.androidId)){
						installData.androidId = value;
					}
					else if(key.equals(InstallDataKey.telephonyManagerDeviceId)){
						installData.telephonyManagerDeviceId = value;
					}
					else if(key.equals(InstallDataKey.wifiMacAddress)){
						installData.wifiMacAddress = value;
					}
					else if(key.equals(InstallDataKey.applicationLabel)){
						installData.applicationLabel = Utils.decodeDataValues(value);
					}
					else if(key.equals(InstallDataKey.appVersionName)){
						installData.appVersionName = Utils.decodeDataValues(value);
					}
					else if(key.equals(InstallDataKey.appVersionCode)){
						// Integer.parseInt throws NumberFormatException on non-numeric text and
						// nothing here catches it, so one malformed number ends the whole parse
						// with that exception.
						installData.appVersionCode = Integer.parseInt(value);
					}
					else if(key.equals(InstallDataKey.platformId)){
						installData.platformId = Integer.parseInt(value);
					}
					else if(key.equals(InstallDataKey.platformVersion)){
						installData.platformVersion = Integer.parseInt(value);
					}
					else if(key.equals(InstallDataKey.sdkVersionCode)){
						installData.sdkVersionCode = Integer.parseInt(value);
					}
					else if(key.equals(InstallDataKey.buildModel)){
						installData.buildModel = Utils.decodeDataValues(value);
					}
					else if(key.equals(InstallDataKey.buildManufacturer)){
						installData.buildManufacturer = Utils.decodeDataValues(value);
					}
					else if(key.equals(InstallDataKey.buildProduct)){
						installData.buildProduct = Utils.decodeDataValues(value);
					}
					else if(key.equals(InstallDataKey.buildDevice)){
						installData.buildDevice = Utils.decodeDataValues(value);
					}
					else if(key.equals(InstallDataKey.networkOperatorName)){
						installData.networkOperatorName = Utils.decodeDataValues(value);
					}
					else if(key.equals(InstallDataKey.networkOperator)){
						installData.networkOperator = value;
					}
					else if(key.equals(InstallDataKey.phoneType)){
						installData.phoneType = Integer.parseInt(value);
					}
					else if(key.equals(InstallDataKey.screenWidth)){
						installData.screenWidth = Integer.parseInt(value);
					}
					else if(key.equals(InstallDataKey.screenHeight)){
						installData.screenHeight = Integer.parseInt(value);
					}
					else if(key.equals(InstallDataKey.screenDensity)){
						// Density is the only float field, so a value such as 1.5 written by
						// getDataAsString round-trips here, while the integer fields would reject
						// it.
						installData.screenDensity = Float.parseFloat(value);
					}
					else if(key.equals(InstallDataKey.screenDensityDpi)){
						installData.screenDensityDpi = Integer.parseInt(value);
					}
					else if(key.equals(InstallDataKey.referrer)){
						installData.referrer = Utils.decodeDataValues(value);
					}
				}
			}						
			
			return installData;
		}
		
		return null;
	}	
		
	/**
	 * Writes the encrypted plain-text form as the single string field ei, inside the outer object
	 * SerializeData opens, in place of the nested install object.
	 */
	public void getObjectAsStreamEncrypted(JsonGenerator pJsonGenerator, SerializableData pSerializableData) throws JsonGenerationException, IOException {		
		String encData = getEncryptedDataString(pSerializableData);
		pJsonGenerator.writeStringField("ei", encData);
	}	
}
