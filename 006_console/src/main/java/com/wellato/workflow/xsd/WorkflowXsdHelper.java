package com.wellato.workflow.xsd;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads workflow definitions (BPMN documents whose root is the "definitions" element).
 */
public final class WorkflowXsdHelper {

    /** The attributes the BPMN schema gives the definitions element. */
    private static final Set<String> DEFINITIONS_ATTRIBUTES = new HashSet<>(Arrays.asList("id", "name",
            "targetNamespace", "expressionLanguage", "typeLanguage", "exporter", "exporterVersion"));

    private WorkflowXsdHelper() {
    }

    /**
     * @return the attributes of the root element beyond the ones BPMN defines for it (such as the
     *         workflow's "type" and "mode"), by name
     */
    public static Map<QName, String> getworkflowDefOtherAttributesMap(final InputStream workflowDefinition)
            throws XMLStreamException {
        final XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        final XMLStreamReader reader = factory.createXMLStreamReader(workflowDefinition);
        try {
            while (reader.hasNext() && reader.next() != XMLStreamConstants.START_ELEMENT) {
                // skip to the root element
            }
            final Map<QName, String> otherAttributes = new HashMap<>();
            for (int i = 0; i < reader.getAttributeCount(); i++) {
                final QName name = reader.getAttributeName(i);
                if (!(XMLConstants.NULL_NS_URI.equals(name.getNamespaceURI())
                        && DEFINITIONS_ATTRIBUTES.contains(name.getLocalPart()))) {
                    otherAttributes.put(name, reader.getAttributeValue(i));
                }
            }
            return otherAttributes;
        } finally {
            reader.close();
        }
    }
}
