/*
 * Sorts each environment's storage use into critical, warning or normal bands and records the band
 * on the storage data as a notification flag and type. It sends one queue message when an
 * environment enters a band it was not already flagged for.
 * updateNotificationFlagsAndSendNotification changes the passed records in place and saves
 * nothing, so callers must persist them afterwards. processNotication builds each message from the
 * tenant's account details, a storage snapshot, the notify groups and the environment's cloud IDs,
 * serializes it to JSON and pushes it only when cloud support is on.
 */
package com.wellato.console.admin.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellato.console.admin.domain.TenantDetails;
import com.wellato.console.admin.domain.TenantStorageData;
import com.wellato.console.admin.storage.limit.sqs.message.NotificationDetails;
import com.wellato.console.admin.storage.limit.sqs.message.NotificationType;
import com.wellato.console.admin.storage.limit.sqs.message.NotifyList;
import com.wellato.console.admin.storage.limit.sqs.message.TenantStorageDetail;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.common.S3Config;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.metrics.QueueService;
import com.solvavo.middleware.service.EnvironmentService;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@Qualifier("storageNotificationService")
public class StorageNotificationService {

    private static final Logger LOGGER = Logger.getLogger(StorageNotificationService.class);

    /**
     * Config switches for the two bands, both read as booleans that default to true; when one is
     * off, records in that band keep whatever flag they already had.
     */
    private static final String WARNING_NOTIFICATION_REQUIRED = "SERVER_STORAGE_CRITICAL_NOTIFICATION_REQUIRED";
    private static final String CRITICAL_NOTIFICATION_REQUIRED = "SERVER_STORAGE_LIMIT_CRITICAL_NOTIFICATION_REQUIRED";

    /**
     * Comma-separated group names placed in every message's notify list.
     */
    private static final String NOTIFY_GROUPS = "Owners,Admin";
    @Autowired
    private EnvironmentService environmentService;

    /**
     * Both arguments are keyed by environment GUID; each storage key needs a matching tenant
     * details entry whenever a message is sent, because processNotication reads its account
     * fields.
     */
    public void updateNotificationFlagsAndSendNotification(Map<String, TenantStorageData> tenantStorageDetailsMap,
            List<TenantDetails> tenantDetails) {
        // tenantDetails must not repeat an environment GUID, since Collectors.toMap throws
        // IllegalStateException on duplicate keys.
        Map<String, TenantDetails> tenantDetailsMap = tenantDetails.stream()
                .collect(Collectors.toMap(TenantDetails::getEnvironmentGuid, tenantDetail -> tenantDetail));

        tenantStorageDetailsMap.forEach((tenantId, storageDetail) -> {
            // A limit of -1 means no limit could be read, so the record is skipped and its flags
            // are left untouched.
            if (storageDetail.getSizeLimit() != -1) {
                double percentOccupied = storageDetail.getPercentage();
                // Critical is tested first, so usage at or above both thresholds is handled only
                // as critical.
                if (percentOccupied >= NotificationType.Critical.getStorageLimit()) {
                    processCriticalNotification(tenantDetailsMap, tenantId, storageDetail);
                } else if (percentOccupied >= NotificationType.Warning.getStorageLimit()) {
                    processWarningNotification(tenantDetailsMap, tenantId, storageDetail);
                } else {
                    // Dropping below the warning band clears the flag, so a later rise sends a
                    // fresh notification.
                    storageDetail.setNotificationFlag(false);
                    storageDetail.setFlagType("");
                }
            }
        });
    }

    private void processCriticalNotification(Map<String, TenantDetails> tenantDetailsMap, String tenantId,
            TenantStorageData storageDetail) {
        // Sends only when the current flag is not already Critical; for example, a record flagged
        // Warning that climbs into the critical band is re-flagged and notified once, and later
        // runs at the same level send nothing.
        if (ConfigUtility.getBoolean(CRITICAL_NOTIFICATION_REQUIRED, true)
                && !isFlagSet(storageDetail, NotificationType.Critical.name())) {
            // The flag is set before the message is built, so it stays set even when serialization
            // fails or cloud support is off and nothing is queued.
            storageDetail.setNotificationFlag(true);
            storageDetail.setFlagType(NotificationType.Critical.name());
            processNotication(tenantDetailsMap.get(tenantId), storageDetail,
                    NotificationType.Critical.getNotificationAlert());
        }
    }

