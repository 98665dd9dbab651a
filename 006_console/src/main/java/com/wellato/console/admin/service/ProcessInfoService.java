/*
 * Tracks long-running processes as ProcessInfo records and lets one run at a time. initiateProcess
 * starts a record only when no process has an in-progress status, or when the running one is past
 * its timeout; that one is first marked timed out and failed. Later calls find the record by GUID
 * and append statuses and error messages to it. A final update also sets its overall process
 * status. The timeout comes from timer configuration and depends on whether the current status
 * ends with app_loading_inprogress.
 */
package com.wellato.console.admin.service;

import com.wellato.admin.deployment.DeployResponseBean.DeployStatus;
import com.wellato.console.admin.dao.ProcessInfoDao;
import com.wellato.console.admin.domain.ProcessInfo;
import com.solvavo.middleware.common.TimerProperties;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("processInfoService")
@Transactional
@Qualifier("tenantTransactionManager")
public class ProcessInfoService extends BaseDAOService<ProcessInfo, ProcessInfoDao> {

	@Autowired
	private ProcessInfoDao processInfoDao;

	@Override
	public ProcessInfoDao getDao() {
		return processInfoDao;
	}

	public ProcessInfo initiateProcess(String status) {

		return initiateProcess(status, status);

	}

	public ProcessInfo initiateProcess(String status, String currentStatus) {

		return initiateProcess(status, currentStatus, null);

	}

	/**
	 * Returns null when another process is in progress and has not timed out, so callers must
	 * treat null as already running. With a blank guid a new record gets a random UUID; otherwise
	 * the record with that guid is reused or created.
	 */
	public ProcessInfo initiateProcess(String status, String currentStatus, String guid) {

		ProcessInfo processInfo = getCurrentExecutingProcess();
		if (processInfo == null) {
			return getProcessInfo(status, currentStatus, guid);
		}
    /*
     * Check if the current process is already timed-out. If it is, update its status 
     * to "time-out" and continue with the new process
     * 
     */
		else if (checkTimeOut(processInfo)) {
			//update current process with timeout status
			updateTimeOutStatusToProcess(processInfo);
			//continue with new process
			return getProcessInfo(status, currentStatus, guid);
		}
		return null;
	}

	public ProcessInfo getCurrentExecutingProcess() {
		// Takes the first record whose status is in the in-progress list, or null if there is
		// none.
		return getDao().firstOrNull(getDao().getProcesByStatus(DeployStatus.getInprogessStatusList()));
	}

	/**
	 * A process whose status is no longer in progress is never reported as timed out.
	 */
	public Boolean checkTimeOut(ProcessInfo processInfo) {
		Boolean isTimeout = false;
		//process is still in-progress
		if (DeployStatus.getInprogessStatusList().contains(processInfo.getProcessStatus())) {
			Date createdTimestamp = processInfo.getCreatedTimestamp();
      Date lastUpdatedTimestamp = processInfo.getLastUpdatedTimestamp();
			// A current status ending with app_loading_inprogress, as appended by
			// updateFinalProcessInfoStatus in notification mode, selects the notification-mode
			// timeout. Any other status uses the other timeout.
			long timeoutSeconds = processInfo.getCurrentStatus()
					.endsWith(DeployStatus.app_loading_inprogress.name())
					? TimerProperties.MAX_TIMEOUT_WITH_NOTIFICATION_MODE.getFromConfig()
					: TimerProperties.MAX_TIMEOUT_WITHOUT_NOTIFICATION_MODE.getFromConfig();
			isTimeout = isTimeOut(createdTimestamp,lastUpdatedTimestamp, timeoutSeconds);
		}
		return isTimeout;
	}
	public void updateTimeOutStatusToProcess(ProcessInfo processInfo) {

		processInfo.addCurrentStatus(DeployStatus.time_out.name());
		processInfo.setProcessStatus(DeployStatus.deploy_failed.name());
		getDao().saveOrUpdateEntity(processInfo);
	}

	public ProcessInfo isProcessRunning() {
		return getCurrentExecutingProcess();
	}

	public void updateProcessInfoStatus(String processGuid, String processStatus) {
		updateProcessInfoStatus(processGuid, processStatus, false);
	}

