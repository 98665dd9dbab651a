/*
 * A transactional service over JarInfoDAO that lists jars changed since a time and jar names (all
 * of them or unique ones). It also finds one jar by name and module, lists the jars of an
 * application, and counts the available jars.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.JarInfoDAO;
import com.wellato.console.admin.domain.JarInfo;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("jarInfoService")
@Transactional
@Qualifier("tenantTransactionManager")
public class JarInfoService extends BaseDAOService<JarInfo, JarInfoDAO> {

    @Autowired
    private JarInfoDAO jarInfoDAO;

    /**
     * Passes the Date through unchanged. The DAO decides how it compares against stored jar times.
     */
    public List<JarInfo> getNewJars(Date updatedTime) {

        return getDao().getNewJars(updatedTime);
    }

    public List<String> getAllJarNames() {

        return getDao().getAllJarNames();
    }

    public List<String> getAllUniqueJarNames() {

        return getDao().getAllUniqueJarNames();
    }

    /**
     * Reduces the name-and-module query to one JarInfo with firstOrNull, giving null when no jar
     * matches.
     */
    public JarInfo getJarInfoByNameAndModule(String jarName, String module) {

        return getDao().firstOrNull(getDao().getJarInfoByNameAndModule(jarName, module));
    }

    public List<JarInfo> getJarInfoByAppId(long appInfoId) {

        return getDao().getJarInfoByAppId(appInfoId);
    }

    /**
     * Always passes null as the DAO's argument, so no value from the caller narrows this count.
     */
    public Long getTotalAvailableJarsCount() {

        return getDao().getTotalAvailableJarsCount(null);
    }


    @Override
    protected JarInfoDAO getDao() {

        return jarInfoDAO;
    }
}
