/*
 * Stores and reads per-tenant storage data in the master database through Hibernate. A full
 * refresh first deletes every stored row and then saves each supplied entry, both in the current
 * session. The single-row read and write also use the current session, so they need a
 * transaction-bound session. The read-all method instead opens and closes its own session.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.TenantStorageData;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

@Repository
public class TenantStorageDao {

    private static final Logger LOGGER = Logger.getLogger(TenantStorageDao.class);
    
    @Autowired
    @Qualifier(value = "masterSessionFactory")
    private SessionFactory sessionFactory;

    public List<TenantStorageData> getAllTenantsStorageData() {

        // This session is opened here and closed in finally, so it does not depend on a
        // surrounding transaction. On any exception the error is logged and null is returned, so
        // callers must expect null as well as a list.
        Session session = sessionFactory.openSession();

        try {
            return session.createQuery("from TenantStorageData").list();
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Error while getting tenants storage data", e);
            return null;
        } finally {
            session.close();
        }
    }

    public TenantStorageData getTenantStorageData(String envGuid) {

        Session session = sessionFactory.getCurrentSession();
        // Compares tenant_identifier with the environment GUID. When several rows match, the first
        // one returned is used, and null is returned when none match.
        Query<TenantStorageData> query = session.createQuery("from TenantStorageData where tenant_identifier = :envGuid");
        query.setParameter("envGuid", envGuid);
        List<TenantStorageData> tenantStorageData = query.list();
        return tenantStorageData != null && !tenantStorageData.isEmpty() ? tenantStorageData.get(0) : null;
    }

    /**
     * deletes any existing tenant storage data from master db and updates with the provided data
     */
    public void update(Map<String, TenantStorageData> tenantsStorageData) {

        // Deletion runs first, so the stored data always ends up as exactly the map's values. The
        // keys are ignored, and an empty map leaves no rows.
        deleteExistingTenantsStorageData();

        try {
            Session session = sessionFactory.getCurrentSession();
            tenantsStorageData.forEach((tenantId, tenantStorageData) -> {
                session.saveOrUpdate(tenantStorageData);
            });
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Error while updating tenants storage data", e);
            // Rethrowing lets the caller's transaction see the failure after the delete has
            // already been issued in the same session.
            throw e;
        }
    }

    /**
     * Saves or updates one row in the current session without touching the other tenants' rows.
     */
    public void update(TenantStorageData tenantStorageData) {
        try {
            Session session = sessionFactory.getCurrentSession();
            session.saveOrUpdate(tenantStorageData);

        } catch (Exception e) {

            // The exception is logged and not rethrown, so the caller sees no failure from this
            // method.
            LOGGER.E().errorLog(Logger.T, "Error while updating tenants storage data", e);
        }

    }

    /**
     * Bulk HQL delete of every TenantStorageData row. Failures are logged and rethrown so that
     * update stops before saving.
     */
    private void deleteExistingTenantsStorageData() {

        Session session = sessionFactory.getCurrentSession();

        try {
            session.createQuery("delete from TenantStorageData").executeUpdate();
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Error while deleting existing tenants storage data", e);
            throw e;
        }
    }

}
