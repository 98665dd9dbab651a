package com.wellato.console.tools.reports;

import com.wellato.console.tools.api.MobileFabricException;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reads values out of the XML resources of an exported report.
 */
final class ReportsXMLHelper {

    private ReportsXMLHelper() {
    }

    /**
     * The text at the XPath in the file, or null when nothing is there.
     */
    static String searchKeyInXMLFile(String xmlFilePath, String xpath) throws MobileFabricException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document document = factory.newDocumentBuilder().parse(new File(xmlFilePath));
            Node node = (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODE);
            return node == null ? null : node.getTextContent();
        } catch (Exception e) {
            throw new MobileFabricException("Failed to read " + xmlFilePath + ": " + e.getMessage(), e);
        }
    }
}
