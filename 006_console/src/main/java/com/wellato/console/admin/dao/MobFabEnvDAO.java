/*
 * Finds MobFabEnv rows in the tenant store whose environment_guid matches the given value through
 * LIKE, which is exact unless the value carries wildcards.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.MobFabEnv;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("MobFabEnvDAO")
public class MobFabEnvDAO  extends TenantBaseDAO<MobFabEnv> {

	public MobFabEnvDAO() {
        super(MobFabEnv.class);
    }

	public List<MobFabEnv> getEnvByGuid(String GUID)
	{
		 PredicateHelper<MobFabEnv> pred = getPredicateHelper();
	     return findByCriteria(pred, pred.like("environment_guid", GUID));
	}
}
