package com.wellato.mobilefabric.exceptions;

/**
 * Unchecked failure of a server-side operation. It may carry the error code and the HTTP status
 * that the failure maps to.
 */
public class MobileFabricRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;
	private final int httpStatusCode;

	public MobileFabricRuntimeException(String message) {
		this(message, null, 0, null);
	}

	public MobileFabricRuntimeException(String message, Throwable cause) {
		this(message, null, 0, cause);
	}

	public MobileFabricRuntimeException(String message, String errorCode, int httpStatusCode) {
		this(message, errorCode, httpStatusCode, null);
	}

	public MobileFabricRuntimeException(String message, String errorCode, int httpStatusCode, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
		this.httpStatusCode = httpStatusCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}
}
