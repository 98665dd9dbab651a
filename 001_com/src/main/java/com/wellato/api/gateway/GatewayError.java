package com.wellato.api.gateway;

/**
 * Why the identity service, or the gateway before it asked, refused a request: the product's error
 * code (the X-Voltmx-MFCode of an answer) and its message.
 */
public class GatewayError {

    /** No claims token or signed-in user was given to check. */
    public static final String MISSING_CREDENTIALS = "Gateway-1";

    /** The identity service could not be reached or did not answer as expected. */
    public static final String IDENTITY_SERVICE_FAILURE = "Gateway-2";

    private final String mfCode;
    private final String message;

    public GatewayError(String mfCode, String message) {
        this.mfCode = mfCode;
        this.message = message;
    }

    public String getMfCode() {
        return mfCode;
    }

    public String getMessage() {
        return message;
    }
}
