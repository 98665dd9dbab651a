/*
 * Tests the metrics OpenTelemetryRegistry three ways. The first test swaps its meter provider for
 * one with an in-memory reader and checks counter and gauge values, exported names and the
 * resource. The second checks that a callback gauge cannot be registered twice under the same
 * names. The last runs end to end: an embedded Tomcat speaking HTTP/2 acts as the OTLP gRPC
 * endpoint and must receive bytes on both the metrics and the trace export paths, while the
 * io.opentelemetry logger reports no warning.
 */
package com.fendenor.meter.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.meter.FactoryRegistry;
import com.fendenor.meter.TemnCounter;
import com.fendenor.meter.helpers.Tag;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.metrics.MeterProvider;
import io.opentelemetry.sdk.metrics.SdkMeterProvider;
import io.opentelemetry.sdk.metrics.data.LongPointData;
import io.opentelemetry.sdk.metrics.data.MetricData;
import io.opentelemetry.sdk.testing.exporter.InMemoryMetricReader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.coyote.http2.Http2Protocol;
import org.junit.jupiter.api.Test;

class OpenTelemetryRegistryTest {

	/**
	 * Registered into every provider built by registry(), so each test in the first two collects
	 * from it.
	 */
	private final InMemoryMetricReader reader = InMemoryMetricReader.create();

	/** The registry as built by init, with the OTLP push replaced by an in-memory reader. */
	private OpenTelemetryRegistry registry(String product) {
		OpenTelemetryRegistry registry = new OpenTelemetryRegistry() {
			@Override
			protected MeterProvider buildMeterProvider(String productName) {
				// Keeps the resource from buildResource so service.name can be checked, but uses
				// the in-memory reader as the metric reader.
				return SdkMeterProvider.builder().setResource(buildResource(productName)).registerMetricReader(reader).build();
			}
		};
		registry.init(product);
		return registry;
	}

	@Test
	void counterAndGaugeReportTheValuesSet() {
		OpenTelemetryRegistry registry = registry("SHOP");
		// The exported name joins the product and the two group arguments before the metric name,
		// giving SHOP.sales.web.orders as read below.
		TemnCounter counter = registry.getCounter("orders", "sales", "web", "orders taken", new Tag("region", "eu"));
		counter.inc();
		// inc() then inc(4) brings the counter to 1 + 4 = 5, which inc(4) returns and the exported
		// sum must match.
		assertEquals(5, counter.inc(4));
		registry.getGauge("queue", "sales", "web", null, "items", false).value(42);

		Map<String, MetricData> metrics = reader.collectAllMetrics().stream()
				.collect(Collectors.toMap(MetricData::getName, m -> m));
		LongPointData orders = metrics.get("SHOP.sales.web.orders").getLongSumData().getPoints().iterator().next();
		assertEquals(5, orders.getValue());
		assertEquals("eu", orders.getAttributes().get(AttributeKey.stringKey("region")));
		MetricData queue = metrics.get("SHOP.sales.web.queue");
		assertEquals(42, queue.getLongGaugeData().getPoints().iterator().next().getValue());
		// The resource's service.name is the product with the TEMN- prefix.
		assertEquals("TEMN-SHOP", queue.getResource().getAttributes().get(AttributeKey.stringKey("service.name")));
	}

	@Test
	void aCallbackGaugeCannotBeRegisteredTwice() {
		OpenTelemetryRegistry registry = registry("SHOP");
		// The second call repeats name, group and subgroup with a different supplier, which still
		// counts as a duplicate.
		registry.buildLongGaugeWithCallback("free", "pool", "db", null, null, () -> 3L, false);
		assertThrows(IllegalArgumentException.class,
				() -> registry.buildLongGaugeWithCallback("free", "pool", "db", null, null, () -> 4L, false));
	}

