/*
 * Reads, lists and deletes application records (AppInfo) for the admin console on top of the
 * tenant-scoped base DAO, mixing base-DAO predicate lookups, JPA Criteria queries and native SQL.
 * The Criteria listings by category leave out rows whose status is the removed deploy status. For
 * the "ObjectService" category, getServicesMetaDataByCategory passes its rows to a private step
 * that appends removed Storage services not deployed under the same name, relabelled "Storage
 * (Unused)", and re-sorts the list. Every method works through getCurrentSession(), so callers
 * must run them where the base DAO's current session is available.
 */
package com.wellato.console.admin.dao;

import com.wellato.admin.deployment.DeployResponseBean;
import com.wellato.admin.deployment.DeployResponseBean.DeployStatus;
import com.wellato.console.admin.domain.AppConfig;
import com.wellato.console.admin.domain.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Root;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.springframework.stereotype.Repository;

@Repository("appInfoDao")
public class AppInfoDAO extends TenantBaseDAO<AppInfo> {

	/**
	 * Service type that marks storage services; only entries with exactly this value count as
	 * deployed storage or as removed storage candidates.
	 */
	public static final String STORAGE = "Storage";
	/**
	 * Written into the service type of removed storage apps when they are appended to an
	 * ObjectService listing, so they can be told apart from deployed ones.
	 */
	public static final String STORAGE_UNUSED = "Storage (Unused)";
	public static final String SERVICE_TYPE = "serviceType";

	/**
	 * The LEFT JOIN yields one row per app even when it has no operations, with a null
	 * operationName; getAppOperationNamesMap drops those rows.
	 */
	private static final String QUERY_GET_OPERATION_NAMES = "SELECT a.app_id as appId, operation_name as operationName FROM app_info a LEFT JOIN app_operations_info o ON a.app_id=o.app_id "
			+ "WHERE a.service_category = :category";
	/**
	 * Counts non-null operation names over the whole operations table, with no category filter,
	 * unlike the map query above.
	 */
	private static final String QUERY_GET_OPERATION_NAMES_COUNT = "SELECT count(operation_name) from app_operations_info";
	/**
	 * Same condition as getAppInfoWithoutServiceCategory, counted in SQL instead of loading the
	 * entities.
	 */
	private static final String QUERY_GET_SERVICES_COUNT_WITHOUT_CATAGORY = "SELECT count(app_id) from app_info where service_category is NULL or service_category=''";

	public AppInfoDAO() {
		super(AppInfo.class);
	}

	public List<AppInfo> getAppInfoByIdAndVersion(String appId, String appVersion) {
		PredicateHelper<AppInfo> predicateHelper = getPredicateHelper();

		return findByCriteria(predicateHelper,
				predicateHelper.and(predicateHelper.like("appId", appId), predicateHelper.like("appVersion", appVersion)));
	}
	
	public List<AppInfo> getAppInfoWithoutServiceCategory() {
		PredicateHelper<AppInfo> predicateHelper = getPredicateHelper();

		// Both checks are needed because a stored NULL never equals the empty string, so either
		// test alone would miss one kind of uncategorised app.
		return findByCriteria(predicateHelper,
				predicateHelper.or(predicateHelper.equals("serviceCategory", ""), predicateHelper.isNull("serviceCategory")));
	}
	
	/**
	 * Unlike the helper-based lookups, this query also leaves out apps in the removed state; the
	 * two where predicates must both hold.
	 */
	public List<AppInfo> getAppInfoWithServiceCategories(String... categories) {
		Session session = getCurrentSession();
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<AppInfo> query = builder.createQuery(AppInfo.class);
		Root<AppInfo> root = query.from(AppInfo.class);
		
		List<String> categoryList = Arrays.asList(categories);
		query.where(root.get("serviceCategory").in(categoryList),
				builder.notEqual(root.get("appStatus"), DeployStatus.removed.name()));
		return session.createQuery(query).list();
	}

	// Native SQL deletes the orphaned jars and assets in bulk
	@SuppressWarnings("unchecked")
	public void deleteAppAssets() {
		getCurrentSession().createSQLQuery("delete from server_jar_info where jar_id not in "
				+ "(select distinct jar_id from app_jar_info)").executeUpdate();
		getCurrentSession().createSQLQuery("delete from asset_info where asset_id not in (select "
				+ "distinct asset_id from app_asset_info)").executeUpdate();
	}

	// Native SQL clears the dependent tables in bulk before the entities
	@SuppressWarnings("unchecked")
	@Override
	public int deleteAll() {
		getCurrentSession().createSQLQuery("delete from app_jar_info ").executeUpdate();
		getCurrentSession().createSQLQuery("delete from server_jar_info ").executeUpdate();
		getCurrentSession().createSQLQuery("delete from app_asset_info ").executeUpdate();
		getCurrentSession().createSQLQuery("delete from asset_info ").executeUpdate();
		getCurrentSession().createSQLQuery("delete from app_war_info ").executeUpdate();
		// Only the count from the entity deletion is returned; the rows removed by the native
		// deletes are not counted.
		int count = super.deleteAll();
		return count;
	}
	
