package com.solvavo.middleware.api;

/**
 * The output of an operation as the runtime hands it back with OperationData.
 */
public interface ServiceOutputWrapper {
}
