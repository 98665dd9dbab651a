/*
 * A transactional service in which each public method passes straight to one AppDiffInfoDao call.
 * Those calls read diff records by application id, merge a single record, or delete the records
 * tied to an AppInfo.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.AppDiffInfoDao;
import com.wellato.console.admin.domain.AppDiffInfo;
import com.wellato.console.admin.domain.AppInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("appDiffInfoService")
@Transactional
@Qualifier("tenantTransactionManager")
public class AppDiffInfoService extends BaseDAOService<AppDiffInfo, AppDiffInfoDao> {

    @Autowired
    private AppDiffInfoDao appDiffInfoDao;

    @Override
    protected AppDiffInfoDao getDao() {

        return this.appDiffInfoDao;
    }

    public List<AppDiffInfo> getAppDiffInfoByAppID(long appId) {

        return getDao().getAppDiffInfoByAppId(appId);
    }

    /**
     * Uses the DAO's mergeEntity rather than a save and hands over the given entity unchanged.
     */
    public void merge(AppDiffInfo appDiffInfo) {
        getDao().mergeEntity(appDiffInfo);
    }

    /**
     * Receives the whole AppInfo rather than its id, and the DAO decides which diff rows belong to
     * it.
     */
    public void deleteAppDiffInfo(AppInfo appInfo) {
        getDao().deleteAppDiffInfo(appInfo);
    }

}
