package com.fendenor.tracer;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.xml.ws.spi.http.HttpExchange;

/**
 * Starts spans, either under the current context or under the context propagated in a message,
 * an HTTP exchange, the log4j thread context, a traceparent string or a custom carrier.
 */
public interface TemnTracer {

	String getTracerName();

	TemnSpan startSpan(String spanName);

	TemnSpan getPropagationJMS(String spanName, BytesMessage msg);

	TemnSpan getPropagationJMS(String spanName, MapMessage msg);

	TemnSpan getPropagationJMS(String spanName, ObjectMessage msg);

	TemnSpan getPropagationJMS(String spanName, StreamMessage msg);

	TemnSpan getPropagationJMS(String spanName, TextMessage msg);

	TemnSpan getPropagationHTTP(String spanName, HttpExchange exc);

	TemnSpan getPropagationThread(String spanName);

	<C> TemnSpan getPropagationCustom(String spanName, C carrier, MapGetter<C> getter);

	void stopCurrentSpan();

	TemnSpan getPropagationContext(String spanName, String contextId);
}