	public List<AppInfo> getAppInfoByAppId(String appId) {
		PredicateHelper<AppInfo> predicateHelper = getPredicateHelper();
		return findByCriteria(predicateHelper,
				predicateHelper.like("appId", appId));
	}
	
	public List<AppInfo> getAppInfoByAppIdAndStatus(String appId, String appStatus) {
		PredicateHelper<AppInfo> predicateHelper = getPredicateHelper();
		return findByCriteria(predicateHelper, predicateHelper.and(predicateHelper.like("appId", appId),
				predicateHelper.like("appStatus", appStatus)));
	}

	/**
	 * headerToSort must name an AppInfo attribute, since it is passed to root.get, and
	 * isSortingOrderAsc is unboxed at the orderBy, so null throws NullPointerException.
	 */
	public List<AppInfo> getServicesMetaDataByCategory(String category, String headerToSort,
			Boolean isSortingOrderAsc) {
		Session session = getCurrentSession();
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<AppInfo> query = builder.createQuery(getEntityClass());
		Root<AppInfo> root = query.from(getEntityClass());

		// A LEFT join keeps apps that have no appConfig, which then get a null
		// runtimeConfiguration.
		Join<AppInfo, AppConfig> appConfig = root.join("appConfig", JoinType.LEFT);
		appConfig.alias("appConfig");

		// With AppInfo as result type, JPA builds each row through an AppInfo constructor taking
		// these eight values in this order, so changing the selection means changing that
		// constructor.
		query.multiselect(root.get("id").alias("id"), root.get("appId").alias("appId"),
				root.get("appName").alias("appName"), root.get("serviceType").alias("serviceType"),
				root.get("appVersion").alias("appVersion"), root.get("appStatus").alias("appStatus"),
				root.get("serviceDefConfigParams").alias("serviceDefConfigParams"),
				appConfig.get("configuration").alias("runtimeConfiguration"));

		query.orderBy(isSortingOrderAsc ? builder.asc(root.get(headerToSort)) : builder.desc(root.get(headerToSort)));

		// category is used as a LIKE pattern, so % or _ in it act as wildcards.
		query.where(builder.like(root.get("serviceCategory"), category),
				builder.notEqual(root.get("appStatus"), DeployStatus.removed.name()));

		// This check ignores case, while the LIKE filter above compares the stored category as
		// given.
		if (!"ObjectService".equalsIgnoreCase(category)) {
			return list(session.createQuery(query));
		}

		// Only the ObjectService listing is merged with unused storage services; the query runs
		// the same in both branches.
		return addUnpublishedStorageServicestoList(list(session.createQuery(query)), headerToSort, isSortingOrderAsc);
	}

	public List<String> getUniqueServiceNamesByCategory(String category) {
		Session session = getCurrentSession();
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<AppInfo> query = builder.createQuery(getEntityClass());
		Root<AppInfo> root = query.from(getEntityClass());

		// DISTINCT is applied, so each appId appears once, sorted ascending.
		query.select(root.get("appId")).distinct(true);

		query.where(builder.like(root.get("serviceCategory"), category),
				builder.notEqual(root.get("appStatus"), DeployStatus.removed.name()));

		query.orderBy(builder.asc(root.get("appId")));

		return listAs(session.createQuery(query));
	}
	
	/**
	 * No DISTINCT here, so each matching row adds its version and repeats can appear.
	 */
	public List<String> getUniqueVersionsByCategoryAndServiceName(String category, String serviceName) {
		Session session = getCurrentSession();
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<AppInfo> query = builder.createQuery(getEntityClass());
		Root<AppInfo> root = query.from(getEntityClass());

		query.select(root.get("appVersion"));

		query.where(builder.like(root.get("serviceCategory"), category), builder.like(root.get("appId"), serviceName),
				builder.notEqual(root.get("appStatus"), DeployStatus.removed.name()));

		query.orderBy(builder.asc(root.get("appVersion")));

		return listAs(session.createQuery(query));		
	}

	public void deleteAllVersionsByAppName(String appName) {
		PredicateHelper<AppInfo> predicateHelper = getPredicateHelper();
		List<AppInfo> appInfoList = findByCriteria(predicateHelper, predicateHelper.equals("appName", appName));
		// Matching is by exact appName, so every version sharing the name is deleted one
		// entity at a time.
		appInfoList.forEach(appInfo -> {
			super.deleteEntity(appInfo);
		});
	}
						
