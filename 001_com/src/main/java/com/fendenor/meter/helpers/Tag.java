package com.fendenor.meter.helpers;

import java.util.Objects;

/**
 * A key and value attached to a metric; each becomes an attribute of the measurement.
 */
public class Tag {
	private final String key;
	private final String value;

	public Tag(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Tag)) {
			return false;
		}
		Tag other = (Tag) o;
		return Objects.equals(key, other.key) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, value);
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
