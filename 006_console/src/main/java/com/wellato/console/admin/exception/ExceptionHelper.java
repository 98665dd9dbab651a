package com.wellato.console.admin.exception;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
public final class ExceptionHelper {

    public static final String UNKNOWN_ERROR = "Unknown error occurred";

    public final static String TEST_BINARY_RESPONSE = "Received binary response of content length [%s]";
    public final static String TEST_RESPONSE_LIMIT_EXCEEDED = "Response exceeded the maximum limit.";
    public final static String SERVICE_NOT_FOUND = "Requested service [%s] with operation [%s] is not found.";

    private ExceptionHelper() {
    }

    /**
     * Returns error message for the given exception. If the given exception is of type {@link AdminException} then
     * the error message will be fetched from it. Else provided default message will be returned.
     * 
     * @param e
     *            Exception from which error messsage must be fetched.
     * @param defaultMesage
     *            Default error message.
     * @return
     */
    public static String getErrorMessage(Throwable e, String defaultMesage) {
	// AdminException and its subclasses return their own formatted message, and defaultMesage is
	// ignored for them.
	if (e instanceof AdminException) {
	    return ((AdminException) e).getMessage();
	}
	// A null, empty or blank default falls back to UNKNOWN_ERROR.
	return (StringUtils.isNotBlank(defaultMesage) ? defaultMesage : UNKNOWN_ERROR);
    }

    /**
     * Return HTTP status code to be used for the given exception.
     * 
     * @param e
     *            Exception from which HTTP status code must be fetched.
     * @return
     */
    public static int getHttpStatusCode(Throwable e) {
	// Anything that is not an AdminException, including null, maps to 500.
	return (e instanceof AdminException ? ((AdminException) e).getHttpStatusCode()
		: HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
}
