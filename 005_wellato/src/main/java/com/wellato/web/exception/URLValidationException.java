package com.wellato.web.exception;

/**
 * A request URL or parameter holds a sequence the URL validation refuses.
 */
public class URLValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public URLValidationException() {
		super();
	}

	public URLValidationException(final String message) {
		super(message);
	}
}
