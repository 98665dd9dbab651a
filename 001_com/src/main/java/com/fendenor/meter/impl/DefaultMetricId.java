package com.fendenor.meter.impl;

import com.fendenor.meter.TemnMetricId;
import com.fendenor.meter.helpers.Tag;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The full name joins product, module, component and metric name with dots, leaving out the
 * parts that are null or empty. With withUUID a tag "uuid" holding a random UUID is added, so
 * each such id is distinct and is reported under its own attributes.
 */
public class DefaultMetricId implements TemnMetricId {
	private final String metricFullName;
	private final Tag[] tags;

	public DefaultMetricId(String metricName, String moduleName, String componentName, String productName, Tag[] tags, boolean withUUID) {
		this.metricFullName = Stream.of(productName, moduleName, componentName, metricName)
				.filter(s -> s != null && !s.isEmpty())
				.collect(Collectors.joining("."));
		Tag[] idTags = tags != null ? tags : new Tag[0];
		if (withUUID) {
			idTags = Arrays.copyOf(idTags, idTags.length + 1);
			idTags[idTags.length - 1] = new Tag("uuid", UUID.randomUUID().toString());
		}
		this.tags = idTags;
	}

	@Override
	public String getMetricFullName() {
		return metricFullName;
	}

	@Override
	public Tag[] getTags() {
		return tags;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DefaultMetricId)) {
			return false;
		}
		DefaultMetricId other = (DefaultMetricId) o;
		return metricFullName.equals(other.metricFullName) && Arrays.equals(tags, other.tags);
	}

	@Override
	public int hashCode() {
		return Objects.hash(metricFullName, Arrays.hashCode(tags));
	}

	@Override
	public String toString() {
		return metricFullName + Arrays.toString(tags);
	}
}
