/*
 * Reads and writes propagation fields as string properties of any JMS message for the five
 * message-type adapters. Each checked JMSException becomes an IllegalStateException, so these
 * methods fit OpenTelemetry's getter and setter interfaces, which cannot throw checked exceptions.
 */
package com.fendenor.tracer.opentelemetry.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Propagation fields as string properties of a JMS message, shared by the Jms*MessageMap classes.
 */
final class JmsProperties {

	private JmsProperties() {
	}

	static Iterable<String> keys(Message msg) {
		try {
			List<String> keys = new ArrayList<>();
			// getPropertyNames gives a raw Enumeration; JMS property names are Strings, so each is
			// cast.
			for (Object name : Collections.list(msg.getPropertyNames())) {
				keys.add((String) name);
			}
			return keys;
		} catch (JMSException e) {
			throw new IllegalStateException(e);
		}
	}

	static String get(Message msg, String key) {
		try {
			// A null message gives null, which the propagator treats as an absent field.
			return msg == null ? null : msg.getStringProperty(key);
		} catch (JMSException e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(Message msg, String key, String value) {
		try {
			// Sets or overwrites the property; a message whose properties are read-only makes JMS
			// throw here.
			msg.setStringProperty(key, value);
		} catch (JMSException e) {
			throw new IllegalStateException(e);
		}
	}
}
