package com.fendenor.meter.impl;

import java.util.function.DoubleSupplier;

/**
 * Value of a double gauge: NORMAL gives the last value set, CALLBACK the supplier's value.
 */
public class DoubleGauge {

	public enum GaugeMode {
		NORMAL, CALLBACK
	}

	private final GaugeMode mode;
	private DoubleSupplier doubleSupplier;
	private volatile double value;

	public DoubleGauge(GaugeMode mode) {
		this.mode = mode;
	}

	public void setDoubleSupplier(DoubleSupplier supplier) {
		this.doubleSupplier = supplier;
	}

	public double setValue(double v) {
		value = v;
		return v;
	}

	public double getValue() {
		return mode == GaugeMode.CALLBACK ? doubleSupplier.getAsDouble() : value;
	}
}
