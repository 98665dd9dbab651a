package com.solvavo.middleware.api;

/**
 * The data a device sent with the service request, as ServicesManager hands it to custom code.
 */
public interface DeviceRequestData {
}
