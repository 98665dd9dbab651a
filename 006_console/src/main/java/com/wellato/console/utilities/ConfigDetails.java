/*
 * Immutable holder for an index, key, value and item, all fixed by the constructor and exposed
 * only through getters.
 */
package com.wellato.console.utilities;

public class ConfigDetails {

	private final int index;
	private final String key;
	private final String value;
	private final String item;

	public ConfigDetails(final int index, final String key, final String value, final String item) {
		this.index = index;
		this.key = key;
		this.value = value;
		this.item = item;
	}

	public int getIndex() {
		return this.index;
	}

	public String getKey() {
		return this.key;
	}

	public String getValue() {
		return this.value;
	}

	public String getItem() {
		return this.item;
	}

}
