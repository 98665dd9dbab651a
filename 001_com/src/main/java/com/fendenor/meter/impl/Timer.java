package com.fendenor.meter.impl;

import java.util.concurrent.TimeUnit;

/**
 * Measures elapsed time in ms. getValue gives the last measured duration, 0 before any.
 */
public class Timer {
	private volatile long startNanos = System.nanoTime();
	private volatile long value;

	public void start() {
		startNanos = System.nanoTime();
	}

	public long restart() {
		long now = System.nanoTime();
		value = TimeUnit.NANOSECONDS.toMillis(now - startNanos);
		startNanos = now;
		return value;
	}

	public long stop() {
		value = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
		return value;
	}

	public long getValue() {
		return value;
	}
}
