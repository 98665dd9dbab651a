package com.wellato.admin.deployment;

/**
 * The application server could not be reached or refused a deployment operation.
 */
public class DeploymentException extends Exception {

    private static final long serialVersionUID = 1L;

    public DeploymentException(final String message) {
        super(message);
    }

    public DeploymentException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
