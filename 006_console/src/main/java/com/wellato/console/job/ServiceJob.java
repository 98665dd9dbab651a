/*
 * Runs one scheduled service call for a job and records its outcome. It reads the service info and
 * notification list from the job data map, picks an executor by execution type, parses the
 * executor's JSON reply, and judges success by opstatus and an optional case-insensitive search
 * string. Each run that has service info is saved to history according to the job's history
 * strategy and is counted in the per-job statistics. Failed runs are also pushed as a size-limited
 * JSON message to the jobs notification queue when a notify list with details exists and the queue
 * is configured. Any exception in the try block is turned into a FAILED run with an EXCEPTION
 * criterion.
 */
package com.wellato.console.job;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellato.console.admin.domain.ServerJobHistory;
import com.wellato.console.admin.domain.ServerJobStatistics;
import com.wellato.console.admin.service.ServerJobHistoryService;
import com.wellato.console.admin.service.ServerJobStatisticsService;
import com.wellato.console.utilities.SQSMessageUtils;
import com.wellato.job.core.MobileFabricJob;
import com.wellato.job.core.MobileFabricJobDataMap;
import com.wellato.job.core.MobileFabricJobExecutionContext;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.metrics.QueueService;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.DateUtils;
import com.solvavo.middleware.utilities.JsonUtil;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.sql.Timestamp;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;
import org.json.simple.JSONValue;
import org.springframework.beans.factory.annotation.Autowired;

/**
 *
 * @description Job which gets called when a job needs to be executed
 *
 */

public class ServiceJob extends MobileFabricJob {

	private static final Logger LOGGER = Logger.getLogger(ServiceJob.class);

	@Autowired
	private ServerJobHistoryService serverJobHistoryService;
	
	@Autowired 
	private ServerJobStatisticsService jobStatisticsService;

	@Override
	protected void executeInternal(MobileFabricJobExecutionContext executionContext) {
		String jobName = executionContext.getJobExecutionContext().getJobDetail().getKey().getName();
		LOGGER.D().debugLog(Logger.T, "Job :: {} execution started.", jobName);
		MobileFabricJobDataMap jobDataMap = executionContext.getJobDataMap();
		JobServiceInfoBean jobServiceInfo = (JobServiceInfoBean) jobDataMap.get("jobServiceInfo");
		NotifyListBean sqsNotifyList = (NotifyListBean) jobDataMap.get("NotifyList");
		// Without service info the run does nothing at all: no history, no statistics and no
		// notification.
		if (jobServiceInfo != null) {
			Timestamp startTime = DateUtils.getUTCTimeStamp();
			String status, response;
			// getJobStatus fills this array in place, because addSuccessCriteriaStatus appends to
			// the array it is given. Its entries are therefore still visible here after the call,
			// and in the catch block.
			JsonArray jsonSuccessCriteriaArray = new JsonArray();
			try {
				response = JobServiceExecutorFactory.getInstance(jobServiceInfo.getServiceExecutionType())
						.executeService(jobDataMap);
				final JobServiceResponse jobServiceResponse = (JobServiceResponse) JsonUtil.fromJSON(response,
						JobServiceResponse.class);
				String successCriteria = jobDataMap.getString("successCriteria");
				status = getJobStatus(jobServiceResponse, jsonSuccessCriteriaArray, successCriteria);

				LOGGER.D().debugLog(Logger.T, "Status of the Job : {}", status);
				LOGGER.D().debugLog(Logger.T, "Job execution finished. Preparing Job History");
				saveJobHistory(jobDataMap, jobServiceResponse, startTime, status,
						jsonSuccessCriteriaArray.toString());
				// A notification is sent only when FAILED.toString() yields the same text as the
				// FAILED.getStatus() value that getJobStatus returns.
				if (status.equals(ServerJobConstants.JobHistoryStatus.FAILED.toString()) && sqsNotifyList != null
						&& sqsNotifyList.hasDetails()) {
					if (doesJobsQueueExist()) {
						pushNotification(jobDataMap, jobServiceResponse, jsonSuccessCriteriaArray, null, startTime);
					}
				}

			} catch (Exception e) {
				status = ServerJobConstants.JobHistoryStatus.FAILED.toString();
				response = e.getMessage();
				// if we encounter an exception, add the status as false to
				// success criteria
				jsonSuccessCriteriaArray = addSuccessCriteriaStatus(jsonSuccessCriteriaArray,
						ServerJobConstants.SuccessCriteria.EXCEPTION.toString(), "Exception", false);
				LOGGER.D().debugLog(Logger.T, "Status of the Job : {}", status);
				LOGGER.D().debugLog(Logger.T, "Job execution finished. Preparing Job History");

				// Passing a null response makes the history record read "Internal Error during job
				// execution" instead of holding the request and response details.
				saveJobHistory(jobDataMap, null, startTime, status, jsonSuccessCriteriaArray.toString());

				// Unlike the success path, any caught exception triggers a notification, whatever
				// status was computed before it.
				if (sqsNotifyList != null && sqsNotifyList.hasDetails()) {
					if (doesJobsQueueExist()) {
						pushNotification(jobDataMap, null, jsonSuccessCriteriaArray, response, startTime);
					}
				}
				LOGGER.E().errorLog(Logger.T, "Error occurred while excecuting job : {}", jobName);
				LOGGER.E().errorLog(Logger.T, "{}", e);
			}
		}
	}

