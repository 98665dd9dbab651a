package com.fendenor.tracer.opentelemetry.helpers;

import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapSetter;

import java.net.HttpURLConnection;

import javax.xml.ws.spi.http.HttpExchange;

/**
 * Propagation fields in HTTP headers: read from the request headers of an incoming exchange,
 * written as request properties of an outgoing connection.
 */
public final class HttpMessageMap {

	public static final TextMapGetter<HttpExchange> getter = new TextMapGetter<HttpExchange>() {
		@Override
		public Iterable<String> keys(HttpExchange carrier) {
			return carrier.getRequestHeaders().keySet();
		}

		@Override
		public String get(HttpExchange carrier, String key) {
			return carrier == null ? null : carrier.getRequestHeader(key);
		}
	};

	public static final TextMapSetter<HttpURLConnection> setter = (carrier, key, value) -> carrier.setRequestProperty(key, value);

	private HttpMessageMap() {
	}
}
