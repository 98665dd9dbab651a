package com.wellato.console.admin.bulkimport;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a bulk import of storage data: "FAIL" when any service failed, with a message,
 * and the status of each service.
 */
public class BulkImportStatus {

    private String status;
    private String message;
    private final List<ServiceImportStatus> serviceStatus = new ArrayList<>();

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public List<ServiceImportStatus> getServiceStatus() {
        return serviceStatus;
    }
    public void addServiceStatus(ServiceImportStatus status) {
        serviceStatus.add(status);
    }

}
