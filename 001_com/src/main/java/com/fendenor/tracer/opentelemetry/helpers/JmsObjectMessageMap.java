/*
 * Gives OpenTelemetry propagators a getter and a setter for ObjectMessage carriers, keeping trace
 * fields in message properties so the object body is left as it is; both delegate to
 * JmsProperties.
 */
package com.fendenor.tracer.opentelemetry.helpers;

import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapSetter;

import javax.jms.ObjectMessage;

/**
 * Propagation fields as string properties of a JMS ObjectMessage.
 */
public final class JmsObjectMessageMap {

	/**
	 * keys lists every message property.
	 */
	public static final TextMapGetter<ObjectMessage> getter = new TextMapGetter<ObjectMessage>() {
		@Override
		public Iterable<String> keys(ObjectMessage carrier) {
			return JmsProperties.keys(carrier);
		}

		@Override
		public String get(ObjectMessage carrier, String key) {
			return JmsProperties.get(carrier, key);
		}
	};

	public static final TextMapSetter<ObjectMessage> setter = JmsProperties::set;

	private JmsObjectMessageMap() {
	}
}
