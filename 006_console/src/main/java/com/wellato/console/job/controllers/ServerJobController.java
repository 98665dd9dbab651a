/*
 * Exposes job management over HTTP under /jobs, returning JSON through response bodies, plus one
 * page view for the job list. The endpoints list jobs, fetch one job's details, create, update,
 * enable or disable and delete jobs, list or delete a job's run history, fetch one history entry,
 * and trigger a job to run immediately. Every endpoint delegates to ServerJobHandler. Only create
 * and update parse a request body, and only those two turn exceptions into a FAIL JsonResponse
 * instead of letting them propagate.
 */
package com.wellato.console.job.controllers;

import com.wellato.console.job.JobDetailsViewBean;
import com.wellato.console.job.JobHistoryViewBean;
import com.wellato.console.job.JobServiceResponse;
import com.wellato.console.job.ServerJobDetails;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.utilities.JsonUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/jobs")
public class ServerJobController {

    private static final Logger LOGGER = Logger.getLogger(ServerJobController.class);

    @Autowired
    private ServerJobHandler serverJobHandler;

    @RequestMapping(value = "/job", method = RequestMethod.GET)
    public @ResponseBody List<JobDetailsViewBean> getAllJobs(HttpServletRequest request, HttpServletResponse response,
            ModelMap model) {
        LOGGER.D().debugLog(Logger.T, "Inside getAllJobs");
        return serverJobHandler.fetchAllJobs();
    }

    @RequestMapping(value = "/job/{jobId}", method = RequestMethod.GET)
    public @ResponseBody String getServerJobDetails(HttpServletRequest request, HttpServletResponse response,
            @PathVariable("jobId") long jobId) {
        // The handler's string is written to the response body as-is, with no further
        // serialization.
        return serverJobHandler.getServerJobDetails(jobId);
    }

    @RequestMapping(value = "/job", method = RequestMethod.POST)
    public @ResponseBody JsonResponse createServerJob(HttpServletRequest request, HttpServletResponse response,
            ModelMap model, @RequestBody String serverJobDetailsStr) {
        JsonResponse json = null;
        try {
            // Both JSON parse errors and handler errors reach the catch below, so a malformed body
            // yields status FAIL with the parser's message after "Unable to create job. ".
            ServerJobDetails serverJobDetails = (ServerJobDetails) JsonUtil.fromJSON(serverJobDetailsStr,
                    ServerJobDetails.class);
            // The request is passed through so the handler can use request data while saving and
            // scheduling.
            json = serverJobHandler.saveAndScheduleJob(request, serverJobDetails);
        } catch (Exception e) {
            json = new JsonResponse();
            json.setStatus("FAIL");
            json.setErrorMessage("Unable to create job. " + e.getMessage());
            // The raw body is logged first, then the exception separately, so the failing input
            // can be matched to its stack trace.
            LOGGER.E().errorLog(Logger.T, "Exception while creating the given job: {}", serverJobDetailsStr);
            LOGGER.E().errorLog(Logger.T, "{}", e);
        }
        return json;
    }

    @RequestMapping(value = "/job", method = RequestMethod.PUT)
    public @ResponseBody JsonResponse updateServerJob(HttpServletRequest request, HttpServletResponse response,
            @RequestBody String serverJobDetailsStr) {
        JsonResponse json = null;
        try {
            // Same parse-then-delegate flow as creation; failures produce FAIL with the prefix
            // "Unable to update job. ".
            ServerJobDetails serverJobDetails = (ServerJobDetails) JsonUtil.fromJSON(serverJobDetailsStr,
                    ServerJobDetails.class);
            json = serverJobHandler.updateScheduleJob(request, serverJobDetails);
        } catch (Exception e) {
            json = new JsonResponse();
            json.setStatus("FAIL");
            json.setErrorMessage("Unable to update job. " + e.getMessage());
            LOGGER.E().errorLog(Logger.T, "Exception while updating the given job: {}", serverJobDetailsStr);
            LOGGER.E().errorLog(Logger.T, "{}", e);
        }
        return json;
    }

    /**
     * Spring converts the status segment to a boolean, so "true" or "false" reach the handler,
     * while any other text fails binding before this method runs.
     */
    @RequestMapping(value = "/updateStatus/{jobId}/{status}", method = RequestMethod.POST)
    public @ResponseBody JsonResponse updateJobStatus(HttpServletRequest request, HttpServletResponse response,
            @PathVariable("jobId") long jobId, @PathVariable("status") boolean status) {
        return serverJobHandler.updateJobStatus(jobId, status);
    }

    @RequestMapping(value = "/job/{jobId}", method = RequestMethod.DELETE)
    public @ResponseBody JsonResponse deleteServerJob(HttpServletRequest request, HttpServletResponse response,
            @PathVariable("jobId") long jobId) {
        return serverJobHandler.deleteJobByJobId(jobId);
    }

    @RequestMapping(value = "/history/{jobId}", method = RequestMethod.GET)
    public @ResponseBody List<JobHistoryViewBean> jobHistory(HttpServletRequest request, HttpServletResponse response,
            @PathVariable("jobId") long jobId) {
        return serverJobHandler.getJobHistoryByJobId(jobId);
    }

    /**
     * Deletes the history of the job identified by jobId, not a single history entry.
     */
    @RequestMapping(value = "/history/{jobId}", method = RequestMethod.DELETE)
    public @ResponseBody JsonResponse deleteJobHistory(HttpServletRequest request, HttpServletResponse response,
            @PathVariable("jobId") long jobId) {
        return serverJobHandler.deleteJobHistory(jobId);
    }

    @RequestMapping(value = "/listJobs.html", method = { RequestMethod.GET, RequestMethod.POST })
    public String listServerJobs(HttpServletRequest request, HttpServletResponse response, ModelMap model) {
        return "listJobs";
    }

    /**
     * Looks up a single history entry by its own id, unlike the history endpoints above, which
     * take a job id.
     */
    @RequestMapping(value = "/historyview/{id}", method = RequestMethod.GET)
    public @ResponseBody JobServiceResponse jobHistoryResponse(HttpServletRequest request, HttpServletResponse response,
            @PathVariable("id") long id) {
        return serverJobHandler.getJobHistoryById(id);
    }

    /**
     * Spring joins this path to the class mapping, so the endpoint is /jobs/job/run/{jobId}; the
     * handler gets the request to start the job immediately.
     */
    @RequestMapping(value = "job/run/{jobId}", method = RequestMethod.POST)
    public @ResponseBody JsonResponse runJobNow(HttpServletRequest request, HttpServletRequest response,
            @PathVariable("jobId") long jobId) {
        return serverJobHandler.runJobNow(request, jobId);
    }
}
