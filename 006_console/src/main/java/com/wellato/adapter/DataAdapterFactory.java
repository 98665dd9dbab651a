package com.wellato.adapter;

/**
 * The data adapters a data adapter service (config param "adaptertype") can use.
 */
public final class DataAdapterFactory {

    private DataAdapterFactory() {
    }

    /**
     * Kinds of data adapters.
     */
    public enum DataAdapterType {
        KONY_DATABASE, KONY_AWSAPI_GATEWAY, KONY_SKYREST, KONY_INTEGRATION_SERVICE, CUSTOM
    }
}
