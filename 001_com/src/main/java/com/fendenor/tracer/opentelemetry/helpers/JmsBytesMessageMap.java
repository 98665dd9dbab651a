/*
 * Gives OpenTelemetry propagators a getter and a setter for BytesMessage carriers, so trace
 * context can be read from and written to such a message; both delegate to JmsProperties.
 */
package com.fendenor.tracer.opentelemetry.helpers;

import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapSetter;

import javax.jms.BytesMessage;

/**
 * Propagation fields as string properties of a JMS BytesMessage.
 */
public final class JmsBytesMessageMap {

	/**
	 * keys lists every property of the message, not only the trace fields.
	 */
	public static final TextMapGetter<BytesMessage> getter = new TextMapGetter<BytesMessage>() {
		@Override
		public Iterable<String> keys(BytesMessage carrier) {
			return JmsProperties.keys(carrier);
		}

		@Override
		public String get(BytesMessage carrier, String key) {
			return JmsProperties.get(carrier, key);
		}
	};

	public static final TextMapSetter<BytesMessage> setter = JmsProperties::set;

	private JmsBytesMessageMap() {
	}
}
