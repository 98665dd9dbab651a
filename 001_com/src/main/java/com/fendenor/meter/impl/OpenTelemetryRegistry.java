/*
 * Implements the meter facade on the OpenTelemetry SDK. init must run before any metric getter,
 * because it builds the SDK meter provider (an OTLP gRPC exporter plus a periodic reader) and sets
 * the meter from which every instrument is created. Each getter builds a metric id and caches one
 * wrapper per id in metricMap. The wrappers register one OpenTelemetry instrument per metric full
 * name, and tag sets under that name share it. Counters push their increments directly; gauges and
 * timers are asynchronous, so each instrument's callback walks a per-name map of attribute sets to
 * local gauge or timer objects and records their current values at each collection.
 */
package com.fendenor.meter.impl;

import com.fendenor.meter.AbstractRegistry;
import com.fendenor.meter.TemnCounter;
import com.fendenor.meter.TemnDoubleGauge;
import com.fendenor.meter.TemnGauge;
import com.fendenor.meter.TemnMeter;
import com.fendenor.meter.TemnMetric;
import com.fendenor.meter.TemnMetricId;
import com.fendenor.meter.TemnTimer;
import com.fendenor.meter.helpers.Tag;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.common.AttributesBuilder;
import io.opentelemetry.api.metrics.LongCounter;
import io.opentelemetry.api.metrics.Meter;
import io.opentelemetry.api.metrics.MeterProvider;
import io.opentelemetry.api.metrics.ObservableDoubleGauge;
import io.opentelemetry.api.metrics.ObservableLongGauge;
import io.opentelemetry.exporter.otlp.metrics.OtlpGrpcMetricExporter;
import io.opentelemetry.sdk.metrics.SdkMeterProvider;
import io.opentelemetry.sdk.metrics.export.MetricReaderFactory;
import io.opentelemetry.sdk.metrics.export.PeriodicMetricReader;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.semconv.resource.attributes.ResourceAttributes;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleSupplier;
import java.util.function.LongSupplier;

public class OpenTelemetryRegistry extends AbstractRegistry  implements TemnMeter {

	private static final String OPENTELEMETRY_PROVIDER_NAME = "opentelemetry";
	
    /**
     * Null until init runs; the instrument builders in the wrappers dereference it, so getters
     * called before init fail.
     */
    protected Meter meter = null;
    
    /**
     * Set by init and passed into every metric id that the getters build.
     */
    protected String productName;

    /**
	 * Collectors for various metrics
	 */
	private final Map<String, LongCounter> otCounterByMetricId = new ConcurrentHashMap<>();
	
	/**
	 * One asynchronous long gauge per metric full name; computeIfAbsent on this map makes sure its
	 * callback is registered only once.
	 */
	private final Map<String, ObservableLongGauge> otLongGaugeByMetricId = new ConcurrentHashMap<>();
	/**
	 * Maps metric full name to attribute set to LongGauge. The instrument's callback records one
	 * point per inner entry, so tags env=a and env=b under one name give two points per
	 * collection.
	 */
	private final Map<String,Map<Attributes, LongGauge>> temnGaugeByAttributesAndMetricId = new ConcurrentHashMap<>();

	/**
	 * Same two-level layout as the long gauges, but for double-valued gauges.
	 */
	private final Map<String, ObservableDoubleGauge> otDoubleGaugeByMetricId = new ConcurrentHashMap<>();
	private final Map<String,Map<Attributes, DoubleGauge>> temnDoubleGaugeByAttributesAndMetricId = new ConcurrentHashMap<>();

	/**
	 * Timers are also exported as long gauges; the inner map below holds the Timer objects whose
	 * values the callback records.
	 */
	private final Map<String, ObservableLongGauge> otTimerByMetricId = new ConcurrentHashMap<>();
	private final Map<String,Map<Attributes, Timer>> temnTimerByAttributesAndMetricId = new ConcurrentHashMap<>();

