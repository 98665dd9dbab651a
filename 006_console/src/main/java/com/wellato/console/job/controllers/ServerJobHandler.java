/*
 * Keeps console-defined scheduled service jobs in step across three places: a persisted ServerJob
 * row, its run history and the live scheduler. Create and update requests turn UI details into a
 * cron expression and JSON columns, encrypt any auth password, save the row and pass it to
 * scheduleJobByJobName. That method builds the scheduler's job details through
 * getMFJobDetailsFromServerJob. Pause, resume, delete and run-now calls act on the scheduler first
 * and change the stored row according to the scheduler's result. Read methods turn stored rows and
 * history into view beans, and only the single-job details read decrypts the password.
 */
package com.wellato.console.job.controllers;

import com.google.gson.JsonObject;
import com.wellato.console.admin.domain.ServerJob;
import com.wellato.console.admin.domain.ServerJobHistory;
import com.wellato.console.admin.domain.ServerJobStatistics;
import com.wellato.console.admin.service.ServerJobHistoryService;
import com.wellato.console.admin.service.ServerJobService;
import com.wellato.console.job.JobDetailsViewBean;
import com.wellato.console.job.JobFrequencyInfo;
import com.wellato.console.job.JobHistoryViewBean;
import com.wellato.console.job.JobServiceInfoBean;
import com.wellato.console.job.JobServiceResponse;
import com.wellato.console.job.NotifyListBean;
import com.wellato.console.job.ServerJobConstants.JobHistoryStatus;
import com.wellato.console.job.ServerJobConstants.JobMode;
import com.wellato.console.job.ServerJobConstants.JobNode;
import com.wellato.console.job.ServerJobConstants.JobRunOn;
import com.wellato.console.job.ServerJobConstants.JobServiceExecutionType;
import com.wellato.console.job.ServerJobConstants.JobStatus;
import com.wellato.console.job.ServerJobConstants.JobStore;
import com.wellato.console.job.ServerJobConstants.ServiceType;
import com.wellato.console.job.ServerJobConstants.SourceType;
import com.wellato.console.job.ServerJobDetails;
import com.wellato.console.job.ServiceAuthInfoBean;
import com.wellato.console.job.ServiceJob;
import com.wellato.console.job.ServiceJobListener;
import com.wellato.console.utilities.CronUtils;
import com.wellato.console.utilities.GeneralUtils;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.console.utilities.ServiceUtil;
import com.wellato.job.common.MobileFabricJobDetails;
import com.wellato.job.exception.MobileFabricJobException;
import com.wellato.job.frequency.FrequencyGenerator;
import com.wellato.job.frequency.MobileFabricJobFrequency;
import com.wellato.job.frequency.MobileFabricJobFrequencyFactory;
import com.wellato.job.service.MobileFabricJobScheduler;
import com.wellato.job.util.MobileFabricJobUtil;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.EncryptDecryptText;
import com.solvavo.middleware.common.S3Config;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.DateUtils;
import com.solvavo.middleware.utilities.FabricRuntimeExceptionUtil;
import com.solvavo.middleware.utilities.JsonUtil;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ServerJobHandler {
    private static final Logger LOGGER = Logger.getLogger(ServerJobHandler.class);

    @Autowired
    private ServerJobService serverJobService;

    @Autowired
    private ServerJobHistoryService serverJobHistoryService;

    @Lazy
    @Autowired
    private MobileFabricJobScheduler mobileFabricJobScheduler;
    
    /**
     * One static SecureRandom supplies the seconds field of generated cron expressions, so every
     * instance and every call draws from the same generator.
     */
    private static final SecureRandom RANDOM=new SecureRandom();

    /**
     * Save a service job from console UI, encrypt the auth password if
     * auth info is given and then schedule the saved job
     *
     * @return status of saving and scheduling the job
     */
    public JsonResponse saveAndScheduleJob(HttpServletRequest request, ServerJobDetails serverJobDetails) {
        // Job names must be unique. An existing row with the same name ends the request with FAIL
        // before anything is built or saved.
        String jobName = serverJobDetails.getJobName();
        ServerJob serverJobDb = serverJobService.getServerJobByJobName(jobName);
        if (serverJobDb != null) {
            JsonResponse json = new JsonResponse();
            json.setStatus("FAIL");
            json.setErrorMessage("Job already exists with name: " + jobName);
            return json;
        }
        ServerJob serverJob = new ServerJob();
        serverJob.setJobName(jobName);
        serverJob.setJobDescription(serverJobDetails.getDescription());

        // The cron expression is derived first. For a custom expression, createJobFrequency also
        // rewrites the expression inside jobFrequencyInfo, so the frequency JSON saved below holds
        // the adjusted form.
        JobFrequencyInfo jobFrequencyInfo = serverJobDetails.getJobFrequencyInfo();
        serverJob.setJobFrequency(createJobFrequency(jobFrequencyInfo));
        serverJob.setJobServiceType(ServiceType.SERVICE.toString());
        serverJob.setJobSourceType(SourceType.SCHEDULED.toString());
        // Encryption edits the auth bean in place, before the service info is serialized. The
        // stored jobInformation JSON therefore carries only the encrypted password, and
        // getServerJobDetails reverses this on read.
        if (serverJobDetails.getJobServiceInfo() != null) {
            serverJobDetails.getJobServiceInfo().setServiceExecutionType(JobServiceExecutionType.SERVER_URL.toString());
            ServiceAuthInfoBean authInfo = serverJobDetails.getJobServiceInfo().getServiceAuthInfo();
            if (authInfo != null) {
                LOGGER.D().debugLog(Logger.T, "Encrypting user provided password");
                authInfo.setPassword(EncryptDecryptText.encryptText(authInfo.getPassword()));
            }
        }
        serverJob.setJobInformation(JsonUtil.toJSON(serverJobDetails.getJobServiceInfo()));
        serverJob.setJobFrequencyInfo(JsonUtil.toJSON(jobFrequencyInfo));
        // Run location, node, store type and mode are fixed for console-created jobs. Only the
        // name, description, frequency, service info, history, retention, notify list and success
        // criteria come from the request.
        serverJob.setJobRunat(JobRunOn.ADMIN.toString());
        serverJob.setJobNode(JobNode.SINGLE.toString());
        serverJob.setJobStoreType(JobStore.DATABASE.toString());
        serverJob.setJobMode(JobMode.SEQUENTIAL.toString());
        serverJob.setJobHistory(serverJobDetails.getHistoryStrategy());
        serverJob.setJobRetentionPeriod(serverJobDetails.getRetentionPeriod());
        serverJob.setNotifyList(JsonUtil.toJSON(serverJobDetails.getNotifyList()));

        serverJob.setJobSuccessCriteria(serverJobDetails.getJobSuccessCriteria());
        // New jobs start active, so scheduleJobByJobName does not pause them after scheduling.
        serverJob.setJobActive(JobStatus.ACTIVE.getStatus());
        serverJob.setCreatedTimestamp(DateUtils.getUTCTimeStamp());
        serverJob.setLastUpdatedTimestamp(DateUtils.getUTCTimeStamp());
        // The row is saved before scheduling. If scheduling then fails, the job stays persisted
        // while the response reports FAIL.
        serverJobService.save(serverJob);
        // The tenant bean and base URI come from the request. The base URI becomes the service's
        // server URL, and the tenant supplies gateway and environment values for the job context.
        TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
        return scheduleJobByJobName(GeneralUtils.getBaseURI(request), serverJob, serverJobDetails.getTimeZone(), tenantBean);
    }

    /**
     * Used to schedule the given job; inactive jobs are paused after scheduling
     *
     * @param serverJob
     * @return Status of scheduling
     */
    private JsonResponse scheduleJobByJobName(String baseUri, ServerJob serverJob, String timeZone, TenantBean<AppCache> tenantBean) {
        // A null serverJob returns a response with no status set, because no branch assigns one.
        JsonResponse json = new JsonResponse();
        try {
            if (serverJob != null) {
                MobileFabricJobDetails mobileFabricJobDetails = getMFJobDetailsFromServerJob(baseUri, serverJob, timeZone, tenantBean);
                // Scheduling always happens first. A job stored as inactive is then paused by name
                // (compared ignoring case), so updating an inactive job leaves it paused in the
                // scheduler.
                mobileFabricJobScheduler.scheduleJob(mobileFabricJobDetails);
                if (serverJob.getJobActive().equalsIgnoreCase(JobStatus.INACTIVE.getStatus())) {
                    mobileFabricJobScheduler.pauseJob(serverJob.getJobName());
                }
                json.setStatus("SUCCESS");
            }
        } catch (MobileFabricJobException | IOException e) {
            json.setStatus("FAIL");
            json.setErrorMessage("Unable to schedule the job.");
            LOGGER.E().errorLog(Logger.T, "Exception occurred while scheduling a job", e);
        }
        return json;
    }

    /**
     * Returns the list of all Jobs
     * @return list of jobs
     */
    public List<JobDetailsViewBean> fetchAllJobs() {
        // All stored jobs are read once, and the scheduler's next-run times are fetched once as a
        // map keyed by job name. Each row is therefore matched by name, not by id.
        List<ServerJob> jobsList = serverJobService.getAllServerJobs();
        Map<String, Date> nextRunMap = mobileFabricJobScheduler.getAllJobsNextRunTime();
        List<JobDetailsViewBean> jobDetailsList = new ArrayList<>();

        for (ServerJob serverJob : jobsList) {
            JobDetailsViewBean jobDetailsBean = new JobDetailsViewBean();
            jobDetailsBean.setJobId(serverJob.getId());
            String jobName = serverJob.getJobName();
            jobDetailsBean.setJobName(jobName);
            jobDetailsBean.setDescription(serverJob.getJobDescription());
            jobDetailsBean.setUpdatedUser(serverJob.getLastUpdatedUserID());
            jobDetailsBean.setUpdatedDate(DateUtils.getJobsDateTimeString(serverJob.getLastUpdatedTimestamp()));
            // The stored active flag is shown through its JobStatus display value rather than raw.
            jobDetailsBean.setJobStatus(JobStatus.jobStatusValue(serverJob.getJobActive()));
            // A job name with no entry in the scheduler's map leaves the next-run field unset.
            Date nextRunDate = nextRunMap.get(jobName);
            if (nextRunDate != null) {
                jobDetailsBean.setJobNextRunTime(DateUtils.getJobsUTCTimeString(nextRunDate.getTime()));
            }
            setJobHistoryDetails(serverJob.getServerJobStatistics(), jobDetailsBean);
            jobDetailsList.add(jobDetailsBean);
        }
        return jobDetailsList;
    }

    /**
     * Set job history Details like total job count, success and fail counts,
     * their percentages and the last run status to the job details bean.
     * @param serverJobStatisticsList
     * @param jobDetailsBean
     */
    private void setJobHistoryDetails(List<ServerJobStatistics> serverJobStatisticsList, JobDetailsViewBean jobDetailsBean) {

        // Only the first statistics entry is used. A null or empty list leaves every history field
        // of the bean at its default.
        if (CollectionUtils.isNotEmpty(serverJobStatisticsList)) {
            ServerJobStatistics serverJobStatistics = serverJobStatisticsList.get(0);
            long totalJobRuns = serverJobStatistics.getTotalRuns();
            long successJobRuns = serverJobStatistics.getSuccessRuns();
            long failedJobRuns = serverJobStatistics.getFailedRuns();
            // Counts are copied as stored in the statistics entry, not recomputed from history
            // rows.
            jobDetailsBean.setJobHistoryTotal(totalJobRuns);
            jobDetailsBean.setJobHistorySuccessCount(successJobRuns);
            jobDetailsBean.setJobHistoryFailCount(failedJobRuns);
            jobDetailsBean.setJobHistorySucPercentage(GeneralUtils.calculatePercentage(successJobRuns, totalJobRuns));
            jobDetailsBean.setJobHistoryFailPercentage(GeneralUtils.calculatePercentage(failedJobRuns, totalJobRuns));
            jobDetailsBean.setJobLastRunStatus(JobHistoryStatus.jobHistoryStatusValue(serverJobStatistics.getLastRunStatus()));
        }
    }

    /**
     * Give the Job details as JSON string, given the job id
     *
     * @param jobId
     * @return JSON String
     */
    public String getServerJobDetails(long jobId) {
        // The lookup sits outside the try. If no job has this id, the first access on serverJob
        // inside the try throws, and the caller gets the empty-details JSON.
        ServerJob serverJob = serverJobService.getServerJobByJobId(jobId);
        String emptyResponse = null;
        ServerJobDetails serverJobDetails = new ServerJobDetails();
        try {
            // The blank response is serialized first, so any later failure still returns JSON for
            // an empty ServerJobDetails. Only a failure of this first serialization makes the
            // method return null.
            emptyResponse = JsonUtil.toJSON(new ServerJobDetails());
            serverJobDetails.setJobId(serverJob.getId());
            serverJobDetails.setJobName(serverJob.getJobName());
            serverJobDetails.setDescription(serverJob.getJobDescription());
            serverJobDetails.setJobFrequency(serverJob.getJobFrequency());
            // The service info, notify list and frequency info are stored as JSON text and are
            // parsed back into beans for the response.
            serverJobDetails.setJobServiceInfo((JobServiceInfoBean) JsonUtil.fromJSON(serverJob.getJobInformation(), JobServiceInfoBean.class));
            serverJobDetails.setHistoryStrategy(serverJob.getJobHistory());
            serverJobDetails.setRetentionPeriod(serverJob.getJobRetentionPeriod());
            serverJobDetails.setNotifyList((NotifyListBean) JsonUtil.fromJSON(serverJob.getNotifyList(), NotifyListBean.class));
            serverJobDetails.setJobSuccessCriteria(serverJob.getJobSuccessCriteria());
            serverJobDetails.setJobStatus(JobStatus.jobStatusValue(serverJob.getJobActive()));
            serverJobDetails.setJobFrequencyInfo((JobFrequencyInfo) JsonUtil.fromJSON(serverJob.getJobFrequencyInfo(), JobFrequencyInfo.class));
            // This decryption pairs with saveAndScheduleJob and updateScheduleJob, which both
            // encrypt whatever password they receive. The details returned here therefore carry
            // the plain value.
            ServiceAuthInfoBean authInfo = serverJobDetails.getJobServiceInfo().getServiceAuthInfo();
            if (authInfo != null) {
                LOGGER.D().debugLog(Logger.T, "Decrypting auth password");
                authInfo.setPassword(EncryptDecryptText.decryptText(authInfo.getPassword()));
            }
            return JsonUtil.toJSON(serverJobDetails);

        } catch (Exception ex) {
            LOGGER.E().errorLog(Logger.T, "Unable to get job details : ", ex);
        }
        return emptyResponse;
    }

    /**
     * Delete the job by id, Remove the persisted job completely from table
     * and also the associated job history
     *
     * @param jobId
     * @return Status of deleting
     */
    public JsonResponse deleteJobByJobId(long jobId) {
        JsonResponse json = new JsonResponse();
        try {
            // A missing job leaves the response with no status. Otherwise the status string from
            // deleteJobByServerJob is used as is.
            ServerJob serverJob = serverJobService.getServerJobByJobId(jobId);
            if (serverJob != null) {
                json.setStatus(deleteJobByServerJob(serverJob));
            }
        } catch (MobileFabricJobException e) {
            json.setStatus("FAIL");
            // The job id and the exception are logged in two separate calls.
            LOGGER.E().errorLog(Logger.T, "Error while deleting job by Job Id : {}", jobId);
            LOGGER.E().errorLog(Logger.T, "{}", e);
        }
        return json;
    }

    /**
     * Delete the given job, Remove the persisted job completely from table
     * and also the associated job history
     *
     * @param serverJob
     * @return Status of deleting
     */
    public String deleteJobByServerJob(ServerJob serverJob) throws MobileFabricJobException {
        String statusToReturn = "FAIL";
        String jobName = serverJob.getJobName();
        // An active job is paused in the scheduler and marked inactive in memory before the
        // delete. If the scheduler delete fails, the row saved below then records it as inactive.
        if (serverJob.getJobActive().equalsIgnoreCase(JobStatus.ACTIVE.getStatus())) {

            mobileFabricJobScheduler.pauseJob(jobName);
            serverJob.setJobActive(JobStatus.INACTIVE.getStatus());
        }
        // Delete the job from the scheduler
        serverJob.setLastUpdatedTimestamp(DateUtils.getUTCTimeStamp());
        // The database changes only after the scheduler reports a successful delete. History rows
        // are removed before the job row, so no history remains for a deleted job.
        boolean deleteJobStatus = mobileFabricJobScheduler.deleteJobByJobName(jobName);
        if (deleteJobStatus) {
            // Delete the job from console Db
            serverJobHistoryService.deleteJobHistoryByJobId(serverJob.getId());
            serverJobService.delete(serverJob);
            statusToReturn = "SUCCESS";
        } else {
            // On a failed scheduler delete, the job row is kept with the new timestamp and
            // possibly inactive status, and FAIL is returned.
            serverJobService.saveOrUpdate(serverJob);
        }
        return statusToReturn;
    }

    /**
     * Update the status of job by job id, status -- true (resume) |
     * false (pause).
     *
     * @param jobId
     * @param status
     * @return JsonResponse
     */
    public JsonResponse updateJobStatus(long jobId, boolean status) {
        JsonResponse json = new JsonResponse();
        try {
            ServerJob serverJob = serverJobService.getServerJobByJobId(jobId);
            // A missing job leaves the response without a status.
            if (serverJob != null) {
                String jobName = serverJob.getJobName();
                boolean jobStatus = false;

                // true resumes and false pauses. The stored active flag and timestamp change only
                // when the scheduler call returns true, so a refused call leaves the row as it
                // was.
                if (status) {
                    jobStatus = mobileFabricJobScheduler.resumeJob(jobName);
                } else {
                    jobStatus = mobileFabricJobScheduler.pauseJob(jobName);
                }
                if (jobStatus == true) {
                    serverJob.setJobActive(status ? JobStatus.ACTIVE.getStatus() : JobStatus.INACTIVE.getStatus());
                    serverJob.setLastUpdatedTimestamp(DateUtils.getUTCTimeStamp());
                    serverJobService.saveOrUpdate(serverJob);
                    json.setStatus("SUCCESS");
                } else {
                    json.setStatus("FAIL");
                }
            }
        } catch (MobileFabricJobException e) {
            json.setStatus("FAIL");
            LOGGER.E().errorLog(Logger.T, "Error while Updating job Status for Job Id : {}", jobId);
            LOGGER.E().errorLog(Logger.T, "{}", e);
        }
        return json;
    }

    /**
     * Update, persist and reschedule the job.
     *
     * @param serverJobDetails
     * @return status of rescheduling the job
     */
    public JsonResponse updateScheduleJob(HttpServletRequest request, ServerJobDetails serverJobDetails) {

        String jobName = serverJobDetails.getJobName();
        // The name is the lookup key, so it must already exist and is never changed by an update.
        ServerJob serverJob = serverJobService.getServerJobByJobName(jobName);
        if (serverJob == null) {
            JsonResponse json = new JsonResponse();
            json.setStatus("FAIL");
            json.setErrorMessage("No job found with name: " + jobName);
            return json;
        }
        JobFrequencyInfo jobFrequencyInfo = serverJobDetails.getJobFrequencyInfo();
        // The expression is rebuilt as on create. A generated cron therefore gets a fresh random
        // seconds value on every update.
        String jobFrequencyExpression = createJobFrequency(jobFrequencyInfo);
        serverJob.setJobFrequency(jobFrequencyExpression);
        serverJob.setJobFrequencyInfo(JsonUtil.toJSON(jobFrequencyInfo));
        serverJob.setJobDescription(serverJobDetails.getDescription());
        serverJob.setJobHistory(serverJobDetails.getHistoryStrategy());
        serverJob.setJobRetentionPeriod(serverJobDetails.getRetentionPeriod());
        serverJob.setNotifyList(JsonUtil.toJSON(serverJobDetails.getNotifyList()));
        serverJob.setJobSuccessCriteria(serverJobDetails.getJobSuccessCriteria());
        serverJob.setLastUpdatedTimestamp(DateUtils.getUTCTimeStamp());
        // The incoming password is encrypted again here. The caller must send the plain value, as
        // returned by getServerJobDetails, not the stored encrypted one.
        serverJobDetails.getJobServiceInfo().setServiceExecutionType(JobServiceExecutionType.SERVER_URL.toString());
        ServiceAuthInfoBean authInfo = serverJobDetails.getJobServiceInfo().getServiceAuthInfo();
        if (authInfo != null) {
            LOGGER.D().debugLog(Logger.T, "Encrypting user provided password");
            authInfo.setPassword(EncryptDecryptText.encryptText(authInfo.getPassword()));
        }
        serverJob.setJobInformation(JsonUtil.toJSON(serverJobDetails.getJobServiceInfo()));

        // The active flag is not touched. scheduleJobByJobName therefore pauses the rescheduled
        // job again when the stored row is inactive.
        serverJobService.saveOrUpdate(serverJob);
        TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
        return scheduleJobByJobName(GeneralUtils.getBaseURI(request), serverJob, serverJobDetails.getTimeZone(), tenantBean);
    }

    /**
     * Gives the complete Job history from DB for a given job id
     *
     * @param jobId
     * @return List<JobHistoryViewBean>
     */
    public List<JobHistoryViewBean> getJobHistoryByJobId(long jobId) {

        // Each stored run becomes one view row. A missing start or end time shows as an empty
        // string.
        List<ServerJobHistory> dbJobHistoryList = serverJobHistoryService.getServerJobHistoryByJobId(jobId);
        List<JobHistoryViewBean> jobHistoryList = new ArrayList<>();
        for (ServerJobHistory jobHistory : dbJobHistoryList) {
            JobHistoryViewBean jobHistoryBean = new JobHistoryViewBean();
            jobHistoryBean.setJobRunId(jobHistory.getId());
            Date jobStartTime = jobHistory.getJobStartTime();
            Date jobEndTime = jobHistory.getJobEndTime();
            jobHistoryBean.setJobStartTime((jobStartTime != null) ? DateUtils.getJobsDateTimeString(jobStartTime) : "");
            jobHistoryBean.setJobEndTime((jobEndTime != null) ? DateUtils.getJobsDateTimeString(jobEndTime) : "");
            // Duration is end minus start in milliseconds and is set only when both times exist.
            // For example, a start at 10:00:00.000 and an end at 10:00:02.500 give 2500.
            if (jobEndTime != null && jobStartTime != null) {
                jobHistoryBean.setJobDuration(jobEndTime.getTime() - jobStartTime.getTime());
            }
            jobHistoryBean.setExecutionStatus(JobHistoryStatus.jobHistoryStatusValue(jobHistory.getJobStatus()));
            jobHistoryBean.setExecutionFrequency(jobHistory.getJobFrequency());
            // completeHistory marks runs whose stored response text is not blank. These are the
            // runs that getJobHistoryById can show with a body.
            jobHistoryBean.setCompleteHistory(StringUtils.isNotBlank(jobHistory.getJobResponse()));
            jobHistoryList.add(jobHistoryBean);
        }

        return jobHistoryList;

    }

    /**
     * Removes every history row for the job id but leaves the job itself. Any exception is caught
     * and reported as FAIL.
     */
    public JsonResponse deleteJobHistory(long jobId) {
        JsonResponse json = new JsonResponse();
        try {
            serverJobHistoryService.deleteJobHistoryByJobId(jobId);
            json.setStatus("SUCCESS");
        } catch (Exception e) {
            json.setStatus("FAIL");
            LOGGER.E().errorLog(Logger.T, "Error while deleting history by Job Id : {}", jobId);
            LOGGER.E().errorLog(Logger.T, "{}", e);
        }
        return json;
    }

    /**
     * Returns the recorded request and response for one run. An unknown id yields an empty
     * response bean. Stored header JSON is turned back into maps, and the response body is
     * pretty-printed for display.
     */
    public JobServiceResponse getJobHistoryById(long id) {
        ServerJobHistory serverJobHistory = serverJobHistoryService.getServerJobHistoryById(id);
        JobServiceResponse jobServiceResponse = new JobServiceResponse();
        if (serverJobHistory != null) {
            jobServiceResponse.setResponseHeaders(JsonUtil.jsonToMap(serverJobHistory.getJobResponseHeaders()));
            jobServiceResponse.setResponseBody(ServiceUtil.prettyFormatJSON(serverJobHistory.getJobResponse()));
            jobServiceResponse.setRequestHeaders(JsonUtil.jsonToMap(serverJobHistory.getJobRequestHeaders()));
            jobServiceResponse.setRequestBody(serverJobHistory.getJobRequest());
            jobServiceResponse.setStatusCrietriaDetails(serverJobHistory.getJobSuccessCriteriaStatus());
        }
        return jobServiceResponse;
    }

    /**
     * create Jobs cron expression by given frequency info. Advanced cron
     * expressions are validated and adjusted, other frequencies are generated
     * with a random seconds value
     * @param frequencyInfo
     * @return the cron expression
     */
    private String createJobFrequency(JobFrequencyInfo frequencyInfo) {
        // Frequency type 100 takes the caller's own cron expression. If the expression fails
        // validation, an INVALID_CRON_EXPRESSION runtime exception is thrown. Otherwise the
        // adjusted expression is written back into frequencyInfo, which the callers then
        // serialize, and is returned.
        if (frequencyInfo.getFrequencyType() == 100) {
            if (!MobileFabricJobUtil.validateCronExpression(frequencyInfo.getAdvanceCronExpression())) {
                FabricRuntimeExceptionUtil.throwFabricRuntimeException(Opstatus.INVALID_CRON_EXPRESSION, null, new Object[]{});
            }
            String newCronExpression = CronUtils.validateAndModifyCronExpression(frequencyInfo.getAdvanceCronExpression());
            frequencyInfo.setAdvanceCronExpression(newCronExpression);
            return frequencyInfo.getAdvanceCronExpression();
        } else {
            // Any other type picks a generator by its type code. The generator receives a
            // frequency bean whose minute, hour, weekday and day-of-month fields are the UI's
            // value arrays joined with commas.
            FrequencyGenerator frequencyGenerator = MobileFabricJobFrequencyFactory.getFrequencyGenerator(frequencyInfo.getFrequencyType());
            MobileFabricJobFrequency jobFrequency = new MobileFabricJobFrequency();
            
            /*
            Generate random number between 0-58 for the seconds field
            */
            int bound = 59;
            // nextInt(59) yields 0 through 58 inclusive. Jobs that share the same minute and hour
            // pattern usually get different seconds instead of all the same one.
            int randomNumber = RANDOM.nextInt(bound);
            jobFrequency.setFrequencySeconds(String.valueOf(randomNumber));
            
            jobFrequency.setFrequencyMinutes(GeneralUtils.arrayToString(frequencyInfo.getMinuteValues(), ","));
            jobFrequency.setFrequencyHours(GeneralUtils.arrayToString(frequencyInfo.getHourValues(), ","));
            jobFrequency.setFrequencyDayOfWeek(GeneralUtils.arrayToString(frequencyInfo.getDayValues(), ","));
            jobFrequency.setFrequencyDayOfMonth(GeneralUtils.arrayToString(frequencyInfo.getDayOfMonthValues(), ","));
            return frequencyGenerator.getFrequencyExpression(jobFrequency);
        }
    }
      
    /**
     * Triggers a stored job once, apart from its schedule, and only when the job exists and is
     * active. Otherwise it returns FAIL with a message naming the id.
     */
    public JsonResponse runJobNow(HttpServletRequest request, long jobId) {
        JsonResponse json = new JsonResponse();
        ServerJob serverJob = serverJobService.getServerJobByJobId(jobId);
        try{
            if (serverJob != null && serverJob.getJobActive().equalsIgnoreCase(JobStatus.ACTIVE.getStatus())) {
                String baseUri = GeneralUtils.getBaseURI(request);
                TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
                // No time zone is passed. Joda's DateTimeZone.forID returns the default zone for
                // null, so the one-off run uses the server's default zone.
                MobileFabricJobDetails mobileFabricJobDetails = getMFJobDetailsFromServerJob(baseUri, serverJob, null, tenantBean);
                // The scheduler's boolean decides SUCCESS or FAIL. Any exception is caught below
                // and reported as FAIL without an error message.
                Boolean runStatus = mobileFabricJobScheduler.runJobNow(mobileFabricJobDetails);
                if (!runStatus) {
                    json.setStatus("FAIL");
                    json.setErrorMessage("Job Trigger failed");
                }
                else{
                    json.setStatus("SUCCESS");
                }
            }
            else {
                json.setStatus("FAIL");
                json.setErrorMessage("Unable to run the job now : Either the JobId:"+jobId+" is invalid Or The job is inactive");
            }
        }
        catch (Exception e) {
            json.setStatus("FAIL");
            LOGGER.E().errorLog(Logger.T, "Error while running the job once with Job Id : {}", jobId);
            LOGGER.E().errorLog(Logger.T, "{}", e);
        }
        return json;
    }

    /**
     * Converts server job details to mobile fabric job details containing context 
     * and info required for job
     * @param baseUri
     * @param serverJob
     * @param timeZone
     * @param tenantBean
     * @return the mobile fabric job details
     * @throws IOException 
     */
    public MobileFabricJobDetails getMFJobDetailsFromServerJob(String baseUri, ServerJob serverJob, String timeZone, 
    		TenantBean<AppCache> tenantBean) throws IOException {
        /* Adding all job details to this Map jobContextDetails */
        Map<String, Object> jobContextDetails = new HashMap<>();

        // The service info and notify list are read back from the stored JSON. The password inside
        // the job context is therefore the encrypted form saved on create or update.
        JobServiceInfoBean jobInfoObject = (JobServiceInfoBean) JsonUtil.fromJSON(serverJob.getJobInformation(), JobServiceInfoBean.class);
        NotifyListBean notificationList = (NotifyListBean) JsonUtil.fromJSON(serverJob.getNotifyList(), NotifyListBean.class);
        // The request's base URI plus a trailing slash replaces the stored server URL. The job
        // therefore targets the base URI of the request that scheduled or triggered it.
        jobInfoObject.setServerUrl(baseUri + "/");

        jobContextDetails.put("jobServiceInfo", jobInfoObject);
        jobContextDetails.put("job_name", serverJob.getJobName());
        jobContextDetails.put("jobId", serverJob.getId());
        jobContextDetails.put("job_description", serverJob.getJobDescription());
        jobContextDetails.put("job_frequency", serverJob.getJobFrequency());
        jobContextDetails.put("histoyStrategy", serverJob.getJobHistory());
        jobContextDetails.put("successCriteria", serverJob.getJobSuccessCriteria());
        jobContextDetails.put("NotifyList", notificationList);
        // Environment properties are added only when a notify list exists and hasDetails reports
        // content.
        if (notificationList != null && notificationList.hasDetails()) {
            jobContextDetails.put("env_properties", fetchEnvPropsJson(tenantBean));
        }
        // Gateway configuration and tenant id are added only for a non-null security level other
        // than "public", compared ignoring case. A null level adds neither.
        if (jobInfoObject.getOperationSecurityLevel() != null && !jobInfoObject.getOperationSecurityLevel().equalsIgnoreCase("public")) {
            jobContextDetails.put("gateway_config_params", tenantBean.getGatewayConfigParams());
            jobContextDetails.put("tenant_id", tenantBean.getTenantId());
        }
        // The job runs ServiceJob with ServiceJobListener, both given by class name, under the
        // row's name and cron. The zone id goes through Joda, so a null zone becomes the default
        // zone's id.
        MobileFabricJobDetails mobileFabricJobDetails = new MobileFabricJobDetails(serverJob.getJobName(), serverJob.getJobFrequency(),
                ServiceJob.class.getName(), ServiceJobListener.class.getName(), DateTimeZone.forID(timeZone).getID(), jobContextDetails);

        return mobileFabricJobDetails;
    }

    /**
     * Builds a flat JSON object with five keys read from the tenant's environment properties and
     * returns it as text. Every key is present even when the tenant has no value for it.
     */
    public String fetchEnvPropsJson(TenantBean<AppCache> tenantBean) {
        LOGGER.D().debugLog(Logger.T, "Fetching env details for SQS notification");
        JsonObject props = new JsonObject();
        copyEnvironmentValueIfPresentElseSetEmpty(tenantBean.getEnvProperty(EnvironmentProperties.KONY_ACCOUNT_ID.name()), "kaid", props);
        copyEnvironmentValueIfPresentElseSetEmpty(tenantBean.getEnvProperty(EnvironmentProperties.KONY_ACCOUNT_GUID.name()), "kaguid", props);
        copyEnvironmentValueIfPresentElseSetEmpty(tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name()), "eid", props);
        copyEnvironmentValueIfPresentElseSetEmpty(tenantBean.getEnvProperty(S3Config.AMAZON_ACCOUNT_ID.name()), "awsid", props);
        copyEnvironmentValueIfPresentElseSetEmpty(tenantBean.getEnvProperty(S3Config.AMAZON_EBS_ID.name()), "ebid", props);
        return props.toString();
    }

    /**
     * Writes the value under the key, or an empty string when the value is null, so the key is
     * always present. Only null counts as missing: an empty value is copied as it is.
     */
    static void copyEnvironmentValueIfPresentElseSetEmpty(String value, String key, JsonObject dest) {
        if (value != null) {
            dest.addProperty(key, value);
        } else {
            dest.addProperty(key, "");
            LOGGER.D().debugLog(Logger.T, "{} is missing", key);
        }
    }
}
