package com.fendenor.tracer;

/**
 * A tracing provider, found by FactoryRegistry through ServiceLoader under its provider name.
 */
public interface TracerRegistry {

	String getProviderName();

	TemnTracer getTracer(String productName, String tracerName);

	void setTracerDisable(boolean bTracerDisable);
}
