/*
 * Common base of the counter, timer and gauge metrics, exposing each one's id.
 */
package com.fendenor.meter;

public interface TemnMetric {

	TemnMetricId getId();
}
