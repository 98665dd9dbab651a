/*
 * A transactional service over AppWarInfoDAO. Lookups by war name, GUID or process id each reduce
 * the DAO's list to one record with firstOrNull. The batch method below uses the name lookup to
 * find each war, changes its status, and writes it back in the same transaction.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.AppWarInfoDAO;
import com.wellato.console.admin.domain.AppInfo;
import com.wellato.console.admin.domain.AppWarInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("appWarInfoService")
@Transactional
@Qualifier("tenantTransactionManager")
public class AppWarInfoService extends BaseDAOService<AppWarInfo, AppWarInfoDAO> {

    @Autowired
    private AppWarInfoDAO appWarInfoDao;

    public AppWarInfo getAppWarInfo(String appWarName) {
        return getDao().firstOrNull(getDao().getAppWarInfoByName(appWarName));
    }

    @Override
    protected AppWarInfoDAO getDao() {
        return appWarInfoDao;
    }

    public AppWarInfo getAppInfoByGUID(String appId) {
        return getDao().firstOrNull(getDao().getAppInfoByGUID(appId));
    }

    public AppWarInfo getAppWarInfoByProcessId(long processId) {
        return getDao().firstOrNull(getDao().getAppWarByProcessId(processId));
    }

    /**
     * For each war name, the method loads the record, sets the given status on its AppInfo and its
     * process info, clears the AppInfo's jars and assets, and saves the record. For example, with
     * ["a.war", "b.war"] where only a.war is stored, only a.war is updated and b.war is skipped.
     */
    public void deleteAppWarInfoByAppwarNamesList(List<String> appWarNameList, String appStatus) {

        for (String appWarName : appWarNameList) {
            AppWarInfo appWarInfo = getAppWarInfo(appWarName);
            if (appWarInfo == null) {
                continue;
            }
            AppInfo appInfo = appWarInfo.getAppInfo();
            // A war without an AppInfo still has its process status set and is still saved.
            if (appInfo != null) {
                appInfo.setAppStatus(appStatus);
                appInfo.setJars(null);
                appInfo.setAssets(null);
            }
            appWarInfo.getProcessInfo().setProcessStatus(appStatus);
            // Each war is saved on its own inside the loop. All saves share the class-level
            // transaction.
            getDao().saveOrUpdateEntity(appWarInfo);
        }
    }

}
