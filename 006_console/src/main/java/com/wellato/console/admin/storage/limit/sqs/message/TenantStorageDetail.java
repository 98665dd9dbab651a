/*
 * Storage usage snapshot that Jackson writes as usedStorageInGB, allowedStorageInGB and
 * lastUpdatedTimeStamp. The timestamp is written as a string in "yyyy-MM-dd HH:mm:ss" form rather
 * than as epoch milliseconds.
 */
package com.wellato.console.admin.storage.limit.sqs.message;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class TenantStorageDetail {

    @JsonProperty("usedStorageInGB")
    private double storageSize;

    @JsonProperty("allowedStorageInGB")
    private double sizeLimit;

    @JsonProperty("lastUpdatedTimeStamp")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
    private Date lastUpdatedTimestamp;

    /**
     * Stores the three values as given, with no check that the used size stays under the limit.
     */
    public TenantStorageDetail(double storageSize, double sizeLimit, Date lastUpdatedTimestamp)
    {
        this.storageSize = storageSize;
        this.sizeLimit = sizeLimit;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    /**
     * The no-argument constructor lets Jackson create an instance when reading JSON.
     */
    public TenantStorageDetail(){}

    public double getStorageSize() {
        return this.storageSize;
    }

    public void setStorageSize(double storageSize)
    {
        this.storageSize = storageSize;
    }

    public double getSizeLimit() {
        return this.sizeLimit;
    }

    public void setSizeLimit(double sizeLimit)
    {
        this.sizeLimit = sizeLimit;

    }

    public Date getLastUpdatedTimestamp() {return this.lastUpdatedTimestamp;}

    public void setLastUpdatedTimestamp(Date lastUpdatedTimestamp)
    {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

}
