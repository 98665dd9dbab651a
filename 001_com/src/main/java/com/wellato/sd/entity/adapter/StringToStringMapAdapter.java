/*
 * JAXB adapter that turns a String map into a list of key/value entry beans for writing, and back
 * into a LinkedHashMap for reading, keeping entry order both ways; a null map or null entries stay
 * null.
 */
package com.wellato.sd.entity.adapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes a String map in the shape JAXB itself gives a Map property:
 * {@code <entry><key>k</key><value>v</value></entry>} for each pair, in map order.
 */
public class StringToStringMapAdapter extends XmlAdapter<StringToStringMapAdapter.Entries, Map<String, String>> {

	public static class Entries {
		@XmlElement(name = "entry")
		public List<Entry> entries = new ArrayList<Entry>();
	}

	public static class Entry {
		@XmlElement
		public String key;
		@XmlElement
		public String value;
	}

	@Override
	public Map<String, String> unmarshal(Entries entries) {
		if (entries == null) {
			return null;
		}
		// A LinkedHashMap keeps the document order. On a duplicate key the later entry wins:
		// entries a=1 then a=2 read back as {a=2}.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Entry entry : entries.entries) {
			map.put(entry.key, entry.value);
		}
		return map;
	}

	@Override
	public Entries marshal(Map<String, String> map) {
		if (map == null) {
			return null;
		}
		Entries entries = new Entries();
		for (Map.Entry<String, String> mapEntry : map.entrySet()) {
			Entry entry = new Entry();
			entry.key = mapEntry.getKey();
			entry.value = mapEntry.getValue();
			entries.entries.add(entry);
		}
		return entries;
	}
}
