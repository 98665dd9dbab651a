/*
 * Reads sync XML into SyncConfiguration, SyncObject or DataSource objects, each with its own
 * cached context from JAXBHelper. The configuration path goes through XMLParseHelper, where the
 * root element decides the resulting class. The object and data source paths unmarshal against a
 * declared type, so their root element name is not matched to the class. All paths turn off DTDs
 * and external entities and close the input when done.
 */
package com.wellato.sd.entity.marshall;

import com.wellato.sync.syncconfig.DataSource;
import com.wellato.sync.syncconfig.SyncConfiguration;
import com.wellato.sync.syncconfig.SyncObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;

public class SyncDeserializer {

	/**
	 * XMLParseHelper closes the given stream afterwards, even on failure.
	 */
	public static SyncConfiguration deserializeSyncConfig(InputStream inputStream) throws Exception {
		JAXBContext context = JAXBHelper.getSyncConfigContext();
		SyncConfiguration syncConfiguration = (SyncConfiguration) XMLParseHelper.deserializeEntity(context,
				inputStream);
		return syncConfiguration;
	}

	/**
	 * A null array throws NullPointerException when the ByteArrayInputStream is built.
	 */
	public static SyncConfiguration deserializeSyncConfig(byte[] content) throws Exception {
		return deserializeSyncConfig(new ByteArrayInputStream(content));
	}

	public static SyncObject deserializeSyncObject(byte[] syncScopeObjectXML) throws Exception {
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(syncScopeObjectXML);
		try {
			JAXBContext context = JAXBHelper.getSyncScopeObjectContext();
			Unmarshaller unmarshaller = context.createUnmarshaller();
			XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
			xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader xsr = xmlInputFactory.createXMLStreamReader(new StreamSource(byteArrayInputStream));
			// Unmarshalling with SyncObject.class binds the root content to that type whatever the
			// element is named. The result is a JAXBElement wrapper whose value is the object.
			JAXBElement<SyncObject> root = unmarshaller.unmarshal(xsr, SyncObject.class);
			SyncObject syncObject = root.getValue();
			return syncObject;
		} finally {
			IOUtils.closeQuietly(byteArrayInputStream, null);
		}
	}

	/**
	 * Same steps as deserializeSyncObject, with the DataSource context and type.
	 */
	public static DataSource deserializeSyncDataSource(byte[] syncDataSourceXML) throws Exception {
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(syncDataSourceXML);
		try {
			JAXBContext context = JAXBHelper.getSyncDatasourceContext();
			Unmarshaller unmarshaller = context.createUnmarshaller();
			XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
			xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader xsr = xmlInputFactory.createXMLStreamReader(new StreamSource(byteArrayInputStream));
			JAXBElement<DataSource> root = unmarshaller.unmarshal(xsr, DataSource.class);
			DataSource dataSource = root.getValue();
			return dataSource;
		} finally {
			IOUtils.closeQuietly(byteArrayInputStream, null);
		}
	}
}
