package com.wellato.job.exception;

/**
 * Failure of a scheduled job or of a scheduler operation.
 */
public class MobileFabricJobException extends Exception {

    private static final long serialVersionUID = 6571230452370153361L;

    /**
     * @param errorDetails
     *            what went wrong underneath, usually the cause's message
     * @param errorMessage
     *            what failed, in words for the reader; the exception's message is this message
     *            followed by the details
     * @param cause
     *            the cause
     */
    public MobileFabricJobException(String errorDetails, String errorMessage, Throwable cause) {
        super(errorDetails == null ? errorMessage : errorMessage + ": " + errorDetails, cause);
    }
}
