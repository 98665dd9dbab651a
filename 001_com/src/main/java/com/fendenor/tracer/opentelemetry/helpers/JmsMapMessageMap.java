/*
 * Gives OpenTelemetry propagators a getter and a setter for MapMessage carriers; the fields go
 * into message properties, not into the map body, through JmsProperties.
 */
package com.fendenor.tracer.opentelemetry.helpers;

import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapSetter;

import javax.jms.MapMessage;

/**
 * Propagation fields as string properties of a JMS MapMessage.
 */
public final class JmsMapMessageMap {

	/**
	 * keys lists every message property, trace fields or not.
	 */
	public static final TextMapGetter<MapMessage> getter = new TextMapGetter<MapMessage>() {
		@Override
		public Iterable<String> keys(MapMessage carrier) {
			return JmsProperties.keys(carrier);
		}

		@Override
		public String get(MapMessage carrier, String key) {
			return JmsProperties.get(carrier, key);
		}
	};

	public static final TextMapSetter<MapMessage> setter = JmsProperties::set;

	private JmsMapMessageMap() {
	}
}
