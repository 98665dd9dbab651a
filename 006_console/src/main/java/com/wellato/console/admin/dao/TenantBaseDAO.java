/*
 * Base for DAOs whose entities live in the tenant database. It hands AbstractDAO the session
 * factory qualified as tenantSessionFactory, and subclasses only pass their entity class up
 * through the constructor.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.ParentBaseEntity;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

@Repository
public abstract class TenantBaseDAO<T extends ParentBaseEntity> extends AbstractDAO<T> {

    /**
     * Field injection, so getSessionFactory returns null until Spring has wired the bean.
     */
    @Autowired
    @Qualifier("tenantSessionFactory")
    private SessionFactory sessionFactory;

    public TenantBaseDAO(Class<T> entityClass) {
        super(entityClass);
    }

    @Override
    public SessionFactory getSessionFactory() {
        return this.sessionFactory;
    }
}
