package com.fendenor.tracer.opentelemetry.helpers;

import com.fendenor.tracer.MapGetter;

import io.opentelemetry.context.propagation.TextMapGetter;

/**
 * Lets a MapGetter serve as OpenTelemetry's TextMapGetter.
 */
public class TextMapGetterAdapter<C> implements TextMapGetter<C> {
	private final MapGetter<C> getter;

	public TextMapGetterAdapter(MapGetter<C> getter) {
		this.getter = getter;
	}

	@Override
	public Iterable<String> keys(C carrier) {
		return getter.keys(carrier);
	}

	@Override
	public String get(C carrier, String key) {
		return carrier == null ? null : getter.get(carrier, key);
	}
}
