package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.AppDiffInfo;
import com.wellato.console.admin.domain.AppInfo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 
 * AppDiffInfoDao Implementation which exposes method to add or modify app diff
 * info entries in DB
 */
@Repository("appDiffInfoDao")
public class AppDiffInfoDao extends TenantBaseDAO<AppDiffInfo> {

	private static final String ID_NAMED_PARAMETER = "app_id";
	/**
	 * HQL bulk delete on the entity's appId property. The parameter name is shared with
	 * deleteAppDiffInfo so the binding matches.
	 */
	private static final String DELETE_APP_DIFF_INFO_BY_APP_ID =
			"delete AppDiffInfo appDiffInfo"
			+ " where appDiffInfo.appId = :"
			+ ID_NAMED_PARAMETER;
	/**
	 * Constructor of AppDiffInfoDao
	 */
	public AppDiffInfoDao() {
		super(AppDiffInfo.class);
	}

	/**
	 * method which exposes method to fetch app diff info based on app id
	 * 
	 * @param appId
	 * @return
	 */
	public List<AppDiffInfo> getAppDiffInfoByAppId(long appId) {
		PredicateHelper<AppDiffInfo> predicateHelper = getPredicateHelper();
		return findByCriteria(predicateHelper, predicateHelper.like("appId", appId));
	}

	/**
	 * Deletes every diff row for the app's id. A null appInfo throws NullPointerException.
	 */
	public void deleteAppDiffInfo(AppInfo appInfo){
		deleteByQuery(DELETE_APP_DIFF_INFO_BY_APP_ID, ID_NAMED_PARAMETER, appInfo.getId());
	}
}
