package com.wellato.sd.entity.adapter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes a map of JSON-like values (strings, numbers, booleans, nested maps and lists, as in a
 * verb's backendMeta) as the map's JSON text, so every value reads back with its type and nesting.
 * For example {@code <backendMeta>{"serviceName":"Orders","serviceVersion":"1.0"}</backendMeta>}.
 */
public class StringToObjectMapAdapter extends XmlAdapter<String, Map<String, Object>> {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Override
	public Map<String, Object> unmarshal(String json) throws Exception {
		if (json == null) {
			return null;
		}
		// An empty element reads as an empty map.
		if (StringUtils.isBlank(json)) {
			return new LinkedHashMap<String, Object>();
		}
		return MAPPER.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {
		});
	}

	@Override
	public String marshal(Map<String, Object> map) throws Exception {
		if (map == null) {
			return null;
		}
		return MAPPER.writeValueAsString(map);
	}
}
