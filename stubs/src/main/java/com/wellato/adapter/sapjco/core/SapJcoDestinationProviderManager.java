package com.wellato.adapter.sapjco.core;

/**
 * Stands in for the SAP JCo adapter's destination provider manager (SAP JCo is not to be had
 * here): it keeps whether the server's destination provider is registered and, as SAP JCo does,
 * refuses a second registration and an unregistration of nothing.
 */
public final class SapJcoDestinationProviderManager {

    private boolean registered;

    SapJcoDestinationProviderManager() {
    }

    public synchronized void registerDestinationProvider() {
        if (registered) {
            throw new IllegalStateException("A destination data provider is already registered");
        }
        registered = true;
    }

    public synchronized void unregisterDestinationDataProvider() {
        if (!registered) {
            throw new IllegalStateException("No destination data provider is registered");
        }
        registered = false;
    }
}