	/**
	 * A registry from FactoryRegistry and a tracer, each with the code's own OTLP gRPC exporter (okhttp, HTTP/2 without
	 * TLS from the first byte), send a counter and a span to a local endpoint that answers gRPC status 0.
	 */
	@Test
	void aCounterAndASpanReachALocalOtlpEndpoint() throws Exception {
		// gRPC method paths of the OTLP metrics and trace export services, which the servlet sees
		// as request URIs.
		String metricsPath = "/opentelemetry.proto.collector.metrics.v1.MetricsService/Export";
		String tracesPath = "/opentelemetry.proto.collector.trace.v1.TraceService/Export";
		// Concurrent because servlet threads write it while the test thread polls it.
		Map<String, Integer> bytesByPath = new ConcurrentHashMap<>();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("otlp-endpoint").toString());
		Connector connector = new Connector();
		// Port 0 lets the system choose a free port, read back later through getLocalPort.
		connector.setPort(0);
		connector.setProperty("address", "127.0.0.1");
		// Lets the plain connector accept HTTP/2 sent from the first byte without TLS, as the gRPC
		// exporter does.
		connector.addUpgradeProtocol(new Http2Protocol());
		tomcat.setConnector(connector);
		Context context = tomcat.addContext("", null);
		Tomcat.addServlet(context, "otlp", new HttpServlet() {
			@Override
			protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
				// merge sums the byte counts of repeated exports per path; an empty body would
				// still add the key with 0, which the final checks reject.
				bytesByPath.merge(request.getRequestURI(), request.getInputStream().readAllBytes().length, Integer::sum);
				response.setContentType("application/grpc");
				// gRPC status 0 means OK, so the exporter has no failure to log.
				response.setHeader("grpc-status", "0");
			}
		});
		context.addServletMappingDecoded("/*", "otlp");
		tomcat.start();
		List<String> problems = new CopyOnWriteArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Only WARNING and above count as problems, and the last assertion allows none.
				if (record.getLevel().intValue() >= Level.WARNING.intValue()) problems.add(record.getMessage());
			}
			@Override public void flush() {}
			@Override public void close() {}
		};
		// Parent logger of the OpenTelemetry packages, so its handler also receives records from
		// their child loggers.
		java.util.logging.Logger otelLog = java.util.logging.Logger.getLogger("io.opentelemetry");
		otelLog.addHandler(handler);
		String port = String.valueOf(connector.getLocalPort());
		List<String> settings = List.of("temn.meter.exporter.host", "temn.tracer.host", "temn.meter.exporter.port",
				"temn.tracer.port", "temn.meter.publisher.interval");
		for (String key : settings) {
			System.setProperty(key, key.endsWith("host") ? "127.0.0.1" : key.endsWith("port") ? port : "200");
		}
		OpenTelemetryRegistry meter = null;
		try {
			// The cast requires FactoryRegistry to hand back an OpenTelemetryRegistry for this
			// product.
			meter = (OpenTelemetryRegistry) FactoryRegistry.getRegistry("SHOP");
			meter.getCounter("orders", "sales", "web", "orders taken").inc();
			new com.fendenor.tracer.opentelemetry.OpenTelemetryRegistry().getTracer("SHOP", "orders").startSpan("checkout").stopSpan();
			// Spans go out in batches every 5 s, metrics every 200 ms.
			for (int i = 0; i < 200 && !(bytesByPath.containsKey(metricsPath) && bytesByPath.containsKey(tracesPath)); i++) {
				// At most 200 waits of 100 ms, about 20 s, which leaves room for the 5 s span
				// batch; the loop ends early once both paths have data.
				Thread.sleep(100);
			}
		} finally {
			// Clearing the properties first keeps them from reaching later tests even if a later
			// cleanup step throws.
			settings.forEach(System::clearProperty);
			if (meter != null) {
				// The periodic export would go on after the endpoint stops; the registry keeps its provider to itself.
				Field provider = OpenTelemetryRegistry.class.getDeclaredField("sdkMeterProvider");
				// Reads the private field by its name sdkMeterProvider, so renaming that field
				// breaks this test.
				provider.setAccessible(true);
				((SdkMeterProvider) provider.get(meter)).shutdown().join(10, TimeUnit.SECONDS);
			}
			// Tomcat stops only after the provider's shutdown, so the provider's last export can
			// still reach the endpoint.
			tomcat.stop();
			tomcat.destroy();
			otelLog.removeHandler(handler);
		}
		// getOrDefault with 0 turns a missing path into a failed check with the map in the message
		// rather than an exception.
		assertTrue(bytesByPath.getOrDefault(metricsPath, 0) > 0, "metrics received: " + bytesByPath);
		assertTrue(bytesByPath.getOrDefault(tracesPath, 0) > 0, "spans received: " + bytesByPath);
		// Comparing with an empty list puts any warning text into the failure message.
		assertEquals(List.of(), problems);
	}
}