    private void processWarningNotification(Map<String, TenantDetails> tenantDetailsMap, String tenantId,
            TenantStorageData storageDetail) {
        // Likewise, a record flagged Critical whose usage falls back into the warning band is
        // re-flagged Warning and notified again.
        if (ConfigUtility.getBoolean(WARNING_NOTIFICATION_REQUIRED, true)
                && !isFlagSet(storageDetail, NotificationType.Warning.name())) {
            storageDetail.setNotificationFlag(true);
            storageDetail.setFlagType(NotificationType.Warning.name());
            processNotication(tenantDetailsMap.get(tenantId), storageDetail,
                    NotificationType.Warning.getNotificationAlert());
        }
    }

    private void processNotication(TenantDetails tenantDetails, TenantStorageData storageData,
            String notificationType) {
        NotificationDetails notificationDetails = new NotificationDetails();
        notificationDetails.setAccountGuid(tenantDetails.getAccountGuid());
        notificationDetails.setEnvironmentGuid(tenantDetails.getEnvironmentGuid());
        notificationDetails.setAccountId(tenantDetails.getAccountId());
        TenantStorageDetail tenantStorageDetail = new TenantStorageDetail(storageData.getStorageSize(),
                storageData.getSizeLimit(), storageData.getLastUpdatedTimestamp());
        notificationDetails.setTenantStorageData(tenantStorageDetail);
        notificationDetails.setType(notificationType);
        NotifyList notifyList = new NotifyList();
        notifyList.setGroups(NOTIFY_GROUPS);
        notificationDetails.setNotifyList(notifyList);
        setEnvironmentDetails(notificationDetails);
        try {
            // A new ObjectMapper is created for each message; serialization errors are only
            // logged, so the caller goes on with the next record.
            String notificationMessage = new ObjectMapper().writeValueAsString(notificationDetails);
            processSQSMessage(notificationMessage);
        } catch (JsonProcessingException e) {
            LOGGER.E().errorLog(LOGGER.T, "Error occurred while sending Notification for tenant {}",
                    tenantDetails.getTenantIdentifier());
        }

    }

    private void processSQSMessage(String notificationDetails) {
        // Outside cloud support nothing is sent or logged.
        if (MiddlewareValidationListener.isCloudSupport()) {
            LOGGER.D().debugLog(LOGGER.T, "Processing SQS Message For Storage Limit Notification:{}",
                    notificationDetails);
            QueueService queueService = EnvironmentFactory.getEnvironment().getQueueService();
            queueService.pushJobNotificationMessage(notificationDetails);
            LOGGER.D().debugLog(LOGGER.T, "Processed SQS Message For Storage Limit Notification:{}",
                    notificationDetails);
        }
    }

    private void setEnvironmentDetails(NotificationDetails notificationDetails) {
        try {
            Map<String, String> environmentDetails = this.environmentService.getEnvironmentDetails();
            // Missing IDs become empty strings rather than null, and a TenantException blanks
            // both.
            notificationDetails.setAwsId(environmentDetails.getOrDefault(S3Config.AMAZON_ACCOUNT_ID.name(), ""));
            notificationDetails.setEbId(environmentDetails.getOrDefault(S3Config.AMAZON_EBS_ID.name(), ""));
        } catch (TenantException e) {
            LOGGER.E().errorLog(LOGGER.T, "Error Occurred on getting environment details", e);
            notificationDetails.setAwsId("");
            notificationDetails.setEbId("");
        }
    }

    /**
     * True only when the flag is on and the type matches ignoring case; a null type never matches.
     */
    private boolean isFlagSet(TenantStorageData storageDetail, String flagType) {
        return storageDetail.isNotificationFlag()
                && StringUtils.equalsIgnoreCase(storageDetail.getFlagType(), flagType);
    }
}
