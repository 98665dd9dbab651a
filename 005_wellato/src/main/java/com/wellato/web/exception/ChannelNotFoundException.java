package com.wellato.web.exception;

import javax.servlet.ServletException;

/**
 * The web app has no channel for the requesting device; the error page answers 404.
 */
public class ChannelNotFoundException extends ServletException {

	private static final long serialVersionUID = 1L;

	public ChannelNotFoundException() {
		super();
	}

	public ChannelNotFoundException(final String message) {
		super(message);
	}
}
