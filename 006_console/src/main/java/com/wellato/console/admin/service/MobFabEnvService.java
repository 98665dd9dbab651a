/*
 * A transactional service for the registered environment record. It finds an environment by GUID,
 * treats the first stored MobFabEnv as the registered one, and deletes an environment by GUID with
 * an HQL bulk statement. The query strings and their named parameter are shared constants.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.MobFabEnvDAO;
import com.wellato.console.admin.domain.MobFabEnv;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class to provide methods for performing operations on Environment object.
 */
@Transactional
@Qualifier("tenantTransactionManager")
@Service("MobFabEnvService")
public class MobFabEnvService extends BaseDAOService<MobFabEnv, MobFabEnvDAO> {

  private static final String ENVIRONMENT_GUID_NAMED_PARAM = "environment_guid";
  /**
   * HQL delete whose :environment_guid placeholder must match ENVIRONMENT_GUID_NAMED_PARAM, which
   * is the name deleteEnvironment binds.
   */
  private static final String DELETE_FROM_WITH_GUID =
      "delete from MobFabEnv where environment_guid=:environment_guid";
  /**
   * Despite its name, this HQL selects every MobFabEnv row rather than counting them.
   */
  private static final String COUNT_FROM_MOB_FAB_ENV = "from MobFabEnv";

  @Autowired private MobFabEnvDAO mobFabEnvDAO;

  public MobFabEnv getEnvironmentByGuid(String environment_guid) {
    return getDao().firstOrNull(getDao().getEnvByGuid(environment_guid));
  }

  /**
   * The registered environment is the first row of the unfiltered query, or whatever firstOrNull
   * gives for an empty table.
   */
  public MobFabEnv getRegisteredEnvironment() {
    return getDao().firstOrNull(getDao().find(COUNT_FROM_MOB_FAB_ENV));
  }

  /**
   * Runs the delete as a single bulk statement with the GUID bound to the named parameter, instead
   * of loading and removing each entity.
   */
  public void deleteEnvironment(String environment_guid) {
    getDao()
        .bulkUpdate(
            DELETE_FROM_WITH_GUID,
            ENVIRONMENT_GUID_NAMED_PARAM,
            environment_guid);
  }

  @Override
  public MobFabEnvDAO getDao() {
    return mobFabEnvDAO;
  }
}
