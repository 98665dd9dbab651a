/*
 * Stores the service-monitor alerts configuration and keeps the scheduled alert jobs in step with
 * it. Save persists the config, removes any existing job for each severity, then parses the config
 * string with AlertsConfigQueryBuilder. It then schedules at most one job for CRITICAL and one for
 * WARNING. Delete removes the config and the jobs. Jobs are named by each severity's alert
 * notification type, so that name is used to check for and delete them.
 */
package com.wellato.console.controllers;

import com.wellato.console.admin.domain.ServerMonitorAlertsConfig;
import com.wellato.console.admin.service.ServerMonitorAlertsConfigService;
import com.wellato.console.config.AlertsConfig;
import com.wellato.console.config.AlertsConfigQueryBuilder;
import com.wellato.console.job.ServiceMonitorAlertsJob;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.job.common.MobileFabricJobDetails;
import com.wellato.job.exception.MobileFabricJobException;
import com.wellato.job.service.MobileFabricJobScheduler;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServiceMonitorAlertsConfigHandler {

	private static final Logger LOGGER = Logger.getLogger(ServiceMonitorAlertsConfigHandler.class);

	@Autowired
	private ServerMonitorAlertsConfigService serverMonitorAlertsConfigService;
	@Autowired
	private MobileFabricJobScheduler mobileFabricJobScheduler;

	/**
	 * The config is saved first and the old jobs are deleted before new ones are created, since
	 * old and new jobs share names. A failure after the save still reports FAIL, with the config
	 * stored but its jobs possibly missing.
	 */
	public JsonResponse saveServerMonitorAlertsConfig(ServerMonitorAlertsConfig serverMonitorAlertsConfig) {
		JsonResponse jsonResponse = new JsonResponse();
		try {
			serverMonitorAlertsConfigService.saveOrUpdate(serverMonitorAlertsConfig);
			deleteAlertJobs();
			createAlertsJobs(serverMonitorAlertsConfig.getAlertsConfig());
			jsonResponse.setStatus("SUCCESS");
			jsonResponse.setMessage("Service Monitor alrets config save successfully");
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Failed to save alerts config", e);
			jsonResponse.setStatus("FAIL");
			jsonResponse.setMessage("Failed to save alerts config");
		}
		return jsonResponse;
	}

	public ServerMonitorAlertsConfig getServerMonitorAlertsConfig() {
		return serverMonitorAlertsConfigService.getServerMonitorAlertConfig();
	}

	public JsonResponse deletServerMonitorAlertsConfig() {
		JsonResponse jsonResponse = new JsonResponse();
		try {
			serverMonitorAlertsConfigService.deleteById();
			deleteAlertJobs();
			jsonResponse.setStatus("SUCCESS");
			jsonResponse.setMessage("Service Monitor alrets config deleted successfully");
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Failed to delete alerts config", e);
			jsonResponse.setStatus("FAIL");
			jsonResponse.setMessage("Failed to delete alerts config");
		}
		return jsonResponse;
	}

	private void createAlertsJobs(String alertsConfig) throws MobileFabricJobException {
		AlertsConfigQueryBuilder queryBuilder = new AlertsConfigQueryBuilder(alertsConfig);
		// Keeps entries whose error level matches CRITICAL ignoring case. Only the first match's
		// sinceTimeInMinutes sets the schedule, so any later CRITICAL entries have no effect on
		// it.
		List<AlertsConfig> criticalAlertsConfigs = Arrays.asList(queryBuilder.getAlertsConfigs()).stream()
				.filter(ac -> ServiceMonitorAlertsJob.AlertsSeverity.CRITICAL.name()
						.equalsIgnoreCase(ac.getErrorLevel()))
				.collect(Collectors.<AlertsConfig>toList());
		if (!criticalAlertsConfigs.isEmpty()) {
			Integer timeInMinutes = criticalAlertsConfigs.get(0).getSinceTimeInMinutes();
			// A null interval schedules no CRITICAL job, although the config itself was still
			// saved.
			if (timeInMinutes != null) {
				scheduleJob(timeInMinutes, ServiceMonitorAlertsJob.AlertsSeverity.CRITICAL);
			}
		}
		// Same selection as above, repeated for WARNING, with the builder's configs read again.
		List<AlertsConfig> warnAlertsConfigs = Arrays.asList(queryBuilder.getAlertsConfigs()).stream()
				.filter(ac -> ServiceMonitorAlertsJob.AlertsSeverity.WARNING.name()
						.equalsIgnoreCase(ac.getErrorLevel()))
				.collect(Collectors.<AlertsConfig>toList());
		if (!warnAlertsConfigs.isEmpty()) {
			Integer timeInMinutes = warnAlertsConfigs.get(0).getSinceTimeInMinutes();
			if (timeInMinutes != null) {
				scheduleJob(timeInMinutes, ServiceMonitorAlertsJob.AlertsSeverity.WARNING);
			}
		}
	}

	/**
	 * Loops over every severity constant, so jobs are cleared even for severities missing from the
	 * new config. The existence check skips names that were never scheduled.
	 */
	private void deleteAlertJobs() throws MobileFabricJobException {
		for (ServiceMonitorAlertsJob.AlertsSeverity alertsSeverity : ServiceMonitorAlertsJob.AlertsSeverity.values()) {
			if (mobileFabricJobScheduler.isJobNameExists(alertsSeverity.getAlertNotificationType())) {
				mobileFabricJobScheduler.deleteJobByJobName(alertsSeverity.getAlertNotificationType());
			}
		}
	}

	private void scheduleJob(Integer timeInMinutes, ServiceMonitorAlertsJob.AlertsSeverity severity)
			throws MobileFabricJobException {
		final Map<String, Object> jobData = new HashMap<String, Object>();
		// The severity reaches the job through the "errorLevel" entry of its data map.
		jobData.put("errorLevel", severity.name());
		final Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(new Date());
		// Calendar.add rolls over into hours and days; for example, 90 minutes added at 23:00
		// gives 00:30 the next day.
		calendarDate.add(Calendar.MINUTE, timeInMinutes);
		// Passes the span converted to seconds (15 minutes gives 900), the computed time in epoch
		// milliseconds, ServiceMonitorAlertsJob as the job class and UTC as the time zone.
		final MobileFabricJobDetails nodesHealthCheckJob = new MobileFabricJobDetails(
				severity.getAlertNotificationType(), new Long(TimeUnit.MINUTES.toSeconds(timeInMinutes)).intValue(),
				calendarDate.getTimeInMillis(), ServiceMonitorAlertsJob.class.getName(), null, DateTimeZone.UTC.getID(),
				jobData);

		mobileFabricJobScheduler.scheduleJob(nodesHealthCheckJob);
	}
}
