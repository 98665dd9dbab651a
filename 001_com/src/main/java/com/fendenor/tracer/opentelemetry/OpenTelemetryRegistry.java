/*
 * Builds OpenTelemetry tracing per product and wraps it in TemnTracer and TemnSpan. getTracer
 * caches one tracer per product and tracer name. The first tracer of a product builds and caches
 * that product's W3C propagators and a tracer provider that batches spans to an OTLP gRPC
 * endpoint. Each span takes its parent from one of several sources: a JMS message, an HTTP
 * exchange, the log4j ThreadContext map, a traceparent string, a custom carrier or the current
 * context. The span and its scope are then pushed onto stacks held by its tracer, and the
 * setPropagation methods inject the span's context into outgoing carriers.
 */
package com.fendenor.tracer.opentelemetry;

import com.fendenor.logger.diagnostics.Diagnostic;
import com.fendenor.tracer.AbstractTracer;
import com.fendenor.tracer.MapGetter;
import com.fendenor.tracer.TemnSpan;
import com.fendenor.tracer.TemnTracer;
import com.fendenor.tracer.TracerRegistry;
import com.fendenor.tracer.opentelemetry.helpers.HttpMessageMap;
import com.fendenor.tracer.opentelemetry.helpers.JmsBytesMessageMap;
import com.fendenor.tracer.opentelemetry.helpers.JmsMapMessageMap;
import com.fendenor.tracer.opentelemetry.helpers.JmsObjectMessageMap;
import com.fendenor.tracer.opentelemetry.helpers.JmsStreamMessageMap;
import com.fendenor.tracer.opentelemetry.helpers.JmsTextMessageMap;
import com.fendenor.tracer.opentelemetry.helpers.StringMap;
import com.fendenor.tracer.opentelemetry.helpers.TextMapGetterAdapter;
import com.fendenor.tracer.opentelemetry.helpers.ThreadMap;

import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.api.baggage.BaggageEntryMetadata;
import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.SpanBuilder;
import io.opentelemetry.api.trace.SpanKind;
import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.api.trace.TracerProvider;
import io.opentelemetry.api.trace.propagation.W3CTraceContextPropagator;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.Scope;
import io.opentelemetry.context.propagation.ContextPropagators;
import io.opentelemetry.context.propagation.TextMapSetter;
import io.opentelemetry.exporter.otlp.trace.OtlpGrpcSpanExporter;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.sdk.trace.SdkTracerProvider;
import io.opentelemetry.sdk.trace.SdkTracerProviderBuilder;
import io.opentelemetry.sdk.trace.SpanProcessor;
import io.opentelemetry.sdk.trace.export.BatchSpanProcessor;

import java.net.HttpURLConnection;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.xml.ws.spi.http.HttpExchange;

import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.message.ParameterizedMessage;

public class OpenTelemetryRegistry extends AbstractTracer implements TracerRegistry {

	/**
	 * Keyed by TEMN-<product>-<tracer>. getTracer fills it, so a repeated pair of product and
	 * tracer name returns the same instance.
	 */
	private final Map<String, TemnTracer> mapTracer = new HashMap<>();
	/**
	 * Filled lazily by the TemnTracerImpl constructor, so each product builds its provider once
	 * and every tracer of that product shares it. computeIfAbsent stores nothing when the builder
	 * returns null, so after a failed build the next new tracer for that product tries again.
	 */
	private final Map<String, TracerProvider> tracerProviderPerProduct = new ConcurrentHashMap<>();
	/**
	 * Like the provider cache, this holds one propagator set per product name.
	 */
	private final Map<String, ContextPropagators> propagatorsPerProduct = new ConcurrentHashMap<>();

	/**
	 * Set by buildSpanProcessor and used for the endpoint and as log tags. They hold the values
	 * read for the most recently built provider.
	 */
	protected String hostName;
	protected int portNum;

	private static final String HOSTNAME = "hostName";
	private static final String PORTNUM = "portNum";
	private static final String SERVICE = "service";
	private static final String TRACERNAME = "tracerName";
	private static final String SPANNAME = "spanName";
	private static final String CONTEXT = "context";
	private static final BaggageEntryMetadata METADATA_UNLIMITED_PROPAGATION = BaggageEntryMetadata.create("unlimited");

