/*
 * Stores a file's bytes as the content of a web app resource and looks up content by web app id
 * and resource path. Both operations go through the injected WebAppContentDao.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.WebAppContentDao;
import com.wellato.console.admin.domain.WebAppContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("webAppContentService")
@Transactional
@Qualifier("tenantTransactionManager")
public class WebAppContentService extends BaseDAOService<WebAppContent, WebAppContentDao> {

    @Autowired
    private WebAppContentDao dao;

    @Override
    protected WebAppContentDao getDao() {
        return dao;
    }

    public WebAppContent findWebAppContentByresourcePathAndAppId(long webAppId,
        String webAppResourcePath) {
        return dao.findWebAppContentByresourcePathAndAppId(webAppId, webAppResourcePath);
    }

    public void updateWebappContent(WebAppContent webAppContent, File resourceContent)
        throws FileNotFoundException {
        // A missing file throws FileNotFoundException here, before the entity is changed or saved.
        FileInputStream fileInputStream = new FileInputStream(resourceContent);
        // getBlobFromStream is inherited from BaseDAOService. It turns the open stream into the
        // blob that is set on the entity.
        webAppContent.setWebAppContent(getBlobFromStream(fileInputStream));
        dao.saveOrUpdateEntity(webAppContent);
    }
}
