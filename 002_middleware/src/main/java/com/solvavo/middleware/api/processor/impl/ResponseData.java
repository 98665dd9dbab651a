package com.solvavo.middleware.api.processor.impl;

/**
 * A response body (a stream, text or JSON) with its character encoding.
 */
public class ResponseData {

    private final Object response;
    private final String characterEncoding;

    public ResponseData(Object response, String characterEncoding) {
        this.response = response;
        this.characterEncoding = characterEncoding;
    }

    public Object getResponse() {
        return response;
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }
}
