/*
 * Deserializes an operation XML and an endpoint XML, serializes each back, and checks that every
 * element path, attribute and text of the input appears again in the output. content flattens a
 * document into a set of strings through collect, and assertKept removes the output's set from the
 * input's; whatever remains was lost. The check runs one way only: added content, element order
 * and how often a path repeats are not compared.
 */
package com.wellato.sd.entity.marshall;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The CLI's zip tools read an operation or endpoint XML, change a value and write the whole file
 * back; everything the file held must still be in what is written.
 */
class OperationRoundTripTest {

	/**
	 * The operation covers config params, headers, params, datasets with records, service types,
	 * template params, properties, stub params and outputs, each with its attributes.
	 */
	private static final String OPERATION = "<service id=\"getOrders\" type=\"jsonConnector\" endpoint=\"default\">"
			+ "<service-config><config-param name=\"identityProvider\" value=\"IdpA\"/>"
			+ "<config-param name=\"service\" value=\"x\" appid=\"Orders\" api-version=\"1.0\"/></service-config>"
			+ "<service-input passthrough=\"true\">"
			+ "<header name=\"auth\" datatype=\"string\"><param name=\"Authorization\" sourcevalue=\"IdpA.token\"/></header>"
			+ "<param name=\"p1\" src=\"request\" sourcevalue=\"IdpA.profile\" testvalue=\"t\"/>"
			+ "<dataset id=\"d1\" src=\"s\"><param name=\"dp\"/><record id=\"r1\"><param name=\"rp\"/></record></dataset>"
			+ "<service-type name=\"st\" order=\"1\"><param name=\"stp\"/></service-type>"
			+ "<template-param name=\"tp\"><param name=\"tpp\"/></template-param>"
			+ "<property name=\"pr\" src=\"a\" target=\"b\" datatype=\"string\" targetdatatype=\"number\"/>"
			+ "<stub-param value=\"mock\"/></service-input>"
			+ "<service-output><param name=\"o1\"/><header name=\"h2\"/></service-output></service>";

	/**
	 * The endpoint's settings are key/value text nodes, so they are checked as path=text strings.
	 */
	private static final String ENDPOINT = "<endpoint name=\"default\" type=\"JSON\"><config>"
			+ "<entry><key>identityProvider</key><value>IdpA</value></entry>"
			+ "<entry><key>identityProviderType</key><value>oauth2</value></entry></config></endpoint>";

	@Test
	void operationAndEndpointKeepTheirContentWhenWrittenBack() throws Exception {
		byte[] operation = OperationSerializer
				.serialize(OperationDeserializer.deserializeOperation(bytes(OPERATION))).toByteArray();
		assertKept(OPERATION, operation);

		byte[] endpoint = EndpointSerializer
				.serialize(EndpointDeserializer.deserializeEndpoint(bytes(ENDPOINT))).toByteArray();
		assertKept(ENDPOINT, endpoint);
	}

	private static void assertKept(String original, byte[] written) throws Exception {
		Set<String> expected = content(bytes(original));
		Set<String> actual = content(written);
		// The removal leaves only input strings that have no equal in the output.
		expected.removeAll(actual);
		assertTrue(expected.isEmpty(), "lost " + expected + " in\n" + new String(written, StandardCharsets.UTF_8));
	}

	private static byte[] bytes(String xml) {
		return xml.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Each element as its path, each attribute as path@name=value, each text as path=text.
	 */
	private static Set<String> content(byte[] xml) throws Exception {
		Set<String> content = new HashSet<>();
		collect(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml)).getDocumentElement(), "", content);
		return content;
	}

	private static void collect(Element element, String parentPath, Set<String> content) {
		// Paths join tag names from the root, e.g. /service/service-input/param.
		String path = parentPath + "/" + element.getTagName();
		content.add(path);
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			// An attribute is recorded as, e.g., /service/service-input/param@name=p1.
			content.add(path + "@" + attributes.item(i).getNodeName() + "=" + attributes.item(i).getNodeValue());
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				collect((Element) child, path, content);
			} else if (!child.getTextContent().isBlank()) {
				content.add(path + "=" + child.getTextContent().trim());
			}
		}
	}
}
