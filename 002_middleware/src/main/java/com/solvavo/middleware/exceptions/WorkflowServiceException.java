package com.solvavo.middleware.exceptions;

import com.wellato.mobilefabric.fendenor.Logger;

/**
 * Exception for workflow service failures, carrying an error code.
 * 
 */
public class WorkflowServiceException extends Exception {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(WorkflowServiceException.class);

    private final String errorCode;

    public WorkflowServiceException(String message, String errorCode) {
        this(message, errorCode, null);
    }

    /**
     * Constructs a WorkflowServiceException and logs it.
     *
     * @param message
     *            The error message
     * @param errorCode
     *            The error code
     * @param rootException
     *            The cause, may be null
     */
    public WorkflowServiceException(String message, String errorCode, Throwable rootException) {
        super(message, rootException);
        this.errorCode = errorCode;
        // Logged on construction, so creating the exception writes an entry even if it is never
        // thrown.
        LOGGER.E().errorLog(Logger.T, "MW{}: {} - {}", new Object[] {errorCode, this.getClass().getSimpleName(), getMessage()});
        // The cause gets its own log entry, apart from the message line above.
        if (rootException != null) {
            LOGGER.E().errorLog(Logger.T, "{}", rootException);
        }
    }

    public String getErrorCode() {
        return this.errorCode;
    }
}
