/*
 * Two alert levels, each pairing an alert name with an integer limit: Warning at 90 and Critical
 * at 100.
 */
package com.wellato.console.admin.storage.limit.sqs.message;

public enum NotificationType {
    Warning("warning_storage_alert_notification", 90), Critical("critical_storage_alert_notification", 100);

    private final String notificationAlert;
    private final int storageLimit;

    private NotificationType(String notificationAlert, int storageLimit) {
        this.notificationAlert = notificationAlert;
        this.storageLimit = storageLimit;
    }

    public String getNotificationAlert() {
        return this.notificationAlert;
    }

    public int getStorageLimit() {
        return this.storageLimit;
    }
}
