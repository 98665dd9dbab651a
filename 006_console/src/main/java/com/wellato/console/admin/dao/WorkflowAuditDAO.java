/*
 * Serves the admin console's workflow audit screens from the tenant database. It returns paged
 * lists of workflows, workflow instances and workflow tasks, and it reads and edits the encrypted,
 * compressed JSON contexts stored on instances and tasks. For a list, the filter JSON becomes a
 * map; the filter methods append WHERE conditions to a base HQL string and record each value under
 * a column alias, which is also the named parameter. Sorting is appended next, then the query is
 * created, its parameters are bound by column type and paging is set. The count query goes through
 * the same filter steps but gets no sorting or paging. Context reads decrypt with
 * EncryptDecryptUtil and strip internal keys before returning JSON; context updates are allowed
 * only on FAILED tasks and are re-encrypted onto the loaded entities.
 */
package com.wellato.console.admin.dao;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.console.admin.domain.BaseEntity;
import com.wellato.console.admin.domain.WorkflowInfo;
import com.wellato.console.admin.domain.WorkflowInstance;
import com.wellato.console.admin.domain.WorkflowTask;
import com.wellato.console.admin.exception.AdminError;
import com.wellato.console.admin.exception.AdminException;
import com.wellato.console.common.Page;
import com.wellato.console.common.PageWrapper;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.workflow.metadata.FlowElementType;
import com.wellato.workflow.util.EncryptDecryptUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.hibernate.transform.Transformers;
import org.hibernate.type.DateType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.TimestampType;
import org.hibernate.type.Type;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * Spring repository that has no state of its own beyond the injected session factory. Every query
 * and entity load uses that factory's current session, so callers must run where a session is
 * bound to the current context.
 */
@Repository("WorkflowAuditDAO")
public class WorkflowAuditDAO {

    private static final Logger LOGGER = Logger.getLogger(WorkflowAuditDAO.class);

    private static final String ORDERBY_CLAUSE = " ORDER BY ";
    /**
     * The spaces around WHERE matter. appendWhereIfNotPresentAndReturnReplaceStatus searches the
     * query text for exactly this padded string, so a base query only counts as already having a
     * WHERE when it is written with single spaces around it.
     */
    private static final String WHERE_CLAUSE = " WHERE ";
    private static final String LIKE_CLAUSE = " LIKE ";
    private static final String OR_CLAUSE = " OR ";
    private static final String AND_CLAUSE = " AND ";
    private static final String EQUALS_OPERAND = " = ";
    private static final String BETWEEN_CLAUSE = " BETWEEN ";

    /**
     * Tenant-specific session factory, chosen by qualifier, so every read and write here goes to
     * the tenant's schema.
     */
    @Autowired
    @Qualifier("tenantSessionFactory")
    private SessionFactory sessionFactory;

    /**
     * Runs the count query and the row query with the same filters. Rows are mapped to
     * WorkflowInfo with aliasToBean, so the base query's select aliases must match the bean's
     * property names.
     */
    public Page<WorkflowInfo> getWorkFlowList(String filters, String headerToSort, int pageNumber, int pageLength,
            boolean isSortingOrderAsc) {

        Page<WorkflowInfo> workflowPage = new Page<WorkflowInfo>();

        // construct filters map depending on request.
        Map<String, String> filtersMap = getFiltersMap(filters);

        // The total is counted separately, with no paging, so it covers every matching workflow
        // and not only the rows on this page.
        Long totalWorkflowCount = getRecordsCount(WorkflowAuditQueries.BASE_QUERY_WORKFLOW_COUNT,
                WorkflowInfo.getFilterColumnsAlias(), filtersMap);

        // apply the filters and order by clause to the workflow query
        List<WorkflowInfo> workflowDetailsList = getRecords(WorkflowAuditQueries.BASE_QUERY_WORKFLOW,
                WorkflowInfo.getFilterColumnsAlias(), filtersMap, pageNumber, pageLength, headerToSort,
                isSortingOrderAsc, WorkflowInfo.class);

        // creating the pagination object.
        workflowPage.setPage(pageNumber);
        workflowPage.setRows(workflowDetailsList);
        // The long count is narrowed to int, so a total above Integer.MAX_VALUE would wrap.
        workflowPage.setTotal(totalWorkflowCount.intValue());

        return workflowPage;
    }

