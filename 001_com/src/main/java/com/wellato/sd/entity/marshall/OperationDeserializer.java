package com.wellato.sd.entity.marshall;

import com.wellato.sd.entity.Service;

import java.io.ByteArrayInputStream;

import javax.xml.bind.JAXBContext;

/**
 * Utility class for deserializing XML to Operation Entity
 */
public class OperationDeserializer {

	/**
	 * Deserialize operation XML content to a Service entity
	 */
	public static Service deserializeOperation(byte[] operationContent) throws Exception {
		// Uses the context built for com.wellato.sd.entity.Service. The root element must map to that
		// class, or the cast fails.
		JAXBContext context = JAXBHelper.getOperationContext();
		Service operation = (Service) XMLParseHelper
				.deserializeEntity(context,new ByteArrayInputStream(operationContent));
		return operation;
	}
}
