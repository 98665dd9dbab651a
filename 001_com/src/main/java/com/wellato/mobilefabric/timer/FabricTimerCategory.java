package com.wellato.mobilefabric.timer;

/**
 * The stages of a service call whose durations are measured.
 */
public enum FabricTimerCategory {
    REQUEST_MAPPER,
    RESPONSE_MAPPER,
    BACKEND_REQUEST,
    PRE_PROCESSOR,
    POST_PROCESSOR,
    URL_PROVIDER_PROCESSING,
    PARSING
}
