/*
 * Reads and updates workflow_info rows, inheriting session and query helpers from its base DAO.
 * Most lookups build JPA criteria queries. The service-linked lookup instead assembles native SQL
 * whose WHERE clause comes from a list of app versions, with one pair of named parameters per
 * entry; it binds them and maps the rows back onto WorkflowInfo beans by alias. Removal methods
 * mark rows as marked_for_removal in bulk HQL updates, and only deleteWorkflow deletes an entity.
 * Two of the lookups keep only the highest managed version per workflow name.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.WorkflowInfo;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.workflow.metadata.WorkflowType;
import com.solvavo.commons.vo.AppVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.jpa.QueryHints;
import org.hibernate.query.Query;
import org.hibernate.transform.Transformers;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.TimestampType;
import org.springframework.stereotype.Repository;

@Repository("WorkflowInfoDAO")
public class WorkflowInfoDAO extends TenantBaseDAO<WorkflowInfo> {

    private static final Logger LOGGER = Logger.getLogger(WorkflowInfoDAO.class);

    /**
     * Both %s slots receive the same OR-joined condition. The first filters the rows and the
     * second limits the per-name MAX(managed_version) group, so the join keeps, for each name,
     * only its newest managed version among the matching services. Column aliases match
     * WorkflowInfo property names because the results are mapped by alias.
     */
    private static final String QUERY_PREVIOUSLY_PUBLISHED_WORKFLOWS = "SELECT    filteredWorkflows.id id,   filteredWorkflows.name name,   "
	    + "filteredWorkflows.status  status,   filteredWorkflows.managed_version managedVersion,   filteredWorkflows.version version,   "
	    + "filteredWorkflows.linked_object_service_name objectServiceName,   "
	    + "filteredWorkflows.linked_object_service_version objectServiceVersion,   filteredWorkflows.created_date createdTimestamp,   "
	    + "filteredWorkflows.linked_object_name objectName,   filteredWorkflows.trigger_type triggerType FROM    (SELECT        "
	    + "id,           name,           managed_version,           version,           status,           "
	    + "created_date,           linked_object_service_name,           linked_object_service_version,           "
	    + "linked_object_name, trigger_type   FROM        workflow_info   WHERE  %s )"
	    + "filteredWorkflows       INNER JOIN   (SELECT        name, MAX(managed_version) managed_version   FROM       workflow_info   "
	    + "WHERE %s    GROUP BY name) maxGroup ON filteredWorkflows.name = maxGroup.name       AND filteredWorkflows.managed_version = maxGroup.managed_version";
    private static final String UPDATE_WORKFLOWS_AS_MARKED_FOR_REMOVAL = "UPDATE WorkflowInfo  " + " SET status = 'marked_for_removal' WHERE id in (:workflowIDs)";
    private static final String OR_CLAUSE = "OR ";
    /**
     * Filled with named parameter placeholders such as :appId0 and :appVersion0, not with values,
     * so app ids and versions are bound as parameters rather than written into the SQL text.
     */
    private static final String CONDITION_APP_VERSION = "(linked_object_service_name = %s " + " AND linked_object_service_version = %s)";
    private static final String QUERY_MARK_WORKFLOW_STATUS_FOR_DELETE = "UPDATE WorkflowInfo set status = 'marked_for_removal', processId = :processId, updated_date = :updatedTime where id in (:workflowIDs)";
    private final static String APP_ID = "appId";
    private final static String APP_VERSION = "appVersion";
    /**
     * Trigger types accepted by getAllWorkflowsInDeployedState.
     */
    private static final List<String> WORKFLOW_TYPES = Arrays.asList(WorkflowType.EVENT.getType(), WorkflowType.OBJECT.getType(), WorkflowType.API.getType());

    public WorkflowInfoDAO() {
	super(WorkflowInfo.class);
    }

    /**
     * method to get specific workflow for given name and version
     */
    public WorkflowInfo getWorkflow(final String workflowName, final String version) {
	final PredicateHelper<WorkflowInfo> predicateHelper = getPredicateHelper();
	// The name and version predicates are combined with and, so a row matches only when both are
	// equal.
	return findUniqueResultByCriteria(predicateHelper,
		predicateHelper.and(predicateHelper.equals("name", workflowName), predicateHelper.equals("version", version)));
    }

    /**
     * method to delete specific workflow for given name and version
     */
    public void deleteWorkflow(final String workflowName, final String version) {
	final WorkflowInfo deleteWorkflow = getWorkflow(workflowName, version);
	// A workflow that is not found makes the delete a no-op rather than an error.
	if (deleteWorkflow != null) {
	    getCurrentSession().delete(deleteWorkflow);
	}
    }

    /**
     *
     * This method will return the latest managed version of the workflows which are linked to given linked objects services. Wildcards are not handled.
     * We are fetching this information directly from the workflow_info table.
     *
     * @param appVersionList List of {@link AppVersion}
     */
    public List<WorkflowInfo> getWorkflowsLinkedToServices(List<AppVersion> appVersionList) {

	// Returning before any SQL is built matters: an empty list would leave both WHERE slots empty
	// and produce invalid SQL.
	if (appVersionList == null || appVersionList.isEmpty()) {
	    return new ArrayList<>();
	}

	final Map<String, String> paramKeyValueMap = new HashMap<>();
	final StringBuilder whereClauseValue = new StringBuilder();

	// For two entries, index 0 and 1 give "(linked_object_service_name = :appId0  AND
	// linked_object_service_version = :appVersion0)OR (...:appId1...:appVersion1)". The map then
	// holds appId0, appVersion0, appId1 and appVersion1 with their values.
	whereClauseValue.append(IntStream.range(0, appVersionList.size()).mapToObj(index -> conditionForSpecificAppVersion(paramKeyValueMap, appVersionList.get(index), index))
		.collect(Collectors.joining(OR_CLAUSE)));

	LOGGER.D().debugLog(Logger.T, "Query executed for getWorkflowsLinkedToServices is :{}  with paramMap: {}", String.format(QUERY_PREVIOUSLY_PUBLISHED_WORKFLOWS, whereClauseValue, whereClauseValue),
		paramKeyValueMap);

	// Each addScalar declares an alias and its type. The aliases must match the SELECT aliases and
	// the WorkflowInfo property names for the alias-to-bean transform in getWorkflowInfoFromQuery.
	final Query<WorkflowInfo> query = getCurrentSession()
		.createSQLQuery(String.format(QUERY_PREVIOUSLY_PUBLISHED_WORKFLOWS, whereClauseValue, whereClauseValue))
		.addScalar("id", LongType.INSTANCE).addScalar("name", StringType.INSTANCE)
		.addScalar("managedVersion", IntegerType.INSTANCE).addScalar("version", StringType.INSTANCE)
		.addScalar("objectServiceName", StringType.INSTANCE)
		.addScalar("objectServiceVersion", StringType.INSTANCE).addScalar("objectName", StringType.INSTANCE)
		.addScalar("status", StringType.INSTANCE).addScalar("createdTimestamp", TimestampType.INSTANCE)
		.addScalar("triggerType", StringType.INSTANCE);
	// Parameters are bound only after the query is created from the formatted SQL, because the
	// parameter names exist only in the generated clause.
	setParameterValuesInQuery(query, paramKeyValueMap);
	return getWorkflowInfoFromQuery(query);
    }

    /**
     * method to mark workflows with given workflow ids as marked_for_removal
     *
     * @return number of updated workflows
     */
    public int deleteWorkflows(final List<Long> workflowIds) {
	// Skips the update for a null or empty list instead of sending an empty IN list.
	if (workflowIds == null || workflowIds.isEmpty()) {
	    return 0;
	}
	// A bulk HQL update: the rows stay in the table and only their status changes.
	final Query<WorkflowInfo> query = getCurrentSession().createQuery(UPDATE_WORKFLOWS_AS_MARKED_FOR_REMOVAL);
	query.setParameterList("workflowIDs", workflowIds);
	return query.executeUpdate();
    }

    /**
     * @param workflowType trigger type of the workflows
     * @param status optional status filter, ignored when blank
     * @return latest managed version of the workflows for given trigger type
     */
    public List<WorkflowInfo> getWorkflows(final String workflowType, final String status) {
	final Session session = getCurrentSession();
	final CriteriaBuilder builder = session.getCriteriaBuilder();
	final CriteriaQuery<WorkflowInfo> query = builder.createQuery(getEntityClass());
	final Root<WorkflowInfo> root = query.from(getEntityClass());
	// Correlated subquery that takes the highest managedVersion across all rows with the outer
	// row's name. It has no status or trigger filter, so a name whose newest version fails the
	// outer filters yields no row.
	final Subquery<Integer> subQuery = query.subquery(Integer.class);
	final Root<WorkflowInfo> subQueryRoot = subQuery.from(getEntityClass());
	subQuery.select(builder.max(subQueryRoot.get("managedVersion")));
	subQuery.where(builder.equal(root.get("name"), subQueryRoot.get("name")));
	// API workflows also load their linked services in the same query. The join repeats a workflow
	// once per linked service, which is why the query is marked distinct.
	if (WorkflowType.API.getType().equals(workflowType)) {
	    root.fetch("workflowLinkedServices", JoinType.LEFT);
	    query.distinct(true);
	}
	final List<Predicate> predicates = new ArrayList<>();
	if (!StringUtils.isBlank(status)) {
	    predicates.add(builder.equal(root.get("status"), status));
	}
	predicates.add(builder.equal(root.get("triggerType"), workflowType));
	// Rows without a processId are left out.
	predicates.add(builder.isNotNull(root.get("processId")));
	predicates.add(builder.equal(root.get("managedVersion"), subQuery));
	query.where(predicates.toArray(new Predicate[0]));
	// Duplicates from the fetch join are dropped in memory; DISTINCT is not sent to the database,
	// which would have to compare the content blob.
	return session.createQuery(query).setHint(QueryHints.HINT_PASS_DISTINCT_THROUGH, false).list();
    }

    /**
     * method to mark workflows as marked_for_removal. Later it gets deleted
     *
     * @return number of updated workflows
     */
    public int markWorkFlowsAsRemoved(final List<Long> workflowIds, final long processId) {
	if (workflowIds == null || workflowIds.isEmpty()) {
	    return 0;
	}
	// Unlike deleteWorkflows, this also records the processId and an update time taken from new
	// Date() on the application clock.
	final Query<WorkflowInfo> query = getCurrentSession().createQuery(QUERY_MARK_WORKFLOW_STATUS_FOR_DELETE);
	query.setParameterList("workflowIDs", workflowIds);
	query.setParameter("processId", processId);
	query.setParameter("updatedTime", new Date());
	return query.executeUpdate();
    }

    /**
     *
     * @return Get all the event, object and API workflows which are in deployed status
     */
    public List<WorkflowInfo> getAllWorkflowsInDeployedState() {
	final Session session = getCurrentSession();
	final CriteriaBuilder builder = session.getCriteriaBuilder();
	final CriteriaQuery<WorkflowInfo> query = builder.createQuery(getEntityClass());
	final Root<WorkflowInfo> root = query.from(getEntityClass());
	// Keeps only rows with status deployed whose trigger type is one of WORKFLOW_TYPES.
	query.where(builder.equal(root.get("status"), "deployed"), builder.in(root.get("triggerType")).value(WORKFLOW_TYPES));
	return list(session.createQuery(query));
    }

    /**
     * Adds this entry's app id and version to the shared map under index-suffixed keys and returns
     * the matching condition. Because each entry has its own index, duplicate app versions still
     * get separate parameters.
     */
    private String conditionForSpecificAppVersion(final Map<String, String> paramKeyValueMap, final AppVersion appVersion, final int index) {

	final String paramAppidKey = getParamKey(APP_ID, index);
	final String paramAppVersionKey = getParamKey(APP_VERSION, index);

	paramKeyValueMap.put(paramAppidKey, appVersion.getAppId());
	paramKeyValueMap.put(paramAppVersionKey, appVersion.getVersion());

	return String.format(CONDITION_APP_VERSION, addColonToParam(paramAppidKey), addColonToParam(paramAppVersionKey));
    }

    /**
     * For example, APP_ID with index 2 gives appId2.
     */
    private String getParamKey(final String paramName, final int index) {
	return String.format("%s%d", paramName, index);
    }

    /**
     * Turns a key such as appId2 into the placeholder :appId2 used in the SQL text.
     */
    private String addColonToParam(final String param) {
	return String.format(":%s", param);
    }

    private List<WorkflowInfo> getWorkflowInfoFromQuery(final Query<WorkflowInfo> query) {
	// Maps each row's aliased scalars onto a new WorkflowInfo by property name instead of
	// returning Object arrays.
	query.setResultTransformer(Transformers.aliasToBean(WorkflowInfo.class));
	return list(query);
    }

    private void setParameterValuesInQuery(final Query<WorkflowInfo> query, final Map<String, String> paramKeyValueMap) {
	// Every value is bound as a String under its generated key.
	paramKeyValueMap.forEach((key, value) -> query.setParameter(key, value));
    }
}
