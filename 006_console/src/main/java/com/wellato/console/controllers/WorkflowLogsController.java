/*
 * Serves the workflow log console: a page view plus JSON endpoints that page through workflow
 * definitions, instances and tasks, read and update task namespaces, and submit a task for retry.
 * Listing and namespace calls delegate to the audit service. The workflow list is post-processed
 * here so that API-triggered rows get a display label and their linked services, fetched in one
 * batch call. Retry runs in a fixed order: validate the id, ask the audit service whether the task
 * may be retried, then post a retry event to the server events endpoint with a token obtained
 * through an OAuth handshake built from the caller's session. Failures come back as JsonResponse
 * bodies with status FAIL; namespace errors keep HTTP 200 and carry the AdminError code.
 */
package com.wellato.console.controllers;

import com.wellato.console.admin.domain.WorkflowInfo;
import com.wellato.console.admin.domain.WorkflowInstance;
import com.wellato.console.admin.domain.WorkflowLinkedServices;
import com.wellato.console.admin.domain.WorkflowTask;
import com.wellato.console.admin.exception.AdminError;
import com.wellato.console.admin.exception.AdminException;
import com.wellato.console.admin.service.WorkflowAuditService;
import com.wellato.console.admin.service.WorkflowLinkedInfoService;
import com.wellato.console.common.Page;
import com.wellato.console.common.PageWrapper;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.console.utilities.ServiceInvoker;
import com.wellato.console.utilities.ServiceUtil;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.workflow.metadata.WorkflowType;
import com.solvavo.middleware.connectors.utility.ConnectorUtils;
import com.solvavo.middleware.mbaas.MBAASAuthUser;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/workflow")
public class WorkflowLogsController {

  private static final Logger LOGGER =
          Logger.getLogger(WorkflowLogsController.class);

  /**
   * Supplies paged listings, retry eligibility, and namespace reads and writes.
   */
  @Autowired
  private WorkflowAuditService workflowAuditService;

  /**
   * Used only to batch-load linked services for the API-triggered rows of the workflow list.
   */
  @Autowired
  private WorkflowLinkedInfoService workflowLinkedInfoService;


  @RequestMapping(value = "/workflowLogs.html", method = RequestMethod.GET)
  public String viewCloudLogs(HttpServletRequest request,
          HttpServletResponse response) {
    // Returns only the view name; no model data is added here.
    return "workflowLogs";
  }

  @RequestMapping(value = "/workflowList", method = RequestMethod.GET)
  public @ResponseBody Page<WorkflowInfo> getWorkflowList(
          @RequestParam(value = "filters", required = false) String filters,
          @RequestParam(value = "headerToSort", required = false) String headerToSort,
          @RequestParam(value = "pageNumber", required = false) int pageNumber,
          @RequestParam(value = "pageLength", required = false) int pageLength,
          @RequestParam(value = "isSortingOrderAsc", required = false) boolean isSortingOrderAsc) {
    // Filtering, sorting and paging are done by the audit service. The rows of the returned page
    // are then edited in place, so the same page object is returned.
    Page<WorkflowInfo> page = workflowAuditService.getWorkFlowDetails(filters, headerToSort,
            pageNumber, pageLength, isSortingOrderAsc);
    List<WorkflowInfo> workflowInfoList = page.getRows();
    Map<Long, WorkflowInfo> map = new HashMap<>();
    for (WorkflowInfo workflowInfo : workflowInfoList) {
      // Only API-triggered rows are relabelled and indexed by id; other rows keep their raw
      // trigger type and never receive linked services.
      if (WorkflowType.API.getType().equals(workflowInfo.getTriggerType())) {
        workflowInfo.setTriggerType(WorkflowType.API.getDisplayName());
        map.put(workflowInfo.getId(), workflowInfo);
      }
    }
    // Ids come from the map keys, so an id that appears twice on the page is queried once.
    List<Long> workflowIds = map.keySet().stream().collect(Collectors.toList());
    // Skips the service call when no row is API-triggered, for example on an empty page.
    List<WorkflowLinkedServices> workflowLinkedServices = CollectionUtils.isEmpty(workflowIds)
            ? Collections.emptyList()
            : workflowLinkedInfoService.getWorkflowLinkedServicesByIds(workflowIds);
    for (WorkflowLinkedServices workflowLinkedService : workflowLinkedServices) {
      WorkflowInfo workflowInfo = map.get(workflowLinkedService.getWorkflowId());
      // The set is created when absent or empty, so several linked services for one workflow id
      // accumulate on the same row; the HashSet drops an entry equal to one already added.
      if (CollectionUtils.isEmpty(workflowInfo.getWorkflowLinkedServices())) {
        workflowInfo.setWorkflowLinkedServices(new HashSet<WorkflowLinkedServices>());
      }
      workflowInfo.getWorkflowLinkedServices().add(workflowLinkedService);
    }
    return page;
  }

