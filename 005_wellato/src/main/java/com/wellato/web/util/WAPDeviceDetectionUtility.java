/*
 * Loads the device detection rules once from the XML file whose path TCValidationListener
 * publishes, then classifies user agents against them. Classification first picks the first listed
 * family name found as a substring of the user agent. It then finds the sub family of that name
 * and returns the first individual family whose regex matches the whole user agent, filling a
 * DeviceDetectionHierarchyStructure. The parsed rules live in one static field shared by all
 * methods, which stays null if loading failed.
 */
package com.wellato.web.util;

import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.web.device.DeviceDetection;
import com.wellato.web.device.DeviceDetectionHierarchyStructure;
import com.wellato.web.device.GenericDeviceFamilies;
import com.wellato.web.device.IndividualDeviceFamily;
import com.wellato.web.device.SpaDeviceFamilies;
import com.wellato.web.device.SubDeviceFamily;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public final class WAPDeviceDetectionUtility {
	

	private static DeviceDetection deviceDetection = null;

	private static final Logger LOGGER = Logger.getLogger(WAPDeviceDetectionUtility.class);

	static {
		// Runs on first use of the class, so the path must already be set. Any failure, including
		// a null path or a file with a DOCTYPE, is caught and logged and leaves deviceDetection
		// null.
		try (FileInputStream fis = new FileInputStream(TCValidationListener.getTCPropertiesPath())) {
			JAXBContext context = JAXBContext.newInstance(DeviceDetection.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External entities are not loaded and DOCTYPE declarations are refused before the DOM
			// is handed to JAXB for unmarshalling into DeviceDetection.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
			dbf.setExpandEntityReferences(false);
			dbf.setXIncludeAware(false);
			final DocumentBuilder db = dbf.newDocumentBuilder();
			final Document document = db.parse(fis);
			deviceDetection = (DeviceDetection) unmarshaller.unmarshal(document);
		} catch (final Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error processing Device detection logic", e);
		}
	}

	private WAPDeviceDetectionUtility() {
	}

	public static DeviceDetection getDeviceDetection() {
		return deviceDetection;

	}

	public static DeviceDetectionHierarchyStructure getDeviceFamilyIdentifier(final String userAgent) {
		DeviceDetectionHierarchyStructure deviceHierachyStructure = new DeviceDetectionHierarchyStructure();
		GenericDeviceFamilies genericDeviceFamilies = deviceDetection.getGenericDeviceFamilies();
		genericDeviceFamilies.getNames();
		List<String> genericDeviceFamiliesList = genericDeviceFamilies.getGenericDeviceFamiliesList();

		// List order decides ties: with ["Android","Linux"], a user agent containing both resolves
		// to "Android".
		String genericDeviceFamilyName = getGenericDeviceFamilyOfUA(userAgent, genericDeviceFamiliesList);

		if (genericDeviceFamilyName == null) {
			//Fall back to the generic family when no family matches the user agent
			genericDeviceFamilyName = "generic";
		}

		SubDeviceFamily subDeviceFamily = getSubDeviceFamilyByName(genericDeviceFamilyName);

		// With no sub family configured for the name, only the generic family is set; the sub and
		// individual fields are left unset.
		if (subDeviceFamily == null) {
			deviceHierachyStructure.setGenericDeviceFamily(genericDeviceFamilyName);
			return deviceHierachyStructure;
		}

		List<IndividualDeviceFamily> individualDeviceFamilies = subDeviceFamily.getIndividualDeviceFamilies();
		for (int i = 0; i < individualDeviceFamilies.size(); i++) {
			IndividualDeviceFamily tempIndividualDeviceFamily = individualDeviceFamilies.get(i);

			/* check if deviceUA belongs to this device family */
			if (checkIfDeviceBelongsToThisFamily(userAgent, tempIndividualDeviceFamily)) {
				String uniqueIdentifier = getUniqueIdentifierForThisDeviceFamily(userAgent, tempIndividualDeviceFamily);

				deviceHierachyStructure.setGenericDeviceFamily(genericDeviceFamilyName);
				deviceHierachyStructure.setSubDeviceFamily(tempIndividualDeviceFamily.getName());
				deviceHierachyStructure.setIndividualDeviceFamily(uniqueIdentifier);

				return deviceHierachyStructure;

			}
		}

		// A known sub family whose individual families all fail to match yields null, unlike the
		// no-sub-family case above.
		return null;
	}

	private static String getGenericDeviceFamilyOfUA(String userAgent, List<String> genericDeviceFamilyList) {
		String genericDeviceFamily = null;
		for (int i = 0; i < genericDeviceFamilyList.size(); i++) {
			// Case-sensitive substring test; the method returns null when no entry occurs.
			if (userAgent.indexOf(genericDeviceFamilyList.get(i)) != -1) {
				return genericDeviceFamilyList.get(i);
			}
		}
		return genericDeviceFamily;
	}

	private static SubDeviceFamily getSubDeviceFamilyByName(String genericDeviceFamilyName) {

		ArrayList<SubDeviceFamily> subDeviceFamilies = deviceDetection.getSubDeviceFamilies();
		for (int i = 0; i < subDeviceFamilies.size(); i++) {
			SubDeviceFamily sdf = subDeviceFamilies.get(i);
			// Exact, case-sensitive name comparison; the first match wins.
			if (sdf.getName().equals(genericDeviceFamilyName)) {
				return sdf;
			}
		}
		return null;
	}

	private static boolean checkIfDeviceBelongsToThisFamily(final String userAgent,
			IndividualDeviceFamily individualDeviceFamily) {
		Pattern p = individualDeviceFamily.getFamilyRegexPattern();
		Matcher m = p.matcher(userAgent);
		boolean match = m.matches();
		return match;
	}

	private static String getUniqueIdentifierForThisDeviceFamily(final String userAgent,
			IndividualDeviceFamily individualDeviceFamily) {
		String uniqueIdentifier = individualDeviceFamily.getName();
		Pattern p = individualDeviceFamily.getFamilyUniqueIndetifierPattern();
		Matcher m = p.matcher(userAgent);
		// When the pattern finds nothing, the identifier falls back to the family name. Otherwise
		// the first match is used, and if excludeLastChar is exactly "true" its last character is
		// dropped, e.g. "X200/" becomes "X200".
		if (m.find()) {
			uniqueIdentifier = m.group();
			if ("true".equals(individualDeviceFamily.getExcludeLastChar())) {
				uniqueIdentifier = uniqueIdentifier.substring(0, uniqueIdentifier.length() - 1);
			}
		}
		return uniqueIdentifier;
	}

	public static IndividualDeviceFamily getIndividualDeviceFamilyByName(String individualDeviceFamilyName) {
		List<SubDeviceFamily> subDeviceFamilies = deviceDetection.getSubDeviceFamilies();
		List<IndividualDeviceFamily> indDeviceFamilies = null;
		for (int i = 0; i < subDeviceFamilies.size(); i++) {
			SubDeviceFamily sdf = subDeviceFamilies.get(i);
			indDeviceFamilies = sdf.getIndividualDeviceFamilies();
			// Sub families without an individual list are skipped, and the first exact name match
			// across all sub families is returned.
			if (indDeviceFamilies != null) {
				for (IndividualDeviceFamily inDeviceFamily : indDeviceFamilies) {
					if (inDeviceFamily.getName().equals(individualDeviceFamilyName)) {
						return inDeviceFamily;
					}
				}
			}
		}
		return null;
	}

	public static DeviceDetectionHierarchyStructure getSpaDeviceFamilyIdentifier(final String userAgent) {
		DeviceDetectionHierarchyStructure deviceHierachyStructure = new DeviceDetectionHierarchyStructure();
		SpaDeviceFamilies spaDeviceFamilies = deviceDetection.getSpaDeviceFamilies();
		spaDeviceFamilies.getNames();
		List<String> spaDeviceFamiliesList = spaDeviceFamilies.getSpaDeviceFamiliesList();

		String spaDeviceFamilyName = getGenericDeviceFamilyOfUA(userAgent, spaDeviceFamiliesList);

		// Unlike getDeviceFamilyIdentifier there is no "generic" fallback, so an unmatched user
		// agent gives null.
		if (spaDeviceFamilyName == null) {
			return null;
		}

		// The sub family name is the spa family prefixed with "spa", e.g. "iphone" looks up
		// "spaiphone".
		SubDeviceFamily subDeviceFamily = getSubDeviceFamilyByName("spa" + spaDeviceFamilyName);

		if (subDeviceFamily == null) {
			deviceHierachyStructure.setGenericDeviceFamily(spaDeviceFamilyName);
			return deviceHierachyStructure;
		}

		List<IndividualDeviceFamily> individualDeviceFamilies = subDeviceFamily.getIndividualDeviceFamilies();
		for (int i = 0; i < individualDeviceFamilies.size(); i++) {
			IndividualDeviceFamily tempIndividualDeviceFamily = individualDeviceFamilies.get(i);

			if (checkIfDeviceBelongsToThisFamily(userAgent, tempIndividualDeviceFamily)) {
				deviceHierachyStructure.setGenericDeviceFamily(spaDeviceFamilyName);
				deviceHierachyStructure.setSubDeviceFamily(tempIndividualDeviceFamily.getName());
				// The individual family name fills both fields here, with no unique identifier
				// extraction.
				deviceHierachyStructure.setIndividualDeviceFamily(tempIndividualDeviceFamily.getName());
				return deviceHierachyStructure;
			}
		}

		return null;
	}

}