	/**
	 * Callers check doesJobsQueueExist first, which also guarantees that the environment's queue
	 * service is not null here.
	 */
	public void pushNotification(MobileFabricJobDataMap jobDataMap, JobServiceResponse jobServiceResponse,
			JsonArray jsonSuccessCriteria, String exceptionDetails, Timestamp startTime) {
		final JsonObject failureJsonObject = createFailureMessage(jobDataMap, jobServiceResponse, jsonSuccessCriteria,
				exceptionDetails, startTime);
		final QueueService queueService = EnvironmentFactory.getEnvironment().getQueueService();
		LOGGER.D().debugLog(Logger.T, "Pushing failure message into Queue");
		queueService.pushJobNotificationMessage(JsonUtil.toJSON(failureJsonObject));
		LOGGER.D().debugLog(Logger.T, "Pushed failure message into Queue");
	}

	/*
	 * Appends a success criteria entry (type, value, status) to the given array
	 * and returns the same array.
	 */
	public static JsonArray addSuccessCriteriaStatus(JsonArray jsonSuccessCriteriaArray, String successtype,
			String successValue, boolean successCriteria) {
		JsonObject jsonSuccessObject = new JsonObject();
		jsonSuccessObject.addProperty("type", successtype);
		jsonSuccessObject.addProperty("value", successValue);
		jsonSuccessObject.addProperty("status", successCriteria);
		jsonSuccessCriteriaArray.add(jsonSuccessObject);
		return jsonSuccessCriteriaArray;
	}

