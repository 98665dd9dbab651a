/*
 * Routes each request by method and path: a form POST to the root goes to the EC2 query handler,
 * and every other request goes to the S3 handler. Both handlers share the in-memory bucket and
 * instance maps. Setting the snapshot tag through CreateTags reads the published logs already
 * stored in any bucket and writes the tail beside them, so a log must be put before the tag is
 * set.
 */
package stubs.aws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * Stands in for the parts of Amazon S3 and EC2 (not to be had here) that the console's cloud logs
 * use, on one port: S3 by path (PUT, GET and DELETE of an object, ListObjectsV2 of a bucket, kept
 * in memory), EC2's query API (DescribeInstances, with tag filters, and CreateTags) over the
 * instances it is started with. An instance tagged elasticbeanstalk:logs-snapshot-requested does
 * what an environment's instance does on that request: it puts the last 100 lines of its newest
 * published log (resources/environments/logs/publish/&lt;environment&gt;/&lt;instance&gt;/, gunzipped
 * when .gz) as a new snapshot into the tail folder of the same bucket.
 *
 * <pre>
 * java -cp ... stubs.aws.AwsStandIn port instanceId=environmentId ...
 * </pre>
 *
 * The console reaches it through the AWS settings of its JVM: -Daws.endpointUrl=http://127.0.0.1:port
 * plus any -Daws.accessKeyId, -Daws.secretAccessKey and -Daws.region (not checked).
 */
public final class AwsStandIn {

	private static final String EC2_NAMESPACE = "http://ec2.amazonaws.com/doc/2016-11-15/";
	private static final String S3_NAMESPACE = "http://s3.amazonaws.com/doc/2006-03-01/";
	private static final String ENVIRONMENT_TAG = "elasticbeanstalk:environment-id";
	private static final String SNAPSHOT_TAG = "elasticbeanstalk:logs-snapshot-requested";
	private static final int TAIL_LINES = 100;

	/** A stored object. */
	private static final class StoredObject {
		private final byte[] content;
		private final String contentType;
		private final Instant lastModified = Instant.now();

		StoredObject(final byte[] content, final String contentType) {
			this.content = content;
			this.contentType = contentType;
		}
	}

	private final HttpServer server;
	private final Instant launchTime = Instant.now();
	/** bucket -> key -> object */
	private final Map<String, Map<String, StoredObject>> buckets = new ConcurrentHashMap<>();
	/** instance id -> tags */
	private final Map<String, Map<String, String>> instances = new ConcurrentHashMap<>();

