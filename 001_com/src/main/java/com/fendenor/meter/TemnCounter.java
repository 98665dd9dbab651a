package com.fendenor.meter;

public interface TemnCounter extends TemnMetric {

	/**
	 * Adds 1 and returns the new total.
	 */
	long inc();

	/**
	 * Adds i and returns the new total.
	 */
	long inc(long i);
}
