package com.wellato.web.device;

import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * One kind of device: the regular expression its whole (lower-cased) user agent matches, the one
 * that finds its identifier in the user agent, and its default width, markup and SPA channel.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IndividualDeviceFamily {

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String familyRegex;

	@XmlAttribute
	private String familyUniqueIdentifier;

	@XmlAttribute
	private String excludeLastChar;

	@XmlAttribute
	private String defaultWidth;

	@XmlAttribute
	private String markup;

	@XmlAttribute
	private String spamarkup;

	@XmlTransient
	private volatile Pattern familyRegexPattern;

	@XmlTransient
	private volatile Pattern familyUniqueIdentifierPattern;

	public String getName() {
		return name;
	}

	public Pattern getFamilyRegexPattern() {
		if (familyRegexPattern == null) {
			familyRegexPattern = Pattern.compile(familyRegex);
		}
		return familyRegexPattern;
	}

	public Pattern getFamilyUniqueIndetifierPattern() {
		if (familyUniqueIdentifierPattern == null) {
			familyUniqueIdentifierPattern = Pattern.compile(familyUniqueIdentifier);
		}
		return familyUniqueIdentifierPattern;
	}

	public String getExcludeLastChar() {
		return excludeLastChar;
	}

	public String getDefaultWidth() {
		return defaultWidth;
	}

	public String getMarkup() {
		return markup;
	}

	public String getSpamarkup() {
		return spamarkup;
	}
}
