/*
 * JAXB adapter between an entity's verb map and a list of entry beans whose value is a whole
 * VerbDefinition, so JAXB writes each verb's elements inside its entry. Reading builds a
 * LinkedHashMap in document order, writing follows the map's iteration order, and null stays null
 * in both directions.
 */
package com.wellato.sd.entity.adapter;

import com.wellato.sd.entity.VerbDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes the verbs of an entity as {@code <entry><key>verb</key><value>...</value></entry>}, the
 * value holding the VerbDefinition's own elements; same shape as StringToStringMapAdapter.
 */
public class StringToVerbDefinitionMapAdapter
		extends XmlAdapter<StringToVerbDefinitionMapAdapter.Entries, Map<String, VerbDefinition>> {

	public static class Entries {
		@XmlElement(name = "entry")
		public List<Entry> entries = new ArrayList<Entry>();
	}

	public static class Entry {
		@XmlElement
		public String key;
		@XmlElement
		public VerbDefinition value;
	}

	@Override
	public Map<String, VerbDefinition> unmarshal(Entries entries) {
		if (entries == null) {
			return null;
		}
		// On a duplicate key the later entry wins: two entries keyed "get" leave only the second
		// VerbDefinition.
		Map<String, VerbDefinition> map = new LinkedHashMap<String, VerbDefinition>();
		for (Entry entry : entries.entries) {
			map.put(entry.key, entry.value);
		}
		return map;
	}

	@Override
	public Entries marshal(Map<String, VerbDefinition> map) {
		if (map == null) {
			return null;
		}
		Entries entries = new Entries();
		for (Map.Entry<String, VerbDefinition> mapEntry : map.entrySet()) {
			Entry entry = new Entry();
			entry.key = mapEntry.getKey();
			// The VerbDefinition is put into the entry as is, not copied, so marshalling writes
			// the live object.
			entry.value = mapEntry.getValue();
			entries.entries.add(entry);
		}
		return entries;
	}
}
