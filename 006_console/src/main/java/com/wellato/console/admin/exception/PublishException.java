/*
 * Admin exception for publish failures. Its constructors pass the AdminError, format parameters
 * and an optional cause straight to AdminException.
 */
package com.wellato.console.admin.exception;

public class PublishException extends AdminException {

    private static final long serialVersionUID = 1L;

    public PublishException(Exception cause, AdminError errorCode, Object... params) {
	super(cause, errorCode, params);
    }

    public PublishException(AdminError errorCode, Object... params) {
	super(errorCode, params);
    }
}
