/*
 * A metrics provider has a name and an init call that takes the product. It makes counters,
 * timers, long and double gauges, long and double gauges fed by a callback, and two kinds of gauge
 * that take a frequency. Each factory takes a metric name, module, component, description and
 * tags, and the gauges also take a unit.
 */
package com.fendenor.meter;

import com.fendenor.meter.helpers.Tag;

import java.util.function.DoubleSupplier;
import java.util.function.LongSupplier;

/**
 * A metrics provider, found by FactoryRegistry through ServiceLoader under its provider name.
 */
public interface TemnMeter {

	String getProviderName();

	void init(String productName);

	TemnCounter getCounter(String counterName, String moduleName, String componentName, String description, Tag... tags);

	TemnTimer getTimer(String timerName, String moduleName, String componentName, String description, Tag... tags);

	/**
	 * withUUID asks for an id of its own on each call; DefaultMetricId does this by adding a
	 * "uuid" tag with a random value.
	 */
	TemnGauge getGauge(String gaugeName, String moduleName, String componentName, String description, String unit, boolean withUUID, Tag... tags);

	/**
	 * Returns nothing because the value comes from the supplier, so no handle is needed to set it.
	 */
	void buildLongGaugeWithCallback(String gaugeName, String moduleName, String componentName, String description, String unit, LongSupplier supplier, boolean withUUID, Tag... tags);

	TemnDoubleGauge getDoubleGauge(String gaugeName, String moduleName, String componentName, String description, String unit, boolean withUUID, Tag... tags);

	void buildDoubleGaugeWithCallback(String gaugeName, String moduleName, String componentName, String description, String unit, DoubleSupplier supplier, boolean withUUID, Tag... tags);

	TemnGauge getGaugeAPF(String gaugeName, int frequency, String moduleName, String componentName, String description, String unit, Tag... tags);

	TemnGauge getGaugeTPF(String gaugeName, int frequency, String moduleName, String componentName, String description, String unit, Tag... tags);
}
