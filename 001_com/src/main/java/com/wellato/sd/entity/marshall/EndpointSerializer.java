/*
 * Marshals an Endpoint to indented XML in memory, using the cached Endpoint context from
 * JAXBHelper.
 */
package com.wellato.sd.entity.marshall;

import com.wellato.sd.entity.CustomException;
import com.wellato.sd.entity.Endpoint;

import java.io.ByteArrayOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class EndpointSerializer {

	public static ByteArrayOutputStream serialize(Endpoint endpoint) throws CustomException {
		JAXBContext context;
		try {
			context = JAXBHelper.getEndpointContext();
			Marshaller m = context.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			ByteArrayOutputStream  endpointDefinitionXmlBAOS= new ByteArrayOutputStream();
			m.marshal(endpoint,endpointDefinitionXmlBAOS );
			// The stream is returned open, and callers read the bytes with toByteArray.
			return endpointDefinitionXmlBAOS;
		} catch (JAXBException e) {
			// Every JAXB failure becomes CustomException with code 6, and callers see only this
			// message and code.
			throw new CustomException("Invalid Context", 6);
		}
	}
}