	public void updateFinalProcessInfoStatus(String processGuid, DeployStatus status) {
		// In timer notification mode on a single-tenant setup, the process is not finished here.
		// app_loading_inprogress is appended as a non-final status, so the process stays in
		// progress and is later judged by the notification-mode timeout. Otherwise the given
		// status is applied as final.
		boolean isNotificationModeEnabled = TimerProperties.IS_TIMER_NOTIFICATION_MODE.getFromConfig();
		if (isNotificationModeEnabled && !TenantUtilities.isMultiTenant()) {
			updateProcessInfoStatus(processGuid, DeployStatus.app_loading_inprogress.name(), false);
		} else {
			updateProcessInfoStatus(processGuid, status.name(), true);
		}
	}

	/**
	 * A null or unknown guid is a no-op. The status is always appended to the current status. Only
	 * a final update also replaces the overall process status, and that status decides whether
	 * getCurrentExecutingProcess still finds the record.
	 */
	public void updateProcessInfoStatus(String processGuid, String processStatus, boolean isFinalUpdate) {
		if (processGuid == null) {
			return;
		}
		ProcessInfo processInfo = getDao().getByProcessGuid(processGuid);
		if (processInfo != null) {
			processInfo.addCurrentStatus(processStatus);
			if (isFinalUpdate) {
				processInfo.setProcessStatus(processStatus);
			}
			getDao().saveOrUpdateEntity(processInfo);
		}
	}

	public ProcessInfo getByProcessGuid(String processGuid) {
		return getDao().getByProcessGuid(processGuid);
	}

	/**
	 * Elapsed time is counted in whole seconds by integer division, so 599.9 s counts as 599. With
	 * a 600 s limit, a record created at t=0 and last updated at t=700 s is timed out. If neither
	 * the last update nor now is 600 s past creation, it is not. A missing creation time counts as
	 * timed out.
	 */
	private boolean isTimeOut(Date createdTimestamp, Date lastUpdatedTimestamp, long maxTimeInSeconds) {
		int convertToMilliSecs = 1000;
		if (createdTimestamp == null) {
			return true;
		}
		//checks if last updated timestamp is greater than maximum time out of process
		if ((lastUpdatedTimestamp.getTime() - createdTimestamp.getTime()) / convertToMilliSecs >= maxTimeInSeconds) {
			return true;
		}
        //checks if current timestamp is greater than maximum time out of process
		if ((new Date().getTime() - createdTimestamp.getTime()) / convertToMilliSecs >= maxTimeInSeconds) {
			return true;
		}
		return false;
	}

	public void updateProcessInfoError(String processGuid, String errorMessage) {
		if (processGuid == null) {
			return;
		}
		ProcessInfo processInfo = getDao().getByProcessGuid(processGuid);
		// Messages longer than 4000 characters are cut to their first 4000 before being added. A
		// null or unknown guid stores nothing.
		int maxErrorMessageLength = 4000;
		if (errorMessage.length() > 4000) {
			errorMessage = errorMessage.substring(0, 4000);
		}
		if (processInfo != null) {
			processInfo.addErrorMessage(errorMessage);
			getDao().saveOrUpdateEntity(processInfo);
		}
	}

	private ProcessInfo getProcessInfo(String status, String currentStatus, String guid) {
		return StringUtils.isBlank(guid) ? createNewProcessInfo(status, currentStatus, UUID.randomUUID().toString())
				: getByProcessGuid(status, currentStatus, guid);
	}

	private ProcessInfo createNewProcessInfo(String status, String currentStatus, String guid) {
		ProcessInfo processInfo = new ProcessInfo();
		processInfo.setProcessStatus(status);
		processInfo.setCurrentStatus(currentStatus);
		processInfo.setProcessGuid(guid);
		// the timeout of a process in progress is measured from these
		processInfo.setCreatedTimestamp(new Timestamp(System.currentTimeMillis()));
		processInfo.setLastUpdatedTimestamp(processInfo.getCreatedTimestamp());
		getDao().saveEntity(processInfo);
		return processInfo;
	}

	/**
	 * Reusing a record resets its created timestamp to now but leaves its last updated timestamp.
	 * The timeout is therefore measured from this restart.
	 */
	private ProcessInfo getByProcessGuid(String status, String currentStatus, String guid) {
		ProcessInfo currentProcessInfo = getDao().getByProcessGuid(guid);
		if (currentProcessInfo == null) {
			currentProcessInfo = createNewProcessInfo(status, currentStatus, guid);
		} else {
			currentProcessInfo.setProcessStatus(status);
			currentProcessInfo.setCurrentStatus(currentStatus);
			currentProcessInfo.setCreatedTimestamp(new Timestamp(System.currentTimeMillis()));
		}
		return currentProcessInfo;
	}
}
