/*
 * Unmarshals one entity from a stream through a StAX reader with DTDs and external entities turned
 * off.
 */
package com.wellato.sd.entity.marshall;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;

public class XMLParseHelper {

	public static <T> T deserializeEntity(JAXBContext context,InputStream contentStream) throws Exception {
		
		try{
		XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
		xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		
		XMLStreamReader xsr= xmlInputFactory.createXMLStreamReader(new StreamSource(contentStream));
		
		Unmarshaller unmarshaller=context.createUnmarshaller();
		// The cast is unchecked. If the root maps to a class other than T, the ClassCastException
		// appears at the caller's cast.
		T entity = (T)unmarshaller.unmarshal(xsr);
		return (T) entity;
		}
		finally{
				// The stream is closed on success and on failure, so callers hand ownership of it
				// to this method.
				IOUtils.closeQuietly(contentStream, null);
		}
	}
}
