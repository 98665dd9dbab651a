/*
 * Turns XML bytes into an Endpoint using the cached Endpoint JAXB context and the shared parser in
 * XMLParseHelper.
 */
package com.wellato.sd.entity.marshall;

import com.wellato.sd.entity.Endpoint;

import java.io.ByteArrayInputStream;

import javax.xml.bind.JAXBContext;

public class EndpointDeserializer {

	public static Endpoint deserializeEndpoint(byte[] endpointContent)
			throws Exception {
		JAXBContext context = JAXBHelper.getEndpointContext();
		// The cast throws ClassCastException if the root element unmarshals to a class other than
		// Endpoint.
		Endpoint endpoint = (Endpoint) XMLParseHelper.deserializeEntity(context,new ByteArrayInputStream(endpointContent));
		return endpoint;
	}
}
