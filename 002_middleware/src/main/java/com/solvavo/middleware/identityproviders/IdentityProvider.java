package com.solvavo.middleware.identityproviders;

/**
 * Identity providers of the middleware and the connectors they are reached through.
 */
public final class IdentityProvider {

    private IdentityProvider() {
    }

    /**
     * Connector types (a service's "type" attribute) that identity providers use.
     */
    public enum ConnectorType {
        rulesConnector;

        /**
         * @return whether the connector type is named so, ignoring case
         */
        public boolean nameEquals(final String connectorType) {
            return name().equalsIgnoreCase(connectorType);
        }
    }
}
