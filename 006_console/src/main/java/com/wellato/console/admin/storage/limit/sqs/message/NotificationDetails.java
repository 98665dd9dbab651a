/*
 * Jackson-mapped message describing a tenant storage alert: account and environment identifiers, a
 * type string, the tenant's storage figures and the list of recipients. Several fields are written
 * under the short JSON keys given by @JsonProperty rather than under their Java names. Two
 * read-only properties, "ts" and "svctype", have no backing field and are produced by their
 * getters.
 */
package com.wellato.console.admin.storage.limit.sqs.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvavo.middleware.utilities.DateUtils;

public class NotificationDetails {

    private String type;

    @JsonProperty("kaguid")
    private String accountGuid;

    @JsonProperty("eid")
    private String environmentGuid;

    private String ebId;

    private String awsId;

    @JsonProperty("kaid")
    private String accountId;

    /**
     * Nests the used and allowed storage figures under "alerts_storage_details".
     */
    @JsonProperty("alerts_storage_details")
    private TenantStorageDetail tenantStorageData;

    @JsonProperty("NotifyList")
    private NotifyList notifyList;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getAwsId() {
        return awsId;
    }

    public void setAwsId(String awsId) {
        this.awsId = awsId;
    }

    public String getEbId() {
        return ebId;
    }

    public void setEbId(String ebId) {
        this.ebId = ebId;
    }

    public NotifyList getNotifyList() {
        return notifyList;
    }

    public void setNotifyList(NotifyList notifyList) {
        this.notifyList = notifyList;
    }

    public String getAccountGuid() {
        return accountGuid;
    }

    public void setAccountGuid(String accountGuid) {
        this.accountGuid = accountGuid;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getEnvironmentGuid() {
        return environmentGuid;
    }

    public void setEnvironmentGuid(String environmentGuid) {
        this.environmentGuid = environmentGuid;
    }

    public TenantStorageDetail getTenantStorageData() { return tenantStorageData; }

    public void setTenantStorageData(TenantStorageDetail tenantStorageData) { this.tenantStorageData = tenantStorageData; }

    /**
     * Computed on every serialization, so the timestamp shows when the object is written, not when
     * it was built.
     */
    @JsonProperty("ts")
    public String getCurrentTimeStamp()
    {
        return DateUtils.getDateUTCString();
    }

    /**
     * Always empty, so every message carries "svctype" with an empty string.
     */
    @JsonProperty("svctype")
    public String getServiceType()
    {
        return "";
    }
}