    /**
     * Same flow as getWorkFlowList, but no result transformer is passed. The rows are whatever the
     * base instance query selects.
     */
    public Page<WorkflowInstance> getWorkflowInstances(String filtersJSON, String headerToSort, int pageNumber,
            int pageLength, boolean isSortingOrderAsc) {

        Page<WorkflowInstance> workflowInstancePages = new Page<WorkflowInstance>();

        // construct filters map depending on request.
        Map<String, String> filtersMap = getFiltersMap(filtersJSON);

        Long totalInstancesCount = getRecordsCount(WorkflowAuditQueries.BASE_QUERY_WORKFLOWINSTANCE_COUNT,
                WorkflowInstance.getFilterColumnsAlias(), filtersMap);

        // apply the filters and order by clause to the workflow query
        List<WorkflowInstance> workflowInstances = getRecords(WorkflowAuditQueries.BASE_QUERY_WORKFLOWINSTANCE,
                WorkflowInstance.getFilterColumnsAlias(), filtersMap, pageNumber, pageLength, headerToSort,
                isSortingOrderAsc, null);

        // creating the response object
        workflowInstancePages.setRows(workflowInstances);
        workflowInstancePages.setPage(pageNumber);
        workflowInstancePages.setTotal(totalInstancesCount.intValue());

        return workflowInstancePages;
    }

    /**
     * Lists the tasks of one instance and attaches that instance as additional info. The
     * WORKFLOWINSTANCE_ID filter is therefore required: if it is missing or is not a digit string,
     * Long.valueOf throws after the queries have already run.
     */
    public PageWrapper<WorkflowTask, WorkflowInstance> getWorkflowTask(String filters, String headerToSort,
            int pageNumber, int pageLength, boolean isSortingOrderAsc) {

        // construct filters map depending on request.
        Map<String, String> filtersMap = getFiltersMap(filters);

        // an instance status filter is applied to the tasks as a task status filter
        if (filtersMap.containsKey(WorkflowSearchFilters.WORKFLOWINSTANCE_STATUS.getFilterKey())) {
            // remove returns the value while deleting the key, so the status becomes a task-status
            // condition and no instance-status condition is added to the task query.
            filtersMap.put(WorkflowSearchFilters.WORKFLOWTASK_STATUS.getFilterKey(),
                    filtersMap.remove(WorkflowSearchFilters.WORKFLOWINSTANCE_STATUS.getFilterKey()));
        }

        // get total task count
        Long totalInstancesCount = getRecordsCount(WorkflowAuditQueries.BASE_QUERY_WORKFLOWTASK_COUNT,
                WorkflowTask.getFilterColumnsAlias(), filtersMap);

        // create query for workflow task and get the data
        List<WorkflowTask> tasks = getRecords(WorkflowAuditQueries.BASE_QUERY_WORKFLOWTASK,
                WorkflowTask.getFilterColumnsAlias(), filtersMap, pageNumber, pageLength, headerToSort,
                isSortingOrderAsc, null);

        // Fills each task's display alias from its element type; this has to run after the rows
        // are fetched.
        addTypeAliasToWorkflowTask(tasks);

        // create response pagination wrapper object
        PageWrapper<WorkflowTask, WorkflowInstance> workflowTaskPageAndAddData = new PageWrapper<WorkflowTask, WorkflowInstance>(
                tasks, pageNumber, 0, totalInstancesCount.intValue());

        // add extra instance data in response
        workflowTaskPageAndAddData.setAdditionalInfo(getWorkflowInstanceById(
                Long.valueOf(filtersMap.get(WorkflowSearchFilters.WORKFLOWINSTANCE_ID.getFilterKey()))));

        return workflowTaskPageAndAddData;
    }

    /**
     * Hibernate's Session.get returns null when no row has this id; callers check for that.
     */
    public WorkflowTask getWorkflowTaskById(Long id) {
        return (WorkflowTask) getCurrentSession().get(WorkflowTask.class, id);
    }

    public WorkflowInstance getWorkflowInstanceById(Long id) {
        return (WorkflowInstance) getCurrentSession().get(WorkflowInstance.class, id);
    }

