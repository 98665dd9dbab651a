package com.solvavo.middleware.datasourcelogs;

import com.google.gson.Gson;

/**
 * A device request as the trace log keeps it (JSON): its URL and, with secret values masked when
 * logged, its query parameters, headers and body.
 */
public class DeviceRequestData {

    private String requestUrl;
    private String maskedQueryParams;
    private String maskedHeaders;
    private String maskedBody;

    public static DeviceRequestData fromJson(final String json) {
        return new Gson().fromJson(json, DeviceRequestData.class);
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getMaskedQueryParams() {
        return maskedQueryParams;
    }

    public String getMaskedHeaders() {
        return maskedHeaders;
    }

    public String getMaskedBody() {
        return maskedBody;
    }
}