	/**
	 * Groups operation names by numeric app id. Example: rows (5,"get"), (5,"put"), (7,null) give
	 * {5=[get, put]}, and app 7 gets no key.
	 */
	public Map<Long, List<String>> getAppOperationNamesMap(String category) {
		
		Query<?> query = getCurrentSession().createNativeQuery(QUERY_GET_OPERATION_NAMES)
				.addScalar("appId", LongType.INSTANCE)
				.addScalar("operationName", StringType.INSTANCE);

		query.setParameter("category", category);
		List<Object[]> opNamesList = listAs(query);
		Map<Long, List<String>> appOperationsMap = new HashMap<>();

		opNamesList.forEach(appOperationMapping -> {
			// The Long cast holds because the column was registered as a LongType scalar.
			Long appId = (Long) appOperationMapping[0];
			List<String> opNames = appOperationsMap.get(appId);
			
			if (opNames == null) {
				opNames = new ArrayList<String>();
			}
			// The list is put into the map only when a name is added, so an app whose only row has
			// a null name never appears as a key.
			if (appOperationMapping[1] != null) {
				opNames.add((String) appOperationMapping[1]);
				appOperationsMap.put(appId, opNames);
			}
		});
		return appOperationsMap;
	}
	
	public Long getAppOperationNamesCount() {

		Query<?> query = getCurrentSession().createSQLQuery(QUERY_GET_OPERATION_NAMES_COUNT);

		// The count is read through Number because the numeric type of a native count depends on
		// the database driver.
		return ((Number) query.uniqueResult()).longValue();

	}
	
	public Long getServicesWithOutCategoryCount() {

		Query<?> query = getCurrentSession().createSQLQuery(QUERY_GET_SERVICES_COUNT_WITHOUT_CATAGORY);

		return ((Number) query.uniqueResult()).longValue();

	}

	/**
	 * Finds removed Storage apps and appends those whose name has no deployed Storage entry in
	 * serviceList, then re-sorts; serviceList is changed in place and returned.
	 */
	private List<AppInfo> addUnpublishedStorageServicestoList(List<AppInfo> serviceList, String headerToSort,
			Boolean isSortingOrderAsc) {
		Session session = getCurrentSession();
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<AppInfo> query = builder.createQuery(getEntityClass());
		Root<AppInfo> root = query.from(getEntityClass());

		// This projection is narrower than the main listing, so appended entries carry no
		// serviceDefConfigParams or runtimeConfiguration.
		setAppInfoProjections(query, root);

		query.where(builder.equal(root.get("appStatus"), DeployStatus.removed.name()),
				builder.equal(root.get("serviceType"), STORAGE));

		List<AppInfo> unpublishedStorageApps = list(session.createQuery(query));

		if (CollectionUtils.isEmpty(unpublishedStorageApps)) {
			return serviceList;
		}

		Set<String> deployedStorageServices = getSetOfStorageServices(serviceList,
				DeployResponseBean.DeployStatus.deployed.name());

		// Keyed by appName with the later duplicate winning, so one removed entry per name is
		// kept.
		Map<String, AppInfo> removedStorageServicesMap = unpublishedStorageApps.stream()
				.collect(Collectors.toMap(AppInfo::getAppName, appInfo -> appInfo, (oldAppInfo, newAppInfo) -> {
					return newAppInfo;
				}));
		// keySet is a live view, so removeAll below also removes those entries from the map and
		// values() then holds only unused names. Example: removed {files, logs} and deployed
		// {files} leave only logs to append.
		Set<String> removedStorageServices = removedStorageServicesMap.keySet();

		removedStorageServices.removeAll(deployedStorageServices);

		if (CollectionUtils.isEmpty(removedStorageServices)) {
			return serviceList;
		}

		removedStorageServicesMap.values().stream()
				.peek(appInfo -> appInfo.setServiceType(AppInfoDAO.STORAGE_UNUSED)).forEach(serviceList::add);

		// The appended entries arrive after the database-sorted rows, so the whole list is
		// re-sorted with the same header and direction.
		Collections.sort(serviceList, new AppInfoComparator(headerToSort, isSortingOrderAsc));

		return serviceList;

	}

	private void setAppInfoProjections(CriteriaQuery<AppInfo> query, Root<AppInfo> root) {
		query.multiselect(root.get("id").alias("id"), root.get("appId").alias("appId"),
				root.get("appName").alias("appName"), root.get("serviceType").alias("serviceType"),
				root.get("appVersion").alias("appVersion"), root.get("appStatus").alias("appStatus"));
	}

	/**
	 * Returns the app names of entries whose service type is exactly "Storage" and whose status
	 * equals statustype.
	 */
	private Set<String> getSetOfStorageServices(List<AppInfo> serviceList, String statustype) {
		return serviceList.stream()
				.filter(appInfo -> (AppInfoDAO.STORAGE).equals(appInfo.getServiceType())
						&& statustype.equals(appInfo.getAppStatus()))
				.map(AppInfo::getAppName).collect(Collectors.toSet());
	}
}
