/*
 * A transactional Spring service that reads application configuration records through the
 * autowired AppConfigDAO. It turns a per-application lookup into a single record and also lists
 * every record.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.AppConfigDAO;
import com.wellato.console.admin.domain.AppConfig;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("appConfigService")
@Transactional
@Qualifier("tenantTransactionManager")
public class AppConfigService extends BaseDAOService<AppConfig, AppConfigDAO> {

    @Autowired
    private AppConfigDAO appConfigDAO;

    /**
     * Keeps only the first row the DAO returns for the given application id. A null or empty list
     * gives null, so callers must handle a missing configuration.
     */
    public AppConfig getAppConfigByAppId(long appInfoId) {

        List<AppConfig> appConfigs = getDao().getAppConfigByAppId(appInfoId);
        if (appConfigs != null && appConfigs.size() > 0) {
            return appConfigs.get(0);
        } else {
            return null;
        }
    }

    public List<AppConfig> getAllAppConfig() {

        return getDao().findAll();
    }

    @Override
    protected AppConfigDAO getDao() {

        return appConfigDAO;
    }
}