	// When true, no tracers or spans are created.
	private boolean disableSpan = false;

	@Override
	public String getProviderName() {
		return "opentelemetry";
	}

	/**
	 * Initialize one tracer provider by product
	 * 
	 * @param productName
	 */
	protected TracerProvider buildTracerProvider(String productName) {
		// The span processor is built first because buildSpanProcessor sets hostName and portNum,
		// which the info log below reports. Any exception, such as a non-numeric port, is logged
		// as an alert and yields null, which leaves the tracers of that product without a tracer.
		try {
			SdkTracerProviderBuilder sdkTracerProviderBuilder = SdkTracerProvider.builder()
					.addSpanProcessor(buildSpanProcessor(productName));

			loggerDiag.prepareInfo("OpenTelemetry initialized.").tag(HOSTNAME, hostName).tag(PORTNUM, portNum).log();

			SdkTracerProvider sdkTracerProvider = sdkTracerProviderBuilder.setResource(buildResource(productName))
					.build();

			// Close the tracer provider on shut down
			Runtime.getRuntime().addShutdownHook(new Thread(sdkTracerProvider::close));
			return sdkTracerProvider;

		} catch (Exception e) {
			loggerAlert.prepareError("OpenTelemetry failed to be initialize.", e).tag(HOSTNAME, hostName)
					.tag(PORTNUM, portNum).log();
		}
		return null;
	}

	/**
	 * Initialize the builder to be used to build the appropriate exporter which is
	 * in charge to export spans to their target destination such as internet,
	 * console, file …
	 * 
	 * @param productName
	 */
	protected SpanProcessor buildSpanProcessor(String productName) {
		// Grpc is a sort of binary protocol over HTTP2
		// the default values for host and port are coming from open-telemetry
		hostName = getEnv("temn.tracer.host", "localhost");
		portNum = Integer.parseInt(getEnv("temn.tracer.port", "4317"));
		// Boolean.valueOf gives true only for the text true, in any case, and any other value or
		// none sets false. The setting is read each time a provider is built, so it governs spans
		// created after that and overwrites an earlier setTracerDisable call.
		disableSpan = Boolean.valueOf(getEnv("temn.tracer.disabled", Boolean.toString(false)));

		String endPoint = "http://" + hostName + ":" + portNum;
		return BatchSpanProcessor
				.builder(OtlpGrpcSpanExporter.builder().setEndpoint(endPoint).build()).build();
	}

	/**
	 * Prepare the resource which represents the entity producing telemetry as Spans
	 * 
	 * @param productName
	 */
	protected Resource buildResource(String productName) {
		// Resource.merge gives the argument's attributes precedence, so service.name becomes the
		// product name while the other default attributes stay.
		Resource serviceNameResource = Resource.create(Attributes.of(AttributeKey.stringKey("service.name"), productName));
		return Resource.getDefault().merge(serviceNameResource);
	}

	/**
	 * Propagator is in charge of transmitting the http header information from one
	 * system to another In this case, the default W3C standard defined by W3C
	 * consortium will be used
	 * 
	 * @param productName
	 */
	protected ContextPropagators buildPropagators(String productName) {
		// Only the W3C trace context propagator is registered, so inject and extract handle just
		// the traceparent and tracestate headers. Every product gets the same propagator.
		return ContextPropagators.create(W3CTraceContextPropagator.getInstance());
	}

	/**
	 * Per-tracer state: the product's propagators, an OpenTelemetry tracer, and stacks of open
	 * spans and their scopes. The tracer stays null when tracing is disabled or setup fails, and
	 * both stack maps are only ever keyed by this tracer's own name.
	 */
	private class TemnTracerImpl implements TemnTracer {
		protected ContextPropagators propagators;
		protected String tracerName;
		protected Tracer tracer = null;
		protected Map<String, Deque<Span>> mapStackSpan = new HashMap<String, Deque<Span>>();
		protected Map<String, Deque<Scope>> mapStackScope = new HashMap<String, Deque<Scope>>();

