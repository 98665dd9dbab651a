/*
 * Gives OpenTelemetry propagators a getter and a setter for TextMessage carriers, keeping trace
 * fields in message properties so the text body is left as it is; both delegate to JmsProperties.
 */
package com.fendenor.tracer.opentelemetry.helpers;

import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapSetter;

import javax.jms.TextMessage;

/**
 * Propagation fields as string properties of a JMS TextMessage.
 */
public final class JmsTextMessageMap {

	/**
	 * keys lists every message property.
	 */
	public static final TextMapGetter<TextMessage> getter = new TextMapGetter<TextMessage>() {
		@Override
		public Iterable<String> keys(TextMessage carrier) {
			return JmsProperties.keys(carrier);
		}

		@Override
		public String get(TextMessage carrier, String key) {
			return JmsProperties.get(carrier, key);
		}
	};

	public static final TextMapSetter<TextMessage> setter = JmsProperties::set;

	private JmsTextMessageMap() {
	}
}
