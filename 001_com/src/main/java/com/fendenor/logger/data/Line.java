/*
 * Holds an ordered list of tag entries and renders them into one log line. Values whose key
 * appears in LoggerFactory's PII map are masked, stripped or hashed. Callers append with tag or
 * insert at the head with tagToFront, then call flatten once the line is complete. The separator
 * between entries is read from Configuration on every flatten.
 */
package com.fendenor.logger.data;

import com.fendenor.logger.logging.facade.LoggerFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Hex;

public class Line {
	private ArrayList<Entry> tags = new ArrayList<>();
	// use the property or provide a value for system level changes
	private static final String REDACTED = System.getProperty("REDACTED_LABEL", "**REDACTED**");

	/**
	 * Entry is an inner class, so code outside Line needs an existing Line instance to construct
	 * one. The two-argument form leaves label null and the one-argument form leaves key null;
	 * flatten uses these to pick the output shape.
	 */
	public class Entry {
		String key;
		String value;
		String label;

		public Entry(String label, String key, String value) {
			this.label = label;
			this.key = key;
			this.value = value;
		}

		public Entry(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public Entry(String value) {
			this.key = null;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		public String getLabel() {
			return this.label;
		}

	}

	/**
	 * Values are turned into text with String.valueOf, so a null value is stored as the string
	 * "null".
	 */
	public Line tag(String label, String key, Object value) {
		String strValue = String.valueOf(value);
		Entry item = new Entry(label, key, strValue);
		tags.add(item);
		return this;
	}

	public Line tag(String key, Object value) {
		String strValue = String.valueOf(value);
		Entry item = new Entry(key, strValue);
		tags.add(item);
		return this;
	}

	/**
	 * Each call inserts at index 0, so calling it for a and then b leaves b before a.
	 */
	public Line tagToFront(String key, Object value) {
		String strValue = String.valueOf(value);
		Entry item = new Entry(key, strValue);
		tags.add(0, item);
		return this;
	}

	public Line tag(String text) {
		tags.add(new Entry(text));
		return this;
	}

	public Line tagToFront(String text) {
		Entry item = new Entry(text);
		tags.add(0, item);
		return this;
	}

	public String flatten() {
		StringBuilder buffer = new StringBuilder();
		boolean firstTag = true;
		String seperator, key, value, label;
		String realSeperator = Configuration.get("com.fendenor.logger.line.tag.seperator");
		for (Entry entry : tags) {
			if (firstTag) {
				seperator = "";
				firstTag = false;
			} else {
				seperator = realSeperator;
			}
			key = entry.getKey();
			value = entry.getValue();
			label = entry.getLabel();
			// Double quotes become single quotes so the value cannot close the quotes it is
			// wrapped in.
			String cleanValue = value.replaceAll("\"", "\'");
			try {
				// With label L, key k, value v and a previous entry, the output gains S"L":k="v",
				// where S is the separator. The key follows the colon directly, and the
				// endsWith(":") checks below rely on that.
				if (label != null) {
					buffer.append(seperator).append("\"").append(label).append("\"").append(":");
				}
				if (key != null) {
					String pIIKey = LoggerFactory.escapeCharacters(key);
					// test if the key is contained in the map and then append
					// the value
					if (LoggerFactory.getMapPII().containsKey(pIIKey)) {
						String type = (String) LoggerFactory.getMapPII().get(pIIKey);
						String pIIValue = sanitize(cleanValue, type);
						if (buffer.toString().endsWith(":")) {
							buffer.append(key).append("=").append("\"").append(pIIValue).append("\"");
						} else {
							buffer.append(seperator).append(key).append("=").append("\"").append(pIIValue)
									.append("\"");
						}
					} else {
						if (buffer.toString().endsWith(":")) {
							buffer.append(key).append("=").append("\"").append(cleanValue).append("\"");
						} else {
							buffer.append(seperator).append(key).append("=").append("\"").append(cleanValue)
									.append("\"");
						}
					}
				} else {
					buffer.append(seperator).append("\"").append(cleanValue).append("\"");
				}
			} catch (Exception e) {
				continue;
			}
		}
		return buffer.toString();
	}

	/**
	 * A null type makes the switch throw, and the catch in flatten turns that into skipping the
	 * rest of the entry. TAG and unknown types leave the value unchanged.
	 */
	private String sanitize(String cleanValue, String type) {
		switch (type) {
		case "MASK":
			return maskedVariableString(cleanValue);
		case "STRIP":
			return REDACTED;
		case "HASH":
			return hash(cleanValue);
		case "TAG":
			return cleanValue;
		default:
			return cleanValue;
		}
	}

	public static String maskedVariableString(String original) {
		char[] maskedString = original.toCharArray();
		// Integer division: length 8 masks 6 characters, giving "******78"; length 3 masks 2, and
		// length 1 masks none.
		int last = (3 * original.length()) / 4;
		for (int i = 0; i < last; i++) {
			maskedString[i] = '*';
		}
		return new String(maskedString);
	}

	/**
	 * This Method hashes a string and return the hashed value as a string
	 */
	public static String hash(String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(value.getBytes(StandardCharsets.UTF_8));
			return Hex.encodeHexString(hash);
		} catch (Exception e) {
			return "** hashing failed so redacted **";
		}
	}

}
