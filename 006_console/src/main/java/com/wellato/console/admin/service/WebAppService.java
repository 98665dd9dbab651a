/*
 * Reads and deletes WebApp rows through WebAppDAO, using HQL that joins to the web app's content
 * or to its process info. The named parameter webapp_id is reused for every id-based query,
 * including the ones keyed by process id.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.WebAppDAO;
import com.wellato.console.admin.domain.WebApp;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("webAppService")
@Transactional
@Qualifier("tenantTransactionManager")
public class WebAppService extends BaseDAOService<WebApp, WebAppDAO> {
    /**
     * The one named-parameter key shared by all queries in this class, whatever kind of id it
     * carries.
     */
    private static final String WEBAPP_ID_KEY = "webapp_id";

    @Autowired private WebAppDAO webAppDao;

    @Override
    public WebAppDAO getDao() {
        return webAppDao;
    }

    public WebApp getWebAppByName(String webAppName) {
        return getDao().getWebAppByName(webAppName);
    }

    public WebApp getWebAppWithContentById(long webAppId) {
        // JOIN FETCH loads webAppContent in the same query. The list is passed to firstOrNull, so
        // only one WebApp is returned.
        return getDao()
            .firstOrNull(getDao()
                .find("FROM WebApp wp JOIN FETCH wp.webAppContent where wp.webAppId = :webapp_id",
                    WEBAPP_ID_KEY, webAppId));
    }

    public void deleteByProcessId(long processId) {
        // This is a bulk HQL delete keyed on the id of the linked processInfo. It removes every
        // matching web app in one statement.
        getDao().bulkUpdate("DELETE FROM WebApp wp where wp.processInfo.id = :webapp_id", WEBAPP_ID_KEY,
            processId);
    }

    /**
     * Despite its name, the parameter is compared with processInfo.id and not with webAppId.
     */
    public WebApp getWebAppByProcessId(long webAppId) {
        return getDao().firstOrNull(
            getDao().find("FROM WebApp wp JOIN FETCH wp.processInfo where wp.processInfo.id = :webapp_id",
                WEBAPP_ID_KEY, webAppId));
    }

    public List<WebApp> getAllWebApps() {
        // processInfo is fetched with each web app, so callers can read it without another query.
        return getDao().find("FROM WebApp wp JOIN FETCH wp.processInfo");
    }
}
