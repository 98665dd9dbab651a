/*
 * Gives OpenTelemetry propagators a getter and a setter for StreamMessage carriers; trace fields
 * live in message properties, apart from the stream body, through JmsProperties.
 */
package com.fendenor.tracer.opentelemetry.helpers;

import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapSetter;

import javax.jms.StreamMessage;

/**
 * Propagation fields as string properties of a JMS StreamMessage.
 */
public final class JmsStreamMessageMap {

	/**
	 * keys lists every message property.
	 */
	public static final TextMapGetter<StreamMessage> getter = new TextMapGetter<StreamMessage>() {
		@Override
		public Iterable<String> keys(StreamMessage carrier) {
			return JmsProperties.keys(carrier);
		}

		@Override
		public String get(StreamMessage carrier, String key) {
			return JmsProperties.get(carrier, key);
		}
	};

	public static final TextMapSetter<StreamMessage> setter = JmsProperties::set;

	private JmsStreamMessageMap() {
	}
}
