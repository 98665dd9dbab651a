/*
 * Turns a stored service definition, given as bytes or as a stream, into an Application through
 * the shared parser.
 */
package com.wellato.sd.entity.marshall;

import com.wellato.sd.entity.Application;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;

public class ServiceDefinitionDeserializer {

	/**
	 * Deserialize XML bytes to Application entity
	 * @throws Exception if the content is null or empty
	 */
	public static Application deserialize(byte[] blobValue) throws Exception {
		if (blobValue != null && blobValue.length != 0) {
			return deserialize(new ByteArrayInputStream(blobValue));
		}
		throw new Exception("Empty service definition found for service");
	}

	/**
	 * XMLParseHelper closes the stream when parsing ends, whether or not it succeeds, so callers
	 * must not reuse it.
	 */
	public static Application deserialize(InputStream inputStream) throws Exception{
			JAXBContext context = JAXBHelper.getApplicationContext();
			Application application = (Application) XMLParseHelper
					.deserializeEntity(context, inputStream);
			return application;
	}
}
