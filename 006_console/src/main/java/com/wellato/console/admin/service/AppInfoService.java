/*
 * A transactional service in front of AppInfoDAO for application metadata. Single-record lookups
 * pass the DAO's result list through its firstOrNull helper. List, map and count queries return
 * the DAO's result as is. The class also forwards bulk deletions of assets and of every version of
 * a named app.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.AppInfoDAO;
import com.wellato.console.admin.domain.AppInfo;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("appInfoService")
@Transactional
@Qualifier("tenantTransactionManager")
public class AppInfoService extends BaseDAOService<AppInfo, AppInfoDAO> {

    @Autowired
    private AppInfoDAO appInfoDao;

    /**
     * Runs the id-and-version query and reduces the result to one AppInfo with the DAO's
     * firstOrNull. Every single-record lookup in this class works the same way.
     */
    public AppInfo getAppInfoByIdAndVersion(String appId, String appVersion) {
        return getDao().firstOrNull(getDao().getAppInfoByIdAndVersion(appId, appVersion));
    }

    public List<AppInfo> getAppInfoByAppId(String appGuid) {
        return getDao().getAppInfoByAppId(appGuid);
    }

    public AppInfo getAppInfoByAppIdAndStatus(String appId, String appStatus) {
        return getDao().firstOrNull(getDao().getAppInfoByAppIdAndStatus(appId, appStatus));
    }

    /**
     * The sort column and direction go to the DAO unchecked. A Boolean is used, so null can reach
     * the DAO.
     */
    public List<AppInfo> getAppInfoByAppCategory(String servicesCategory, String sortByColumn, Boolean isAscOrderSort) {
        return getDao().getServicesMetaDataByCategory(servicesCategory, sortByColumn, isAscOrderSort);
    }

    /**
     * Returns the DAO's map from a Long key to a list of operation names for the category, without
     * changing it.
     */
    public Map<Long, List<String>> getAppOperationNamesMap(String category) {
        return getDao().getAppOperationNamesMap(category);
    }

    /**
     * Takes any number of categories as varargs and forwards them as one array. Calling it with no
     * arguments passes an empty array.
     */
    public List<AppInfo> getAppInfoWithServiceCategories(String... serviceCategories) {
        return getDao().getAppInfoWithServiceCategories(serviceCategories);
    }

    @Override
    protected AppInfoDAO getDao() {
        return appInfoDao;
    }

    public List<AppInfo> getAppInfoWithoutServiceCategory() {
        return getDao().getAppInfoWithoutServiceCategory();
    }

    public void deleteAppAssets() {
        getDao().deleteAppAssets();
    }

    public List<String> getUniqueServiceNamesByCategory(String category) {
        return getDao().getUniqueServiceNamesByCategory(category);
    }

    public List<String> getUniqueVersionsByCategoryAndServiceName(String category, String serviceName) {
        return getDao().getUniqueVersionsByCategoryAndServiceName(category, serviceName);
    }

    /**
     * Forwards to the DAO method that deletes every version stored under this app name.
     */
    public void deleteUnpublishedAppByAppName(String appName) {

        getDao().deleteAllVersionsByAppName(appName);
    }

    public Long getAppOperationNamesCount() {
        return getDao().getAppOperationNamesCount();
    }

    /**
     * Counts the services that have no category. It pairs with getAppInfoWithoutServiceCategory,
     * which returns the rows themselves.
     */
    public Long getServicesWithoutCategoryCount() {
        return getDao().getServicesWithOutCategoryCount();
    }
}
