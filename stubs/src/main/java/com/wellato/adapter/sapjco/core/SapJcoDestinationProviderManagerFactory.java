package com.wellato.adapter.sapjco.core;

/**
 * Stands in for the SAP JCo adapter's destination provider registration (SAP JCo, the SAP Java
 * connector, is not to be had here): holds the one destination provider manager of the server.
 */
public final class SapJcoDestinationProviderManagerFactory {

    private static final SapJcoDestinationProviderManager DESTINATION_MANAGER = new SapJcoDestinationProviderManager();

    private SapJcoDestinationProviderManagerFactory() {
    }

    public static SapJcoDestinationProviderManager getDestinationManager() {
        return DESTINATION_MANAGER;
    }
}
