/*
 * Runs as a scheduled job that sends service-monitor alerts for one error level, read from the job
 * data under ERROR_LEVEL_KEY. It loads the stored alert configuration, keeps only the alert
 * configs whose level matches, and for each one queries the last hour of real-time metrics with
 * that config's criteria. When services match, it renders them into content, wraps that in a JSON
 * payload with environment identifiers, the severity's notification type and the recipient lists,
 * and delivers it. Delivery is an HTTP POST to a configured endpoint, or a queue push when no
 * endpoint is set. A failure on one config is logged and the loop moves on to the next.
 */
package com.wellato.console.job;

import com.google.gson.JsonObject;
import com.wellato.console.admin.domain.RealTimeMetrics;
import com.wellato.console.admin.domain.ServerMonitorAlertsConfig;
import com.wellato.console.admin.service.ServerMonitorAlertsConfigService;
import com.wellato.console.config.AlertThresholdConfig;
import com.wellato.console.config.AlertThresholdQueryData;
import com.wellato.console.config.AlertsConfig;
import com.wellato.console.config.AlertsConfigQueryBuilder;
import com.wellato.console.config.AlertsConfigTemplateBuilder;
import com.wellato.console.utilities.ServiceInvoker;
import com.wellato.job.core.MobileFabricJob;
import com.wellato.job.core.MobileFabricJobExecutionContext;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.S3Config;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.metrics.QueueService;
import com.solvavo.middleware.service.EnvironmentService;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.DateUtils;
import com.solvavo.middleware.utilities.JsonUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz will not start a second run of this job detail while one is still executing, so two alert
 * passes never overlap.
 */
@DisallowConcurrentExecution
public class ServiceMonitorAlertsJob extends MobileFabricJob {

    private static final Logger LOGGER = Logger.getLogger(ServiceMonitorAlertsJob.class);

    /**
     * JSON property names used inside the payload built by buildServerMonitorAlertPayload.
     */
    private static final String ALERTS_NOTIFY_USERS_KEY = "users";
    private static final String ALERTS_NOTIFY_GROUPS_KEY = "groups";
    private static final String ALERTS_SERVICES_DETAILS_KEY = "alerts_services_details";
    private static final String SERVICES_HTML_CONTENT_KEY = "services_html_content";
    /**
     * Name of the config property read in notifyConfiguredEndpoint; when it is set, alerts go to
     * that URL over HTTP instead of the queue.
     */
    private static final String KONY_SERVER_ALERTS_NOTIFY_ENDPOINT = "KONY_SERVER_ALERTS_NOTIFY_ENDPOINT";
    private static final String SERVICE_TYPE = "svctype";
    /**
     * Key in the job data map that selects which error level this run handles.
     */
    public static final String ERROR_LEVEL_KEY = "errorLevel";
    public static final int HUNDRED = 100;
    public static final String GLOBAL_THRESHOLD_KEY = "globalThresholdProperty";
    @Autowired
    private ServerMonitorAlertsConfigService serverMonitorAlertsConfigService;
    @Autowired
    private EnvironmentService environmentService;

    /**
     * Maps each severity to the notification type string that becomes the payload's "type" value.
     * Constants are looked up by exact name through valueOf on a config's error level.
     */
    public enum AlertsSeverity{
         CRITICAL("critical_service_alert_notification"),
         WARNING("warning_service_alert_notification");
        private final String alertNotificationType;
        AlertsSeverity(String alertNotificationType) {
            this.alertNotificationType = alertNotificationType;
        }

        public String getAlertNotificationType(){
            return alertNotificationType;
        }
    }

    @Override
    protected void executeInternal(MobileFabricJobExecutionContext context) {
        LOGGER.D().debugLog(Logger.T, "Started check for server monitors alrerts configuration");
        ServerMonitorAlertsConfig serverMonitoringAlertConfig = serverMonitorAlertsConfigService.getServerMonitorAlertConfig();
        if(serverMonitoringAlertConfig != null){
            AlertsConfigQueryBuilder alertsConfigQueryBuilder = new AlertsConfigQueryBuilder(serverMonitoringAlertConfig.getAlertsConfig());
            // Metrics are read from one hour back until now
            Calendar calendarDate = Calendar.getInstance();
            calendarDate.add(Calendar.HOUR, -1);
            AlertsConfigTemplateBuilder alertsConfigTemplateBuilder = new AlertsConfigTemplateBuilder();
            // May be null when the job data has no entry for this key; the blank check below
            // handles that.
            String alertType = context.getJobDataMap().getString(ERROR_LEVEL_KEY);
            // With one argument this is false for null, empty or whitespace-only text, so such a
            // run sends nothing and only logs.
            if(StringUtils.isNoneBlank(alertType)){
                // The level match ignores case, so job data "critical" selects configs whose level
                // is "CRITICAL".
                List<AlertsConfig> alertsConfigs = Arrays.asList(alertsConfigQueryBuilder.getAlertsConfigs()).stream().filter(ac -> alertType.equalsIgnoreCase(ac.getErrorLevel())).collect(Collectors.toList());
                for(AlertsConfig alertsConfig : alertsConfigs){
                    // Builds this config's criteria query and bound parameters, which are handed
                    // unchanged to the metrics query.
                    AlertThresholdQueryData alertThresholdQueryData = alertsConfigQueryBuilder.buildThresholdQueryData(alertsConfig);
                    // The window start was fixed once before the loop, so every config shares the
                    // same start time, while the end is taken fresh for each query.
                    List<RealTimeMetrics> realTimeMetrics = serverMonitorAlertsConfigService.getRealTimeMetricsData(alertThresholdQueryData.getCriteriaQuery(), alertThresholdQueryData.getCriteriaQueryParameters(), calendarDate.getTime(), new Date());
                    if(CollectionUtils.isNotEmpty(realTimeMetrics)){
                        List<AlertThresholdConfig> alertThresholdConfigs = alertsConfig.getThresholdConfig();
                        try{
                            String servicesData = alertsConfigTemplateBuilder.getServiceData(realTimeMetrics, alertType, alertThresholdConfigs);
                            // valueOf needs the exact constant name, so a level such as "critical"
                            // throws here and lands in the catch below. Recipient lists are joined
                            // with commas, e.g. mail ids a and b become "a,b".
                            JsonObject serviceAlertData = buildServerMonitorAlertPayload(AlertsSeverity.valueOf(alertsConfig.getErrorLevel()), servicesData, StringUtils.join(alertsConfig.getTargetUsers().getMailIds(),","), StringUtils.join(alertsConfig.getTargetUsers().getMailGroups(),","));
                            notifyConfiguredEndpoint(serviceAlertData);
                        } catch (Exception e) {
                            LOGGER.E().errorLog(Logger.T, "Failed to trigger alert for the configuration", e);
                        }
                    }else{
                        LOGGER.D().debugLog(Logger.T, "No matching services found for the configuration level : {}", alertsConfig.getErrorLevel());
                    }
                }
            } else {
                LOGGER.D().debugLog(Logger.T, "Alert severity was not configured");
            }
        }else{
            LOGGER.D().debugLog(Logger.T, "No service monitor alerts configured");
        }
    }

