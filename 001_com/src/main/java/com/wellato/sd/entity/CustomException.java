package com.wellato.sd.entity;

/**
 * Checked failure of reading or writing a service definition or an import zip, with an optional
 * numeric code (the serializers use 6 for a JAXB failure).
 */
public class CustomException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public CustomException(String message) {
		this(message, 0);
	}

	public CustomException(String message, int code) {
		super(message);
		this.code = code;
	}
}