	/**
	 * Starts from every job data map entry converted to JSON and adds the service descriptors. It
	 * then merges in the env_properties JSON, strips internal keys, and adds the start time and,
	 * when available, the request and response details. The result is trimmed to the configured
	 * size limit.
	 */
	public static JsonObject createFailureMessage(MobileFabricJobDataMap jobDataMap, JobServiceResponse jobServiceResponse,
			JsonArray jsonSuccessCriteria, String exceptionDetails, Timestamp startTime) {
		JsonObject jsonObject = getJsonObjectFromMap(jobDataMap);
		LOGGER.D().debugLog(Logger.T, "Creating Failure Message for the job: {}", jsonObject.get("job_name"));
		JobServiceInfoBean jobServiceInfo = (JobServiceInfoBean) jobDataMap.get("jobServiceInfo");
		jsonObject.addProperty("svctype",
				ServerJobConstants.JobServiceType.jobServiceValue(jobServiceInfo.getServiceType()));
		jsonObject.addProperty("service", jobServiceInfo.getServiceName());
		jsonObject.addProperty("operation", jobServiceInfo.getOperationName());
		// The object name is added only for the "objSer" service type, compared
		// case-insensitively.
		if ("objSer".equalsIgnoreCase(jobServiceInfo.getServiceType())) {
			jsonObject.addProperty("object_name", jobServiceInfo.getObjectName());
		}
		jsonObject.addProperty("service_ver", jobServiceInfo.getVersion());
		// Environment properties overwrite same-named keys. Because removal runs afterwards, an
		// environment entry named like one of the removed keys is dropped too.
		copyJsonEntriesIntoOther(JsonUtil.jsonToObject((String) jobDataMap.get("env_properties")), jsonObject);
		removeEntriesFromJson(jsonObject, "jobId", "jobServiceInfo", "histoyStrategy",
				 "env_properties", "tenant_id", "gateway_config_params");
		jsonObject.addProperty("ts", startTime.toString());
		if (jobServiceResponse != null) {
			jsonObject.addProperty("request_headers",
					JSONValue.toJSONString(jobServiceResponse.getRequestHeaders()));
			jsonObject.addProperty("request_body", jobServiceResponse.getRequestBody());
			jsonObject.addProperty("response_headers",
					JSONValue.toJSONString(jobServiceResponse.getResponseHeaders()));
			jsonObject.addProperty("response_body", jobServiceResponse.getResponseBody());
		}
		
		jsonObject.addProperty("job_status", "FAILED");
		jsonObject.add("job_status_criteria", jsonSuccessCriteria);
		LOGGER.D().debugLog(Logger.T, "Failure Message: {}", jsonObject.toString());
		// These four potentially large fields are the ones passed to be replaced by the
		// placeholder text when the message exceeds the size limit.
		String[] propertiesToBeSetAsDefault = new String[]{"response_body","request_body","request_headers","response_headers"};
		return SQSMessageUtils.trimPropertiesOfMessageIfMaxSizeExceeded(
				jsonObject, getJobNotificationMaxSize(),"<Too large to include>",propertiesToBeSetAsDefault);
	}

	/**
	 * Returns true only when S3 support is enabled, a queue service exists, and that service
	 * reports the jobs notification queue as configured.
	 */
	public static boolean doesJobsQueueExist() {
		if (!MiddlewareUtils.isAmazonS3Support()) {
			return false;
		}
		QueueService queueService = EnvironmentFactory.getEnvironment().getQueueService();
		boolean doesQueueExists = queueService != null && queueService.isJobsNotificationQueueConfigured();
		LOGGER.D().debugLog(Logger.T, "Job Notification Queue exists in current environment: {}",
				doesQueueExists);
		return doesQueueExists;
	}
	
	/**
	 * The response body must parse as a JSON object with an integer opstatus; otherwise org.json
	 * throws, and executeInternal records the run as failed. Exactly two criteria are appended:
	 * OPSTATUS, expected "0", and then SEARCH_STRING, where an empty criterion counts as matched.
	 * For example, opstatus 0 with criterion "done" and a body containing "Done" gives SUCCESS.
	 * Opstatus 8009 gives FAILED even if the string matches.
	 */
	String getJobStatus(JobServiceResponse jobServiceResponse, JsonArray jsonSuccessCriteriaArray, String successCriteria) {
		JSONObject jsonObject = new JSONObject(jobServiceResponse.getResponseBody());
		boolean opStatusReceivedSuccessCriteriaMatched = false;
		boolean opStatuscriteriaMacthed = 0 == jsonObject.getInt("opstatus");

		jsonSuccessCriteriaArray = addSuccessCriteriaStatus(jsonSuccessCriteriaArray,
				ServerJobConstants.SuccessCriteria.OPSTATUS.toString(), "0", opStatuscriteriaMacthed);

		if (StringUtils.isNotEmpty(successCriteria)) {
			opStatusReceivedSuccessCriteriaMatched = successCriteriaMatcher(successCriteria,
					jobServiceResponse.getResponseBody());
			jsonSuccessCriteriaArray = addSuccessCriteriaStatus(jsonSuccessCriteriaArray,
					ServerJobConstants.SuccessCriteria.SEARCH_STRING.toString(), successCriteria,
					opStatusReceivedSuccessCriteriaMatched);
		} else {
			opStatusReceivedSuccessCriteriaMatched = true;
			jsonSuccessCriteriaArray = addSuccessCriteriaStatus(jsonSuccessCriteriaArray,
					ServerJobConstants.SuccessCriteria.SEARCH_STRING.toString(), "", opStatusReceivedSuccessCriteriaMatched);
		}
		return opStatuscriteriaMacthed && opStatusReceivedSuccessCriteriaMatched
				? ServerJobConstants.JobHistoryStatus.SUCCESS.getStatus()
				: ServerJobConstants.JobHistoryStatus.FAILED.getStatus();
	}

