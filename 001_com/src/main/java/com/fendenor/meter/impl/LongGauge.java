package com.fendenor.meter.impl;

import java.util.function.LongSupplier;

/**
 * Value of a long gauge. NORMAL gives the last value set and CALLBACK the supplier's value.
 * AVERAGE and THROUGHPUT collect the values set during each period of periodMillis and give the
 * average, or the sum, of the last completed period (0 for a period without values). With a
 * period of 0 or less the period never ends and they give the average or sum of all values so far.
 */
public class LongGauge {

	public enum GaugeMode {
		NORMAL, CALLBACK, AVERAGE, THROUGHPUT
	}

	private final GaugeMode mode;
	private final long periodMillis;
	private LongSupplier longSupplier;
	private long value;
	private long periodStart = System.currentTimeMillis();
	private long periodSum;
	private long periodCount;

	public LongGauge(GaugeMode mode, long periodMillis) {
		this.mode = mode;
		this.periodMillis = periodMillis;
	}

	public void setLongSupplier(LongSupplier supplier) {
		this.longSupplier = supplier;
	}

	public synchronized long setValue(long v) {
		if (mode == GaugeMode.AVERAGE || mode == GaugeMode.THROUGHPUT) {
			endPeriod();
			periodSum += v;
			periodCount++;
		} else {
			value = v;
		}
		return v;
	}

	public synchronized long getValue() {
		switch (mode) {
		case CALLBACK:
			return longSupplier.getAsLong();
		case AVERAGE:
		case THROUGHPUT:
			if (periodMillis <= 0) {
				return periodValue();
			}
			endPeriod();
			return value;
		default:
			return value;
		}
	}

	/**
	 * When the current period is over, its result becomes the value and a new period starts now.
	 * If more than one period went by, the last completed one had no values and the value is 0.
	 */
	private void endPeriod() {
		long now = System.currentTimeMillis();
		if (periodMillis > 0 && now - periodStart >= periodMillis) {
			value = now - periodStart >= 2 * periodMillis ? 0 : periodValue();
			periodStart = now;
			periodSum = 0;
			periodCount = 0;
		}
	}

	private long periodValue() {
		if (mode == GaugeMode.AVERAGE) {
			return periodCount == 0 ? 0 : periodSum / periodCount;
		}
		return periodSum;
	}
}
