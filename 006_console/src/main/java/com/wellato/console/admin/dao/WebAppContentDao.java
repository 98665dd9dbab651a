/*
 * Finds a web app's content entry by joining WebAppContent to its webApp association.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.WebApp;
import com.wellato.console.admin.domain.WebAppContent;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;

/**
 * webapp content dao layer
 */
@Repository("webAppContentDao")
public class WebAppContentDao extends TenantBaseDAO<WebAppContent>
{
	public WebAppContentDao()
	{
		super(WebAppContent.class);
	}
	
	/**
	 * Matches the web app by exact id and the resource path with LIKE, so the path argument acts
	 * as a pattern with no wildcards added. Returns the first match or null.
	 */
	public WebAppContent findWebAppContentByresourcePathAndAppId(long webAppId, String webAppResourcePath) {

        Session session = getCurrentSession();

        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaQuery<WebAppContent> criteriaQuery = criteriaBuilder.createQuery(getEntityClass());

        Root<WebAppContent> root = criteriaQuery.from(getEntityClass());

        Join<WebAppContent, WebApp> webAppJoin = root.join("webApp");
        criteriaQuery.where(new Predicate[] {criteriaBuilder.equal(webAppJoin.get("webAppId"), webAppId),
                criteriaBuilder.like(root.get("webAppResourcePath"), webAppResourcePath)});

        return firstOrNull(list(session.createQuery(criteriaQuery)));
    }
}
