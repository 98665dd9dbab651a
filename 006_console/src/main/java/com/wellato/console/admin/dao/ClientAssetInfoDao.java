/*
 * Queries client assets attached to an app version and deletes client assets for a set of apps.
 * The queries join each client asset to its appInfo and filter by app id and version plus the
 * asset's module type, asset type and, in one case, name. Deletion is two native SQL steps: remove
 * the app-to-asset rows in the join table for the given app ids, then delete every client asset no
 * longer referenced by any join row. That order matters, since running the orphan delete first
 * would miss assets that are only unlinked afterwards.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.AppInfo;
import com.wellato.console.admin.domain.ClientAssetInfo;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;

@Repository("clientAssetInfoDao")
public class ClientAssetInfoDao extends TenantBaseDAO<ClientAssetInfo> {
    private static final Logger LOGGER = Logger.getLogger(ClientAssetInfoDao.class);
    public ClientAssetInfoDao() {
        super(ClientAssetInfo.class);
    }

	/**
	 * Only customAssetName and binaryData are selected, so ClientAssetInfo needs a constructor
	 * taking those two values and the returned objects carry no other fields.
	 */
	public List<ClientAssetInfo> getClientAssetInfoByAssetTypeAppIdAndVersion(String assetModuleType,
			String assetType, String appId, String appVersion) {
		Session session = getCurrentSession();
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<ClientAssetInfo> query = builder.createQuery(getEntityClass());
		Root<ClientAssetInfo> root = query.from(getEntityClass());
		Join<ClientAssetInfo, AppInfo> appinfo = root.join("appInfo");
		query.multiselect(root.get("customAssetName").alias("customAssetName"),
				root.get("binaryData").alias("binaryData"));
		// All four LIKE conditions must hold; appId and appVersion are matched on the joined
		// AppInfo attributes, and % or _ in any argument act as wildcards.
		query.where(builder.like(appinfo.get("appVersion"), appVersion), builder.like(appinfo.get("appId"), appId), builder.like(root.get("customAssetParentType"), assetModuleType), builder.like(root.get("customAssetType"), assetType));
		return list(session.createQuery(query));
	}
	
	/**
	 * @param appIds ids of the apps whose client assets are deleted
	 */
	public void deleteClientAssetInfoByAppInfoList(List<Long> appIds) {
		removeClientAssetAndAppAssociationInJoinTable(appIds);
		deleteOrphanClientAssets();
		LOGGER.D().debugLog(Logger.T, "Successfully deleted the client assets");
	}
	
	
	/**
	 * @param appIds ids of the apps whose client asset associations are removed
	 */
	public void removeClientAssetAndAppAssociationInJoinTable(List<Long> appIds) {
		LOGGER.D().debugLog(Logger.T, "Removing Client Asset Association with the app...");
		// A null or empty id list skips the delete, so no empty IN list is sent to the database.
		if(appIds != null && appIds.size() > 0) {
			getCurrentSession().createSQLQuery(
					"delete from server_app_client_asset_info where app_id in (:idsList)")
					.setParameterList("idsList", appIds).executeUpdate();
		}
	}

	public void deleteOrphanClientAssets() {
		LOGGER.D().debugLog(Logger.T, "Removing orphan client assets...");
		// The orphan delete covers the whole table, not just assets of the apps passed to
		// deleteClientAssetInfoByAppInfoList.
		String queryString = "delete from server_client_asset_info where client_asset_id not in (select distinct client_asset_id from server_app_client_asset_info)";
		getCurrentSession().createSQLQuery(
				queryString)
				.executeUpdate();
	}

	/**
	 * Same filters as the lookup above plus a name match, but returns whole ClientAssetInfo
	 * entities rather than a two-field projection.
	 */
	public List<ClientAssetInfo> getClientAssetInfoByAssetModuleAssetTypeAndAppInfo(String assetModuleType,
			String assetType, String assetName, String appId, String appVersion) {
		Session session = getCurrentSession();
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<ClientAssetInfo> query = builder.createQuery(getEntityClass());
		Root<ClientAssetInfo> root = query.from(getEntityClass());
		Join<ClientAssetInfo, AppInfo> appinfo = root.join("appInfo");
		query.where(builder.like(appinfo.get("appVersion"), appVersion), builder.like(appinfo.get("appId"), appId),
				builder.like(root.get("customAssetParentType"), assetModuleType),
				builder.like(root.get("customAssetType"), assetType),builder.like(root.get("customAssetName"), assetName));
		return list(session.createQuery(query));
	}
}
