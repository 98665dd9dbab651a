package com.fendenor.tracer;

/**
 * Reads propagation fields from a carrier of type C, for TemnTracer.getPropagationCustom.
 */
public interface MapGetter<C> {

	Iterable<String> keys(C carrier);

	String get(C carrier, String key);
}