  @RequestMapping(value = "/workflowInstances", method = RequestMethod.GET)
  public @ResponseBody Page<WorkflowInstance> getWorkflowInstances(
          @RequestParam(value = "filters", required = false) String filters,
          @RequestParam(value = "headerToSort", required = false) String headerToSort,
          @RequestParam(value = "pageNumber", required = false) int pageNumber,
          @RequestParam(value = "pageLength", required = false) int pageLength,
          @RequestParam(value = "isSortingOrderAsc", required = false) boolean isSortingOrderAsc) {
    // Delegates directly to the audit service with the same paging and sorting arguments.
    return workflowAuditService
            .getWorkFlowInstance(filters, headerToSort, pageNumber, pageLength, isSortingOrderAsc);
  }

  // retrieving the list of workflow tasks
  @RequestMapping(value = "/workflowTask", method = RequestMethod.GET)
  public @ResponseBody PageWrapper<WorkflowTask, WorkflowInstance> getSequenceList(
          @RequestParam(value = "filters", required = false) String filters,
          @RequestParam(value = "headerToSort", required = false) String headerToSort,
          @RequestParam(value = "pageNumber", required = false) int pageNumber,
          @RequestParam(value = "pageLength", required = false) int pageLength,
          @RequestParam(value = "isSortingOrderAsc", required = false) boolean isSortingOrderAsc) {
    // Delegates directly; the wrapper returned by the audit service pairs task rows with
    // WorkflowInstance data.
    return workflowAuditService.getWorkFlowTask(filters, headerToSort, pageNumber, pageLength,
            isSortingOrderAsc);
  }

