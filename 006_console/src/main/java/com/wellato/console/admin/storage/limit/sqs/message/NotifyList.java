package com.wellato.console.admin.storage.limit.sqs.message;

/**
 * Who a storage-limit notification goes to: the account's user groups, comma-separated (for
 * example "Owners,Admin").
 */
public class NotifyList {

    private String groups;

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }
}
