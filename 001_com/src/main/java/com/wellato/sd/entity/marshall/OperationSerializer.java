package com.wellato.sd.entity.marshall;

import com.wellato.sd.entity.CustomException;
import com.wellato.sd.entity.Service;

import java.io.ByteArrayOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Utility class for serializing Operation to XMl
 */
public class OperationSerializer {

	/**
	 * Provide one way marshaling from Operation entity to XML
	 * @throws CustomException
	 */
	public static ByteArrayOutputStream serialize(Service operation)
			throws CustomException {
		JAXBContext context;
		try {
			context = JAXBHelper.getApplicationContext();
			Marshaller m = context.createMarshaller();
			// Indented output.
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			ByteArrayOutputStream operationXml = new ByteArrayOutputStream();
			m.marshal(operation, operationXml);
			return operationXml;
		} catch (JAXBException e) {
			// JAXB failures, including failure to build the context, become CustomException code
			// 6.
			throw new CustomException("Invalid Context", 6);
		}
	}
}
