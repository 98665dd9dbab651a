/*
 * A gauge metric holding a long that can be set and read.
 */
package com.fendenor.meter;

public interface TemnGauge extends TemnMetric {

	long value(long v);

	long getValue();
}