		protected TemnTracerImpl(String productName, String tracerName) {
			this.tracerName = tracerName;
			// Checked only at construction. A tracer made while disabled keeps a null tracer even
			// if tracing is enabled later, because getTracer returns the cached instance.
			if (!disableSpan) {
				propagators = propagatorsPerProduct.computeIfAbsent(productName,
						name -> buildPropagators(name));

				TracerProvider tracerProvider = tracerProviderPerProduct.computeIfAbsent(
						productName,
						name -> buildTracerProvider(name));

				// A null provider means buildTracerProvider failed. The tracer then stays null,
				// and every span from this tracer is a no-op.
				if (tracerProvider != null) {
					try {
						// The instrumentation name is the same fixed text for every product and
						// tracer. Products are told apart by the provider's service.name resource.
						tracer = tracerProvider.tracerBuilder("TemnTracer with OpenTelemetry").build();
						loggerDiag.prepareInfo("Tracer created.").tag(SERVICE, productName).tag(TRACERNAME, tracerName)
								.log();
					} catch (Exception e) {
						loggerAlert.prepareError("Failed to create tracer.", e).tag(SERVICE, productName)
								.tag(TRACERNAME, tracerName).log();
					}
				}
			} else {
				loggerDiag.prepareInfo("Tracer disable.").tag(SERVICE, productName).tag(TRACERNAME, tracerName).log();
			}
		}

		protected ContextPropagators getPropagators() {
			return propagators;
		}

		@Override
		public String getTracerName() {
			return this.tracerName;
		}

		@Override
		public TemnSpan startSpan(String spanName) {
			return new TemnSpanImpl(this, spanName, null, null, null);
		}

		@Override
		public TemnSpan getPropagationJMS(String spanName, BytesMessage msg) {
			return new TemnSpanImpl(this, spanName, msg, null, null);
		}

		@Override
		public TemnSpan getPropagationJMS(String spanName, MapMessage msg) {
			return new TemnSpanImpl(this, spanName, msg, null, null);
		}

		@Override
		public TemnSpan getPropagationJMS(String spanName, ObjectMessage msg) {
			return new TemnSpanImpl(this, spanName, msg, null, null);
		}

		@Override
		public TemnSpan getPropagationJMS(String spanName, StreamMessage msg) {
			return new TemnSpanImpl(this, spanName, msg, null, null);
		}

		@Override
		public TemnSpan getPropagationJMS(String spanName, TextMessage msg) {
			return new TemnSpanImpl(this, spanName, msg, null, null);
		}

		@Override
		public TemnSpan getPropagationHTTP(String spanName, HttpExchange exc) {
			return new TemnSpanImpl(this, spanName, exc, null, null);
		}

		@Override
		public TemnSpan getPropagationThread(String spanName) {
			return new TemnSpanImpl(this, spanName, ThreadContext.getContext(), null, null);
		}

		@Override
		public <C> TemnSpan getPropagationCustom(String spanName, C carrier, MapGetter<C> getter) {
			return new TemnSpanImpl(this, spanName, null, carrier, getter);
		}

		@Override
		public void stopCurrentSpan() {
			// Ends the span on top of the stack and closes the scope on top of its stack.
			try {
				// Needs no TemnSpan handle. Each stack is checked separately, so an empty or
				// missing stack is skipped, and any exception is logged rather than thrown.
				Deque<Span> stackSpanObj = mapStackSpan.get(tracerName);
				if (stackSpanObj != null && !stackSpanObj.isEmpty()) {
					Span span = stackSpanObj.pop();
					span.end();
				}

				Deque<Scope> stackScopeObj = mapStackScope.get(tracerName);
				if (stackScopeObj != null && !stackScopeObj.isEmpty()) {
					Scope scope = stackScopeObj.pop();
					scope.close();
				}
			} catch (Exception e) {
				loggerAlert.error(e);
			}
		}

		@Override
		public TemnSpan getPropagationContext(String spanName, String contextId) {
			return new TemnSpanImpl(this, spanName, contextId, null, null);
		}

	}

	private class TemnSpanImpl implements TemnSpan {

		/**
		 * Both stay null when no span was created, and the methods that check span then do
		 * nothing.
		 */
		Span span = null;
		Scope scope = null;
		TemnTracerImpl temnTracer = null;

