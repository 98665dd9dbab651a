package stubs.runtime;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Stands in for the integration runtime server (the middleware's services web application, not in
 * this repository) that the admin console's service test calls: it answers every request under
 * its context paths, /services (the services of a registered environment) and /middleware (the
 * MWServlet of a server without one), with what it was sent: opstatus 0, httpStatusCode 200, the
 * method, the path after the context path, the parameters (query string, form body, and a plain
 * text body of name=value pairs as the console posts them), the headers and any other body as
 * text.
 *
 * <p>The console calls the runtime on its own scheme, host and port, so the console's application
 * server (stubs.console.ConsoleServer) deploys the stand-in into its Tomcat with
 * {@link #deploy(Tomcat)}. On its own:
 *
 * <pre>
 * java -cp ... stubs.runtime.RuntimeStandIn [port]
 * </pre>
 *
 * (port 8083 by default).
 */
public final class RuntimeStandIn extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** The context paths the runtime answers under. */
	public static final String[] CONTEXT_PATHS = { "/services", "/middleware" };

	public static void main(final String[] args) throws Exception {
		final Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("runtime-tomcat").toString());
		tomcat.setPort(args.length > 0 ? Integer.parseInt(args[0]) : 8083);
		tomcat.getConnector();
		deploy(tomcat);
		tomcat.start();
		System.out.println("runtime stand-in: http://localhost:" + tomcat.getConnector().getLocalPort() + "/services/");
		tomcat.getServer().await();
	}

	/**
	 * Adds the runtime's context paths to a Tomcat, before it starts.
	 */
	public static void deploy(final Tomcat tomcat) {
		for (String contextPath : CONTEXT_PATHS) {
			final Context context = tomcat.addContext(contextPath, new File(System.getProperty("java.io.tmpdir")).getAbsolutePath());
			Tomcat.addServlet(context, "runtime", new RuntimeStandIn());
			context.addServletMappingDecoded("/*", "runtime");
		}
	}

	@Override
	protected void service(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		final JsonObject answer = new JsonObject();
		answer.addProperty("opstatus", 0);
		answer.addProperty("httpStatusCode", HttpServletResponse.SC_OK);
		answer.addProperty("method", request.getMethod());
		answer.addProperty("path", request.getRequestURI().substring(request.getContextPath().length()));
		final Map<String, String> params = new LinkedHashMap<>();
		request.getParameterMap().forEach((name, values) -> params.put(name, String.join(",", values)));
		final String contentType = StringUtils.defaultString(request.getContentType());
		final String body = IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8);
		// the console posts the test's parameters as a text body "name=value&..."
		final boolean formText = contentType.isEmpty() || contentType.startsWith("text/plain");
		if (formText) {
			URLEncodedUtils.parse(body, StandardCharsets.UTF_8).forEach(pair -> params.put(pair.getName(), pair.getValue()));
		}
		answer.add("params", new Gson().toJsonTree(params));
		final Map<String, String> headers = new LinkedHashMap<>();
		for (String name : Collections.list(request.getHeaderNames())) {
			headers.put(name, request.getHeader(name));
		}
		answer.add("headers", new Gson().toJsonTree(headers));
		if (!formText && !body.isEmpty()) {
			answer.addProperty("body", body);
		}
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(answer.toString());
	}
}
