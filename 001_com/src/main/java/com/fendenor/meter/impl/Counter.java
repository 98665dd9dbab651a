package com.fendenor.meter.impl;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The running total of a counter, kept beside the OpenTelemetry instrument.
 */
public class Counter {
	private final AtomicLong count = new AtomicLong();

	public long inc(long i) {
		return count.addAndGet(i);
	}
}