		public <C> TemnSpanImpl(TemnTracerImpl temnTracer, String spanName, Object msg, C carrier,
				MapGetter<C> getter) {
			Diagnostic.Builder loginfo = loggerDiag.prepareInfo();
			// A tracer made while disabled, or whose provider failed to build, has no tracer.
			if (!disableSpan && temnTracer != null && temnTracer.tracer != null) {

				this.temnTracer = temnTracer;
				Context context = Context.current();
				// fromPropagation and fromThread decide the parent and kind below. kind starts as
				// INTERNAL but ends as PRODUCER when no carrier or message was used.
				boolean fromPropagation = false;
				boolean fromThread = false;
				SpanKind kind = SpanKind.INTERNAL;
				// Reached by startSpan, or when a null message or id is passed. The parent is
				// whatever context is current, and the span kind becomes PRODUCER further down.
				if (msg == null && carrier == null) {
					loginfo.tag(CONTEXT, "current");
				} else if (carrier != null) {
					// custom
					context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(),
							carrier, new TextMapGetterAdapter<>(getter));
					// A custom carrier yields a SERVER span, and the carrier test runs before any
					// test on msg.
					loginfo.tag(CONTEXT, "Custom getter");
					fromPropagation = true;
					kind = SpanKind.SERVER;
				} else if (msg instanceof Map) {
					// MAP
					context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(),
							(Map) msg, ThreadMap.getter);
					// Only getPropagationThread passes a Map, namely the log4j ThreadContext map.
					// fromThread lets an open span of this tracer become the parent below.
					loginfo.tag(CONTEXT, "ThreadContext");
					fromPropagation = true;
					fromThread = true;
					kind = SpanKind.CONSUMER;
				} else if (msg instanceof BytesMessage) {
					// BytesMessage JMS
					context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(),
							(BytesMessage) msg, JmsBytesMessageMap.getter);
					// Each JMS message type has its own getter passed to extract, and all five JMS
					// cases give CONSUMER spans.
					loginfo.tag(CONTEXT, "BytesMessage(JMS)");
					fromPropagation = true;
					kind = SpanKind.CONSUMER;
				} else if (msg instanceof MapMessage) {
					// MapMessage JMS
					context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(),
							(MapMessage) msg, JmsMapMessageMap.getter);
					loginfo.tag(CONTEXT, "MapMessage(JMS)");
					fromPropagation = true;
					kind = SpanKind.CONSUMER;
				} else if (msg instanceof ObjectMessage) {
					// ObjectMessage JMS
					context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(),
							(ObjectMessage) msg, JmsObjectMessageMap.getter);
					loginfo.tag(CONTEXT, "ObjectMessage(JMS)");
					fromPropagation = true;
					kind = SpanKind.CONSUMER;
				} else if (msg instanceof StreamMessage) {
					// StreamMessage JMS
					context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(),
							(StreamMessage) msg, JmsStreamMessageMap.getter);
					loginfo.tag(CONTEXT, "StreamMessage(JMS)");
					fromPropagation = true;
					kind = SpanKind.CONSUMER;
				} else if (msg instanceof TextMessage) {
					// TextMessage JMS
					context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(),
							(TextMessage) msg, JmsTextMessageMap.getter);
					loginfo.tag(CONTEXT, "TextMessage(JMS)");
					fromPropagation = true;
					kind = SpanKind.CONSUMER;
				} else if (msg instanceof HttpExchange) {
					// HttpMessage
					context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(),
							(HttpExchange) msg, HttpMessageMap.getter);
					loginfo.tag(CONTEXT, "HttpMessage");
					fromPropagation = true;
					// Unlike the JMS cases, an HttpExchange gives a CLIENT span.
					kind = SpanKind.CLIENT;
				} else if (msg instanceof String) {
					// traceparent string
					Map<String, String> carrierStr = new HashMap<>();
					// The id becomes the traceparent value, so it must have the form getContextID
					// returns: 00-<trace id>-<span id>-<flags>. A value the W3C propagator cannot
					// parse leaves the current context as the parent.
					carrierStr.put("traceparent", (String) msg);
					context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(),
							carrierStr, StringMap.getter);
					loginfo.tag(CONTEXT, "HttpMessage");
					fromPropagation = true;
					kind = SpanKind.CONSUMER;
				}

				// The span builder uses Context.current() as parent unless told otherwise, so the
				// extracted context is current until the span has started.
				Scope parentScope = context.makeCurrent();

				// Both stacks are created together on the first span of this tracer name, so the
				// scope map is expected to hold a stack whenever the span map does.
				Deque<Span> stackSpanObj = null;
				Deque<Scope> stackScopeObj = null;
				if (temnTracer.mapStackSpan.containsKey(temnTracer.getTracerName())) {
					stackSpanObj = temnTracer.mapStackSpan.get(temnTracer.getTracerName());
					stackScopeObj = temnTracer.mapStackScope.get(temnTracer.getTracerName());
				} else {
					stackSpanObj = new ArrayDeque<Span>();
					temnTracer.mapStackSpan.put(temnTracer.getTracerName(), stackSpanObj);
					stackScopeObj = new ArrayDeque<Scope>();
					temnTracer.mapStackScope.put(temnTracer.getTracerName(), stackScopeObj);
				}

				SpanBuilder spanBuilder = temnTracer.tracer.spanBuilder(spanName);
				spanBuilder.setSpanKind(kind);

				// Only ThreadContext extraction with an open span replaces the parent: the top of
				// this tracer's span stack is put into the extracted context. Example: with span A
				// open, getPropagationThread for B makes B a child of A, whatever the map held.
				if (fromPropagation) {
					if (fromThread) {
						Span parentSpan = null;
						if (!stackSpanObj.isEmpty()) {
							parentSpan = stackSpanObj.peek();
							spanBuilder.setParent(context.with(parentSpan));
						}
					}
				} else {
					spanBuilder.setSpanKind(SpanKind.PRODUCER);
				}

				// The span starts while the extracted context is current. That scope is then
				// closed before the span's own scope opens, so scopes close in the reverse order
				// of opening.
				span = spanBuilder.startSpan();
				parentScope.close();
				scope = span.makeCurrent();
				span.makeCurrent();

				// Puts the trace id under uuid in the log4j ThreadContext, so later log lines on
				// this thread carry it. The key stays in place when the span stops.
				replaceUIID("uuid", span.getSpanContext().getTraceId());

				loginfo.msg("Temn created as root");

				// Pushing span and scope lets stopCurrentSpan end this span later.
				stackSpanObj.push(span);
				stackScopeObj.push(scope);

				loginfo.log();

			} else {
				loggerDiag.prepareInfo("Tracer disable.").tag(SPANNAME, spanName).log();
			}
		}

		@Override
		public TemnSpanImpl addEvent(final String event) {
			if (span != null)
				span.addEvent(event);
			return this;
		}

		@Override
		public TemnSpanImpl tag(final String key, final String value) {
			if (span != null)
				span.setAttribute(key, value);
			return this;
		}

		@Override
		public TemnSpanImpl tag(final String key, final String text, final Object... params) {
			// ParameterizedMessage.format fills each {} with the next parameter: text "{} of {}"
			// with params 2 and 5 stores "2 of 5".
			if (span != null)
				span.setAttribute(key, ParameterizedMessage.format(text, params));

			return this;
		}

		@Override
		public TemnSpanImpl tag(final String key, final boolean value) {
			if (span != null)
				span.setAttribute(key, value);
			return this;
		}

		@Override
		public TemnSpanImpl tag(final String key, final double value) {
			if (span != null)
				span.setAttribute(key, value);
			return this;
		}

		@Override
		public TemnSpanImpl tag(final String key, final long value) {
			if (span != null)
				span.setAttribute(key, value);
			return this;
		}

		@Override
		public void stopSpan() {
			// Each stack is popped while it holds an entry. The entry popped is the top one, which
			// is this span only when spans are stopped in reverse order of starting.
			if (span != null) {
				try {
					Deque<Span> stackSpanObj = temnTracer.mapStackSpan.get(temnTracer.getTracerName());
					if (stackSpanObj != null && !stackSpanObj.isEmpty())
						stackSpanObj.pop();

					Deque<Scope> stackScopeObj = temnTracer.mapStackScope.get(temnTracer.getTracerName());
					if (stackScopeObj != null && !stackScopeObj.isEmpty())
						stackScopeObj.pop();

					// Ending the span and then closing its scope restores the context that was
					// current when the scope was last opened.
					span.end();
					scope.close();

				} catch (Exception e) {
					loggerAlert.error(e);
				}
			}
		}

		@Override
		public String getTracerID() {
			// Callers must only use this when a span was created, because span is read here
			// without a null check.
			return span.getSpanContext().getTraceId();
		}

		@Override
		public String getSpanID() {
			return span.getSpanContext().getSpanId();
		}

		@Override
		public String getContextID() {
			// Builds a W3C traceparent value of version 00, trace id, span id and trace flags,
			// which getPropagationContext accepts to continue the trace.
			return "00-" + span.getSpanContext().getTraceId() + "-" + span.getSpanContext().getSpanId() + "-"
					+ span.getSpanContext().getTraceFlags().toString();
		}

		@Override
		public void setPropagationJMS(BytesMessage msg) {
			if (span != null) {
				// The span must be current so inject writes its ids into the message. The new
				// scope replaces, once closed, the one stopSpan will close.
				scope.close();
				scope = span.makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), msg,
						JmsBytesMessageMap.setter);
			}

		}

		@Override
		public void setPropagationJMS(MapMessage msg) {
			if (span != null) {
				scope.close();
				scope = span.makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), msg,
						JmsMapMessageMap.setter);
			}
		}

		@Override
		public void setPropagationJMS(ObjectMessage msg) {
			if (span != null) {
				scope.close();
				scope = span.makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), msg,
						JmsObjectMessageMap.setter);
			}
		}

		@Override
		public void setPropagationJMS(StreamMessage msg) {
			if (span != null) {
				scope.close();
				scope = span.makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), msg,
						JmsStreamMessageMap.setter);
			}
		}

		@Override
		public void setPropagationJMS(TextMessage msg) {
			if (span != null) {
				scope.close();
				scope = span.makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), msg,
						JmsTextMessageMap.setter);
			}
		}

		@Override
		public void setPropagationHTTP(HttpURLConnection con) {
			if (span != null) {
				scope.close();
				scope = span.makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), con,
						HttpMessageMap.setter);
			}
		}

		@Override
		public void setPropagationThread() {
			if (span != null) {
				scope.close();
				scope = span.makeCurrent();
				// Writes into the map returned by ThreadContext.getContext, using
				// ThreadMap.setter. getPropagationThread reads that map back with
				// ThreadMap.getter.
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), ThreadContext.getContext(),
						ThreadMap.setter);
			}
		}

		@Override
		public String setPropagationString() {
			Map<String, String> carrier = new HashMap<>();
			if (span != null) {
				scope.close();
				scope = span.makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), carrier,
						StringMap.setter);

			}
			// Null when span is null, since nothing was injected. Otherwise it has the same form
			// as getContextID and is ready for getPropagationContext.
			return carrier.get("traceparent");
		}

		@Override
		public <C> void setPropagationCustom(C carrier, TextMapSetter<C> setter) {
			if (span != null) {
				scope.close();
				scope = span.makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), carrier, setter);
			}
		}

		@Override
		public void makeCurrent() {
			// Reopens the span's scope so the span is current on the calling thread. The old scope
			// is closed first so that only one is held, and stopSpan later closes it.
			if (span != null) {
				scope.close();
				scope = span.makeCurrent();
			}
		}

		@Override
		public void setBaggage(String key, String text) {
			Baggage.builder().put(key, text, METADATA_UNLIMITED_PROPAGATION).build();
		}
	}

	@Override
	public TemnTracer getTracer(String productName, String tracerName) {

		// Example: product ABC and tracer X give TEMN-ABC-X, so the same tracer name under two
		// products gives two tracers.
		String serviceName = "TEMN-" + productName + "-" + tracerName;
		TemnTracer tracer = null;

		if (mapTracer.containsKey(serviceName)) {
			tracer = mapTracer.get(serviceName);
		} else {
			tracer = new TemnTracerImpl(productName, tracerName);
			mapTracer.put(serviceName, tracer);
		}

		return tracer;
	}

	@Override
	public void setTracerDisable(boolean bTracerDisable) {
		// Takes effect for spans created afterwards, since TemnSpanImpl checks the flag each time.
		// Building a provider for a new product later resets it from temn.tracer.disabled.
		this.disableSpan = bTracerDisable;
	}

}
