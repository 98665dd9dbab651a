package com.wellato.console.config;

import java.util.List;

/**
 * Who an alert is sent to, read by Gson: mail addresses and mail groups.
 */
public class AlertsTargetUsers {

    private List<String> mailIds;

    private List<String> mailGroups;

    public List<String> getMailIds() {
        return mailIds;
    }

    public void setMailIds(List<String> mailIds) {
        this.mailIds = mailIds;
    }

    public List<String> getMailGroups() {
        return mailGroups;
    }

    public void setMailGroups(List<String> mailGroups) {
        this.mailGroups = mailGroups;
    }
}
