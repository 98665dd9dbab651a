/*
 * Plain bean with a setter for each field. A result transformer can fill it by property name from
 * a query row that holds an instance id, a load value and a timestamp.
 */
package com.wellato.console.admin.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * Per-instance CPU load sample, filled by aliasToBean from the environment metrics day tables.
 */
public class EnvironmentCPUData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String instanceId;

    /**
     * A boxed Double, so a row with no load value gives null rather than 0.
     */
    private Double cpuLoad;

    private Date timestamp;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public Double getCpuLoad() {
        return cpuLoad;
    }

    public void setCpuLoad(Double cpuLoad) {
        this.cpuLoad = cpuLoad;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
