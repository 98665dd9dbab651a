package com.fendenor.meter;

public interface TemnTimer extends TemnMetric {

	void start();

	/**
	 * Returns the ms elapsed since the last start and starts again.
	 */
	long restart();

	/**
	 * Returns the ms elapsed since the last start.
	 */
	long stop();
}
