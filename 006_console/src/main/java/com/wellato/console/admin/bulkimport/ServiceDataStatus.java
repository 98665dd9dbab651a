/*
 * Mutable holder for one service's data check. Set the name and the flag, then append one
 * ObjectDataStatus per object; the list starts empty and can be added to but not replaced.
 */
package com.wellato.console.admin.bulkimport;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether a storage service has data, with the record count of each of its objects.
 */
public class ServiceDataStatus {

    private String serviceName;
    private boolean hasData;
    private final List<ObjectDataStatus> objectDataStatus = new ArrayList<>();

    public String getServiceName() {
        return serviceName;
    }
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
    public boolean isHasData() {
        return hasData;
    }
    /**
     * hasData is not derived from the object list and stays false until set, even when objects
     * with records are added.
     */
    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }
    public List<ObjectDataStatus> getObjectDataStatus() {
        return objectDataStatus;
    }
    public void addObjectDataStatus(ObjectDataStatus status) {
        objectDataStatus.add(status);
    }

}