    /**
     * Chooses the delivery channel on every call, so changing the endpoint property switches
     * channels without a restart of the job.
     */
    protected void notifyConfiguredEndpoint(JsonObject serviceAlertData) throws IOException {
        String externalServiceUrl = ConfigUtility.getProperty(KONY_SERVER_ALERTS_NOTIFY_ENDPOINT);
        if(StringUtils.isNotBlank(externalServiceUrl)){
            ServiceInvoker.executePOSTMethod(externalServiceUrl, null, JsonUtil.toJSON(serviceAlertData));
        } else {
            // Fallback when no endpoint is set: the same JSON text is pushed as a job notification
            // message.
            QueueService queueService = EnvironmentFactory.getEnvironment().getQueueService();
            queueService.pushJobNotificationMessage(JsonUtil.toJSON(serviceAlertData));
        }
    }

    private JsonObject buildServerMonitorAlertPayload(AlertsSeverity alertsSeverity, String servicesData, String users, String groups) throws TenantException {
        JsonObject serviceAlertData = new JsonObject();
        // Can throw TenantException, which propagates to the caller's catch so no partial payload
        // is sent.
        Map<String, String> environmentDetails = environmentService.getEnvironmentDetails();
        copyEnvironmentValueIfPresentElseSetEmpty(environmentDetails, EnvironmentProperties.KONY_ACCOUNT_GUID.name(), "kaguid", serviceAlertData);
        copyEnvironmentValueIfPresentElseSetEmpty(environmentDetails, EnvironmentProperties.ENVIRONMENT_ID.name(), "eid", serviceAlertData);
        copyEnvironmentValueIfPresentElseSetEmpty(environmentDetails, EnvironmentProperties.KONY_ACCOUNT_ID.name(), "kaid", serviceAlertData);
        copyEnvironmentValueIfPresentElseSetEmpty(environmentDetails, S3Config.AMAZON_ACCOUNT_ID.name(),"awsid", serviceAlertData);
        copyEnvironmentValueIfPresentElseSetEmpty(environmentDetails, S3Config.AMAZON_EBS_ID.name(),"ebid", serviceAlertData);
        // Timestamp of when the payload was built, not of the metrics window.
        serviceAlertData.addProperty("ts", DateUtils.getDateUTCString());
        // Service type is always sent as an empty string.
        serviceAlertData.addProperty(SERVICE_TYPE, "");
        serviceAlertData.addProperty("type", alertsSeverity.alertNotificationType);
        JsonObject notifyList = new JsonObject();
        notifyList.addProperty(ALERTS_NOTIFY_USERS_KEY, users);
        notifyList.addProperty(ALERTS_NOTIFY_GROUPS_KEY, groups);
        serviceAlertData.add("NotifyList", notifyList);
        JsonObject alertsServiceDetails = new JsonObject();
        alertsServiceDetails.addProperty(SERVICES_HTML_CONTENT_KEY, servicesData);
        serviceAlertData.add(ALERTS_SERVICES_DETAILS_KEY, alertsServiceDetails);
        return serviceAlertData;
    }

    /**
     * Guarantees the destination key is present in the payload. If the environment map lacks
     * srcKey, the key is written as "" and a debug line records it, so a missing ENVIRONMENT_ID
     * gives "eid": "".
     */
    private void copyEnvironmentValueIfPresentElseSetEmpty(Map<String, String> environmentDetails, String srcKey, String destKey, JsonObject serviceAlertData) {
        String value = environmentDetails.get(srcKey);
        if(value != null) {
            serviceAlertData.addProperty(destKey, value);
        } else {
            serviceAlertData.addProperty(destKey, "");
            LOGGER.D().debugLog(Logger.T, "{} is missing", destKey);
        }
    }
}
