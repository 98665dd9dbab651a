/*
 * Spans come from a tracer. A span records events and tags, is stopped, and exposes its trace,
 * span and context ids. It also writes its context into outgoing JMS messages, HTTP connections,
 * the thread, a string, or any carrier that has an OpenTelemetry TextMapSetter.
 */
package com.fendenor.tracer;

import io.opentelemetry.context.propagation.TextMapSetter;

import java.net.HttpURLConnection;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * A started span: events and tags, its ids, and the writing of its context into outgoing
 * carriers.
 */
public interface TemnSpan {

	/**
	 * The event and tag methods return the span, so calls can be chained.
	 */
	TemnSpan addEvent(String event);

	TemnSpan tag(String key, String value);

	TemnSpan tag(String key, String text, Object... params);

	TemnSpan tag(String key, boolean value);

	TemnSpan tag(String key, double value);

	TemnSpan tag(String key, long value);

	void stopSpan();

	String getTracerID();

	String getSpanID();

	String getContextID();

	/**
	 * There is one overload per JMS message type, each matching the getter and setter pair of that
	 * type.
	 */
	void setPropagationJMS(BytesMessage msg);

	void setPropagationJMS(MapMessage msg);

	void setPropagationJMS(ObjectMessage msg);

	void setPropagationJMS(StreamMessage msg);

	void setPropagationJMS(TextMessage msg);

	void setPropagationHTTP(HttpURLConnection con);

	void setPropagationThread();

	/**
	 * Returns the span's W3C traceparent.
	 */
	String setPropagationString();

	<C> void setPropagationCustom(C carrier, TextMapSetter<C> setter);

	void makeCurrent();

	void setBaggage(String key, String text);
}
