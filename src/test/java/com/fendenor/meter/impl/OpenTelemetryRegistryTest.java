package com.fendenor.meter.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fendenor.meter.TemnCounter;
import com.fendenor.meter.helpers.Tag;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.metrics.MeterProvider;
import io.opentelemetry.sdk.metrics.SdkMeterProvider;
import io.opentelemetry.sdk.metrics.data.LongPointData;
import io.opentelemetry.sdk.metrics.data.MetricData;
import io.opentelemetry.sdk.testing.exporter.InMemoryMetricReader;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class OpenTelemetryRegistryTest {

	private final InMemoryMetricReader reader = InMemoryMetricReader.create();

	/** The registry as built by init, with the OTLP push replaced by an in-memory reader. */
	private OpenTelemetryRegistry registry(String product) {
		OpenTelemetryRegistry registry = new OpenTelemetryRegistry() {
			@Override
			protected MeterProvider buildMeterProvider(String productName) {
				return SdkMeterProvider.builder().setResource(buildResource(productName)).registerMetricReader(reader).build();
			}
		};
		registry.init(product);
		return registry;
	}

	@Test
	void counterAndGaugeReportTheValuesSet() {
		OpenTelemetryRegistry registry = registry("SHOP");
		TemnCounter counter = registry.getCounter("orders", "sales", "web", "orders taken", new Tag("region", "eu"));
		counter.inc();
		assertEquals(5, counter.inc(4));
		registry.getGauge("queue", "sales", "web", null, "items", false).value(42);

		Map<String, MetricData> metrics = reader.collectAllMetrics().stream()
				.collect(Collectors.toMap(MetricData::getName, m -> m));
		LongPointData orders = metrics.get("SHOP.sales.web.orders").getLongSumData().getPoints().iterator().next();
		assertEquals(5, orders.getValue());
		assertEquals("eu", orders.getAttributes().get(AttributeKey.stringKey("region")));
		MetricData queue = metrics.get("SHOP.sales.web.queue");
		assertEquals(42, queue.getLongGaugeData().getPoints().iterator().next().getValue());
		assertEquals("TEMN-SHOP", queue.getResource().getAttributes().get(AttributeKey.stringKey("service.name")));
	}

	@Test
	void aCallbackGaugeCannotBeRegisteredTwice() {
		OpenTelemetryRegistry registry = registry("SHOP");
		registry.buildLongGaugeWithCallback("free", "pool", "db", null, null, () -> 3L, false);
		assertThrows(IllegalArgumentException.class,
				() -> registry.buildLongGaugeWithCallback("free", "pool", "db", null, null, () -> 4L, false));
	}
}
