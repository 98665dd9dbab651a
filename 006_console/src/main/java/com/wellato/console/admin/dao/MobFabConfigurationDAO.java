/*
 * Looks up MobFabConfiguration properties in the tenant store by their prop_name attribute, either
 * for a list of names or for a single name.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.MobFabConfiguration;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.stereotype.Repository;

@Repository("ConfigurationDAO")
public class MobFabConfigurationDAO  extends TenantBaseDAO<MobFabConfiguration> {

	public MobFabConfigurationDAO() {
        super(MobFabConfiguration.class);
    }

	public List<MobFabConfiguration> getConfigurationByPropNameList(List<String> propName)  {
	        Session session = getCurrentSession();
	        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();
	        CriteriaQuery<MobFabConfiguration> criteriaQuery = criteriaBuilder.createQuery(getEntityClass());
	        Root<MobFabConfiguration> root = criteriaQuery.from(getEntityClass());

	        // A null or empty name list adds no restriction, so every configuration row is
	        // returned.
	        if(propName!=null && !propName.isEmpty())
	        {
	        	CriteriaBuilder.In<Object> in = criteriaBuilder.in(root.get("prop_name"));
	        	criteriaQuery.where(in.value(propName));
	        }

	        Query query = session.createQuery(criteriaQuery);
	        return list(query);
	    }

	public MobFabConfiguration getConfigurationByPropName(String propName)  {
        Session session = getCurrentSession();
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();
        CriteriaQuery<MobFabConfiguration> criteriaQuery = criteriaBuilder.createQuery(getEntityClass());
        Root<MobFabConfiguration> root = criteriaQuery.from(getEntityClass());
        criteriaQuery.where(criteriaBuilder.equal(root.get("prop_name"), propName));
        // multiselect builds each result through a MobFabConfiguration constructor taking name,
        // value, type and id in that order, so the class needs a matching constructor and results
        // are new objects rather than managed entities.
        criteriaQuery.multiselect(root.get("prop_name"),root.get("prop_value"),root.get("prop_type"),root.get("id"));
        Query query = session.createQuery(criteriaQuery);
        // When several rows share the name, the whole list is handed to firstOrNull.
        return firstOrNull(list(query));
    }
	
}