	/**
	 * Pattern.quote makes the criterion literal, so characters such as "." or "*" match only
	 * themselves. The find call accepts a match anywhere in the response, ignoring case; for
	 * example, "status: ok" matches a body containing "Status: OK".
	 */
	static boolean successCriteriaMatcher(String successCriteria, String responseStr) {

		String formattedCriteria = successCriteria;
		formattedCriteria = Pattern.quote(formattedCriteria);
		Pattern successPattern = Pattern.compile(formattedCriteria, Pattern.CASE_INSENSITIVE);
		Matcher successMatcher = successPattern.matcher(responseStr);
		return successMatcher.find();

	}

	/**
	 * A missing or non-numeric limit is replaced in the console configuration by 262144, so this
	 * read and every later read agree on the value.
	 */
	static int getJobNotificationMaxSize() {
		if (!NumberUtils.isCreatable(ConfigUtility.getServerConsoleProperty("KONY_SERVER_JOBS_SQS_MESSAGE_SIZE_LIMIT"))) {
			ConfigUtility.setServerConsoleProperty("KONY_SERVER_JOBS_SQS_MESSAGE_SIZE_LIMIT",
					String.valueOf(262144));
		}
		return Integer.valueOf(ConfigUtility.getServerConsoleProperty("KONY_SERVER_JOBS_SQS_MESSAGE_SIZE_LIMIT"));
	}

	/**
	 * The Gson round trip produces a mutable JsonObject, and nested values such as the service
	 * info bean become JSON objects.
	 */
	private static <K, V> JsonObject getJsonObjectFromMap(final Map<K, V> map) {
		Gson gson = new Gson();
		String json = gson.toJson(map);
		return gson.fromJson(json, JsonObject.class);
	}

	private static void removeEntriesFromJson(final JsonObject json, String... props) {
		if (json == null) {
			return;
		}
		// Keys that are not present are simply ignored by JsonObject.remove.
		for (String prop : props) {
			json.remove(prop);
		}
	}

	/*
	 * Copies entries from jsonObject1 into jsonObject2
	 */
	private static void copyJsonEntriesIntoOther(JsonObject jsonObject1, JsonObject jsonObject2) {
		if (jsonObject1 == null) {
			return;
		}
		if (jsonObject2 == null) {
			jsonObject2 = new JsonObject();
		}
		// JsonObject.add replaces an existing key, so entries from the first object win over those
		// already in the second.
		for (Map.Entry<String, JsonElement> entry : jsonObject1.entrySet()) {
			jsonObject2.add(entry.getKey(), entry.getValue());
		}
	}

	private void saveJobHistory(MobileFabricJobDataMap jobDataMap, JobServiceResponse jobServiceResponse,
			Timestamp jobStartTime, String jobStatus, String jobSuccessCriteriaStatus) {
		// The end time is taken once, so the history's end, created and updated times and the
		// statistics' elapsed time all use the same value.
		Timestamp jobEndTime = DateUtils.getUTCTimeStamp();
		long jobId = jobDataMap.getLong("jobId");
		saveJobHistory(jobDataMap, jobServiceResponse, jobStartTime, jobStatus, jobSuccessCriteriaStatus, jobEndTime,
				jobId);
		// Statistics are updated even when the history strategy is OFF and no history row is
		// written.
		saveOrUpdateJobStatistics(jobStartTime, jobStatus, jobEndTime, jobId);
	}