    /**
     * Returns the instance's workflow context as JSON text with internal keys removed. A missing
     * instance raises WORKFLOW_INSTANCE_NOT_FOUND. Any decrypt or parse failure raises
     * WORKFLOW_INTERNAL_SERVER_ERROR with the cause attached.
     */
    public String fetchWorkflowContext(Long instanceId) throws AdminException {
        WorkflowInstance wfInstance = getWorkflowInstanceById(instanceId);
        if (wfInstance != null) {
            try {
                LOGGER.D().debugLog(Logger.T, "Fetching workflow context for instance id {}", new Object[] {
                        instanceId });
                String encryptedStr = wfInstance.getWorkflowContext();
                // A null or blank stored context returns an empty JSON object without trying to
                // decrypt.
                if (!org.apache.commons.lang3.StringUtils.isNotBlank(encryptedStr)) {
                    return "{}";
                }
                String decryptedStr = EncryptDecryptUtil.uncompressAndDecrypt(encryptedStr);
                // getAsJsonObject throws if the decrypted text is not a JSON object; the catch
                // below wraps that failure.
                JsonObject workflowContext = JsonParser.parseString(decryptedStr).getAsJsonObject();
                removePrivateNamespacesFromContext(workflowContext);
                return workflowContext.toString();
            } catch (Exception e) {
                LOGGER.E().errorLog(Logger.T, "Exception occurred while fetching workflow context for instance id {}",
                        new Object[] {
                                instanceId, e });
                // The not-found case sits outside the try, so it keeps its own error code instead
                // of being turned into an internal error.
                throw new AdminException(e, AdminError.WORKFLOW_INTERNAL_SERVER_ERROR);
            }
        }
        LOGGER.E().errorLog(Logger.T, "Workflow instance not found with id {}", new Object[] {
                instanceId });
        throw new AdminException(AdminError.WORKFLOW_INSTANCE_NOT_FOUND, instanceId);
    }

