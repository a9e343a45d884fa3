/*
 * Base for record serializers: subclasses override getDataAsString, getFromString and the two
 * JsonGenerator writers, and SerializeData picks among them by EncodingType. The encrypted forms
 * first build the plain key=value string through getDataAsString and then pass it to Encoder, so a
 * subclass only has to produce the plain text. The base versions write nothing and return null.
 */
package com.mivelix.dataserializers;

import com.mivelix.sdk.data.MessageData.EncodingType;
import com.mivelix.sdk.data.SerializableData;
import com.mivelix.sdk.utils.Encoder;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonGenerator.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DataSerializer {
	
	public void getObjectAsStream(JsonGenerator pJsonGenerator, SerializableData pSerializableData) throws JsonGenerationException, IOException {		
	}
	
	public String getDataAsString(SerializableData pSerializableData) {
		return null;
	}
	
	public SerializableData getFromString(String pSerializableDataString) {
		return null;
	}
	
	public void getObjectAsStreamEncrypted(JsonGenerator pJsonGenerator, SerializableData pSerializableData) throws JsonGenerationException, IOException {
		
	}
	
	public String getEncryptedDataString(SerializableData pSerializableData) {
		String data = getDataAsString(pSerializableData);
		return Encoder.getDataString(data);
	}
	
	public byte[] getEncryptedDataByteArray(SerializableData pSerializableData) {
		String data = getDataAsString(pSerializableData);
		return Encoder.getDataBytes(data);
	}
	
	/**
	 * EncryptedString and RawString return text directly. Every other type is wrapped in a JSON
	 * object with unquoted field names: JsonFields for a score gives {score:{n:...}}, and
	 * JsonWrappedEncryptedString gives {er:"..."}. A type matching neither inner branch yields {}.
	 * An IOException is only printed, and whatever bytes reached the buffer are still returned.
	 */
	public String SerializeData(SerializableData pSerializableData, EncodingType pOutputType) {
		String out = "";
		
		if(pOutputType == EncodingType.EncryptedString)
		{
			out = getEncryptedDataString(pSerializableData);
		}
		else if(pOutputType == EncodingType.RawString)
		{
			out = getDataAsString(pSerializableData);
		}
		else
		{
			JsonFactory f = new JsonFactory();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				JsonGenerator g = f.createGenerator(baos, JsonEncoding.UTF8);
				
				g.configure(Feature.QUOTE_FIELD_NAMES, false);
				g.writeStartObject();
				
				if(pOutputType == EncodingType.JsonWrappedEncryptedString)
				{
					getObjectAsStreamEncrypted(g, pSerializableData);
				}
								
				else if(pOutputType == EncodingType.JsonFields)
				{
					getObjectAsStream(g, pSerializableData);
				}
				
				g.writeEndObject();
				g.close();	
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				out = new String(baos.toByteArray(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return out;
	}
	
	/**
	 * Builds the separator-plus-key prefix, so "iu" gives ",iu=". Each field appended after the
	 * leading type marker therefore starts with a comma.
	 */
	protected String WrappedKey(String pKey)
	{
		return new StringBuilder(",").append(pKey).append("=").toString();
	}
}