	/**
	 * @param instancesByEnvironment instance id to the id of its environment
	 */
	public AwsStandIn(final int port, final Map<String, String> instancesByEnvironment) throws IOException {
		instancesByEnvironment.forEach((instance, environment) -> {
			final Map<String, String> tags = new LinkedHashMap<>();
			tags.put(ENVIRONMENT_TAG, environment);
			instances.put(instance, tags);
		});
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(final String[] args) throws IOException {
		final Map<String, String> instances = new LinkedHashMap<>();
		for (String instance : Arrays.copyOfRange(args, 1, args.length)) {
			instances.put(StringUtils.substringBefore(instance, "="), StringUtils.substringAfter(instance, "="));
		}
		final AwsStandIn standIn = new AwsStandIn(Integer.parseInt(args[0]), instances);
		System.out.println("S3/EC2 stand-in: -Daws.endpointUrl=http://127.0.0.1:" + standIn.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(final HttpExchange exchange) throws IOException {
		try {
			final byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
			final String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
			if ("POST".equals(exchange.getRequestMethod()) && "/".equals(path)) {
				ec2(exchange, parseForm(new String(body, StandardCharsets.UTF_8)));
			} else {
				s3(exchange, path, body);
			}
		} finally {
			exchange.close();
		}
	}

	private void ec2(final HttpExchange exchange, final Map<String, String> form) throws IOException {
		final String action = form.get("Action");
		if ("DescribeInstances".equals(action)) {
			final StringBuilder items = new StringBuilder();
			for (Map.Entry<String, Map<String, String>> instance : new TreeMap<>(instances).entrySet()) {
				if (matchesFilters(instance.getValue(), form)) {
					items.append("<item><instanceId>").append(xml(instance.getKey())).append("</instanceId><launchTime>")
							.append(launchTime).append("</launchTime><instanceState><code>16</code><name>running</name></instanceState><tagSet>");
					instance.getValue().forEach((key, value) -> items.append("<item><key>").append(xml(key)).append("</key><value>")
							.append(xml(value)).append("</value></item>"));
					items.append("</tagSet></item>");
				}
			}
			answer(exchange, 200, "<DescribeInstancesResponse xmlns=\"" + EC2_NAMESPACE + "\"><requestId>" + requestId()
					+ "</requestId><reservationSet>" + (items.length() == 0 ? "" : "<item><reservationId>r-standin</reservationId>"
							+ "<instancesSet>" + items + "</instancesSet></item>") + "</reservationSet></DescribeInstancesResponse>");
		} else if ("CreateTags".equals(action)) {
			for (int r = 1; form.containsKey("ResourceId." + r); r++) {
				final String instanceId = form.get("ResourceId." + r);
				final Map<String, String> tags = instances.get(instanceId);
				if (tags == null) {
					answer(exchange, 400, ec2Error("InvalidInstanceID.NotFound", "The instance ID '" + instanceId + "' does not exist"));
					return;
				}
				for (int t = 1; form.containsKey("Tag." + t + ".Key"); t++) {
					final String key = form.get("Tag." + t + ".Key");
					tags.put(key, StringUtils.defaultString(form.get("Tag." + t + ".Value")));
					if (SNAPSHOT_TAG.equals(key)) {
						snapshot(instanceId, tags.get(ENVIRONMENT_TAG));
					}
				}
			}
			answer(exchange, 200, "<CreateTagsResponse xmlns=\"" + EC2_NAMESPACE + "\"><requestId>" + requestId()
					+ "</requestId><return>true</return></CreateTagsResponse>");
		} else {
			answer(exchange, 400, ec2Error("InvalidAction", "The action " + action + " is not valid for this web service."));
		}
	}

	/** Filter.N.Name=tag:KEY with Filter.N.Value.M values; other filters are not understood and match nothing. */
	private static boolean matchesFilters(final Map<String, String> tags, final Map<String, String> form) {
		for (int f = 1; form.containsKey("Filter." + f + ".Name"); f++) {
			final String name = form.get("Filter." + f + ".Name");
			final List<String> values = new ArrayList<>();
			for (int v = 1; form.containsKey("Filter." + f + ".Value." + v); v++) {
				values.add(form.get("Filter." + f + ".Value." + v));
			}
			if (!name.startsWith("tag:") || !values.contains(tags.get(name.substring(4)))) {
				return false;
			}
		}
		return true;
	}

	private void snapshot(final String instanceId, final String environmentId) throws IOException {
		final String publishFolder = "resources/environments/logs/publish/" + environmentId + "/" + instanceId + "/";
		for (Map<String, StoredObject> bucket : buckets.values()) {
			Map.Entry<String, StoredObject> newest = null;
			for (Map.Entry<String, StoredObject> object : bucket.entrySet()) {
				if (object.getKey().startsWith(publishFolder)
						&& (newest == null || !object.getValue().lastModified.isBefore(newest.getValue().lastModified))) {
					newest = object;
				}
			}
			if (newest != null) {
				InputStream content = new ByteArrayInputStream(newest.getValue().content);
				if (newest.getKey().endsWith(".gz")) {
					content = new GZIPInputStream(content);
				}
				final List<String> lines = IOUtils.readLines(content, StandardCharsets.UTF_8);
				final String tail = String.join("\n", lines.subList(Math.max(0, lines.size() - TAIL_LINES), lines.size())) + "\n";
				bucket.put("resources/environments/logs/tail/" + environmentId + "/" + instanceId + "/TailLogs-"
						+ System.currentTimeMillis() + ".out", new StoredObject(tail.getBytes(StandardCharsets.UTF_8), "text/plain"));
			}
		}
	}

	private void s3(final HttpExchange exchange, final String path, final byte[] body) throws IOException {
		final String bucketName = StringUtils.substringBefore(path.substring(1), "/");
		final String key = StringUtils.substringAfter(path.substring(1), "/");
		final String method = exchange.getRequestMethod();
		// Putting into an unknown bucket creates that bucket here, whereas S3 answers NoSuchBucket
		// for a bucket that was never created. This answer also leaves out the ETag header that S3
		// returns for a put.
		if ("PUT".equals(method) && !key.isEmpty()) {
			buckets.computeIfAbsent(bucketName, name -> new ConcurrentHashMap<>()).put(key,
					new StoredObject(body, StringUtils.defaultIfBlank(exchange.getRequestHeaders().getFirst("Content-Type"),
							"application/octet-stream")));
			answer(exchange, 200, "");
			return;
		}
		final Map<String, StoredObject> bucket = buckets.getOrDefault(bucketName, Map.of());
		// The listing ignores max-keys, delimiter and continuation tokens and never truncates,
		// unlike S3, which returns at most 1000 keys a page. An unknown bucket lists as empty
		// here, where S3 answers NoSuchBucket.
		if ("GET".equals(method) && key.isEmpty()) {
			final String prefix = StringUtils.defaultString(parseForm(exchange.getRequestURI().getRawQuery()).get("prefix"));
			final StringBuilder contents = new StringBuilder();
			int count = 0;
			for (Map.Entry<String, StoredObject> object : new TreeMap<>(bucket).entrySet()) {
				if (object.getKey().startsWith(prefix)) {
					count++;
					contents.append("<Contents><Key>").append(xml(object.getKey())).append("</Key><LastModified>")
							.append(object.getValue().lastModified).append("</LastModified><ETag>\"").append(etag(object.getValue()))
							.append("\"</ETag><Size>").append(object.getValue().content.length)
							.append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
				}
			}
			answer(exchange, 200, "<ListBucketResult xmlns=\"" + S3_NAMESPACE + "\"><Name>" + xml(bucketName) + "</Name><Prefix>"
					+ xml(prefix) + "</Prefix><KeyCount>" + count + "</KeyCount><MaxKeys>1000</MaxKeys><IsTruncated>false</IsTruncated>"
					+ contents + "</ListBucketResult>");
			return;
		}
		final StoredObject object = bucket.get(key);
		// A key in an unknown bucket also gives NoSuchKey here, where S3 says NoSuchBucket. A
		// DELETE of an absent key fails with 404, while S3 answers 204 as it does for a deleted
		// one.
		if (object == null) {
			answer(exchange, 404, "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><Key>" + xml(key)
					+ "</Key></Error>");
		} else if ("DELETE".equals(method)) {
			bucket.remove(key);
			exchange.sendResponseHeaders(204, -1);
		} else {
			exchange.getResponseHeaders().add("Content-Type", object.contentType);
			exchange.getResponseHeaders().add("ETag", "\"" + etag(object) + "\"");
			exchange.getResponseHeaders().add("Last-Modified",
					DateTimeFormatter.RFC_1123_DATE_TIME.format(object.lastModified.atOffset(ZoneOffset.UTC)));
			exchange.sendResponseHeaders(200, object.content.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(object.content);
			}
		}
	}

	private static String etag(final StoredObject object) {
		return Integer.toHexString(Arrays.hashCode(object.content));
	}

	private static String ec2Error(final String code, final String message) {
		return "<Response><Errors><Error><Code>" + code + "</Code><Message>" + xml(message) + "</Message></Error></Errors><RequestID>"
				+ requestId() + "</RequestID></Response>";
	}

	private static String requestId() {
		return UUID.randomUUID().toString();
	}

	private static Map<String, String> parseForm(final String form) {
		final Map<String, String> values = new LinkedHashMap<>();
		if (form != null) {
			for (String pair : form.split("&")) {
				if (!pair.isEmpty()) {
					values.put(URLDecoder.decode(StringUtils.substringBefore(pair, "="), StandardCharsets.UTF_8),
							URLDecoder.decode(StringUtils.substringAfter(pair, "="), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	private static String xml(final String text) {
		return StringEscapeUtils.escapeXml10(text);
	}

	private static void answer(final HttpExchange exchange, final int status, final String xml) throws IOException {
		final byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/xml");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}
}
