package com.solvavo.middleware.api.processor.impl;

/**
 * Holds the request payload once it has been parsed or replaced.
 */
public class RequestPayload {

    private InputData inputPayload;

    public InputData getInputPayload() {
        return inputPayload;
    }

    public void setInputPayload(InputData inputPayload) {
        this.inputPayload = inputPayload;
    }
}
