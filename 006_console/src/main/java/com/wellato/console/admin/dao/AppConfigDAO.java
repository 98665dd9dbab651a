package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.AppConfig;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 
 * AppConfigDAO Implementation which exposes method to add or modify app config
 * entries in DB
 */
@Repository("appConfigDAO")
public class AppConfigDAO extends TenantBaseDAO<AppConfig> {

	/**
	 * Constructor of AppConfigDAO
	 */
	public AppConfigDAO() {
		super(AppConfig.class);
	}

	/**
	 * method which exposes method to fetch app config data based on app id
	 * 
	 * @param appId
	 * @return
	 */
	public List<AppConfig> getAppConfigByAppId(long appId) {
		PredicateHelper<AppConfig> predicateHelper = getPredicateHelper();
		return findByCriteria(predicateHelper, predicateHelper.equals("appId", appId));
	}
}
