/*
 * Checked exception whose message and HTTP status come from an AdminError. Construction formats
 * the message from the supplied parameters and logs it at once, and when there is a cause its
 * trace goes through MaskUtils.
 */
package com.wellato.console.admin.exception;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.utilities.MaskUtils;

public class AdminException extends Exception {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger(AdminException.class);

    private final AdminError errorCode;

    public AdminException(AdminError errorCode, Object... params) {
	this(null, errorCode, params);
    }

    public AdminException(Exception e, AdminError errorCode, Object... params) {
	super(errorCode.getMessage(params), e);
	this.errorCode = errorCode;
	// Logging happens in the constructor, so each instance writes a log entry even if it is later
	// caught.
	logError();
    }

    public AdminError getErrorCode() {
	return this.errorCode;
    }

    public int getHttpStatusCode() {
	return getErrorCode().getHttpStatusCode();
    }

    /**
     * Gives lines such as "Admin1113: DownloadException - Unable to download client assets".
     */
    protected void logError() {
	final String message = String.format("Admin%d: %s - %s", getErrorCode().getCode(), getClass().getSimpleName(),
		getMessage());
	if (null != getCause()) {
	    MaskUtils.maskTrace(message, getCause(), LOGGER);
	} else {
	    LOGGER.E().errorLog(Logger.T, message);
	}
    }
}
