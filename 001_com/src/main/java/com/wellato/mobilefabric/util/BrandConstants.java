/*
 * Reads brand settings from brandConstants.json, found relative to this class's package on the
 * classpath, and serves dot-separated keys as strings. The parsed JSON is kept after the first
 * successful load, and each String value found is cached under its full key. Failed lookups are
 * logged, return null and are tried again on the next call.
 */
package com.wellato.mobilefabric.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public final class BrandConstants {
	private static final Logger LOGGER = LogManager.getLogger(BrandConstants.class);
	private static JSONObject jsonObject = null;
	private static HashMap<String, String> constants = new HashMap<String, String>();

	private BrandConstants() {
	}

	public static JSONObject getJSON() throws Exception {
		if (jsonObject == null) {
			InputStream is = BrandConstants.class.getResourceAsStream("brandConstants.json");
			JSONParser jsonParser = new JSONParser();
			Object obj = jsonParser.parse(new InputStreamReader(is));
			jsonObject = (JSONObject) obj;
		}
		return jsonObject;
	}

	public static String get(String key) {
		if (constants.get(key) != null) {
			return constants.get(key);
		}
		Object value = null;
		try {
			JSONObject object = getJSON();
			if (object != null) {
				// Walks nested objects one token at a time. For example, "theme.color" on
				// {"theme":{"color":"blue"}} steps into theme and yields "blue". A number, array
				// or object at the end is rejected by validateValue.
				String[] tokens = key.split("\\.");
				LOGGER.log(Level.DEBUG, "key=" + key + "size=" + tokens.length);
				int count = 0;
				for (String token : tokens) {
					value = object.get(token);
					if (value instanceof JSONObject)
						object = (JSONObject) value;
					count++;
				}
				validateValue(count, tokens.length, key, value);
			}
		} catch (Exception exception) {
			LOGGER.error("BrandConstants get Error", exception);
		}
		return constants.get(key);
	}

	private static void validateValue(int count, int size, String key, Object value) {
		if (count != size) {
			LOGGER.error(key + " is invalid or has invalid value=" + value);
		} else if (!(value instanceof String)) {
			LOGGER.error(key + " has invalid value=" + value);
		} else {
			constants.put(key, (String) value);
			LOGGER.log(Level.DEBUG, key + ":" + (String) value);
		}
	}
}
