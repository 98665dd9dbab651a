package com.fendenor.meter;

import com.fendenor.meter.helpers.Tag;

/**
 * Identifies one metric: its full name and its tags. Used as a map key, so implementations define
 * equals and hashCode.
 */
public interface TemnMetricId {

	String getMetricFullName();

	Tag[] getTags();
}
