/*
 * Checked exception signalling that features have expired; the no-argument constructor supplies
 * the fixed default message, while the others pass message and cause straight to Exception.
 */
package com.wellato.api.auth.exceptions;

public class LicenseExpiredException extends Exception {

	private static final long serialVersionUID = 8349112813370584136L;

	static final String MESSAGE = "Features has expired.";

	public LicenseExpiredException() {
		super(MESSAGE);
	}

	public LicenseExpiredException(String message) {
		super(message);
	}

	public LicenseExpiredException(Throwable cause) {
		super(cause);
	}

	public LicenseExpiredException(String message, Throwable cause) {
		super(message, cause);
	}

}
