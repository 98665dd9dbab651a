/*
 * Tests the tracer OpenTelemetryRegistry with its span processor replaced by a simple processor
 * that feeds an in-memory exporter. One test carries a span's context through a header map and
 * through a traceparent string, and checks that spans read back on another thread have the sent
 * span as parent. The other test checks that stopped spans leave no current context, and that a
 * tracer obtained while tracing is disabled exports nothing even after tracing is enabled again.
 */
package com.fendenor.tracer.opentelemetry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fendenor.tracer.MapGetter;
import com.fendenor.tracer.TemnSpan;
import com.fendenor.tracer.TemnTracer;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.sdk.testing.exporter.InMemorySpanExporter;
import io.opentelemetry.sdk.trace.SpanProcessor;
import io.opentelemetry.sdk.trace.data.SpanData;
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class OpenTelemetryRegistryTest {

	/**
	 * Lets getPropagationCustom read a plain string map as the carrier of the propagated context.
	 */
	private static final MapGetter<Map<String, String>> HEADERS = new MapGetter<Map<String, String>>() {
		@Override
		public Iterable<String> keys(Map<String, String> carrier) {
			return carrier.keySet();
		}

		@Override
		public String get(Map<String, String> carrier, String key) {
			return carrier.get(key);
		}
	};

	private final InMemorySpanExporter exporter = InMemorySpanExporter.create();

	/** The registry with the OTLP export replaced by an in-memory exporter. */
	private final OpenTelemetryRegistry registry = new OpenTelemetryRegistry() {
		@Override
		protected SpanProcessor buildSpanProcessor(String productName) {
			// SimpleSpanProcessor exports each span when it ends, so getFinishedSpanItems holds
			// every span stopped so far.
			return SimpleSpanProcessor.create(exporter);
		}
	};

	@Test
	void aSpanCarriesItsContextIntoAMapAndBack() throws Exception {
		TemnTracer tracer = registry.getTracer("SHOP", "orders");
		TemnSpan sent = tracer.startSpan("send");
		Map<String, String> headers = new HashMap<>();
		sent.setPropagationCustom(headers, Map::put);
		// The traceparent header written into the map equals the span's context ID.
		assertEquals(sent.getContextID(), headers.get("traceparent"));
		String traceparent = sent.setPropagationString();

		// Read back on another thread, whose current context knows nothing of the sent span.
		TemnSpan[] received = CompletableFuture.supplyAsync(() -> new TemnSpan[] {
				tracer.getPropagationCustom("receive", headers, HEADERS),
				tracer.getPropagationContext("resume", traceparent) }).get();
		for (TemnSpan span : received) {
			// Each span read back must share the sent span's tracer ID.
			assertEquals(sent.getTracerID(), span.getTracerID());
			span.stopSpan();
		}
		sent.stopSpan();

		Map<String, SpanData> spans = new HashMap<>();
		exporter.getFinishedSpanItems().forEach(s -> spans.put(s.getName(), s));
		// The span read from the map and the one read from the string must both have the sent span
		// as parent.
		assertEquals(sent.getSpanID(), spans.get("receive").getParentSpanId());
		assertEquals(sent.getSpanID(), spans.get("resume").getParentSpanId());
	}

	@Test
	void stoppedSpansLeaveNoContextCurrentAndATracerWithoutProviderStartsNone() {
		TemnTracer tracer = registry.getTracer("SHOP", "stock");
		TemnSpan sent = tracer.startSpan("send");
		String traceparent = sent.setPropagationString();
		sent.stopSpan();
		// No span remains current once the sent span is stopped.
		assertFalse(Span.current().getSpanContext().isValid());
		tracer.getPropagationContext("resume", traceparent).stopSpan();
		assertFalse(Span.current().getSpanContext().isValid());
		tracer.startSpan("current");
		tracer.stopCurrentSpan();
		assertFalse(Span.current().getSpanContext().isValid());

		// a stopped span is no parent of the next
		tracer.getPropagationThread("next").stopSpan();
		// get() fails the test if no span named next was exported.
		assertFalse(exporter.getFinishedSpanItems().stream().filter(s -> s.getName().equals("next")).findFirst().get()
				.getParentSpanContext().isValid());

		// Tracing is disabled only while this tracer is obtained; the tracer keeps that state
		// after tracing is enabled again.
		registry.setTracerDisable(true);
		TemnTracer off = registry.getTracer("SHOP", "off");
		registry.setTracerDisable(false);
		off.startSpan("never").stopSpan();
		// The span started by the tracer obtained while disabled must never reach the exporter.
		assertFalse(exporter.getFinishedSpanItems().stream().anyMatch(s -> s.getName().equals("never")));
	}
}
