/*
 * Serializes a ScoreData record the same three ways as the install serializer: a nested "score"
 * JSON object, a "t=r,key=value,..." string, and that string encrypted under the field "er".
 * getFromString splits the string on commas and equals signs and fills a new ScoreData from the
 * known ScoreDataKey keys.
 */
package com.mivelix.dataserializers;

import com.mivelix.data.keys.ScoreDataKey;
import com.mivelix.sdk.Utils;
import com.mivelix.sdk.data.ScoreData;
import com.mivelix.sdk.data.SerializableData;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class ScoreDataSerializer extends DataSerializer {
			
	public void getObjectAsStream(JsonGenerator pJsonGenerator, SerializableData pSerializableData) throws JsonGenerationException, IOException 
	{			
		ScoreData scoreData = (ScoreData)pSerializableData;

		pJsonGenerator.writeObjectFieldStart("score");
		
		// No field here is skipped when null, so all seven are always written.
		pJsonGenerator.writeStringField(ScoreDataKey.userName, scoreData.userName);
		pJsonGenerator.writeStringField(ScoreDataKey.installUid, scoreData.installUid);
		pJsonGenerator.writeNumberField(ScoreDataKey.game, scoreData.game);
		pJsonGenerator.writeNumberField(ScoreDataKey.mode, scoreData.mode);
		pJsonGenerator.writeNumberField(ScoreDataKey.valueMajor, scoreData.valueMajor);
		pJsonGenerator.writeNumberField(ScoreDataKey.valueMinor, scoreData.valueMinor);
		pJsonGenerator.writeStringField(ScoreDataKey.hash, scoreData.hash);
		
		pJsonGenerator.writeEndObject();
	}
	
	public String getDataAsString(SerializableData pSerializableData) 
	{
		StringBuilder sb = new StringBuilder(200);
		ScoreData scoreData = (ScoreData)pSerializableData;

		sb.append("t=r");
		// Only userName is encoded. installUid and hash go in raw, so they must not contain a
		// comma or equals sign, or the parse will split them wrongly.
		sb.append(WrappedKey(ScoreDataKey.userName) + Utils.encodeDataValues(scoreData.userName));
		sb.append(WrappedKey(ScoreDataKey.installUid) + scoreData.installUid);
		sb.append(WrappedKey(ScoreDataKey.game) + scoreData.game);
		sb.append(WrappedKey(ScoreDataKey.mode) + scoreData.mode);
		sb.append(WrappedKey(ScoreDataKey.valueMajor) + scoreData.valueMajor);
		sb.append(WrappedKey(ScoreDataKey.valueMinor) + scoreData.valueMinor);
		sb.append(WrappedKey(ScoreDataKey.hash) + scoreData.hash);
				
		return sb.toString();
	}
	
	public SerializableData getFromString(String pScoreDataString) {
		
		// Null or empty input returns null. The t=r marker splits into a valid pair but matches no
		// key, so it is ignored, as are pairs without exactly one = or with an empty value.
		if(pScoreDataString != null && pScoreDataString.length() > 0)
		{
			ScoreData scoreData = new ScoreData();
			
			String[] kvPairs = pScoreDataString.split(",");
			for (int i = 0; i < kvPairs.length; i++) 
			{
				String[] kv = kvPairs[i].split("=");
				if(kv.length == 2)
				{
					String key = kv[0];
					String value = kv[1];
					
					if(key.equals(ScoreDataKey.installUid)){
						scoreData.installUid = value;
					}
					else if(key.equals(ScoreDataKey.userName)){
						scoreData.userName = Utils.decodeDataValues(value);
					}
					else if(key.equals(ScoreDataKey.game)){
						scoreData.game = Integer.parseInt(value);
					}
					else if(key.equals(ScoreDataKey.mode)){
						scoreData.mode = Integer.parseInt(value);
					}
					else if(key.equals(ScoreDataKey.valueMajor)){
						// Both score values are parsed as long. A non-numeric value throws
						// NumberFormatException out of this method.
						scoreData.valueMajor = Long.parseLong(value);
					}
					else if(key.equals(ScoreDataKey.valueMinor)){
						scoreData.valueMinor = Long.parseLong(value);
					}
					else if(key.equals(ScoreDataKey.hash)){
						scoreData.hash = value;
					}					
				}
			}						
			
			return scoreData;
		}
		
		return null;
	}
	
	/**
	 * Writes the encrypted key=value text as the single field er in the object SerializeData has
	 * opened.
	 */
	public void getObjectAsStreamEncrypted(JsonGenerator pJsonGenerator, SerializableData pSerializableData) throws JsonGenerationException, IOException {
		String encData = getEncryptedDataString(pSerializableData);
		pJsonGenerator.writeStringField("er", encData);
	}
}
