package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.AppAssetInfo;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 
 * AppAssetInfoDAO Implementation which exposes method to add or modify app asset
 * data in DB.
 */
@Repository("appAssetInfoDao")
public class AppAssetInfoDAO extends TenantBaseDAO<AppAssetInfo> {

	private static final Logger LOGGER = Logger.getLogger(AppAssetInfoDAO.class);

	/**
	 * Constructor of AppAssetInfoDAO
	 */
	public AppAssetInfoDAO() {
		super(AppAssetInfo.class);
	}

	/**
	 * method which exposes method to fetch assets info based on asset id
	 * 
	 * @param assetId
	 * @return
	 */
	public List<AppAssetInfo> getAssetWithSpecifiedAssetId(long assetId) {
		// Matches assetId through a like predicate, not equals.
		LOGGER.D().debugLog(Logger.T, "Trying to get app asset info with asset id: {}", assetId);
		PredicateHelper<AppAssetInfo> predicateHelper = getPredicateHelper();
		return (findByCriteria(predicateHelper, predicateHelper.like("assetId", assetId)));
	}

	/**
	 * method which updates app asset info based on asset id
	 * 
	 * @param assetId
	 * @param appAssetInfo
	 */
	public void updateAppAssetInfo(long assetId, List<AppAssetInfo> appAssetInfo) {

		for (AppAssetInfo assetInfo : appAssetInfo) {
			AppAssetInfo runtTimeAppAssetInfo = new AppAssetInfo();
			runtTimeAppAssetInfo.setAppId(assetInfo.getAppId());
			runtTimeAppAssetInfo.setAssetId(assetId);
			saveOrUpdateEntity(runtTimeAppAssetInfo);
		}
	}
}
