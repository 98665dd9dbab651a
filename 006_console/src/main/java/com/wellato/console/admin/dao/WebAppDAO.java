/*
 * Gives access to WebApp entities; getWebAppByName matches webAppName with LIKE on the given text
 * and returns the first hit or null.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.WebApp;

import org.springframework.stereotype.Repository;

/**
 * webapp dao layer
 */
@Repository("webAppDao")
public class WebAppDAO extends TenantBaseDAO<WebApp>
{
	public WebAppDAO()
	{
		super(WebApp.class);
	}

	public WebApp getWebAppByName(String webAppName) {
        PredicateHelper<WebApp> predicateHelper = getPredicateHelper();
        return firstOrNull(findByCriteria(predicateHelper, predicateHelper.like("webAppName", webAppName)));
    }
}
