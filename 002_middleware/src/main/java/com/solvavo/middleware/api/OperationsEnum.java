package com.solvavo.middleware.api;

/**
 * The type of OperationData's deprecated operation field. Nothing here names an operation, so it
 * has no constants.
 */
public enum OperationsEnum {
}
