package com.wellato.api.gateway;

/**
 * A refusal of the identity gateway, with its error.
 */
public class GatewayException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient GatewayError error;

    public GatewayException(GatewayError error) {
        super(error.getMessage());
        this.error = error;
    }

    public GatewayException(GatewayError error, Throwable cause) {
        super(error.getMessage(), cause);
        this.error = error;
    }

    public GatewayError getError() {
        return error;
    }
}
