package com.wellato.console.job;

import java.util.Map;

/**
 * The request and response of one service call a job made, as JSON: the keys requestBody,
 * requestHeaders, responseBody and responseHeaders that ServiceInvoker writes, and the success
 * criteria outcome of a history row.
 */
public class JobServiceResponse {

    private String requestBody;

    private Map<String, String> requestHeaders;

    private String responseBody;

    private Map<String, String> responseHeaders;

    private String statusCrietriaDetails;

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public String getStatusCrietriaDetails() {
        return statusCrietriaDetails;
    }

    public void setStatusCrietriaDetails(String statusCrietriaDetails) {
        this.statusCrietriaDetails = statusCrietriaDetails;
    }
}
