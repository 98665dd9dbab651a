/*
 * Runs HttpCustom against a local JDK HttpServer whose /orders handler answers 504 to the first
 * call and 200 afterwards, recording each call's request-id header. It checks that a custom method
 * and an encoded query parameter reach the server, and that the timed-out call is retried. Each
 * try must carry the diagnostic request id followed by a suffix.
 */
package com.wellato.mobilefabric.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.wellato.mobilefabric.logger.DiagnosticContext;
import com.wellato.mobilefabric.util.restclient.RestCallHelper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

class HttpCustomTest {

	@Test
	void aTimedOutCallIsTriedAgainUnderTheSameRequestId() throws Exception {
		List<String> requestIds = new ArrayList<>();
		// Port 0 lets the system pick a free loopback port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/orders", exchange -> {
			requestIds.add(exchange.getRequestHeaders().getFirst("X-Voltmx-RequestId"));
			// The body echoes the method and the raw query, so encoding can be checked on the
			// server side.
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			// Only the first call sees the 504 gateway timeout.
			exchange.sendResponseHeaders(requestIds.size() == 1 ? 504 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			DiagnosticContext.setRequestId("req-1");
			Response response = new HttpCustom("PURGE", new RestCallHelper())
					.withURL("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/orders")
					.withQueryParameter("id", "a&b").withTriesForTimeout(3).execute();
			assertEquals(200, response.getStatus());
			// The & in the value arrives encoded as %26, so it is not read as a separator.
			assertEquals("PURGE id=a%26b", response.getEntity());
			assertEquals(2, requestIds.size());
			// Each try keeps "req-1" before a semicolon.
			requestIds.forEach(id -> assertTrue(id.startsWith("req-1;"), id));
		} finally {
			// The request id is thread-bound, so it is removed for later tests on this thread.
			DiagnosticContext.remove();
			server.stop(0);
		}
	}
}
