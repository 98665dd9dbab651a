package stubs.cloud;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): reads a multipart/form-data
 * request body (the uploads of app, service and deployment-package zips, jars, client binaries and
 * configuration profiles) into its named parts.
 */
final class Multipart {

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** One part: its form field name, the file name it was sent with (null for a text field) and its bytes. */
	static final class Part {
		final String name;
		final String fileName;
		final byte[] content;

		Part(String name, String fileName, byte[] content) {
			this.name = name;
			this.fileName = fileName;
			this.content = content;
		}

		String text() {
			return new String(content, StandardCharsets.UTF_8);
		}
	}

	private Multipart() {
	}

	/** The parts by field name; an error if the body is not multipart/form-data. */
	static Map<String, Part> parse(Router.Call call) throws Exception {
		String contentType = String.valueOf(call.header("Content-Type"));
		Matcher boundary = BOUNDARY.matcher(contentType);
		if (!contentType.startsWith("multipart/form-data") || !boundary.find()) {
			throw new IllegalArgumentException("Expected a multipart/form-data body, got " + contentType);
		}
		byte[] body = call.body();
		byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Part> parts = new LinkedHashMap<>();
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(body, headerEnd, start);
			int end = headersEnd < 0 ? -1 : indexOf(body, nextDelimiter, headersEnd + headerEnd.length);
			if (end < 0) {
				throw new IllegalArgumentException("Malformed multipart body");
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			Matcher name = NAME.matcher(headers);
			Matcher fileName = FILE_NAME.matcher(headers);
			if (name.find()) {
				parts.put(name.group(1), new Part(name.group(1), fileName.find() ? fileName.group(1) : null,
						Arrays.copyOfRange(body, headersEnd + headerEnd.length, end)));
			}
			at = end + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
