/*
 * Serializable snapshot of memory figures for one instance at one moment. It holds total, heap and
 * non-heap usage, available amounts, and heap and non-heap usage percentages. It only carries
 * values: nothing here computes a percentage from the counts, so callers must keep them
 * consistent.
 */
package com.wellato.console.admin.domain;

import java.io.Serializable;
import java.util.Date;

public class EnvironmentMemoryData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String instanceId;

    /**
     * Every figure is a boxed type left null until set, so unboxing a getter result into int or
     * double throws NullPointerException when the value was never filled in.
     */
    private Integer memoryUsed;

    private Integer memoryHeapUsed;

    private Integer memoryNonHeapUsed;

    private Integer memoryAvailable;

    private Integer heapAvailable;

    private Integer nonHeapAvailable;

    /**
     * Stored as given, not derived from heapAvailable and memoryHeapUsed, and not updated when
     * either of them changes.
     */
    private Double heapUsedPercentage;

    private Double nonHeapUsedPercentage;

    /**
     * No constructor sets it; it stays null until setTimestamp is called.
     */
    private Date timestamp;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public Integer getMemoryUsed() {
        return memoryUsed;
    }

    public void setMemoryUsed(Integer memoryUsed) {
        this.memoryUsed = memoryUsed;
    }

    public Integer getMemoryHeapUsed() {
        return memoryHeapUsed;
    }

    public void setMemoryHeapUsed(Integer memoryHeapUsed) {
        this.memoryHeapUsed = memoryHeapUsed;
    }

    public Integer getMemoryNonHeapUsed() {
        return memoryNonHeapUsed;
    }

    public void setMemoryNonHeapUsed(Integer memoryNonHeapUsed) {
        this.memoryNonHeapUsed = memoryNonHeapUsed;
    }

    public Integer getMemoryAvailable() {
        return memoryAvailable;
    }

    public void setMemoryAvailable(Integer memoryAvailable) {
        this.memoryAvailable = memoryAvailable;
    }

    public Integer getHeapAvailable() {
        return heapAvailable;
    }

    public void setHeapAvailable(Integer heapAvailable) {
        this.heapAvailable = heapAvailable;
    }

    public Integer getNonHeapAvailable() {
        return nonHeapAvailable;
    }

    public void setNonHeapAvailable(Integer nonHeapAvailable) {
        this.nonHeapAvailable = nonHeapAvailable;
    }

    public Double getHeapUsedPercentage() {
        return heapUsedPercentage;
    }

    public void setHeapUsedPercentage(Double heapUsedPercentage) {
        this.heapUsedPercentage = heapUsedPercentage;
    }

    public Double getNonHeapUsedPercentage() {
        return nonHeapUsedPercentage;
    }

    public void setNonHeapUsedPercentage(Double nonHeapUsedPercentage) {
        this.nonHeapUsedPercentage = nonHeapUsedPercentage;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
