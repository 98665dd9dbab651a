package com.wellato.api.gateway.dto;

/**
 * What the app list of the identity service can be narrowed by; each sends the query parameter
 * it names.
 */
public enum AppListApiQueryParams {
    SERVICE_NAME("service_name"),
    SERVICE_TYPE("service_type"),
    ENV_GUID("env_guid");

    private final String queryParam;

    AppListApiQueryParams(String queryParam) {
        this.queryParam = queryParam;
    }

    public String getQueryParam() {
        return queryParam;
    }
}