	/**
	 * Wrapper cache keyed by TemnMetricId, so repeated getter calls with an equal id return the
	 * same wrapper instead of creating and registering another.
	 */
	private final Map<TemnMetricId, TemnMetric> metricMap = new ConcurrentHashMap<>();
	
	/**
	 * OpenTelemetry MeterProvider.
	 */
	private SdkMeterProvider sdkMeterProvider;

	@Override
	public String getProviderName() {
		// FactoryRegistry compares this with the configured provider name, ignoring case.
		return OPENTELEMETRY_PROVIDER_NAME;
	}
	
	/**
	 * Each call builds a new provider, exporter and shutdown hook, so it is meant to run once,
	 * before any metric is requested.
	 */
	@Override
	public void init(String productName) {
		this.productName = productName;
		MeterProvider meterProvider = buildMeterProvider(productName);
        meter = meterProvider.get("TemnMeter with OpenTelemetry");
	}

	/**
	 * Integer.parseInt throws NumberFormatException on a non-numeric interval or port, which
	 * aborts init.
	 */
	protected MeterProvider buildMeterProvider(String productName) {
		
		/*
		 * Periodic publishing interval
		 */
		int publishInterval = Integer.parseInt(getEnv("temn.meter.publisher.interval", "1000"));		

		/*
		 * OpenTelemetry push mode settings
		 */
		int exporterPort = Integer.parseInt(getEnv("temn.meter.exporter.port", "4317"));
		String exporterHost = getEnv("temn.meter.exporter.host", "localhost");
		String endPoint = "http://" + exporterHost + ":" + exporterPort;
		loggerDiag.prepareDebug("Using Otlp exporter on " + endPoint).log();

		// Build exporter
		OtlpGrpcMetricExporter metricExporter = OtlpGrpcMetricExporter.builder().setEndpoint(endPoint).build();
		
		// Build resource
		Resource resource = buildResource(productName);
		
		// Build a periodic reader with the exporter
		MetricReaderFactory periodicReaderFactory = PeriodicMetricReader.builder(metricExporter).setInterval(Duration.ofMillis(publishInterval)).newMetricReaderFactory();
		
		// Build meter provider with the configured resource and periodic reader
		sdkMeterProvider = SdkMeterProvider.builder().setResource(resource).registerMetricReader(periodicReaderFactory).build();

		// Add a shutdown hook to properly close and release resources
		Runtime.getRuntime().addShutdownHook(new Thread(sdkMeterProvider::shutdown));

		// The provider is also kept in sdkMeterProvider; the shutdown hook above closes it when
		// the JVM exits.
		return sdkMeterProvider;
	}