	private void saveJobHistory(MobileFabricJobDataMap jobDataMap, JobServiceResponse jobServiceResponse,
			Timestamp jobStartTime, String jobStatus, String jobSuccessCriteriaStatus, Timestamp jobEndTime,
			long jobId) {

		// Matched case-insensitively: OFF writes no row, and MINIMAL writes a row without request
		// or response data. ERROR writes that data only for non-successful runs. Any other value,
		// including null, writes full details.
		String historyStrategy = jobDataMap.getString("histoyStrategy");
		LOGGER.D().debugLog(Logger.T, "History Strategy configured for the job is : {}", historyStrategy);
		if (!ServerJobConstants.JobHistory.OFF.toString().equalsIgnoreCase(historyStrategy)) {
			ServerJobHistory jobHistory = new ServerJobHistory();
			jobHistory.setJobId(jobId);
			jobHistory.setJobFrequency(jobDataMap.getString("job_frequency"));
			jobHistory.setJobStartTime(jobStartTime);
			jobHistory.setJobStatus(jobStatus);

			// For example, ERROR with a SUCCESS status skips the details, while ERROR with FAILED
			// includes them.
			if (!(ServerJobConstants.JobHistory.MINIMAL.toString().equalsIgnoreCase(historyStrategy))
					&& !(ServerJobConstants.JobHistory.ERROR.toString().equalsIgnoreCase(historyStrategy)
							&& ServerJobConstants.JobHistoryStatus.SUCCESS.getStatus().equalsIgnoreCase(jobStatus))) {
				if (jobServiceResponse != null) {
					jobHistory.setJobResponse(jobServiceResponse.getResponseBody());
					jobHistory.setJobResponseHeaders(JSONValue.toJSONString(jobServiceResponse
							.getResponseHeaders()));
					jobHistory.setJobRequest(jobServiceResponse.getRequestBody());
					jobHistory.setJobRequestHeaders(JSONValue
							.toJSONString(jobServiceResponse.getRequestHeaders()));
				} else {
					jobHistory.setJobResponse("Internal Error during job execution");
				}
			}

			jobHistory.setJobEndTime(jobEndTime);
			jobHistory.setCreatedTimestamp(jobEndTime);
			jobHistory.setLastUpdatedTimestamp(jobEndTime);
			jobHistory.setJobSuccessCriteriaStatus(jobSuccessCriteriaStatus);
			serverJobHistoryService.save(jobHistory);
			LOGGER.D().debugLog(Logger.T, "Job History Saved");
		}

	}
	
	private void saveOrUpdateJobStatistics(Timestamp jobStartTime, String jobStatus, Timestamp jobEndTime, long jobId) {
		LOGGER.D().debugLog(Logger.T, "Preparing Statistics..");

		ServerJobStatistics jobStatistics = jobStatisticsService.getServerJobStatisticsByJobId(jobId);
		
		// The first run of a job creates its statistics row here. Later runs update the row that
		// is loaded.
		if(jobStatistics == null) {
			jobStatistics = new ServerJobStatistics();
			jobStatistics.setJobId(jobId);
		}

		jobStatistics.setTotalRuns(jobStatistics.getTotalRuns() + 1L);
		jobStatistics.setLastRunStatus(jobStatus);
		
		// For example, a start at 10:00:00.000 and an end at 10:00:02.500 record 2500 ms as the
		// last run and add 2500 ms to the total.
		if(jobStartTime != null) {
			long lastRunElapsedTime = jobEndTime.getTime()-jobStartTime.getTime();
			jobStatistics.setLastRunElapsedTime(lastRunElapsedTime);
			jobStatistics.setTotalElapsedTime(jobStatistics.getTotalElapsedTime() + lastRunElapsedTime);		
		}

		// Every status other than SUCCESS, compared case-insensitively, is counted as a failed
		// run.
		if(ServerJobConstants.JobHistoryStatus.SUCCESS.getStatus().equalsIgnoreCase(jobStatus)) {
			jobStatistics.setSuccessRuns(jobStatistics.getSuccessRuns() + 1L);
		} else {
			jobStatistics.setFailedRuns(jobStatistics.getFailedRuns() + 1L);
		}

		jobStatisticsService.saveOrUpdate(jobStatistics);
		LOGGER.D().debugLog(Logger.T, "Statistics Updated.");
	}
	
}
