/*
 * Turns a failure into an error page message. logAndthrow stores the exception and the failing
 * servlet path on the request, then rethrows. The error page side then calls getErrorCode to
 * derive a status from the stored exception, and getErrorMessage to pick the text; getErrorMessage
 * uses the stored path to recognise store requests. These request attributes are the only state
 * the two sides share, so logAndthrow must have run on the request first.
 */
package com.wellato.web.util;

import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.web.exception.ChannelNotFoundException;

import java.util.Locale;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.impl.EnglishReasonPhraseCatalog;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public final class AppErrorUtil {
	private static final Logger LOGGER = Logger.getLogger(AppErrorUtil.class);
	static final String STORE_NOT_FOUND = "Your Enterprise App Store is not published yet. Please try again after some time. If problem persists, please contact your system administrator.";
	
	public static void logAndthrow(final String context, final HttpServletRequest request, final Exception ex) throws Exception {
		LOGGER.E().errorLog(Logger.T, "Error in getting {}", context);
		LOGGER.E().errorLog(Logger.T, "{}", ex);
		
		//Needed to get more relevant error message on error page
		request.setAttribute("GenericException", ex);
		// The path is saved at the moment of failure so isStoreApi can later match the path that
		// actually failed.
		request.setAttribute("OriginalServletPath", request.getServletPath());
		
		throw ex;
	}

	/**
	 * Status precedence: a client error exception keeps its own status, ChannelNotFoundException
	 * maps to 404, and anything else falls back to the container's javax.servlet.error.status_code
	 * attribute.
	 */
	public static int getErrorCode(final HttpServletRequest httpRequest) {
		final Object exception = httpRequest.getAttribute("GenericException");
		if (exception instanceof HttpClientErrorException) {
			return ((HttpClientErrorException)exception).getStatusCode().value();
		} else if (exception instanceof ChannelNotFoundException) {
			return HttpStatus.NOT_FOUND.value();
		} else {
			return (Integer)httpRequest.getAttribute("javax.servlet.error.status_code");
		}
	}

	public static String getErrorMessage(final HttpServletRequest request, final int httpErrorCode) {
		// If error is 404 and it is store related API, show the store message
		if (httpErrorCode == HttpStatus.NOT_FOUND.value() && isStoreApi(request)) {
			return STORE_NOT_FOUND;
		}
		
		// Only these four codes get detailed text, e.g. 404 gives "HTTP Status Code: 404. Not
		// Found", while 403 gets the generic message.
		switch (httpErrorCode) {
		case 400:
		case 401:
		case 404:
		case 500:
			return String.format("HTTP Status Code: %d. %s", httpErrorCode, EnglishReasonPhraseCatalog.INSTANCE.getReason(httpErrorCode, Locale.US));
		default:
			return "Oops! Something went wrong.";
		}
	}
	
	private static boolean isStoreApi(final HttpServletRequest request) {
		// Without an OriginalServletPath attribute the path is "" and never matches; matching
		// ignores case, so "/Store/" counts.
		final String originalPath = Optional.ofNullable(request.getAttribute("OriginalServletPath")).map(v -> v.toString()).orElse("");
		return StringUtils.equalsAnyIgnoreCase(originalPath, "/store", "/store/", "/store/index.html");
	}
	
	private AppErrorUtil() {}
}
