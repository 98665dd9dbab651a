/*
 * A gauge metric holding a double that can be set and read.
 */
package com.fendenor.meter;

public interface TemnDoubleGauge extends TemnMetric {

	double value(double v);

	double getValue();
}
