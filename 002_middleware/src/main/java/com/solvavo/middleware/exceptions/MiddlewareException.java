/*
 * Exception carrying a numeric opstatus code and an optional HTTP status for middleware errors.
 * Every constructor chains down to the last one, which resolves the message, stores both codes and
 * logs the error at once.
 */
package com.solvavo.middleware.exceptions;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.utilities.MaskUtils;

/**
 * Exception for middleware errors that can be translated into a standard opstatus/httpStatusCode and message.
 * 
 */
public class MiddlewareException extends Exception {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(MiddlewareException.class);
    /**
     * Sentinel meaning no HTTP status was supplied; constructors without an httpStatusCode pass
     * it.
     */
    public static final int UNSET_HTTP_STATUS_CODE = -1;
    
    private final int opstatusCode;
    private final int httpStatusCode;

    public MiddlewareException(Opstatus opstatus, Object... params) {
        this(UNSET_HTTP_STATUS_CODE, opstatus, params);
    }

    public MiddlewareException(Throwable rootException, Opstatus opstatus, Object... params) {
        this(rootException, UNSET_HTTP_STATUS_CODE, opstatus, params);
    }

    public MiddlewareException(int httpStatusCode, Opstatus opstatus, Object... params) {
        this(null, httpStatusCode, opstatus, params);
    }

    public MiddlewareException(Throwable rootException, int httpStatusCode, Opstatus opstatus, Object... params) {
        // The opstatus supplies both the code and the message formatted with params, so a null
        // opstatus throws NullPointerException here.
        this(opstatus.getCode(), opstatus.getMessage(params), httpStatusCode, rootException);
    }
    
    public MiddlewareException(int opstatusCode, String message, int httpStatusCode, Throwable rootException) {
        super(message, rootException);
        this.opstatusCode = opstatusCode;
        this.httpStatusCode = httpStatusCode;
        // Logging happens at construction, so an instance is logged even if it is never thrown.
        logError();
    }

    public int getOpstatusCode() {
        return this.opstatusCode;
    }

    @Deprecated
    public String getErrorCode() {
        return String.valueOf(this.opstatusCode);
    }

    public int getHttpStatusCode() {
        return this.httpStatusCode;
    }

    protected void logError() {
        // With code 12 the line reads "MW12: MiddlewareException - <message>", using the runtime
        // subclass name.
        final String message = String.format("MW%d: %s - %s", getOpstatusCode(), getClass().getSimpleName(),
                getMessage());
        
        if (getCause() != null) {
            // When there is a cause, MaskUtils.maskTrace logs the message with the cause's trace.
            MaskUtils.maskTrace(message, getCause(), LOGGER);
        } else {
            LOGGER.E().errorLog(Logger.T, message);
        }
    }
}