	protected Resource buildResource(String productName) {
		String hostname = "unknown";
		String ip = "unknown";
		// The two lookups run separately, so whichever value has not been resolved when
		// UnknownHostException is thrown keeps "unknown".
		try {
			hostname = InetAddress.getLocalHost().getHostName();
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {}
		// merge gives the attributes built here precedence over equal keys in the SDK default
		// resource, such as the service name.
		Resource resource = Resource.getDefault().merge(Resource.builder()
		.put(ResourceAttributes.SERVICE_NAME, "TEMN"+"-"+productName)
		.put(ResourceAttributes.PROCESS_PID, getPID())
		.put("net.host.name", hostname)
		.put("net.host.ip", ip)
		.put("organisation", "ExampleCorp")
		.build());
		return resource;
	}

    /**
     * Pairs a shared OpenTelemetry LongCounter (one per metric full name) with this id's tag
     * attributes and a local Counter that supplies the values returned to callers.
     */
    private class TemnCounterImpl implements TemnCounter {
    	private final TemnMetricId metricId;
    	private final LongCounter counter;
    	private final Attributes labels;
    	private final Counter internalCounter = new Counter();

    	private TemnCounterImpl (TemnMetricId metricId, String description) {
    		this.metricId = metricId;
    		this.labels = buildAttributes(metricId.getTags());
    		// The counter is built only for the first id with this full name. Later ids reuse it
    		// and differ only by the attributes passed to add, and the exported description is the
    		// first id's.
    		this.counter = otCounterByMetricId.computeIfAbsent(metricId.getMetricFullName(), (String metric)-> {
        		return meter.counterBuilder(metricId.getMetricFullName()).setDescription(description).setUnit("1").build();
            });
    		register(internalCounter,"com.fendenor",metricId);
    	}

    	@Override
    	public TemnMetricId getId() {
    		return this.metricId;
    	}

    	@Override
    	public long inc(long i) {
    		if (labels!=null) counter.add(i,this.labels);
    		else counter.add(i);
    		// OpenTelemetry gets the increment first; the return value comes from the local
    		// Counter, because LongCounter only accepts additions.
    		return internalCounter.inc(i);
    	}
    	
    	@Override
    	public long inc() {
    		return inc(1L);
    	}
    }

    /**
     * Wraps a local LongGauge that OpenTelemetry reads. The constructor adds the gauge to the
     * per-name attribute map that the shared instrument callback reads, and value and getValue
     * touch only the local gauge.
     */
    private class TemnGaugeImpl implements TemnGauge {
    	private final TemnMetricId metricId;
    	private final LongGauge longGauge;

    	private TemnGaugeImpl(TemnMetricId metricId, String description, String unit, LongGauge.GaugeMode mode, long periodMillis, LongSupplier supplier) {
    		this.metricId = metricId;
    		Attributes labels = buildAttributes(metricId.getTags());

    		//Initialize metric gauge
    		longGauge = new LongGauge(mode, periodMillis);
    		// Only CALLBACK gauges get the supplier; in the other modes values arrive through
    		// value(v), and periodMillis goes to the LongGauge.
    		if (mode==LongGauge.GaugeMode.CALLBACK) longGauge.setLongSupplier(supplier);

    		// register the new metric to openTelemetry
    		otLongGaugeByMetricId.computeIfAbsent(metricId.getMetricFullName(), (String metric)-> {
    			// The callback is registered once per full name and looks up the attribute map at
    			// each collection, so gauges added later under the same name are reported without
    			// a new instrument.
    			return meter.gaugeBuilder(metricId.getMetricFullName())
                		.ofLongs()
                		.setDescription(description)
                		.setUnit(unit!=null? unit : "")
                		.buildWithCallback(m -> {
                    		// The instrument is registered before this gauge is put in the map, so
                    		// getOrDefault with an empty map keeps an early collection from
                    		// failing.
                    		temnGaugeByAttributesAndMetricId.getOrDefault(metricId.getMetricFullName(), Collections.emptyMap()).forEach((attrs, tGauge)
                    				-> m.record(tGauge.getValue(), attrs));
                    		});
            });

    		// If another thread creates the inner map between containsKey and the put below,
    		// putIfAbsent returns that map and this gauge is added to it rather than replacing it.
    		// If an entry already exists for the same attributes, the earlier gauge stays the one
    		// reported.
    		if (temnGaugeByAttributesAndMetricId.containsKey(metricId.getMetricFullName())) {
    			Map<Attributes, LongGauge>  attrMap = temnGaugeByAttributesAndMetricId.get(metricId.getMetricFullName());
    			attrMap.putIfAbsent(labels, longGauge);
    		}
    		else {
    			Map<Attributes, LongGauge>  attrMap = new ConcurrentHashMap<>();
    			attrMap.put(labels, longGauge);
    			Map<Attributes, LongGauge>  existing = temnGaugeByAttributesAndMetricId.putIfAbsent(metricId.getMetricFullName(), attrMap);
    			if (existing != null) existing.putIfAbsent(labels, longGauge);
    		}
    		register(longGauge,"com.fendenor",metricId);
    	}

    	@Override
    	public TemnMetricId getId() {
    		return this.metricId;
    	}

    	@Override
    	public long value(long v) {
    		// Nothing is pushed here; the next collection reads the stored value through the
    		// callback.
    		return longGauge.setValue(v);
    	}

    	@Override
    	public long getValue() {
    		return longGauge.getValue();
    	}
    }

    /**
     * Double-valued counterpart of TemnGaugeImpl: the registration steps are the same, but it uses
     * a DoubleGauge, builds the gauge without ofLongs and takes no period.
     */
    private class TemnDoubleGaugeImpl implements TemnDoubleGauge {
    	private final TemnMetricId metricId;
    	private final DoubleGauge doubleGauge;

    	private TemnDoubleGaugeImpl(TemnMetricId metricId, String description, String unit, DoubleGauge.GaugeMode mode, DoubleSupplier supplier) {
    		this.metricId = metricId;
    		Attributes labels = buildAttributes(metricId.getTags());

    		//Initialize metric gauge
    		doubleGauge = new DoubleGauge(mode);
    		if (mode==DoubleGauge.GaugeMode.CALLBACK) doubleGauge.setDoubleSupplier(supplier);

    		// register the new metric to openTelemetry
    		otDoubleGaugeByMetricId.computeIfAbsent(metricId.getMetricFullName(), (String metric)-> {
    			// Without ofLongs the gauge builder produces a double gauge, which matches
    			// DoubleGauge.getValue.
    			return meter.gaugeBuilder(metricId.getMetricFullName())
                		.setDescription(description)
                		.setUnit(unit!=null? unit : "")
                		.buildWithCallback(m -> {
                    		temnDoubleGaugeByAttributesAndMetricId.getOrDefault(metricId.getMetricFullName(), Collections.emptyMap()).forEach((attrs, tGauge)
                    				-> m.record(tGauge.getValue(), attrs));
                    		});
            });

    		// Uses the same race-tolerant insertion as the long gauges.
    		if (temnDoubleGaugeByAttributesAndMetricId.containsKey(metricId.getMetricFullName())) {
    			Map<Attributes, DoubleGauge>  attrMap = temnDoubleGaugeByAttributesAndMetricId.get(metricId.getMetricFullName());
    			attrMap.putIfAbsent(labels, doubleGauge);
    		}
    		else {
    			Map<Attributes, DoubleGauge>  attrMap = new ConcurrentHashMap<>();
    			attrMap.put(labels, doubleGauge);
    			Map<Attributes, DoubleGauge>  existing = temnDoubleGaugeByAttributesAndMetricId.putIfAbsent(metricId.getMetricFullName(), attrMap);
    			if (existing != null) existing.putIfAbsent(labels, doubleGauge);
    		}
    		register(doubleGauge,"com.fendenor",metricId);
    	}

    	@Override
    	public TemnMetricId getId() {
    		return this.metricId;
    	}

    	@Override
    	public double value(double v) {
    		return doubleGauge.setValue(v);
    	}

    	@Override
    	public double getValue() {
    		return doubleGauge.getValue();
    	}
    }

    /**
     * Exposes a local Timer through an asynchronous long gauge in milliseconds. start, restart and
     * stop act only on the Timer, and each collection records Timer.getValue for every attribute
     * set under the metric name.
     */
    private class TemnTimerImpl implements TemnTimer {
    	private final TemnMetricId metricId;
    	private final Timer internalTimer = new Timer();

    	private TemnTimerImpl(TemnMetricId metricId, String description, Tag... tags) {
    		this.metricId = metricId;
    		Attributes labels = buildAttributes(metricId.getTags());

    		// register the new metric to openTelemetry
    		otTimerByMetricId.computeIfAbsent(metricId.getMetricFullName(), (String metric)-> {
    			// The timer is reported as a gauge of the Timer's current value, so each
    			// collection exports only the latest reading, not a distribution.
    			return meter.gaugeBuilder(metricId.getMetricFullName())
                		.ofLongs()
                		.setDescription(description)
                		.setUnit("ms")
                		.buildWithCallback(m -> {
                    		temnTimerByAttributesAndMetricId.getOrDefault(metricId.getMetricFullName(), Collections.emptyMap()).forEach((attrs, t)
                    				-> m.record(t.getValue(), attrs));
                    		});
            });

    		// Same insertion as the gauges; the same Timer instance is then passed to register.
    		if (temnTimerByAttributesAndMetricId.containsKey(metricId.getMetricFullName())) {
    			Map<Attributes, Timer>  attrMap = temnTimerByAttributesAndMetricId.get(metricId.getMetricFullName());
    			attrMap.putIfAbsent(labels, internalTimer);
    		}
    		else {
    			Map<Attributes, Timer>  attrMap = new ConcurrentHashMap<>();
    			attrMap.put(labels, internalTimer);
    			Map<Attributes, Timer>  existing = temnTimerByAttributesAndMetricId.putIfAbsent(metricId.getMetricFullName(), attrMap);
    			if (existing != null) existing.putIfAbsent(labels, internalTimer);
    		}
    		register(internalTimer,"com.fendenor", metricId);
    	}

    	@Override
    	public TemnMetricId getId() {
    		return this.metricId;
    	}

    	@Override
    	public void start() {
    		internalTimer.start();

    	}

    	@Override
    	public long restart() {
    		return internalTimer.restart();
    	}

    	@Override
    	public long stop() {
    		return internalTimer.stop();
    	}
    }

    /**
     * Copies each tag's key and value into an Attributes set; a null tag array yields empty
     * attributes, so wrappers always get a non-null set.
     */
    protected Attributes buildAttributes(Tag... tags) {
    	AttributesBuilder attrBuilder = Attributes.builder();
    	if (tags!=null) {
    		for (int i=0;i<tags.length;i++) {
    			attrBuilder.put(tags[i].getKey(), tags[i].getValue());
    		}
    		return attrBuilder.build();
    	}
    	return Attributes.empty();
    }
    
	/**
	 * A null description becomes an empty string. Counters and timers are always built with
	 * withUUID false, unlike the plain and callback gauges.
	 */
	@Override
	public TemnCounter getCounter(String counterName, String moduleName, String componentName, String description, Tag... tags) {
		TemnMetricId metricId = buildMetricId(counterName, moduleName, componentName, productName, false, tags);
		if (description == null) description = "";
		return buildCounter(metricId, description);
	}

	private TemnCounter buildCounter(TemnMetricId metricId, String description) {
		// computeIfAbsent creates and registers the wrapper only for a new id. An equal id returns
		// the cached wrapper, whose description comes from the first call.
		return (TemnCounter) metricMap.computeIfAbsent(metricId, (TemnMetricId id) -> new TemnCounterImpl(metricId, description));
	}
	
	@Override
	public TemnTimer getTimer(String timerName, String moduleName, String componentName, String description, Tag... tags) {
		TemnMetricId metricId = buildMetricId(timerName, moduleName, componentName, productName, false, tags);
		if (description == null) description = "";
		return buildTimer(metricId, description);
	}

	private TemnTimer buildTimer(TemnMetricId metricId, String description) {
		// Same id-keyed caching as for counters.
		return (TemnTimer) metricMap.computeIfAbsent(metricId, (TemnMetricId id) -> new TemnTimerImpl(metricId, description));
	}
	
	@Override
	public TemnGauge getGauge(String gaugeName, String moduleName, String componentName, String description, String unit, boolean withUUID, Tag... tags) {
		TemnMetricId metricId = buildMetricId(gaugeName, moduleName, componentName, productName, withUUID, tags);
		if (description == null) description = "";
		// NORMAL mode with a zero period and no supplier; values arrive through value(v) on the
		// returned gauge.
		return buildLongGauge(metricId, description, unit, LongGauge.GaugeMode.NORMAL,0L, null);
	}

	/**
	 * Nothing is returned, so the supplier is the only source of the value. Building twice with an
	 * equal id throws.
	 */
	@Override
	public void buildLongGaugeWithCallback(String gaugeName, String moduleName, String componentName, String description, String unit, LongSupplier supplier, boolean withUUID, Tag... tags) {
		TemnMetricId metricId = buildMetricId(gaugeName, moduleName, componentName, productName, withUUID, tags);
		if (description == null) description = "";
		buildLongGauge(metricId, description, unit, LongGauge.GaugeMode.CALLBACK, 0L, supplier);
	}
	
	private TemnGauge buildLongGauge(TemnMetricId metricId, String description, String unit, LongGauge.GaugeMode mode, long periodMillis, LongSupplier supplier) {
		// This check runs before computeIfAbsent, which would otherwise return the existing gauge
		// and drop the new supplier. Any existing metric with this id triggers it, including a
		// NORMAL gauge from getGauge.
		if (mode==LongGauge.GaugeMode.CALLBACK && metricMap.containsKey(metricId)) {
			loggerAlert.prepareError("You cannot register twice the same callback!").log();
			throw new IllegalArgumentException("You cannot register twice the same callback for metric: " + metricId+ " !");
		}
		return (TemnGauge) metricMap.computeIfAbsent(metricId, (TemnMetricId id) -> new TemnGaugeImpl(metricId, description, unit, mode, periodMillis, supplier));
	}

	@Override
	public TemnDoubleGauge getDoubleGauge(String gaugeName, String moduleName, String componentName, String description, String unit, boolean withUUID, Tag... tags) {
		TemnMetricId metricId = buildMetricId(gaugeName, moduleName, componentName, productName, withUUID, tags);
		if (description == null) description = "";
		return buildDoubleGauge(metricId, description, unit, DoubleGauge.GaugeMode.NORMAL,null);
	}

	@Override
	public void buildDoubleGaugeWithCallback(String gaugeName, String moduleName, String componentName, String description, String unit, DoubleSupplier supplier, boolean withUUID, Tag... tags) {
		TemnMetricId metricId = buildMetricId(gaugeName, moduleName, componentName, productName, withUUID, tags);
		if (description == null) description = "";
		buildDoubleGauge(metricId, description, unit, DoubleGauge.GaugeMode.CALLBACK,supplier);
	}
	
	private TemnDoubleGauge buildDoubleGauge(TemnMetricId metricId, String description, String unit, DoubleGauge.GaugeMode mode, DoubleSupplier callback) {
		// Same duplicate-callback rule as buildLongGauge.
		if (mode==DoubleGauge.GaugeMode.CALLBACK && metricMap.containsKey(metricId)) {
			loggerAlert.prepareError("You cannot register twice the same callback!").log();
			throw new IllegalArgumentException("You cannot register twice the same callback for metric: " + metricId+ " !");
		}		
		return (TemnDoubleGauge) metricMap.computeIfAbsent(metricId, (TemnMetricId id) -> new TemnDoubleGaugeImpl(metricId, description, unit, mode, callback));
	}
	
	/**
	 * AVERAGE mode; the frequency is passed as periodMillis, so frequency 5000 gives the LongGauge
	 * a period of 5000.
	 */
	@Override
	public TemnGauge getGaugeAPF(String gaugeName, int frequency, String moduleName, String componentName,String description, String unit, Tag... tags) {
		TemnMetricId metricId = buildMetricId(gaugeName, moduleName, componentName, productName, false, tags);
		if (description == null) description = "";
		return buildLongGauge(metricId, description, unit, LongGauge.GaugeMode.AVERAGE, frequency, null);
	}

	/**
	 * Same as getGaugeAPF, but in THROUGHPUT mode.
	 */
	@Override
	public TemnGauge getGaugeTPF(String gaugeName, int frequency, String moduleName, String componentName,String description, String unit, Tag... tags) {
		TemnMetricId metricId = buildMetricId(gaugeName, moduleName, componentName, productName, false, tags);
		if (description == null) description = "";
		return buildLongGauge(metricId, description, unit, LongGauge.GaugeMode.THROUGHPUT, frequency, null);
	}

	/**
	 * Every getter builds its ids here with the stored productName, so all metrics from one
	 * registry carry the same product in their id.
	 */
	private TemnMetricId buildMetricId(String metricName, String moduleName, String componentName, String productName, boolean withUUID, Tag[] tags) {
		return new DefaultMetricId(metricName, moduleName, componentName, productName, tags, withUUID);
	}
}
