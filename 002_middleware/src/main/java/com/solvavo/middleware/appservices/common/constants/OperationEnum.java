package com.solvavo.middleware.appservices.common.constants;

/**
 * The operations of an object of an object service.
 */
public enum OperationEnum {
    create, createBinary, get, getBinary, update, partialupdate, updateBinary, delete, deleteBinary
}
