/*
 * Admin exception for failed publish validation. Its constructors forward the AdminError, message
 * parameters and optional cause unchanged to AdminException.
 */
package com.wellato.console.admin.exception;

public class PublishValidationException extends AdminException {
    
    private static final long serialVersionUID = 1L;
    
    public PublishValidationException(AdminError errorCode, Object... params) {
	super(errorCode, params);
    }

    public PublishValidationException(Exception cause, AdminError errorCode, Object... params) {
	super(cause, errorCode, params);
    }
}