  @RequestMapping(value = "/workflowRetry/{workflowTaskId}", method = RequestMethod.POST)
  public ResponseEntity<JsonResponse> retryWorkflow(HttpServletRequest request,
          @PathVariable(value = "workflowTaskId") Long workflowTaskId) {

    try {

      // Null/Empty check for workflow task id
      if (workflowTaskId == null || workflowTaskId <= 0l) {
        return getResponseEntity(HttpStatus.BAD_REQUEST,
                "Workflow Task id is mandatory for workflow retry.", false);
      }

      // Validate actual workflow task status
      boolean isWorkflowRetriable = workflowAuditService.isWorkflowRetriable(workflowTaskId);
      // Eligibility is checked against stored statuses before any event is sent, so a rejected
      // task triggers no network call.
      if (!isWorkflowRetriable) {
        return getResponseEntity(HttpStatus.BAD_REQUEST,
                "Workflow cannot be retried. Please check the workflow instance and task statuses.",
                false);
      }
      // The event call yields the Status field of the endpoint's reply, or -1 when the reply is
      // blank; only 200 counts as submitted.
      int eventStatus = raiseWorkflowEvent(request, workflowTaskId);
      if (eventStatus != HttpStatus.OK.value()) {
        return getResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR,
                "Task submission failed for workflow retry.", false);
      }

    } catch (Exception e) {
      // Any exception, including a failed handshake or POST, is logged and mapped to a generic 500
      // message.
      LOGGER.E()
      .errorLog(Logger.T, "Exception occured while processing workflow retry.", e);
      return getResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR, "Internal error. Please try again.",
              false);
    }

    // Reached only after the id check, the eligibility check and a 200 event status all pass.
    return getResponseEntity(HttpStatus.OK, "Task submitted successfully for retry.", true);

  }

  @RequestMapping(value = "/{instanceId}/namespace", method = RequestMethod.GET)
  public @ResponseBody ResponseEntity<Object> getWorkflowContext(
          @PathVariable(value = "instanceId") Long instanceId) {
    try {
      return ResponseEntity.status(HttpStatus.OK)
              .body(workflowAuditService.getWorkflowContext(instanceId));
    } catch (AdminException exception) {
      // Domain errors return HTTP 200 with a FAIL body carrying the error code, so clients must
      // read the status in the body rather than the HTTP code.
      return getResponseEntity(HttpStatus.OK, exception.getMessage(),
              exception.getErrorCode().getCode(), false);
    }
  }

  @RequestMapping(value = "/task/{taskId}/namespaces", method = RequestMethod.GET)
  public @ResponseBody ResponseEntity<Object> getWorkflowNamespaces(
          @PathVariable(value = "taskId") Long taskId) {
    try {
      return ResponseEntity.status(HttpStatus.OK)
              .body(workflowAuditService.getNamespaces(taskId));
    } catch (AdminException exception) {
      return getResponseEntity(HttpStatus.OK, exception.getMessage(),
              exception.getErrorCode().getCode(), false);
    }
  }

  @RequestMapping(value = "/task/{taskId}/namespaces", method = RequestMethod.PUT)
  public @ResponseBody ResponseEntity<Object> updateWorkflowNamespaces(
          @PathVariable(value = "taskId") Long taskId, @RequestBody String payload) {
    // Rejects text that does not parse as a JSON object before the service is called; the error
    // message is formatted with the task id.
    if (!isValidPayload(payload)) {
      return getResponseEntity(HttpStatus.OK,
              AdminError.WORKFLOW_NAMESPACES_INVALID_PAYLOAD.getMessage(taskId),
              AdminError.WORKFLOW_NAMESPACES_INVALID_PAYLOAD.getCode(), false);
    }
    try {
      return ResponseEntity.status(HttpStatus.OK)
              .body(workflowAuditService.updateNamespaces(taskId, payload));
    } catch (AdminException exception) {
      return getResponseEntity(HttpStatus.OK, exception.getMessage(),
              exception.getErrorCode().getCode(), false);
    }
  }

  /**
   * Posts a retry event for the task and returns the Status field from the reply. It reads the
   * user id and signed OAuth header from the session, exchanges them through the gateway handshake
   * for a claims token, and sends that token as an authorization header.
   */
  private int raiseWorkflowEvent(HttpServletRequest request, Long workflowTaskId)
          throws Exception {

    // Stays -1 when the reply is blank, which the caller treats as failure.
    int eventHttpStatus = -1;
    HttpSession session = request.getSession();
    // The tenant bean and HTTP client are inputs to the handshake below.
    TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
    CloseableHttpClient client = ConnectorUtils.getHttpClient();
    String userId = (String) session.getAttribute("userId");
    String oauthHeader = (String) session.getAttribute("whoami_signed_oauth_header");
    MBAASAuthUser authUser =
            MBAASGateWayWrapper.handShakeOauth(userId, oauthHeader, tenantBean, client);

    // Construct url and headers for event call
    Map<String, String> headerMap = new HashMap<String, String>();
    // The claims token from the handshake authorizes the server events call.
    headerMap.put("X-Kony-Authorization", authUser.getClaimsTokenValue());
    // Targets the ServerEvents service under the request's base URL, i.e. base URL followed by
    // services/ServerEvents.
    String url = ServiceUtil.getBaseURL(request) + "services" + "/ServerEvents";

    // Construct payload for event POST call
    String requestPayload = constructEventJSONForRetry(workflowTaskId);

    // A new cookie store is created for each call, so no cookies carry over between retries.
    CookieStore cookieStore = new BasicCookieStore();
    String eventResponse = ServiceInvoker.getResponseByPost(url, requestPayload, headerMap,
            StandardCharsets.UTF_8.toString(), cookieStore);
    if (StringUtils.isNotBlank(eventResponse)) {
      JSONObject responseJSON = new JSONObject(eventResponse);
      // optInt returns 0 when Status is missing or not numeric: a reply of {"Status":200} gives
      // 200, while {} gives 0, which the caller treats as failure.
      eventHttpStatus = responseJSON.optInt("Status");
    }
    return eventHttpStatus;

  }

  /**
   * Builds the event body as one event in an events array; for task id 42 the result has the shape
   * {"events":[{"topic":"system/internal/listener/workflow/retry","data":42}]}.
   */
  private String constructEventJSONForRetry(Long workflowTaskId) {
    JSONObject eventDetails = new JSONObject();
    JSONArray eventsArray = new JSONArray();
    JSONObject eventData = new JSONObject();
    eventData.put("topic", "system/internal/listener/workflow/retry");
    eventData.put("data", workflowTaskId); // Sending the workflow task id in the data
    eventsArray.put(eventData);
    eventDetails.put("events", eventsArray);
    return eventDetails.toString();
  }

  /**
   * Builds the retry responses: the message plus SUCCESS or FAIL, with no error code.
   */
  private ResponseEntity<JsonResponse> getResponseEntity(HttpStatus responseStatus, String message,
          boolean isSuccess) {
    JsonResponse jsonResponse = new JsonResponse();
    jsonResponse.setMessage(message);
    jsonResponse.setStatus(isSuccess ? "SUCCESS" : "FAIL");
    return ResponseEntity.status(responseStatus).body(jsonResponse);
  }

  /**
   * Same as the retry builder but also sets the error code, and is typed as Object so that
   * namespace endpoints can return either service data or this error body.
   */
  private ResponseEntity<Object> getResponseEntity(HttpStatus responseStatus, String message,
          int errorCode, boolean isSuccess) {
    JsonResponse jsonResponse = new JsonResponse();
    jsonResponse.setMessage(message);
    jsonResponse.setStatus(isSuccess ? "SUCCESS" : "FAIL");
    jsonResponse.setErrorCode(errorCode);
    return ResponseEntity.status(responseStatus).body(jsonResponse);
  }

  private boolean isValidPayload(String payload) {
    try {
      // Returns true only when the payload is non-null and parses as a JSON object; a JSON array
      // or malformed text throws and yields false.
      return payload != null && new JSONObject(payload) != null;
    } catch (Exception e) {
      return false;
    }
  }
}
