package com.wellato.console.admin.bulkimport;

/**
 * The outcome of importing the data of one service: "SUCCESS" or "FAIL" with a message.
 */
public class ServiceImportStatus {

    private String serviceName;
    private String status;
    private String message;

    public String getServiceName() {
        return serviceName;
    }
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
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

}
