package com.solvavo.middleware.api.processor;

import com.solvavo.middleware.api.processor.impl.ResponseData;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Writes the response the middleware produced to the client.
 */
public interface StreamWriter {

    void write(OutputStream outputStream);

    void write(PrintWriter printWriter);

    void setMiddlewareResponse(ResponseData middlewareResponseData);
}