    /**
     * Builds the task's namespaces for display. They come from the WORKFLOW_NODE object of the
     * task's decrypted node context, or from an empty object when the task has none.
     * FABRIC_WORKFLOW_CONTEXT is taken from the task node when present and otherwise from the
     * owning instance's stored context.
     */
    public String getAllNamespaces(Long taskId) throws AdminException {
        WorkflowTask wfTask = getWorkflowTaskById(taskId);
        if (wfTask != null) {
            try {
                LOGGER.D().debugLog(Logger.T,
                        "Fetching task level namespaces and workflow context for task id {}", new Object[] {
                                taskId });
                String nodeContext = wfTask.getNodeContext();
                JsonObject namespaceJson = new JsonObject();
                JsonObject workflowContextJson = null;
                if (nodeContext != null) {
                    // The decrypted node context must contain a WORKFLOW_NODE object; if it does
                    // not, get returns null, the chained call throws, and the error is wrapped as
                    // an internal server error.
                    namespaceJson = JsonParser.parseString(EncryptDecryptUtil.uncompressAndDecrypt(nodeContext))
                            .getAsJsonObject().get("WORKFLOW_NODE").getAsJsonObject();
                    if (!namespaceJson.isJsonNull() && namespaceJson.has("FABRIC_WORKFLOW_CONTEXT")) {
                        workflowContextJson = namespaceJson.get("FABRIC_WORKFLOW_CONTEXT").getAsJsonObject();
                    }
                }
                // Falls back to the instance-level context when the task holds no copy of its own.
                // If the instance row is missing, the dereference throws and is wrapped below.
                if (workflowContextJson == null) {
                    WorkflowInstance wfInstance = getWorkflowInstanceById(wfTask.getInstanceId());
                    String encryptedWorkflowContext = wfInstance.getWorkflowContext();
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(encryptedWorkflowContext)) {
                        String decryptedStr = EncryptDecryptUtil.uncompressAndDecrypt(encryptedWorkflowContext);
                        workflowContextJson = JsonParser.parseString(decryptedStr).getAsJsonObject();
                    }
                }
                // Called before the null check because it already tolerates null. Keys stripped
                // here are restored on update by updateContextAndOtherNamespaces when the instance
                // context is rewritten.
                removePrivateNamespacesFromContext(workflowContextJson);
                if (workflowContextJson != null) {
                    // Puts the stripped context into the result; when it came from the task node,
                    // this replaces the original copy.
                    namespaceJson.add("FABRIC_WORKFLOW_CONTEXT", workflowContextJson);
                }
                // Removes a middleware session attribute from the SESSION namespace before the
                // JSON is sent to the console.
                removeMWSessionAttrFromSessionScope(namespaceJson);
                return namespaceJson.toString();
            } catch (Exception e) {
                LOGGER.E().errorLog(Logger.T,
                        "Exception occurred while fetching workflow namespaces for task id {}", new Object[] {
                                taskId, e });
                throw new AdminException(e, AdminError.WORKFLOW_INTERNAL_SERVER_ERROR);
            }
        }
        LOGGER.E().errorLog(Logger.T, "Workflow task not found with id {}", new Object[] {
                taskId });
        throw new AdminException(AdminError.WORKFLOW_TASK_NOT_FOUND, taskId);
    }

    /**
     * Updates namespaces only for tasks whose status is exactly FAILED; any other status raises
     * WORKFLOW_NAMESPACES_UPDATE_NOT_ALLOWED. The payload is parsed before the try, so malformed
     * JSON propagates as Gson's exception rather than as AdminException.
     */
    public JsonResponse updateNamespaces(Long taskId, String payload) throws AdminException {
        WorkflowTask task = getWorkflowTaskById(taskId);
        if (task != null) {
            if ("FAILED".equals(task.getStatus())) {
                JsonObject json = JsonParser.parseString(payload).getAsJsonObject();
                WorkflowInstance instance = getWorkflowInstanceById(task.getInstanceId());
                try {
                    LOGGER.D().debugLog(Logger.T, "Fetching task level namespaces to update for task id {}",
                            new Object[] {
                                    taskId });
                    // Changes are made through setters on entities loaded from the current
                    // session; this method does not call save or update itself.
                    updateContextAndOtherNamespaces(instance, task, json);
                    JsonResponse res = new JsonResponse();
                    res.setStatus("SUCCESS");
                    res.setMessage("Successfully updated namespaces for id " + taskId);
                    return res;
                } catch (Exception e) {
                    LOGGER.E().errorLog(Logger.T, "Exception occurred while updating namespaces for task id {}",
                            new Object[] {
                                    taskId });
                    LOGGER.E().errorLog(Logger.T, "{}", e);
                    throw new AdminException(e, AdminError.WORKFLOW_INTERNAL_SERVER_ERROR);
                }
            }
            LOGGER.E().errorLog(Logger.T, "Namespaces update is not allowed for {} task", new Object[] {
                    task.getStatus() });
            throw new AdminException(AdminError.WORKFLOW_NAMESPACES_UPDATE_NOT_ALLOWED, task.getStatus());
        }
        LOGGER.E().errorLog(Logger.T, "Workflow task not found with id {}", new Object[] {
                taskId });
        throw new AdminException(AdminError.WORKFLOW_TASK_NOT_FOUND, taskId);
    }

    /**
     * Strips keys the console must not show or edit. The JSON object is changed in place, and null
     * is ignored.
     */
    private void removePrivateNamespacesFromContext(JsonObject cxtJson) {
        if (cxtJson != null) {
            cxtJson.remove("THROW_SIGNAL_ELEMENTS");
            cxtJson.remove("END_EVENT_OUTPUT_PARAMS");
        }
    }

    /**
     * Merges the edited payload into the task's node context. DEVICE_REQUEST and BACKEND_RESPONSE
     * replace the matching WORKFLOW_NODE entries, and keys missing from the payload are left
     * unchanged. FABRIC_WORKFLOW_CONTEXT is written to the instance when its parallel execution
     * counter is zero and to the task node otherwise. The node context is then re-encrypted onto
     * the task.
     */
    private void updateContextAndOtherNamespaces(WorkflowInstance instance, WorkflowTask task, JsonObject json)
            throws Exception {
        JsonObject nodeContext;
        if (task.getNodeContext() != null) {
            nodeContext = JsonParser.parseString(EncryptDecryptUtil.uncompressAndDecrypt(task.getNodeContext()))
                    .getAsJsonObject();
        } else {
            // A task without a node context starts from an empty WORKFLOW_NODE so that payload
            // entries have a place to go.
            nodeContext = new JsonObject();
            nodeContext.add("WORKFLOW_NODE", new JsonObject());
        }
        JsonObject workflowNode = nodeContext.get("WORKFLOW_NODE").getAsJsonObject();
        if (json.has("DEVICE_REQUEST")) {
            workflowNode.add("DEVICE_REQUEST", json.get("DEVICE_REQUEST").getAsJsonObject());
        }
        if (json.has("BACKEND_RESPONSE")) {
            workflowNode.add("BACKEND_RESPONSE", json.get("BACKEND_RESPONSE").getAsJsonObject());
        }
        if (json.has("FABRIC_WORKFLOW_CONTEXT")) {
            // A counter of zero writes the context at instance level. THROW_SIGNAL_ELEMENTS is
            // copied from the stored context into the payload because the read methods strip it,
            // so a payload built from their output would otherwise erase it.
            if (instance.getParallelExecutionCounter() == 0) {
                String storedContext = instance.getWorkflowContext();
                JsonObject actualWorkflowContext = StringUtils.isNotBlank(storedContext)
                        ? JsonParser.parseString(EncryptDecryptUtil.uncompressAndDecrypt(storedContext)).getAsJsonObject()
                        : new JsonObject();
                if (actualWorkflowContext.has("THROW_SIGNAL_ELEMENTS")) {
                    json.get("FABRIC_WORKFLOW_CONTEXT").getAsJsonObject().add("THROW_SIGNAL_ELEMENTS",
                            actualWorkflowContext.get("THROW_SIGNAL_ELEMENTS"));
                }
                instance.setWorkflowContext(
                        EncryptDecryptUtil.compressAndEncrypt(json.get("FABRIC_WORKFLOW_CONTEXT").getAsJsonObject().toString()));
            } else {
                // For the task-level copy, the node must already hold a FABRIC_WORKFLOW_CONTEXT
                // object; otherwise get returns null and the chained call throws. Its
                // THROW_SIGNAL_ELEMENTS is carried over for the same reason as above.
                JsonElement throwSignalElement = workflowNode.get("FABRIC_WORKFLOW_CONTEXT").getAsJsonObject().get("THROW_SIGNAL_ELEMENTS");
                if (throwSignalElement != null) {
                    json.get("FABRIC_WORKFLOW_CONTEXT").getAsJsonObject().add("THROW_SIGNAL_ELEMENTS", throwSignalElement);
                }
                workflowNode.add("FABRIC_WORKFLOW_CONTEXT", json.get("FABRIC_WORKFLOW_CONTEXT").getAsJsonObject());
            }
        }

        // The node context is re-encrypted and stored on every call, even when only the instance
        // context changed.
        task.setNodeContext(EncryptDecryptUtil.compressAndEncrypt(nodeContext.toString()));
    }

    /**
     * Applies the same filters and search as getRecords but no sorting or paging. The count query
     * must return a single Long from uniqueResult.
     */
    private long getRecordsCount(WorkflowAuditQueries workflowCountQuery,
            WorkflowDataColumnsAlias[] filterColumnAlias, Map<String, String> filtersMap) {

        StringBuilder countqueryString = new StringBuilder(workflowCountQuery.getQuery());
        Map<WorkflowDataColumnsAlias, String> paramKeyValueMap = new HashMap<WorkflowDataColumnsAlias, String>();
        applyFilters(countqueryString, paramKeyValueMap, filtersMap, filterColumnAlias);
        Query countQuery = getQuery(countqueryString.toString());
        replaceParamValues(countQuery, paramKeyValueMap);
        return (Long) countQuery.uniqueResult();

    }

    /**
     * The order of steps matters. Filters and search must finish before ORDER BY is appended, the
     * HQL text must be final before the Query is created, and parameters can only be bound once
     * the query exists. A null beanClass leaves the rows in the shape the query selects.
     */
    private <U> List<U> getRecords(WorkflowAuditQueries workflowQuery,
            WorkflowDataColumnsAlias[] filterColumnAlias, Map<String, String> filtersMap, int pageNumber,
            int pageLength, String headerToSort, boolean isSortingOrderAsc, Class<? extends BaseEntity> beanClass) {

        StringBuilder queryString = new StringBuilder(workflowQuery.getQuery());
        Map<WorkflowDataColumnsAlias, String> paramKeyValueMap = new HashMap<WorkflowDataColumnsAlias, String>();

        applyFilters(queryString, paramKeyValueMap, filtersMap, filterColumnAlias);

        addSortingToQuery(queryString, headerToSort, isSortingOrderAsc);

        Query query = getQuery(queryString.toString());

        if (beanClass != null) {
            // aliasToBean copies each selected alias onto the bean property with the same name.
            query.setResultTransformer(Transformers.aliasToBean(beanClass));
        }

        replaceParamValues(query, paramKeyValueMap);

        addPaginationToQuery(query, pageNumber, pageLength);

        return AbstractDAO.listAs(query);
    }

    /**
     * Binds each recorded value under the column alias name, which is the name getParameterName
     * wrote after the colon. Long, Date and Timestamp columns expect epoch-millisecond or numeric
     * strings; for example "5000" binds as the Date 5000 ms after the epoch. A column whose type
     * matches none of these branches gets no value bound. Types are compared by identity with
     * Hibernate's singleton instances.
     */
    private void replaceParamValues(Query query, Map<WorkflowDataColumnsAlias, String> paramKeyValueMap) {
        for (Map.Entry<WorkflowDataColumnsAlias, String> entry : paramKeyValueMap.entrySet()) {

            WorkflowDataColumnsAlias column = entry.getKey();
            String value = entry.getValue();
            Type dataType = column.getType();
            // Set the param value.
            if (dataType == LongType.INSTANCE) {
                query.setParameter(column.toString(), Long.parseLong(value), LongType.INSTANCE);
            } else if (dataType == DateType.INSTANCE) {
                query.setParameter(column.toString(), new Date(Long.parseLong(value)), DateType.INSTANCE);
            } else if (dataType == TimestampType.INSTANCE) {
                query.setParameter(column.toString(), new Date(Long.parseLong(value)), TimestampType.INSTANCE);
            } else if (dataType == StringType.INSTANCE) {
                query.setParameter(column.toString(), value, StringType.INSTANCE);
            }
        }
    }

    /**
     * Each non-null key goes to the filter dispatcher. Search runs last so it can skip columns
     * that a filter has already bound; since the conditions are joined with AND, the map's
     * iteration order does not matter.
     */
    private void applyFilters(StringBuilder queryString, Map<WorkflowDataColumnsAlias, String> paramKeyValueMap,
            Map<String, String> filters, WorkflowDataColumnsAlias[] columnsAlias) {

        for (Map.Entry<String, String> entry : filters.entrySet()) {
            String key = entry.getKey();
            if (key == null) {
                continue;
            }
            applyFilterToQueryExcludingSearch(queryString, paramKeyValueMap, entry);
        }
        if (filters.containsKey(WorkflowSearchFilters.WORKFLOW_SEARCH.getFilterKey())) {
            String value = filters.get(WorkflowSearchFilters.WORKFLOW_SEARCH.getFilterKey());
            applySearch(queryString, value, paramKeyValueMap, columnsAlias);
        }
    }

    /**
     * Filter keys are matched ignoring case. The search key is deliberately a no-op here, and any
     * unknown key is logged and otherwise ignored.
     */
    private void applyFilterToQueryExcludingSearch(StringBuilder queryString,
            Map<WorkflowDataColumnsAlias, String> paramKeyValueMap, Map.Entry<String, String> entry) {
        String key = entry.getKey();
        if (WorkflowSearchFilters.WORKFLOW_ID.getFilterKey().equalsIgnoreCase(key)) {
            applyWorkflowIDFilter(queryString, paramKeyValueMap, entry.getValue());
        } else if (WorkflowSearchFilters.WORKFLOWINSTANCE_STATUS.getFilterKey().equalsIgnoreCase(key)) {
            applyWorkflowInstanceStatusFilter(queryString, paramKeyValueMap, entry.getValue());
        } else if (WorkflowSearchFilters.WORKFLOWINSTANCE_TIMERANGE.getFilterKey().equalsIgnoreCase(key)) {
            applyDateRangeFilter(queryString, paramKeyValueMap, entry.getValue());
        } else if (WorkflowSearchFilters.WORKFLOWINSTANCE_ID.getFilterKey().equalsIgnoreCase(key)) {
            applyWorkflowInstanceIdFilter(queryString, paramKeyValueMap, entry.getValue());
        } else if (WorkflowSearchFilters.WORKFLOWTASK_STATUS.getFilterKey().equalsIgnoreCase(key)) {
            applyWorkflowTaskStatusFilter(queryString, paramKeyValueMap, entry.getValue());
        } else if (WorkflowSearchFilters.WORKFLOW_STATUS.getFilterKey().equalsIgnoreCase(key)) {
            applyWorkflowStatusFilter(queryString, paramKeyValueMap, entry.getValue());
        } else if (WorkflowSearchFilters.WORKFLOW_SEARCH.getFilterKey().equalsIgnoreCase(key)) {
            // search is applied separately in applyFilters
        } else {
            LOGGER.E().errorLog(Logger.T, "Unable to apply filter: {}", new Object[] {
                    key });
        }
    }

    /**
     * Appends a condition such as " WHERE  <status column> = :WORKFLOW_STATUS ", prefixed with AND
     * when a WHERE is already present.
     */
    private void applyWorkflowStatusFilter(StringBuilder queryString,
            Map<WorkflowDataColumnsAlias, String> paramKeyValueMap, String value) {
        boolean isWhereClauseAlreadyExsist = appendWhereIfNotPresentAndReturnReplaceStatus(queryString);
        if (isWhereClauseAlreadyExsist) {
            queryString.append(" AND ");
        }
        paramKeyValueMap.put(WorkflowDataColumnsAlias.WORKFLOW_STATUS, value);
        queryString.append(" ");
        queryString.append(WorkflowDataColumnsAlias.WORKFLOW_STATUS.getColumnName());
        queryString.append(" = ");
        queryString.append(getParameterName(WorkflowDataColumnsAlias.WORKFLOW_STATUS));
        queryString.append(" ");
        return;
    }

    /**
     * Always compares against the task table's instance-id column, whichever list query it is
     * applied to.
     */
    private void applyWorkflowInstanceIdFilter(StringBuilder queryString, Map<WorkflowDataColumnsAlias,
            String> paramKeyValueMap, String value) {
        boolean isWhereClauseAlreadyExsist = appendWhereIfNotPresentAndReturnReplaceStatus(queryString);
        if (isWhereClauseAlreadyExsist) {
            queryString.append(" AND ");
        }
        paramKeyValueMap.put(WorkflowDataColumnsAlias.WORKFLOWTASK_INSTANCE_ID, value);
        queryString.append(" " + WorkflowDataColumnsAlias.WORKFLOWTASK_INSTANCE_ID.getColumnName()
                + " = " + getParameterName(WorkflowDataColumnsAlias.WORKFLOWTASK_INSTANCE_ID) + " ");
    }

    /**
     * The named parameter is the enum constant's name with a colon in front; replaceParamValues
     * binds by the same name without the colon.
     */
    private String getParameterName(WorkflowDataColumnsAlias workflowDataColumn) {
        return ":" + workflowDataColumn.toString();
    }

    /**
     * The value is a period length in milliseconds. "3600000" keeps rows whose start time or end
     * time falls within the last hour. The range bounds reuse the start-time and end-time column
     * aliases as parameter names, so applySearch will not add LIKE conditions on those two
     * columns. A non-numeric value throws NumberFormatException. The upper bound reads the clock a
     * second time.
     */
    private void applyDateRangeFilter(StringBuilder queryString,
            Map<WorkflowDataColumnsAlias, String> paramKeyValueMap, String value) {

        boolean isWhereClauseAlreadyExsist = appendWhereIfNotPresentAndReturnReplaceStatus(queryString);
        // Compute the start date
        Date endDate = new Date();
        // the value is the length of the period in milliseconds
        long startDateTimeMilliSeconds = endDate.getTime() - Long.parseLong(value);
        paramKeyValueMap.put(WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_START_TIME,
                Long.toString(startDateTimeMilliSeconds));
        paramKeyValueMap.put(WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_END_TIME,
                Long.toString(new Date().getTime()));

        if (isWhereClauseAlreadyExsist) {
            queryString.append(" AND ");
        }

        // The two BETWEEN tests are wrapped in parentheses so their OR does not mix with the AND
        // conditions around them.
        queryString.append(" ( ");
        // with in range of start time and stop time (start_time between
        // startdate and enddate)
        queryString.append(" (" + WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_START_TIME.getColumnName()
                + BETWEEN_CLAUSE + getParameterName(WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_START_TIME)
                + AND_CLAUSE + getParameterName(WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_END_TIME)
                + " ) ");
        queryString.append(OR_CLAUSE);
        // with in range of start time and stop time (end_time between
        // startdate and enddate)
        queryString.append(" (" + WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_END_TIME.getColumnName()
                + BETWEEN_CLAUSE + getParameterName(WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_START_TIME)
                + " " + AND_CLAUSE + getParameterName(WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_END_TIME)
                + " ) ");
        queryString.append(")");
    }

    /**
     * The value is trimmed, so " FAILED " matches FAILED.
     */
    private void applyWorkflowInstanceStatusFilter(StringBuilder queryString,
            Map<WorkflowDataColumnsAlias, String> paramKeyValueMap, String value) {
        boolean isWhereClauseAlreadyExsist = appendWhereIfNotPresentAndReturnReplaceStatus(queryString);
        if (isWhereClauseAlreadyExsist) {
            queryString.append(AND_CLAUSE);
        }

        paramKeyValueMap.put(WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_STATUS, value.trim());
        queryString.append(" ")
                .append(WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_STATUS.getColumnName())
                .append(EQUALS_OPERAND)
                .append(getParameterName(WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_STATUS));
    }

    private void applyWorkflowTaskStatusFilter(StringBuilder queryString,
            Map<WorkflowDataColumnsAlias, String> paramKeyValueMap, String value) {
        boolean isWhereClauseAlreadyExsist = appendWhereIfNotPresentAndReturnReplaceStatus(queryString);
        if (isWhereClauseAlreadyExsist) {
            queryString.append(AND_CLAUSE);
        }

        paramKeyValueMap.put(WorkflowDataColumnsAlias.WORKFLOWTASK_STATUS, value.trim());
        queryString.append(" ")
                .append(WorkflowDataColumnsAlias.WORKFLOWTASK_STATUS.getColumnName())
                .append(EQUALS_OPERAND)
                .append(getParameterName(WorkflowDataColumnsAlias.WORKFLOWTASK_STATUS));
    }

    /**
     * An unknown header is logged and the query is left unsorted instead of failing.
     */
    private void addSortingToQuery(StringBuilder query, String headerToSort, boolean isSortingOrderAsc) {

        WorkflowDataColumnsAlias columnsAlias = WorkflowDataColumnsAlias
                .getWorkflowDataColumnsAlias(headerToSort);
        String sortingOrder = isSortingOrderAsc ? "ASC" : "DESC";
        if (columnsAlias != null) {
            query.append("\n ORDER BY  " + columnsAlias.getColumnName() + " " + sortingOrder);
        } else {
            LOGGER.E().errorLog(Logger.T, "Unable to apply the sort by on: {}", new Object[] {
                    headerToSort });
        }
    }

    /**
     * Restricts instances to one workflow id; the value is bound under that column's type by
     * replaceParamValues.
     */
    private void applyWorkflowIDFilter(StringBuilder queryString,
            Map<WorkflowDataColumnsAlias, String> paramKeyValueMap, String value) {

        boolean isWhereClauseAlreadyExsist = appendWhereIfNotPresentAndReturnReplaceStatus(queryString);
        if (isWhereClauseAlreadyExsist) {
            queryString.append(" AND ");
        }
        paramKeyValueMap.put(WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_WORKFLOWID, value);
        queryString.append(" " + WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_WORKFLOWID.getColumnName() + " = "
                + getParameterName(WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_WORKFLOWID) + " ");
    }

    /**
     * Returns true when " WHERE " already appears anywhere in the query text, so the caller must
     * join with AND. It also returns true when the WHERE is inside a subquery of the base query.
     * Otherwise it appends WHERE and returns false.
     */
    private boolean appendWhereIfNotPresentAndReturnReplaceStatus(StringBuilder queryString) {
        if (queryString.indexOf(WHERE_CLAUSE) == -1) {
            queryString.append(WHERE_CLAUSE);
            return false;
        }

        return true;
    }

    /**
     * Adds one parenthesized group of LIKE conditions joined by OR, with the value wrapped in %
     * signs. For example, with columns [A, B, C] and A already filtered, it appends " ( B LIKE :B
     * OR C LIKE :C ) ". An empty column array adds nothing.
     */
    private void applySearch(StringBuilder queryString, String value,
            Map<WorkflowDataColumnsAlias, String> paramKeyValueMap, WorkflowDataColumnsAlias[] columnsAlias) {
        if (columnsAlias.length < 1) {
            return;
        }
        boolean isWhereClauseAlreadyExsist = appendWhereIfNotPresentAndReturnReplaceStatus(queryString);
        int validColumnIndex = 0;
        if (isWhereClauseAlreadyExsist) {
            queryString.append(AND_CLAUSE);
        }
        queryString.append(" ( ");
        for (int index = 0; index < columnsAlias.length; index++) {
            WorkflowDataColumnsAlias column = columnsAlias[index];
            // A column already in the map is skipped because the LIKE condition would reuse its
            // parameter name and overwrite the exact filter value with the pattern. Instance
            // status is never searched.
            if (!paramKeyValueMap.containsKey(column)
                    && !WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_STATUS.equals(column)) {
                if (validColumnIndex != 0) {
                    queryString.append(OR_CLAUSE);
                }
                validColumnIndex++;
                paramKeyValueMap.put(column, "%" + value + "%");
                queryString.append(column.getColumnName() + LIKE_CLAUSE + getParameterName(column));
            }
        }
        queryString.append(" ) ");
    }

    /**
     * Page numbers start at 1: page 3 with length 20 starts at row 40. A page number of 0 or below
     * starts at row 0.
     */
    private void addPaginationToQuery(Query query, int pageNumber, int pageLength) {

        int firstRow = pageNumber > 0 ? (pageNumber - 1) * pageLength : 0;
        query.setFirstResult(firstRow);
        query.setMaxResults(pageLength);
    }

    /**
     * Parses the built string as HQL on the current session.
     */
    private Query getQuery(String queryString) {
        return getCurrentSession().createQuery(queryString);
    }

    /**
     * A blank or null string gives an empty map. Both branches return a mutable map, which
     * getWorkflowTask needs for its put and remove.
     */
    private Map<String, String> getFiltersMap(String filters) {
        Map<String, String> filtersMap = org.apache.commons.lang3.StringUtils.isNotBlank(filters)
                ? new Gson().fromJson(filters, Map.class)
                : new HashMap<String, String>();
        return filtersMap;
    }

    /**
     * Hibernate's getCurrentSession throws if no session is bound to the current context.
     */
    private Session getCurrentSession() {
        return this.sessionFactory.getCurrentSession();
    }

    /**
     * Sets the display alias on every fetched task from the FlowElementType that matches its type
     * code.
     */
    private void addTypeAliasToWorkflowTask(List<WorkflowTask> tasks) {
        for (WorkflowTask task : tasks) {
            task.setTaskTypeAlias(FlowElementType.getByType(task.getType())
                    .getTaskTypeAlias());
        }
    }

    /**
     * The attribute is removed only when SESSION exists and is a JSON object; any other shape is
     * left unchanged.
     */
    private void removeMWSessionAttrFromSessionScope(JsonObject namespaceJson) {
        // KCookie is an internal middleware session attribute
        JsonElement session = namespaceJson.get("SESSION");
        if (session != null && session.isJsonObject()) {
            session.getAsJsonObject().remove("KCookie");
        }
    }

}
