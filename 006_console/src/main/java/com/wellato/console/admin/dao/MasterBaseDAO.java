/*
 * Base for DAOs whose entities live in the store behind the session factory bean qualified
 * masterSessionFactory; subclasses pass their entity class and reach that store through
 * getSessionFactory.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.BaseEntity;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;

public abstract class MasterBaseDAO<T extends BaseEntity> extends AbstractDAO<T> {

    @Lazy
    @Autowired
    @Qualifier("masterSessionFactory")
    private SessionFactory sessionFactory;

    public MasterBaseDAO(Class<T> entityClass) {
        super(entityClass);
    }

    @Override
    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }
}
